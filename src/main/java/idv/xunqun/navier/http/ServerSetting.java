package idv.xunqun.navier.http;

/**
 * The one setting for the servers the app names: the system property "navier.server" (e.g.
 * "http://127.0.0.1:8080") replaces the scheme and host of every server address, path and query kept.
 * Unset, the addresses stay exactly as written.
 */
public class ServerSetting {

	public static final String PROPERTY = "navier.server";

	public static String url(String address) {
		String server = System.getProperty(PROPERTY);
		if (server == null || server.length() == 0) {
			return address;
		}
		return server + address.substring(address.indexOf('/', address.indexOf("://") + 3));
	}
}
