/*
 * Makes one HTTP request to PING_URL off the main thread. It then passes the result to the
 * listener on the main thread: true if any HTTP response came back, whatever its status, and false
 * otherwise.
 */
package util;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetHelper {

	/**
	 * Checks in the background whether a well-known web host answers, and reports the result to
	 * the listener it was given.
	 */
	public static class PingGoogleTask extends AsyncTask<Void, Void, Boolean> {

		public interface OnPingGoogleTask {
			public void onTaskCompleted(Boolean pinged);
		}

		static final String PING_URL = "http://www.google.com";
		static final int TIMEOUT_MS = 5000;

		private OnPingGoogleTask listener;

		public PingGoogleTask(OnPingGoogleTask listener) {
			this.listener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(PING_URL).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				// getResponseCode gives -1 when the reply is not valid HTTP. A timeout or an
				// unreachable host throws IOException instead, which also gives false.
				boolean answered = connection.getResponseCode() != -1;
				connection.disconnect();
				return answered;
			}
			catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean pinged) {
			listener.onTaskCompleted(pinged);
		}
	}
}
