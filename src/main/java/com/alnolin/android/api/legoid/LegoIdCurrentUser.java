package com.alnolin.android.api.legoid;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.alnolin.android.api.core.ConnectionErrors;
import com.alnolin.android.api.core.CoreSettings;
import com.alnolin.android.api.core.IAsyncCaller;
import com.alnolin.android.api.core.LegoHTTPGetHandler;
import com.alnolin.android.api.legoid.Interfaces.ILegoIdCurrentUser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * The {@link LegoIdCurrentUser} class provides the requesting of the
 * "current user data" function from the LEGOiD endpoints. Usage: The handler
 * needs an observer which must implement the
 * {@link ILegoIdCurrentUser}, the activity Context is also
 * needed. Calling the
 * {@link LegoIdCurrentUser#executeRequest()} function from the outside world
 * will start a HTTP request through a {@link AsyncTask} to the "current user
 * data" endpoint. If the request succeeded, the observer receives the
 * response as a UTF-8 string; if an error occurred, the
 * {@link ConnectionErrors} value and its message are passed on. If the
 * request is cancelled, the observer is notified of the cancellation.
 * 
 */
public class LegoIdCurrentUser implements IAsyncCaller {

	private ILegoIdCurrentUser observer;
	private Context context;
	private LegoHTTPGetHandler handler;

	public LegoIdCurrentUser(ILegoIdCurrentUser obs, Context ctx) {
		this.observer = obs;
		this.context = ctx;
	}

	@Override
	public void cancelRequest() {
		if (handler != null)
			handler.cancel(true);

	}

	@Override
	public void executeRequest() {

		// When the endpoint is not ready nothing is sent and the observer gets no callback at all;
		// only a debug line is logged.
		if (CoreSettings.getInstance().isEndpointReady()) {
			
			String LID1CookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("LID1CookieName");
			String sessionIdentityCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionIdentityCookieName");
			String sessionVersionCookieName = LegoIdEndpointEntries.getInstance().returnEntryFromCookiesHashMap("SessionVersionCookieName");	
			String versionNr = "";
			String identificationNr = "";

			String currentUserUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("CurrentUserEndpoint");
			
			// CookieManager returns the stored cookies for this URL as one "name=value;
			// name2=value2" string, or null when there are none.
			String cookies = CookieManager.getInstance().getCookie(currentUserUrl);

			if (cookies == null) {
				cookies = "";
			}

			if (cookies.length() > 0) {
				// The names are first matched as substrings of the whole string. If none of the
				// three appears, the request goes out with the all-zero identity instead.
				if (cookies.contains(LID1CookieName) || cookies.contains(sessionIdentityCookieName) || cookies.contains(sessionVersionCookieName)) {
					String[] cookieEntries = Pattern.compile(";").split(cookies);

					for (int i = 0; i < cookieEntries.length; i++) {

						// The name is the part before the first "=", trimmed, because every entry
						// after the first starts with a space following ";".
						String cookieName = Pattern.compile("=").split(cookieEntries[i])[0]
								.trim();

						System.out.print(sessionVersionCookieName);
						System.out.print(cookieName);

						if (cookieName.startsWith(sessionVersionCookieName)) {

							versionNr = cookieEntries[i].replace(sessionVersionCookieName, "");
							
							// the version number follows the cookie name; use it only if numeric,
							// else the fallback below applies
							String versionText = Pattern.compile("=").split(versionNr)[0].trim();
							if (isNumeric(versionText)) {
								versionNr = versionText;
							} else {
								versionNr = "";
							}
							
						} else if (cookieName.equals(sessionIdentityCookieName)) {
							
							identificationNr = cookieEntries[i].replace(sessionVersionCookieName, "");
							// Splitting on "=" or ";" makes index 1 the value after the first "=",
							// e.g. " name=abc" gives "abc", and " name=" gives "".
							identificationNr = identificationNr.split("=|\\;", -1)[1].trim();
							
						}
					}

					// If either value is missing, both fall back together to version "0" and the
					// all-zero GUID, so the URL always gets two path segments.
					if (versionNr == null || versionNr.length() == 0
							|| identificationNr == null
							|| identificationNr.length() == 0) {
						versionNr = "0";
						identificationNr = "00000000-0000-0000-0000-000000000000";
					}

					// e.g. an endpoint ".../user" becomes ".../user/<id>/<version>"; the
					// experience parameter is added after this, so it stays at the end.
					currentUserUrl += "/" + identificationNr + "/" + versionNr;
					String experience = CoreSettings.EXPERIENCE;

					if (experience.length() != 0 && experience != null) {
						if (currentUserUrl.contains("?")) {
							currentUserUrl += "&experience=" + experience;
						} else {
							currentUserUrl += "?experience=" + experience;
						}
					}
					
					// Each call creates a new handler, and cancelRequest only reaches the latest
					// one.
					handler = new LegoHTTPGetHandler(this, this.context,
							currentUserUrl, new ArrayList<>());
					handler.execute();

				} else {
					callServiceWithNullGuid();
				}
			} else {
				callServiceWithNullGuid();				
			}
		} else {
			Log.d("LegoIdLogInHandler", "Endpoint is not ready");
		}
	}

	/**
	 * Requests the current user with version "0" and the all-zero GUID. Used when no matching
	 * cookies are stored.
	 */
	private void callServiceWithNullGuid() {
		String currentUserUrl = LegoIdEndpointEntries.getInstance().returnEntryFromResourcesHashMap("CurrentUserEndpoint");
		String versionNr = "0";
		String identificationNr = "00000000-0000-0000-0000-000000000000";

		currentUserUrl += "/" + identificationNr + "/" + versionNr;
		String experience = CoreSettings.EXPERIENCE;

		if (currentUserUrl.contains("?")) {
			currentUserUrl += "&experience=" + experience;
		} else {
			currentUserUrl += "?experience=" + experience;
		}
		Log.d("cookieTest", currentUserUrl);
		handler = new LegoHTTPGetHandler(this, this.context,
				currentUserUrl, new ArrayList<>());
		handler.execute();
	}

	@Override
	public void notifyCallerOnConnectionFailure(
			ConnectionErrors connectionError, String connectionMessage) {
		observer.onCurrentUserRequestFailed(connectionError, connectionMessage);
	}

	@Override
	public void notifyCallerOnRequestCancelled() {
		observer.onCurrentUserRequestCancelled(true);

	}

	@Override
	public void notifyCallerOnPostExecute(byte[] data) {
		String result = null;
		try {
			// Every Java platform must support UTF-8, so this decode does not throw and result is
			// set.
			result = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		observer.onCurrentUserRequestComplete(result);
	}

	/**
	 * Accepts anything Double.parseDouble parses, e.g. "3", "1.5" or "1e3", not only plain digits.
	 */
	public boolean isNumeric(String str) {
		boolean isnum = false;
		try {
			Double.parseDouble(str);
			isnum = true;
		} catch (NumberFormatException e) {
		}
		return isnum;

	}
}
