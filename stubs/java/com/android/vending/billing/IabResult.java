/*
 * Stand-in for Google Play billing, a billing service that cannot be had here. It answers unpaid:
 * see IabHelper.
 */
package com.android.vending.billing;

/** The outcome of a billing operation: a response code, 0 for success, and a message. */
public class IabResult
{
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	@Override
	public String toString()
	{
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
