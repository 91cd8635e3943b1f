/*
 * Callbacks for endpoint configuration: completion, a failure message, a cancellation flag, or a
 * request failure with its ConnectionErrors kind and message.
 */
package com.alnolin.android.sdk.legoid.Interfaces;

import com.alnolin.android.api.core.ConnectionErrors;

/**
 * Observer of the endpoint configuration.
 */
public interface IEndpointConfigurator {
	void onEndpointConfiguratorComplete();

	void onEndpointConfiguratorFailed(String message);

	void onEndpointConfiguratorRequestCancelled(Boolean success);

	void onEndpointConfiguratorRequestFailed(ConnectionErrors connectionErrors, String errorMessage);
}
