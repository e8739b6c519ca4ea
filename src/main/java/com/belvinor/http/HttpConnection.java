/*
 * Runs each GET or POST on its own new thread and reports to a Handler: DID_START always first,
 * then exactly one of NO_CONNECTION, DID_SUCCEED or DID_ERROR. The Handler is captured when the
 * request starts, so setHandler must come before get or post, and a later setHandler does not
 * redirect a request already under way. Bodies go out as URL-encoded form fields or as a multipart
 * entity, and the whole response is read into memory as UTF-8.
 */
package com.belvinor.http;

import android.content.Context;
import android.os.Handler;

import com.belvinor.util.ALCUtils;
import com.parse.entity.mime.MultipartEntity;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends one request at a time off the main thread and tells its handler how it went (msg.what):
 * DID_START, DID_ERROR (the request failed), DID_SUCCEED (msg.obj = the body as a String) or
 * NO_CONNECTION.
 * The handler is the one set when the request is made.
 */
public class HttpConnection {
	private static final String LOGID = "HttpConnection";
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	public static final int NO_CONNECTION = 3;

	private final Context mContext;
	/**
	 * May be swapped between requests; each request keeps the one that was set when it started.
	 */
	private Handler mHandler;

	public HttpConnection(Context context) {
		mContext = context;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void get(String url) {
		// null params and a null entity make send issue a GET.
		request(url, null, null);
	}

	public void post(String url, List<NameValuePair> params) {
		request(url, params, null);
	}

	/** Posts the form fields, or the multipart entity when params is null. */
	public void post(String url, List<NameValuePair> params, MultipartEntity entity) {
		request(url, params, entity);
	}

	private void request(final String url, final List<NameValuePair> params, final MultipartEntity entity) {
		// Captured once so the worker reports to this handler even if setHandler runs meanwhile; a
		// null handler throws here, on the calling thread.
		final Handler handler = mHandler;
		// Sent on the calling thread before the connectivity check, so DID_START also comes before
		// NO_CONNECTION.
		handler.sendEmptyMessage(DID_START);
		if (!ALCUtils.checkConnection(mContext)) {
			handler.sendEmptyMessage(NO_CONNECTION);
			return;
		}
		// A new thread for every request, with no pool or cancelling, so requests made before
		// earlier ones finish run in parallel.
		new Thread(new Runnable() {
			public void run() {
				try {
					String body = send(url, params, entity);
					handler.sendMessage(handler.obtainMessage(DID_SUCCEED, body));
				} catch (IOException e) {
					ALCUtils.debugLog(LOGID, url + ": " + e);
					handler.sendEmptyMessage(DID_ERROR);
				}
			}
		}).start();
	}

	private static String send(String url, List<NameValuePair> params, MultipartEntity entity) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			// When both are given, params wins; entity is only used when params is null.
			if (params != null || entity != null) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if (params != null) {
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(formEncode(params).getBytes("UTF-8"));
					out.close();
				} else {
					connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
					OutputStream out = connection.getOutputStream();
					entity.writeTo(out);
					out.close();
				}
			}
			// Any status from 200 to 299 counts as success: 204/100 = 2 passes, while 304/100 = 3
			// leads to DID_ERROR.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Decoded after all reads so that multi-byte characters split across chunks stay
			// whole; UTF-8 is used whatever charset the server declares.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on every path, the status error included, so the connection is always released.
			connection.disconnect();
		}
	}

	private static String formEncode(List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : params) {
			// Puts a separator before every pair but the first: [(a,1),(b,"x y")] gives
			// "a=1&b=x+y".
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		return form.toString();
	}
}
