/*
 * Holds process-wide sign-in settings: a static experience string and an endpoint-ready flag on a
 * lazily created singleton.
 */
package com.alnolin.android.api.core;

/**
 * Settings shared by all sign-in requests. EXPERIENCE is appended to request URLs when set; the
 * endpoint is ready once the caller has filled LegoIdEndpointEntries.
 */
public class CoreSettings {

	/**
	 * Static and mutable, and shared by every request. The sign-in test shows that "kids" adds
	 * "experience=kids" to request queries.
	 */
	public static String EXPERIENCE = "";

	private static CoreSettings instance;
	private boolean endpointReady;

	/**
	 * Synchronized on the class, so concurrent first calls still create only one instance.
	 */
	public static synchronized CoreSettings getInstance() {
		if (instance == null)
			instance = new CoreSettings();
		return instance;
	}

	/**
	 * False until set. The sign-in test shows that a current-user request produces no callback
	 * while this is false.
	 */
	public boolean isEndpointReady() {
		return endpointReady;
	}

	public void setEndpointReady(boolean endpointReady) {
		this.endpointReady = endpointReady;
	}
}
