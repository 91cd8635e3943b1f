/*
 * Callbacks for a generic web view: completion, a load error with code and failing URL, or
 * dismissal.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

/**
 * Observer of a generic web view.
 */
public interface IGenericWebview {
	void onLEGOIdGenericWebviewComplete();

	void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String failingUrl);

	void onLEGOIdGenericWebviewDismissed();
}
