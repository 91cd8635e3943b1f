/*
 * Tells its observer that the parental gate completed, with a success flag, or failed.
 */
package com.alnolin.android.sdk.legal.interfaces;

/**
 * Observer of the parental gate.
 */
public interface IParentalGate {
	void onParentalGateCompleted(Boolean success);

	void onParentalGateFailed();
}
