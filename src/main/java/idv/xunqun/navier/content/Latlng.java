/*
 * A serializable latitude/longitude pair in degrees with an optional name. The coordinates are
 * fixed at construction, while the name starts as null and can be set later.
 */
package idv.xunqun.navier.content;

import java.io.Serializable;

public class Latlng implements Serializable {

	private static final long serialVersionUID = 1L;

	private double _lat;
	private double _lng;
	private String _name;

	public Latlng(double lat, double lng) {
		_lat = lat;
		_lng = lng;
	}

	public double getLat() {
		return _lat;
	}

	public double getLng() {
		return _lng;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
}
