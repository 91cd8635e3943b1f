/*
 * Callbacks for the log-in web page: page load started, page load finished, load errors, the
 * completed log-in as a JSON string, and connection failures.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a LegoIdLogInHandler.
 */
public interface ILegoIdLogin {
	void onLEGOIdLogInUrlLoadStarted();

	void onLEGOIdLogInUrlLoadCompleted();

	void onLEGOIdLoadUrlErrorReceived(int errorCode, String failingUrl);

	void onLEGOIdLoginComplete(String jsonMessage);

	void onLEGOIdConnectionError(ConnectionErrors connectionErrors, String errorMessage);
}
