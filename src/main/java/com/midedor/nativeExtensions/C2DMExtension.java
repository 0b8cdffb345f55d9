/*
 * Creates the extension context and stores it in two static fields, its own and
 * LocalNotificationService.freContext, so other classes can reach it; dispose clears only its own
 * field.
 */
package com.midedor.nativeExtensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class C2DMExtension implements FREExtension {

	static public FREContext context;
	
	public static boolean isInForeground = false;
	
	@Override
	public FREContext createContext(String extId) 
	{
		context = new C2DMExtensionContext();
		LocalNotificationService.freContext = context;
		return context;
	}

	@Override
	public void dispose() 
	{
		context = null;
	}

	@Override
	public void initialize() 
	{
		
	}

}
