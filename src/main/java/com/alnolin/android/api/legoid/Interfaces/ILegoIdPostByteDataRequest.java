/*
 * Callbacks for a byte POST request: the reply bytes, a failure kind with a message, a
 * cancellation flag, and progress with an availability flag and a percent.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a LegoIdPostByteDataRequest.
 */
public interface ILegoIdPostByteDataRequest {
	void onLEGOIdPostByteDataComplete(byte[] data);

	void onLEGOIDPostByteDataRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIDPostByteDataRequestCancelled(Boolean success);

	void onLEGOIDPostByteDataProgressUpdate(Boolean isProgressAvailable, int progressInPercent);
}
