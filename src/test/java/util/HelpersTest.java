/*
 * Tests static helpers that callers use directly: screen size and dp conversion in UIApplication,
 * its counter file, ScalingHelper's sampling and scaling, and LatestAppsParser.loadImageFromUrl
 * against a local HTTP server. NATIVE graphics mode makes bitmaps decode, scale and compress with
 * real sizes. Expected numbers come from the 150 x 200 widget_tutorial drawable or from bitmaps
 * made in the test.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.widget.R;
import com.widget.UIApplication;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The helpers that callers use directly: UIApplication's and ScalingHelper's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

	/**
	 * screenInches is the diagonal: sqrt(2² + 3²) = sqrt(13), about 3.61 inches.
	 */
	@Test
	@Config(qualifiers = "w320dp-h480dp-hdpi")
	public void screenSizeAndUnitConversions() {
		// 480 x 720 px at 240 dpi: 2 x 3 inches
		assertEquals(Math.sqrt(13), UIApplication.screenInches, 0.01);
		// hdpi is 1.5 px per dp, so 10 dp gives 15 px.
		assertEquals(15f, UIApplication.convertDpToPixel(10, RuntimeEnvironment.getApplication()), 0f);
		// 3 x 1.5 = 4.5 comes out as 5, so the int version rounds rather than truncating to 4.
		assertEquals(5, UIApplication.convertDipToPixels(3, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void theCounterFileIsWrittenWholeAndReadBackJoined() {
		UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
		// Before any write, the read gives an empty string, not null.
		assertEquals("", app.readFromSDCard());
		app.writeToSDFile("12\n3");
		// The second write replaces the first, and line breaks are dropped on reading, so "4\n5"
		// reads as "45".
		app.writeToSDFile("4\n5");
		assertEquals("45", app.readFromSDCard());
	}

	@Test
	public void powersOfTwo() {
		assertTrue(ScalingHelper.isPowerOfTwo(1));
		assertTrue(ScalingHelper.isPowerOfTwo(8));
		assertFalse(ScalingHelper.isPowerOfTwo(12));
		// Zero and negatives are not powers of two.
		assertFalse(ScalingHelper.isPowerOfTwo(0));
		assertFalse(ScalingHelper.isPowerOfTwo(-4));
	}

	@Test
	public void sampleSizeTakesTheLargerRatioAndTurnsWithTheRotation() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// At 90° the sides swap: 3000/1080 ≈ 2.78 and 4000/1920 ≈ 2.08 give 3. At 0°, 4000/1080 ≈
		// 3.70 and 3000/1920 ≈ 1.56 give 4. A request equal to the image gives 1.
		assertEquals(3, ScalingHelper.calculateInSampleSize(options, 1080, 1920, 90f));
		assertEquals(4, ScalingHelper.calculateInSampleSize(options, 1080, 1920, 0f));
		assertEquals(1, ScalingHelper.calculateInSampleSize(options, 4000, 3000, 0f));
	}

	@Test
	public void sampledDecodeRoundsTheSampleUpToAPowerOfTwo() {
		// the 150 x 200 tutorial image asked at 40 x 40: a ratio of 5, so a sample of 8
		Bitmap bitmap = ScalingHelper.decodeSampledBitmapFromRes(RuntimeEnvironment.getApplication(), R.drawable.widget_tutorial, 40, 40, 0f);
		assertEquals(200 / 8, bitmap.getHeight());
	}

	@Test
	public void readImageScalesTheLongerSideToTheWidth() {
		// The longer side, height 200, is scaled to the first size, 300, a factor of 1.5, so the
		// width becomes 150 x 1.5 = 225.
		Bitmap bitmap = ScalingHelper.readImage(RuntimeEnvironment.getApplication(), R.drawable.widget_tutorial, 300, 400);
		assertEquals(225, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());
	}

	@Test
	public void scaleBitmapToDimensionFitsTheWidthAndRecyclesTheInput() {
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// 400 x 200 fitted into 100 wide is a factor of 0.25, giving 100 x 50.
		Bitmap scaled = ScalingHelper.scaleBitmapToDimension(RuntimeEnvironment.getApplication(), wide, 100, 100);
		assertEquals(100, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
		assertTrue(wide.isRecycled());

		// a decoded (immutable) bitmap that already fits comes back as it is, not recycled
		Bitmap fitting = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		Bitmap same = ScalingHelper.scaleBitmapToDimension(RuntimeEnvironment.getApplication(), fitting, 400, 400);
		assertFalse(same.isRecycled());
		assertEquals(400, same.getWidth());
	}

	@Test
	public void loadImageFromUrlDecodesWhatTheUrlGivesElseNull() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/icon", exchange -> {
			// A plain byte type, so the JVM gives a byte stream rather than an image object.
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon";
		try {
			assertEquals(7, LatestAppsParser.loadImageFromUrl(url).getWidth());
		} finally {
			server.stop(0);
		}
		// With the server stopped, the connection fails and the helper returns null instead of
		// throwing.
		assertNull(LatestAppsParser.loadImageFromUrl(url));
	}
}
