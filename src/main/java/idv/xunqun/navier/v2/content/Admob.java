/*
 * Holds one public, non-final static string naming an ad unit ID.
 */
package idv.xunqun.navier.v2.content;

public class Admob {
	
	public static String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
}
