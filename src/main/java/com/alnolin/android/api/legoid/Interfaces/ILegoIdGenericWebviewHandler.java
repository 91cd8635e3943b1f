/*
 * Callbacks for a generic web view: page load started, page load finished, a load error with code
 * and failing URL, and the view being closed.
 */
package com.alnolin.android.api.legoid.Interfaces;

/**
 * Observer of a LegoIdGenericWebviewHandler.
 */
public interface ILegoIdGenericWebviewHandler {
	void onLEGOIdGenericWebviewUrlLoadStarted();

	void onLEGOIdGenericWebviewUrlLoadCompleted();

	void onLEGOIdGenericWebviewLoadUrlError(int errorCode, String failingUrl);

	void onLEGOIdGenericWebviewClosed();
}
