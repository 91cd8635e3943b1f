/*
 * Callbacks for a POST of files: the reply bytes, a failure kind with a message, a cancellation
 * flag, and progress with an availability flag and a percent.
 */
package com.alnolin.android.sdk.HTTP.interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a POST of files.
 */
public interface IPostFilesRequest {
	void onLEGOIdPostFilesComplete(byte[] data);

	void onLEGOIDPostFilesRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIDPostFilesRequestCancelled(Boolean success);

	void onLEGOIDPostFilesRequestProgressUpdate(Boolean isProgressAvailable, int progressInPercent);
}
