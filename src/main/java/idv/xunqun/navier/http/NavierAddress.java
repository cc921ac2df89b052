package idv.xunqun.navier.http;

/**
 * Plain holder pairing an address string with a route string.
 */
public class NavierAddress {
	public String address;
	public String route;
}
