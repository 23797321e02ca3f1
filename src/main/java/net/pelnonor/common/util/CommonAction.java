/*
 * Holds the intent action that ActionBar's home button sends to get back to the main screen.
 */
package net.pelnonor.common.util;

public interface CommonAction
{

	public static final String HOME_ACTION = "net.pelnonor.common.action.HOME";
	
}
