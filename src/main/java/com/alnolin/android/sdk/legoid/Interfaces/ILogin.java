/*
 * Callbacks for log-in: the JSON message on success, a page load error with code and URL, a
 * connection failure with its kind, or dismissal.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the log in.
 */
public interface ILogin {
	void onLEGOIdLoginComplete(String jsonMessage);

	void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl);

	void onLEGOIdLoginConnectionError(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIdLoginDismissed();
}
