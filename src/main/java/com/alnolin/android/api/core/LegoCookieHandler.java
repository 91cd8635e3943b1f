/*
 * Wipes every cookie held by the platform CookieManager, not only those set by the sign-in pages.
 */
package com.alnolin.android.api.core;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Removes the cookies the sign-in pages have stored.
 */
public class LegoCookieHandler {

	public void clearCookies(Context ctx) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Passing null means no callback runs when removal finishes. flush then writes the
		// now-empty store to persistent storage.
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}
}
