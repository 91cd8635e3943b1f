/*
 * Reuses LegoHTTPGetHandler's request, reading and callback logic with the method set to POST and
 * the given bytes as the body.
 */
package com.alnolin.android.api.core;

import android.content.Context;

/**
 * Sends the bytes in an HTTP POST in the background; the reply reaches the caller as with
 * {@link LegoHTTPGetHandler}.
 */
public class LegoHTTPPostByteDataHandler extends LegoHTTPGetHandler {

	public LegoHTTPPostByteDataHandler(IAsyncCaller caller, Context ctx, String url, byte[] byteData) {
		// A null array becomes an empty one, so a POST always writes a body, even one of zero
		// bytes. Unlike the GET constructor, this adds no query to the URL.
		super(caller, url, "POST", byteData == null ? new byte[0] : byteData);
	}
}
