/*
 * Tells its observer that the privacy policy page was dismissed or failed.
 */
package com.alnolin.android.sdk.legal.interfaces;

/**
 * Observer of the privacy policy page.
 */
public interface IPrivacyPolicy {
	void onPrivacyPolicyDismissed();

	void onPrivacyPolicyFailed();
}
