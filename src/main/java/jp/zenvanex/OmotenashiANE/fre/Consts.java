/*
 * Holds the logcat tag shared by the controller and function classes.
 */
package jp.zenvanex.OmotenashiANE.fre;

public class Consts {
	public final static String TAG = "Omotenashi ANE";
}
