/*
 * Tells its observer that the cookie policy page was dismissed or failed.
 */
package com.alnolin.android.sdk.legal.interfaces;

/**
 * Observer of the cookie policy page.
 */
public interface ICookiePolicy {
	void onCookiePolicyDismissed();

	void onCookiePolicyFailed();
}
