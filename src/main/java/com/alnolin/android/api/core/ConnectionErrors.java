/*
 * Lists the three failure kinds a request passes to notifyCallerOnConnectionFailure.
 */
package com.alnolin.android.api.core;

/**
 * The kinds of failure a request reports to its caller.
 */
public enum ConnectionErrors {
	/**
	 * LegoHTTPGetHandler uses ResponseError for a non-2xx status, SocketTimeout for a read or
	 * connect timeout, and HttpConnectionTimeout for any other I/O error.
	 */
	HttpConnectionTimeout, ResponseError, SocketTimeout
}
