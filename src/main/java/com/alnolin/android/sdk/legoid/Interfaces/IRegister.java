/*
 * Callbacks for registration: completion, a page load error with code and failing URL, or
 * dismissal.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

/**
 * Observer of the registration.
 */
public interface IRegister {
	void onLEGOIdRegisterComplete();

	void onLEGOIdRegisterLoadUrlErrorReceived(int errorCode, String failingUrl);

	void onLEGOIdRegisterDismissed();
}
