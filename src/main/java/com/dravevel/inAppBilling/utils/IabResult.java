/*
 * Pairs a billing response code with a message that ends in the code, e.g. (3, "x") gives "x
 * (response: 3)"; only code 0 counts as success.
 */
package com.dravevel.inAppBilling.utils;

public class IabResult
{
	private int 		_response;
	private String 		_message;
	
	public IabResult(int $response, String $message)
	{
		_response 		= $response;
		_message 		= $message + " (response: " + $response + ")";
	}
	
	public boolean isSuccess()
	{
		return _response == 0;
	}
	
	public boolean isFailure()
	{
		return !isSuccess();
	}
	
	public String getMessage()
	{
		return _message;
	}
}
