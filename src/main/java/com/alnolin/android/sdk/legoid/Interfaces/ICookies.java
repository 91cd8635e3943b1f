/*
 * Tells its observer the cookie string, or that no cookie value exists.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

/**
 * Observer of a cookie value request.
 */
public interface ICookies {
	void onLEGOICookiesComplete(String cookies);

	void onLEGOIdCookiesNoCookieValue();
}
