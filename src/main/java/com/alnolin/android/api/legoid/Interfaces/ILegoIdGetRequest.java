/*
 * Callbacks for a GET request: the reply bytes, a failure kind with a message, a cancellation
 * flag, and progress with an availability flag and a percent.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a LegoIdGetRequest.
 */
public interface ILegoIdGetRequest {
	void onLEGOIdGetComplete(byte[] data);

	void onLEGOIDGetRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIDGetRequestCancelled(Boolean success);

	void onLEGOIDGetRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent);
}
