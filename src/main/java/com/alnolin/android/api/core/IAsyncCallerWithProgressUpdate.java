/*
 * Adds download progress reports to a request; LegoHTTPGetHandler sends them only to callers of
 * this type.
 */
package com.alnolin.android.api.core;

/**
 * A request that is also told how far the download of the reply has come.
 */
public interface IAsyncCallerWithProgressUpdate extends IAsyncCaller {

	/**
	 * isProgressAvailable is false when the reply length is unknown, and the percent is then 0.
	 */
	void notifyCallerOnProgressUpdate(Boolean isProgressAvailable, int currentProgressInPercent);
}
