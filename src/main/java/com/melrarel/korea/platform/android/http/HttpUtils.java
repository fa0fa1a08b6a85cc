/*
 * Runs text and image requests over HttpURLConnection and hands each outcome to a callback. get
 * and post both go through request: form builds the optional body, open configures the connection
 * and checks the status, read buffers the whole body, and answer or fail posts the result.
 * getImage uses the same open step but decodes the stream into a Bitmap. The instance keeps no
 * per-request state, so the one shared instance can serve overlapping requests from several
 * threads.
 */
package com.melrarel.korea.platform.android.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The project's one request code. Each request runs on a new background thread and its answer is
 * posted to the main thread. HTTP 2xx gives onResponse, any other status or an IOException gives
 * onErrorResponse.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * Used for both the connect and the read timeout, in milliseconds; a stalled phase ends after
	 * 10 s with a SocketTimeoutException, which is an IOException and so reaches onErrorResponse.
	 */
	private static final int TIMEOUT = 10000;

	private static HttpUtils mInstance = null;

	/**
	 * Creates the shared instance lazily; synchronized so two first calls cannot each create one.
	 */
	public static synchronized HttpUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpUtils();
		}
		return mInstance;
	}

	/**
	 * Posts params as a form-urlencoded UTF-8 body.
	 */
	public void post(String tag, String url, Map<String, String> params, FuncellResponseCallback callback) {
		request(tag, url, params, callback);
	}

	public void get(String tag, String url, FuncellResponseCallback callback) {
		request(tag, url, null, callback);
	}

	/**
	 * A GET when params is null, else a POST of params.
	 */
	private void request(final String tag, final String url, final Map<String, String> params, final FuncellResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null body makes open send a GET. Any non-null body makes it a POST, even
					// the zero-length body an empty map gives.
					HttpURLConnection conn = open(url, params == null ? null : form(params));
					try {
						// The body is buffered fully before decoding, so a multi-byte UTF-8
						// character split across two read chunks still decodes correctly.
						answer(new String(read(conn.getInputStream()), "UTF-8"), callback);
					} finally {
						// Runs whether or not reading succeeded, so the connection is always
						// released while a read failure still propagates to fail.
						conn.disconnect();
					}
				} catch (IOException e) {
					fail(tag, e, callback);
				}
			}
		}).start();
	}

	/**
	 * Joins the entries as key=value pairs, each side URL-encoded as UTF-8, in the map's iteration
	 * order; for example {a=1, b=x y} gives a=1&b=x+y.
	 */
	private byte[] form(Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts the separator only between pairs, so the body has no leading or trailing &.
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return body.toString().getBytes("UTF-8");
	}

	public void getImage(final String tag, final String url, final FuncellImageResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url, null);
					// Declared final outside the try so the main-thread Runnable can capture it
					// after the connection is closed.
					final Bitmap bitmap;
					try {
						// decodeStream returns null instead of throwing when the bytes are not an
						// image, so the result is checked after the connection is closed.
						bitmap = BitmapFactory.decodeStream(conn.getInputStream());
					} finally {
						conn.disconnect();
					}
					if (bitmap == null) {
						// Turned into an IOException so an undecodable body takes the same logging
						// and onErrorResponse path as a network failure.
						throw new IOException("cannot decode image: " + url);
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(bitmap);
						}
					});
				} catch (final IOException e) {
					Log.w(TAG, tag + " " + e);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							callback.onErrorResponse(e.toString());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Opens the connection (a POST when body is not null) and throws on a status other than 2xx.
	 */
	private HttpURLConnection open(String url, byte[] body) throws IOException {
		// new URL throws MalformedURLException, an IOException, for unparseable text, so callers
		// report a bad URL through the error callback.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Everything here must happen before getResponseCode, which sends the request and waits
		// for the status.
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				// Closing the stream completes the body before the status is requested.
				out.close();
			}
		}
		int code = conn.getResponseCode();
		// Only 200 to 299 pass; for example 204 returns the connection, while 304 or 404 throws
		// "HTTP 304" or "HTTP 404".
		if (code < 200 || code >= 300) {
			// Disconnected here because the caller never receives this connection and so cannot
			// close it.
			conn.disconnect();
			throw new IOException("HTTP " + code);
		}
		return conn;
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1. The finally closes the stream
	 * even when a read throws.
	 */
	private byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private void answer(final String response, final FuncellResponseCallback callback) {
		// A Handler on the main looper moves the callback to the UI thread, whichever worker
		// thread finished the request.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(response);
			}
		});
	}

	/**
	 * Logs under the caller's tag, then delivers e.toString() as the error text; for example, a
	 * 404 arrives as "java.io.IOException: HTTP 404".
	 */
	private void fail(String tag, final IOException e, final FuncellResponseCallback callback) {
		Log.w(TAG, tag + " " + e);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onErrorResponse(e.toString());
			}
		});
	}
}
