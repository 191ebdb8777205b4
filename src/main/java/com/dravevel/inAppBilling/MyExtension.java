/*
 * Each createContext replaces the static AS3_CONTEXT that AirCommand dispatches events through;
 * dispose releases it and clears the field.
 */
package com.dravevel.inAppBilling;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class MyExtension implements FREExtension
{		
	public static FREContext AS3_CONTEXT;
	
	public FREContext createContext(String $type)
	{
		AS3_CONTEXT = new MyContext();
		return AS3_CONTEXT;
	}
	
	public void initialize() 
	{
	}
	
	public void dispose() 
	{
		AS3_CONTEXT.dispose();
		AS3_CONTEXT = null;
	}
}
