/*
 * Tells its observer that the terms of use page was dismissed or failed.
 */
package com.alnolin.android.sdk.legal.interfaces;

/**
 * Observer of the terms of use page.
 */
public interface ITermsOfUse {
	void onTermsOfUseDismissed();

	void onTermsOfUseFailed();
}
