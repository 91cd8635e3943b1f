/*
 * Tells its observer the session id, or that there is none.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

/**
 * Observer of a session id request.
 */
public interface ISessionID {
	void onLEGOIdSessionIDComplete(String sessionId);

	void onLEGOIdSessionNoSessionID();
}
