/*
 * Runs one HTTP request on an AsyncTask worker thread and hands the outcome back to an
 * IAsyncCaller on the main thread. The public constructor builds a GET from a URL plus encoded
 * query pairs, and the protected one lets subclasses choose the method and body. doInBackground
 * records a failure in fields rather than throwing. onPostExecute turns those fields into a
 * failure callback, or else into a reply callback, and AsyncTask calls onCancelled instead when
 * the task was cancelled.
 */
package com.alnolin.android.api.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends an HTTP GET in the background and reports the reply body, the failure or the
 * cancellation to its caller on the main thread; a caller with progress updates also hears how
 * much of the reply has arrived.
 */
public class LegoHTTPGetHandler extends AsyncTask<Void, Integer, byte[]> {

	/**
	 * Connect timeout of 15 s and read timeout of 30 s, both in milliseconds; exceeding either
	 * gives SocketTimeout.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private IAsyncCaller caller;
	private String url;
	private String method;
	/**
	 * When null, no request body is written and doOutput stays off.
	 */
	private byte[] body;
	private String contentType;
	/**
	 * Set only by fail. Null after doInBackground means success, which is how onPostExecute
	 * chooses the callback.
	 */
	private ConnectionErrors error;
	private String errorMessage;

	public LegoHTTPGetHandler(IAsyncCaller caller, Context ctx, String url,
			List<NameValuePair> getVars) {
		this(caller, url + query(url, getVars), "GET", null);
	}

	protected LegoHTTPGetHandler(IAsyncCaller caller, String url, String method, byte[] body) {
		this.caller = caller;
		this.url = url;
		this.method = method;
		this.body = body;
	}

	private static String query(String url, List<NameValuePair> getVars) {
		StringBuilder query = new StringBuilder();
		if (getVars != null) {
			try {
				for (NameValuePair pair : getVars) {
					// URLEncoder writes a space as "+" and "&" as "%26", and a null value is sent
					// as an empty string, giving "name=".
					query.append(query.length() == 0 && !url.contains("?") ? "?" : "&")
							.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=")
							.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				// UTF-8 support is required of every Java runtime, so this branch only turns the
				// checked exception into an unchecked one.
				throw new IllegalStateException(e);
			}
		}
		return query.toString();
	}

	/**
	 * Must be called before the task is executed. A null value means no Content-Type header is
	 * sent.
	 */
	public void SetContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		HttpURLConnection connection = null;
		try {
			// Runs on the worker thread, so every network call below stays off the main thread.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod(method);
			if (contentType != null)
				connection.setRequestProperty("Content-Type", contentType);
			if (body != null) {
				// setDoOutput has to be on before getOutputStream, or the output stream cannot be
				// opened for writing.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			int status = connection.getResponseCode();
			// Any status outside 200–299 becomes ResponseError with a message such as "404 Not
			// Found". Returning null here skips reading the body.
			if (status < 200 || status > 299) {
				fail(ConnectionErrors.ResponseError, status + " " + connection.getResponseMessage());
				return null;
			}

			// The length is -1 when the server does not send a Content-Length header, and progress
			// is then reported as unknown.
			int length = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			// Reading also stops once the task is cancelled. AsyncTask then calls onCancelled
			// rather than onPostExecute, so the partial data never reaches the caller.
			while ((read = in.read(buffer)) != -1 && !isCancelled()) {
				data.write(buffer, 0, read);
				// The multiply is done in long so that large bodies cannot overflow int. For
				// example, 8192 bytes of a 16000-byte reply gives 8192*100/16000 = 51.
				publishProgress(length > 0 ? (int) (data.size() * 100L / length) : -1);
			}
			in.close();
			return data.toByteArray();
		} catch (SocketTimeoutException e) {
			// Caught before IOException because SocketTimeoutException is one of its subclasses;
			// the other order would hide it.
			fail(ConnectionErrors.SocketTimeout, e.getMessage());
		} catch (IOException e) {
			// Every other I/O failure, such as a refused connection (as the sign-in test shows for
			// a closed port), is reported as HttpConnectionTimeout.
			fail(ConnectionErrors.HttpConnectionTimeout, e.getMessage());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return null;
	}

	/**
	 * Runs on the worker thread. AsyncTask makes these fields visible to onPostExecute on the main
	 * thread.
	 */
	private void fail(ConnectionErrors error, String message) {
		this.error = error;
		this.errorMessage = message;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Callers without progress support get no call. A value of -1 becomes (false, 0) and 51
		// becomes (true, 51).
		if (caller instanceof IAsyncCallerWithProgressUpdate)
			((IAsyncCallerWithProgressUpdate) caller).notifyCallerOnProgressUpdate(progress[0] >= 0,
					Math.max(progress[0], 0));
	}

	@Override
	protected void onPostExecute(byte[] result) {
		// A recorded error wins, so the caller gets either the failure or the bytes, never both.
		if (error != null)
			caller.notifyCallerOnConnectionFailure(error, errorMessage);
		else
			caller.notifyCallerOnPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this after cancel() in place of onPostExecute, so a cancelled request
		// reports only its cancellation.
		caller.notifyCallerOnRequestCancelled();
	}
}
