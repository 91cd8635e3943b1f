package com.alnolin.android.api.legoid;

import android.content.Context;

import com.alnolin.android.api.core.LegoCookieHandler;

/**
 * The {@link LegoIdDeleteCookies} class provides a static way to delete all
 * LEGOiD/LEGO.com cookies.
 * 
 * 
 */
public final class LegoIdDeleteCookies {

	/**
	 * Function to delete all cookies from the system
	 * 
	 * @param ctx
	 *            android context
	 */
	public static void deleteAll(Context ctx) {
		// A new LegoCookieHandler is created on each call; the clearing itself is done by
		// clearCookies.
		new LegoCookieHandler().clearCookies(ctx);
	}
}
