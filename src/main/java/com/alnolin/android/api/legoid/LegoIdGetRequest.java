package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCallerWithProgressUpdate;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdGetRequest;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The {@link LegoIdGetRequest} class provides the HTTP GET requesting to
 * LEGOiD endpoints. Usage: The handler needs an observer which must implement
 * the {@link ILegoIdGetRequest}, the activity Context is also
 * needed. Additionally the
 * endpoint URL to send the get request to must be
 * provided and what kind of contenttype is to be used (i.e. application/json).
 * Calling the {@link LegoIdGetRequest#executeRequest()} function from outside
 * world will start a HTTP GET request through a {@link AsyncTask} to the
 * endpoint URL with the given contenttype and extra get variables. If the
 * request succeeded, the observer receives a byte array; if an error
 * occurred, the {@link ConnectionErrors} value and its message are passed
 * on. If the request is cancelled, the observer is notified of the
 * cancellation.
 * 
 */
public class LegoIdGetRequest implements IAsyncCallerWithProgressUpdate {

	// local acessable members
	private ILegoIdGetRequest observer;
	private Context context;
	private LegoHTTPGetHandler legoHttpGetHandler;
	private String url;
	private String contentType;
	private List<NameValuePair> getVars;

	/**
	 * @param obs
	 *            : Observer to be able to return error messages
	 * @param ctx
	 *            : Android activity context
	 * @param url
	 *            : The string url to request to
	 * @param contentType
	 *            : The mimeheader to send
	 * @param getVars
	 *            : List of get variables to send
	 */
	public LegoIdGetRequest(ILegoIdGetRequest obs, Context ctx, String url,
			String contentType, List<NameValuePair> getVars) {
		this.observer = obs;
		this.context = ctx;
		this.url = url;
		this.contentType = contentType;
		this.getVars = getVars;
	}

	/**
	 * This function cancels the request if any is active.
	 */
	@Override
	public void cancelRequest() {
		// Does nothing before executeRequest has created a handler.
		if (legoHttpGetHandler != null)
			legoHttpGetHandler.cancel(true);
	}

	/**
	 * This function executes the HTTP GET request with the set get variables
	 * to the LEGOiD endpoints.
	 */
	@Override
	public void executeRequest() {

		String experience;

		// A null url is only logged; the observer receives no callback.
		if (url == null) {
			Log.d("LegoIdRequest", "Url path is malformed!");
		} else {
			experience = CoreSettings.EXPERIENCE;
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

			legoHttpGetHandler = new LegoHTTPGetHandler(this, context, requestUrl,
					getVars);
			// The content type is set before execute so that the handler uses it for this request.
			legoHttpGetHandler.SetContentType(contentType);

			// Start the request
			legoHttpGetHandler.execute();
		}
	}

	// Interface callback overriding functions
	@Override
	public void notifyCallerOnConnectionFailure(
			ConnectionErrors connectionErrors, String errorMsg) {
		observer.onLEGOIDGetRequestFailed(connectionErrors, errorMsg);
	}

	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onLEGOIDGetRequestCancelled(true);
	}

	@Override
	public void notifyCallerOnPostExecute(byte[] data) {
		// The response is forwarded as raw bytes; any decoding is up to the observer.
		this.observer.onLEGOIdGetComplete(data);
	}

	@Override
	public void notifyCallerOnProgressUpdate(Boolean isProgressAvailable,
			int currentProgressInPercent) {
		// Progress is forwarded unchanged, including whether any progress is available at all.
		this.observer.onLEGOIDGetRequestProgressUpdate(isProgressAvailable,
				currentProgressInPercent);
	}
}
