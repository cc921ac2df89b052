/*
 * Any package name without "premium", in any letter case, counts as lite.
 */
package idv.xunqun.navier;

import android.content.Context;

public class Version{
	public static boolean isLite(Context con){
		return !con.getPackageName().toLowerCase().contains("premium");
	}
}
