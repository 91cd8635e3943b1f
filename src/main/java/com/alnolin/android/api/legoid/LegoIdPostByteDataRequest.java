package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCallerWithProgressUpdate;
import com.alnolin.android.api.core.LegoHTTPPostByteDataHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdPostByteDataRequest;

/**
 * The {@link LegoIdPostByteDataRequest} class provides the HTTP POST
 * requesting of a byte array to LEGOiD endpoints. Usage: The handler needs an
 * observer which must implement the {@link ILegoIdPostByteDataRequest},
 * the activity Context is also needed. Additionally the endpoint URL to send
 * the byte array data to must be provided and what kind of contenttype is
 * to be used (i.e. application/json). Calling the
 * {@link LegoIdPostByteDataRequest#executeRequest()} function from outside
 * world will start a HTTP POST request through a {@link AsyncTask} to the
 * endpoint URL with the byte array payload and given contenttype. If the
 * request succeeded, the observer receives a byte array; if an error
 * occurred, the {@link ConnectionErrors} value and its message are passed
 * on. If the request is cancelled, the observer is notified of the
 * cancellation.
 * 
 */
public class LegoIdPostByteDataRequest implements IAsyncCallerWithProgressUpdate {

	// local acessable members
	private ILegoIdPostByteDataRequest observer;
	private Context context;
	private LegoHTTPPostByteDataHandler legoHttpPostByteDataHandler;
	private String url;
	private String contentType;
	private byte[] byteData;

	/**
	 * @param obs
	 *            : Observer to be able to return error messages
	 * @param ctx
	 *            : Android activity context
	 * @param url
	 *            : The string url to request to
	 * @param contentType
	 *            : The mimeheader to send
	 * @param bytedata
	 *            : The bytedata byte array to send
	 */
	public LegoIdPostByteDataRequest(ILegoIdPostByteDataRequest obs,
			Context ctx, String url, String contentType, byte[] bytedata) {
		this.observer = obs;
		this.context = ctx;
		this.url = url;
		this.contentType = contentType;
		this.byteData = bytedata;
	}

	/**
	 * This function cancels the request if any is active.
	 */
	@Override
	public void cancelRequest() {
		// Does nothing before executeRequest has created a handler.
		if (legoHttpPostByteDataHandler != null)
			legoHttpPostByteDataHandler.cancel(true);
	}

	/**
	 * This function executes the HTTP POST request with the set byte data to
	 * the LEGOiD endpoints.
	 */
	@Override
	public void executeRequest() {

		// A null url is only logged; the observer receives no callback.
		if (url == null) {
			Log.d("LegoIdRequest", "Url path is malformed!");
		} else {

			String experience = CoreSettings.EXPERIENCE;
			String requestUrl = url;

			// The separator depends on whether the url already has a query: "a?b=1" becomes
			// "a?b=1&experience=X", while "a" becomes "a?experience=X". The url field itself stays
			// as given.
			if (experience.length() != 0 && experience != null) {
				if (url.contains("?"))
					requestUrl += "&experience=" + experience;
				else
					requestUrl += "?experience=" + experience;
			}

			// The byte array given to the constructor is handed over as the request body.
			legoHttpPostByteDataHandler = new LegoHTTPPostByteDataHandler(this,
					context, requestUrl, byteData);
			// The content type is set before execute so that the handler uses it for this request.
			legoHttpPostByteDataHandler.SetContentType(contentType);

			// Start the request
			legoHttpPostByteDataHandler.execute();
		}
	}

	// Interface callback overriding functions
	@Override
	public void notifyCallerOnConnectionFailure(
			ConnectionErrors connectionErrors, String errorMsg) {
		observer.onLEGOIDPostByteDataRequestFailed(connectionErrors, errorMsg);
	}

	@Override
	public void notifyCallerOnPostExecute(byte[] data) {
		// The response is forwarded as raw bytes; any decoding is up to the observer.
		this.observer.onLEGOIdPostByteDataComplete(data);
	}

	@Override
	public void notifyCallerOnRequestCancelled() {
		this.observer.onLEGOIDPostByteDataRequestCancelled(true);
	}

	@Override
	public void notifyCallerOnProgressUpdate(Boolean isProgressAvailable,
			int currentProgressInPercent) {
		// Progress is forwarded unchanged, including whether any progress is available at all.
		this.observer.onLEGOIDPostByteDataProgressUpdate(isProgressAvailable,
				currentProgressInPercent);
	}

}
