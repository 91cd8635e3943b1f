/*
 * Holds two process-wide string maps, one from entry names to URLs and one from names to cookie
 * names, filled by the caller and read by key. The singleton is created on first use; lookups
 * return null for any key the caller did not set.
 */
package com.alnolin.android.api.legoid;

import java.util.HashMap;

/**
 * The sign-in endpoint entries (URLs such as "CurrentUserEndpoint", "MobileLoginUrl" and
 * "MobileLoginSuccessUrl") and the names of the session cookies ("LID1CookieName",
 * "SessionIdentityCookieName", "SessionVersionCookieName"), as the caller configures them.
 */
public class LegoIdEndpointEntries {

	private static LegoIdEndpointEntries instance;
	/**
	 * Start empty, so every lookup returns null until the caller sets a map.
	 */
	private HashMap<String, String> resources = new HashMap<>();
	private HashMap<String, String> cookies = new HashMap<>();

	public static synchronized LegoIdEndpointEntries getInstance() {
		if (instance == null)
			instance = new LegoIdEndpointEntries();
		return instance;
	}

	/**
	 * Stores the caller's map itself, not a copy, so later changes the caller makes to it are seen
	 * here. A null map would make later lookups throw NullPointerException.
	 */
	public void setResourcesHashMap(HashMap<String, String> resources) {
		this.resources = resources;
	}

	public void setCookiesHashMap(HashMap<String, String> cookies) {
		this.cookies = cookies;
	}

	/**
	 * Returns null when the key is absent, for example before any map is set.
	 */
	public String returnEntryFromResourcesHashMap(String key) {
		return resources.get(key);
	}

	public String returnEntryFromCookiesHashMap(String key) {
		return cookies.get(key);
	}
}
