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
		int host = address.indexOf("://");
		int path = host < 0 ? -1 : address.indexOf('/', host + 3);
		String rest = path < 0 ? (host < 0 ? address : "") : address.substring(path);
		int query = host < 0 ? -1 : address.indexOf('?', host + 3);
		if (path < 0 && query >= 0) {
			rest = "/" + address.substring(query);
		}
		return (server.endsWith("/") ? server.substring(0, server.length() - 1) : server) + rest;
	}
}
