/*
 * Callbacks for a POST request: the reply bytes, a failure kind with a message, a cancellation
 * flag, and progress with an availability flag and a percent.
 */
package com.alnolin.android.sdk.HTTP.interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a POST request.
 */
public interface IPostRequest {
	void onLEGOIdPostRequestComplete(byte[] data);

	void onLEGOIDPostRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIDPostRequestCancelled(Boolean success);

	void onLEGOIDPostRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent);
}
