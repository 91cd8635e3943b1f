/*
 * Callbacks for a texts request: a map of the returned data on success, or a failure message.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

import java.util.HashMap;

/**
 * Observer of a texts request; the texts come in groups of key and text.
 */
public interface ITexts {
	void onLEGOIdGetTextsComplete(HashMap<String, Object> data);

	void onLEGOIdGetTextsFailed(String message);
}
