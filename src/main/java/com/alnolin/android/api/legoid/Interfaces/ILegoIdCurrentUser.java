/*
 * Callbacks for a current-user request: the result string on success, a ConnectionErrors kind with
 * a message on failure, or a cancellation.
 */
package com.alnolin.android.api.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of a LegoIdCurrentUser request.
 */
public interface ILegoIdCurrentUser {
	void onCurrentUserRequestComplete(String result);

	void onCurrentUserRequestFailed(ConnectionErrors connectionErrors, String errorMessage);

	void onCurrentUserRequestCancelled(Boolean success);
}
