/*
 * Holds two constants naming the SDK and its build version.
 */
package com.syvebex.iperceptionssdk;

class SdkVersion {
	public static final String BUILD = "2.1.0";
    public static final String NAME = "InApp-Android-SDK";
}
