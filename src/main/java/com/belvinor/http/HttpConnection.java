/*
 * Runs form POSTs, GETs and image downloads off the calling thread and reports each outcome as a
 * Message to a Handler. The three public entry points all go through start. start checks
 * connectivity on the caller's thread and posts the start message before it spawns a worker
 * thread. The worker then posts either the success or the failure message. Each request copies
 * mHandler when it starts, so setHandler affects only later requests. The Activity constructor
 * leaves mHandler unset, so setHandler has to be called before the first request.
 */
package com.belvinor.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belvinor.cache.ImageLoader;
import com.belvinor.util.ALCUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a request on a background thread and reports to the handler: what 0 when it starts, then 2 with the reply
 * body (obj; for bitmap, the saved file's path), 1 when it failed, or 3 at once when there is no network.
 */
public class HttpConnection {
	private static final String LOGID = HttpConnection.class.getSimpleName();

	private final Context mContext;
	/**
	 * Not final because setHandler may replace it; each request copies it when it starts.
	 */
	private Handler mHandler;

	public HttpConnection(Activity activity) {
		mContext = activity;
	}

	public HttpConnection(Handler handler, Context applicationContext) {
		mHandler = handler;
		mContext = applicationContext;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void get(String url) {
		request(url, null);
	}

	/**
	 * Builds an application/x-www-form-urlencoded body in which every name and value is UTF-8
	 * percent-encoded and pairs are joined by '&'; e.g. [(a, 1), (b, x y)] gives "a=1&b=x+y". An
	 * empty list gives "", which still makes request send a POST, because only a null form selects
	 * GET.
	 */
	public void post(String url, List<NameValuePair> postData) {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : postData) {
			if (form.length() > 0) {
				form.append('&');
			}
			// String.valueOf turns a null value into the text "null" rather than failing.
			form.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(String.valueOf(pair.getValue()), StandardCharsets.UTF_8));
		}
		request(url, form.toString());
	}

	/** Downloads the image into the ImageLoader's files under fileName. */
	public void bitmap(final String url, final ImageLoader imageLoader, final String fileName) {
		// Copied into a final local so the worker posts to the handler that was set at call time,
		// even if setHandler changes it later.
		final Handler handler = mHandler;
		start(handler, new Runnable() {
			@Override
			public void run() {
				String path = imageLoader.getBitmapLocation(url, fileName);
				// Runs on the worker thread; success carries the file path rather than the bytes,
				// and failure carries no obj.
				boolean loaded = imageLoader.download(url, new File(path));
				handler.sendMessage(loaded ? Message.obtain(handler, 2, path) : Message.obtain(handler, 1));
			}
		});
	}

	private void request(final String url, final String form) {
		final Handler handler = mHandler;
		start(handler, new Runnable() {
			@Override
			public void run() {
				try {
					// send blocks the worker thread. Any IOException from connecting, a non-200
					// status or reading lands in the catch below; other exceptions are not caught
					// here.
					handler.sendMessage(Message.obtain(handler, 2, send(url, form)));
				} catch (IOException e) {
					ALCUtils.debugLog(LOGID, url + ": " + e);
					// The exception itself becomes obj of the failure message.
					handler.sendMessage(Message.obtain(handler, 1, e));
				}
			}
		});
	}

	/** Reports 3 at once when there is no network; else 0, then runs the request on a background thread. */
	private void start(Handler handler, Runnable request) {
		// Checked on the caller's thread before any thread exists, so with no network nothing runs
		// in the background.
		if (!ALCUtils.checkConnection(mContext)) {
			handler.sendEmptyMessage(3);
			return;
		}
		handler.sendEmptyMessage(0);
		// Each request gets a new Thread; there is no pool and no way to cancel.
		new Thread(request).start();
	}

	private static String send(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Timeouts are in milliseconds: 20 s to connect, 30 s for each read.
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(30000);
		// A non-null form means POST. setDoOutput has to come before getOutputStream, and the body
		// is written before getResponseCode sends the request.
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		int status = connection.getResponseCode();
		// Only 200 counts as success; any other status, even 201 or 204, becomes an IOException,
		// so the caller reports failure.
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status);
		}
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads until read reports end of stream. The bytes are decoded as UTF-8 only once all
			// have arrived, so a multi-byte character split across two reads stays intact.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		}
	}
}
