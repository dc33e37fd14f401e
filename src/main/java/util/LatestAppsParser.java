/*
 * Fetches an XML list of other apps from a server and parses it with SAX into three parallel lists
 * of per-language titles, icon links and market links. When the root element asks for it, it also
 * prepares a scaled interstitial bitmap. parseXML drives everything: it feeds the server copy
 * through startElement and endElement, then saves the XML to the app's files directory, and on any
 * failure it clears the lists and re-parses the saved copy. Interstitial choices go to shared
 * preferences, the bitmap to a static field, and ILoadImage is told when it is ready. The lists
 * should be read only after parseXML returns, and an exception from it means no usable list.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.widget.MainActivity;
import com.widget.R;
import com.widget.UIApplication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class LatestAppsParser extends DefaultHandler {

	/**
	 * Index i in appTitles, appIconLinks and appMarketLinks describes the same app; sizeOfLists
	 * counts the entries and is kept in step by endElement and the fallback reset.
	 */
	public ArrayList<HashMap<String, String>> appTitles = new ArrayList<HashMap<String, String>>();
	public ArrayList<String> appIconLinks = new ArrayList<String>(), appMarketLinks = new ArrayList<String>();
	public int sizeOfLists = 0;
	HashMap<String, String> tempAppTitles;
	String icon, marketLink;
	Context context;
	HashMap<String, String> firstInterstitialMetaData;
	/**
	 * Set when an entry's market link names this app's own package; decides whether endElement
	 * drops the last entry when the root closes.
	 */
	boolean samePackageNameFound = false;
	boolean pesaInterstitialOn = false;
	/**
	 * Static, so the last loaded interstitial image is shared by all instances.
	 */
	public static Bitmap interstitialBitmap;
	private ILoadImage listener;
	public String fbInterstitialOnStart, fbInterstitialOnExit;
	final String SERVER_ADDRESS_PREFIX = "http://apps.example/content/LiveWallpapersAndBackgrounds/";
	SharedPreferences.Editor editor;
	int refreshPeriod = 0;

	/**
	 * Set when the interstitial download fails after a server parse, so parseXML keeps the server
	 * lists in place of re-parsing the saved file.
	 */
	boolean stopParse = false;
	String serverXMLLocation = "", serverIntertitialIconLocation = "";

	public LatestAppsParser(Context con, int refresh, ILoadImage listener) {
		context = con;
		refreshPeriod = refresh;
		this.listener = listener;
		serverXMLLocation = SERVER_ADDRESS_PREFIX + con.getString(R.string.latestAppXMLLoc);
		serverIntertitialIconLocation = SERVER_ADDRESS_PREFIX + "icons/";
		editor = con.getSharedPreferences(UIApplication.SHARED_PREFS_NAME, Context.MODE_PRIVATE).edit();
		fbInterstitialOnStart = UIApplication.DEFAULT_FB_INTERSTITIAL_ON_START; 
		fbInterstitialOnExit = UIApplication.DEFAULT_FB_INTERSTITIAL_ON_EXIT;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException, NumberFormatException {
		if (qName.equalsIgnoreCase("latestApps")) {
			firstInterstitialMetaData = new HashMap<String, String>();
			// Root attributes override the constructor's defaults only when present.
			if (attributes.getValue("fbInterstitialOnStart") != null) {
				fbInterstitialOnStart = attributes.getValue("fbInterstitialOnStart");
			}
			if (attributes.getValue("fbInterstitialOnExit") != null) {
				fbInterstitialOnExit = attributes.getValue("fbInterstitialOnExit");
			}
			// Every attribute whose name starts with firstInterstitial is kept by name. Any such
			// attribute turns on the own interstitial and sets fbInterstitialOnStart to "no", even
			// when the root also gave fbInterstitialOnStart, because this loop runs after that
			// check.
			for (int i=0; i<attributes.getLength(); i++) {
				if (attributes.getQName(i).startsWith("firstInterstitial")) {
					firstInterstitialMetaData.put(attributes.getQName(i), attributes.getValue(attributes.getQName(i)));
					pesaInterstitialOn = true;
					fbInterstitialOnStart = "no";
				}
			}
		} else if (qName.equalsIgnoreCase("latestApp")) {
			// Missing links become empty strings, so endElement can take substrings of them
			// without a null check.
			icon = (attributes.getValue("appIconLink") != null) ? attributes.getValue("appIconLink") : "";
			marketLink = (attributes.getValue("marketLink") != null) ? attributes.getValue("marketLink") : "";
		} else if (qName.equalsIgnoreCase("appTitle")) {
			// Each appTitle gets a fresh map from attribute name (a language code) to title. It is
			// attached to an app only when latestApp ends, so an app without its own appTitle gets
			// the previous app's map again.
			tempAppTitles = new HashMap<String, String>();
			int length = attributes.getLength();
			for (int i=0; i<length; i++) {
				// An empty or missing title falls back to the en attribute, e.g. de="" with
				// en="Clock" stores de mapped to Clock.
				tempAppTitles.put(attributes.getQName(i), (attributes.getValue(attributes.getQName(i)) != null && !attributes.getValue(attributes.getQName(i)).equalsIgnoreCase("")) ? attributes.getValue(attributes.getQName(i)) : attributes.getValue("en"));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equalsIgnoreCase("latestApp")) {
			// The package is the text after the last "=", e.g. a link ending id=com.foo gives
			// com.foo; a link with no "=" is compared whole. This app's own entry is left out of
			// the lists.
			if (!marketLink.substring(marketLink.lastIndexOf("=")+1).equals(context.getPackageName())) {
				appTitles.add(tempAppTitles);
				appIconLinks.add(icon);
				appMarketLinks.add(marketLink);
				sizeOfLists++;
			} else {
				samePackageNameFound = true;
			}
		} else if (qName.equalsIgnoreCase("latestApps")) {
			// When no entry named this app, the last entry added is dropped as well, so five other
			// apps leave four in the lists.
			if (!samePackageNameFound) {
				appTitles.remove(appTitles.size()-1);
				appIconLinks.remove(appIconLinks.size()-1);
				appMarketLinks.remove(appMarketLinks.size()-1);
				sizeOfLists--;
			}
		}
	}

	/**
	 * Synchronized so two callers cannot fill the same lists at once. Throws a plain Exception
	 * when both the server and the saved copy fail, or when the lists end up empty.
	 */
	public synchronized void parseXML(Context c) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		// ParserAdapter wraps the SAX1 parser as an XMLReader that calls this object's handler
		// methods.
		ParserAdapter pa = new ParserAdapter(sp.getParser());
		pa.setContentHandler(this);
		// never resolve external entities of the downloaded XML
		pa.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		File root = c.getFilesDir();
		// The saved copy lives in filesDir/<package>/ under the same name as the server XML path
		// from the string resource.
		File dir = new File(root.getAbsolutePath() + File.separator + c.getPackageName());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, c.getString(R.string.latestAppXMLLoc));
		try {
			InputSource inSource = new InputSource(new URL(serverXMLLocation).openStream());
			inSource.setEncoding("UTF-8");
			pa.parse(inSource);
			// Runs only after a complete server parse; if the image fails, control jumps to the
			// fallback with stopParse set.
			if (pesaInterstitialOn) {
				loadInterstitialImage(c, getIntertitialImageName(c, firstInterstitialMetaData));
			}
			try {
				// Downloads the XML a second time, separately from the stream just parsed.
				saveXMLFromServer(c, serverXMLLocation, file);
			} catch (Exception e) {
				// the lists came from the server; only the saved copy is not refreshed
			}
		} catch (Exception e) {
			// fall back to the locally saved copy of the XML, in place of what a broken download gave
			try {
				// Clearing matters because a failed server parse may already have added entries,
				// and samePackageNameFound is reset for the same reason. With stopParse set, the
				// server lists are kept.
				if (!stopParse) {
					appTitles.clear();
					appIconLinks.clear();
					appMarketLinks.clear();
					sizeOfLists = 0;
					samePackageNameFound = false;
					InputSource inSource = new InputSource(new FileInputStream(file));
					inSource.setEncoding("UTF-8");
					pa.parse(inSource);
				}
				// After an image failure pesaInterstitialOn is false, so the image is not tried
				// again here.
				if (pesaInterstitialOn) {
					loadInterstitialImage(c, getIntertitialImageName(c, firstInterstitialMetaData));
				}
			} catch (Exception e1) {
				throw new Exception();
			}
		}
		// Also checked after a successful parse, so an XML whose entries were all removed still
		// counts as failure.
		if (sizeOfLists == 0) {
			throw new Exception();
		}
	}

	/**
	 * Picks the interstitial icon file name and stores the advertised package under
	 * interstitialAdPackageName. If the main interstitial advertises this app itself, the Alt icon
	 * and Alt market link are used instead. Example: an icon link ending /icons/a.png gives a.png.
	 * A null map returns an empty name and writes nothing.
	 */
	String getIntertitialImageName (Context context, HashMap<String, String> metaData) {
		String imageName = "";
		if (metaData != null) {
			if (context.getPackageName().equalsIgnoreCase(metaData.get("firstInterstitialMarketLink").substring(metaData.get("firstInterstitialMarketLink").lastIndexOf("=")+1))) {
				imageName = metaData.get("firstInterstitialAltIconLink").substring(metaData.get("firstInterstitialAltIconLink").lastIndexOf("/")+1);
				editor.putString("interstitialAdPackageName", metaData.get("firstInterstitialAltMarketLink").substring(metaData.get("firstInterstitialAltMarketLink").lastIndexOf("=")+1));
			} else {
				imageName = metaData.get("firstInterstitialIconLink").substring(metaData.get("firstInterstitialIconLink").lastIndexOf("/")+1);
				editor.putString("interstitialAdPackageName", metaData.get("firstInterstitialMarketLink").substring(metaData.get("firstInterstitialMarketLink").lastIndexOf("=")+1));
			}
			editor.commit();
		}
		return imageName;
	}

	void loadInterstitialImage(Context context, String imageName) throws Exception {
		File root = context.getFilesDir();
		// Images are kept in filesDir/<package>/interstitial/ under the icon's file name, so once
		// saved an image is read from disk and not downloaded again.
		File dir = new File(root.getAbsolutePath() + File.separator + context.getPackageName() + File.separator + "interstitial");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, imageName);
		if (file.exists()) {
			interstitialBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			try {
				// Fetched from the server's icons folder by file name alone, not from the full
				// icon link.
				interstitialBitmap = BitmapFactory.decodeStream((InputStream)new URL(serverIntertitialIconLocation + imageName).getContent());
			} catch(IOException e) {
				// Setting these before rethrowing makes parseXML's fallback keep the server lists
				// and skip the image.
				stopParse = true;
				pesaInterstitialOn = false;
				throw new IOException();
			}
			if (interstitialBitmap != null) {
				// On screens narrower than 288 px the download is scaled before saving, with both
				// dimensions at four fifths of the width, e.g. 192 for a 240 px screen.
				if (MainActivity.metrics.widthPixels < 288) {
					interstitialBitmap = ScalingHelper.scaleBitmapToDimension(context, interstitialBitmap, MainActivity.metrics.widthPixels*4/5, MainActivity.metrics.widthPixels*4/5);
				}
				saveImageFromServer(context, interstitialBitmap, file);
			}
		}
		if (interstitialBitmap != null) {
			// Screen diagonal in inches is the pixel diagonal over dots per inch. Example: 1080 x
			// 1920 at 480 dpi gives sqrt(4,852,800) ≈ 2203 px, about 4.6 inches, so the factor is
			// 10.
			double screenSize = Math.sqrt(MainActivity.metrics.widthPixels*MainActivity.metrics.widthPixels + MainActivity.metrics.heightPixels*MainActivity.metrics.heightPixels)/MainActivity.metrics.densityDpi;
			int deviceResolutionDependencyFactor;
			if ((screenSize >= 5.0)&&(screenSize < 8.0)) {
				// 5" to 8" screen
				deviceResolutionDependencyFactor = 50;
			} else if (screenSize >= 8.0) {
				// 8" or larger screen
				deviceResolutionDependencyFactor = 200;
			} else {
				// screen smaller than 5"
				deviceResolutionDependencyFactor = 10;
			}
			// Scaled to the shorter screen side minus factor times density for both dimensions; in
			// the example above, with density 3.0 and a portrait screen, that is 1080 - 30 = 1050.
			if (MainActivity.metrics.heightPixels >= MainActivity.metrics.widthPixels) {
				interstitialBitmap = ScalingHelper.scaleBitmapToDimension(context, interstitialBitmap, MainActivity.metrics.widthPixels - (int)(deviceResolutionDependencyFactor*MainActivity.metrics.density), MainActivity.metrics.widthPixels - (int)(deviceResolutionDependencyFactor*MainActivity.metrics.density));
			} else {
				interstitialBitmap = ScalingHelper.scaleBitmapToDimension(context, interstitialBitmap, MainActivity.metrics.heightPixels - (int)(deviceResolutionDependencyFactor*MainActivity.metrics.density), MainActivity.metrics.heightPixels - (int)(deviceResolutionDependencyFactor*MainActivity.metrics.density));
			}
			// Called only when a bitmap exists, whether it came from the saved file or a fresh
			// download.
			if (listener != null) {
				listener.onImageLoaded();
			}
		}
	}

	/**
	 * Reads the whole response into memory before decoding. A malformed URL, or a failure before
	 * the buffer exists, returns null; an IOException while reading decodes whatever bytes
	 * arrived, which may give null.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		URL imageUrl = null;
		ByteArrayOutputStream out = null;
		try{
			imageUrl = new URL(url);
			InputStream in = (InputStream) imageUrl.getContent();
			BufferedInputStream bis = new BufferedInputStream(in, 1024*8);
			out = new ByteArrayOutputStream();
			int len=0;
			byte[] buffer=new byte[1024];
			while((len = bis.read(buffer)) != -1){
				out.write(buffer, 0, len);
			}
			out.close();
			bis.close();
		}
		catch(MalformedURLException e){
			e.printStackTrace();
		}
		catch(IOException e){
			e.printStackTrace();
		}
		if (out == null) {
			return null;
		}
		byte[] data=out.toByteArray();
		Bitmap	bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap;
	}

	void saveImageFromServer(Context c, Bitmap bitmapToSave, File destFile) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect; the encoded image is built in
		// memory before the file is written.
		bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		destFile.createNewFile();
		FileOutputStream fo = new FileOutputStream(destFile);
		fo.write(bytes.toByteArray());
		fo.flush();
		fo.close();
	}

	public void saveXMLFromServer(Context c, String soruceURL, File destFile) throws Exception {
		URL sourceUrl = new URL(soruceURL);
		InputStream is = sourceUrl.openStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		// 5000 is only the starting capacity; the buffer grows as bytes are appended one at a
		// time.
		ByteArrayBuffer baf = new ByteArrayBuffer(5000);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		bis.close();
		// written once the whole XML is read, so a broken download leaves the last copy whole
		FileOutputStream fos = new FileOutputStream( destFile);
		fos.write(baf.toByteArray());
		fos.flush();
		fos.close();
	}

	/**
	 * loadInterstitialImage calls this once interstitialBitmap has been loaded and scaled.
	 */
	public interface ILoadImage {
		public void onImageLoaded();
	}
}
