/*
 * Lets a request be started and cancelled, and lets it hear exactly one outcome: failure,
 * cancellation or the reply bytes.
 */
package com.alnolin.android.api.core;

/**
 * A request that runs through a handler and is told how it ended.
 */
public interface IAsyncCaller {

	void executeRequest();

	void cancelRequest();

	void notifyCallerOnConnectionFailure(ConnectionErrors connectionErrors, String errorMsg);

	void notifyCallerOnRequestCancelled();

	void notifyCallerOnPostExecute(byte[] data);
}
