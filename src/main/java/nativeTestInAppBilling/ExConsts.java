/*
 * Mutable static settings for an in-app billing extension.
 */
package nativeTestInAppBilling;

public class ExConsts
{
	public static boolean 	IGNORE_SECURITY 	= false;
	public static boolean 	DEBUGGING 			= false;
	public static int 		THE_TARGET_MARKET 	= 0;
}
