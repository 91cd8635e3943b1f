/*
 * Tells its observer the account API values as one string.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

/**
 * Observer of the endpoint entries.
 */
public interface IEndpointEntries {
	void onEndpointEntriesAccountAPIComplete(String values);
}
