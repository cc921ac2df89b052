/*
 * Gives a new DefaultHttpClient on each call; callers share nothing.
 */
package idv.xunqun.navier.http;

import org.apache.http.impl.client.DefaultHttpClient;

public class GlobalHttpClient {
	
	public static DefaultHttpClient getHttpClient(){
		return new DefaultHttpClient();
	}
	
}
