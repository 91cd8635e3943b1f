/*
 * Callbacks for log-out: completion with a success flag, a request failure with kind and message,
 * or a cancellation.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the log out.
 */
public interface ILogout {
	void onLEGOIdLogOutComplete(boolean success);

	void onLEGOIdLogOutRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onLEGOIdLogOutRequestCancelled(Boolean success);
}
