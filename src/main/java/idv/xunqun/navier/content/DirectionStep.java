/*
 * Holds one step of a directions result: distance, duration, start and end coordinates, travel
 * mode, instructions and the encoded polyline. setPolyline stores the raw string and its decoded
 * point list together, so the two fields stay in step when set through it.
 */
package idv.xunqun.navier.content;

import java.util.ArrayList;
import java.util.List;

public class DirectionStep {
	//distance data
	public String distance_text;
	public int distance_value;
	
	//duration data
	public String duration_text;
	public int duration_value;
	
	//end location
	public double endlocation_lat;
	public double endlocation_lng;
	
	//start location
	public double startlocation_lat;
	public double startlocation_lng;
	
	//walking, driving
	public String travel_mode;
	
	//polyline
	public List<Latlng> polyline_list;
	
	//html_instructions
	public String html_instructions;
	
	public String polyline;
	
	public void setPolyline(String polyline_str){
		polyline=polyline_str;
		polyline_list=decodePoly(polyline_str);
	}
	
	public static List<Latlng> decodePoly(String encoded) {

	    List<Latlng> poly = new ArrayList<Latlng>();
	    int index = 0, len = encoded.length();
	    int lat = 0, lng = 0;

	    // An empty string gives an empty list; a string that ends in the middle of a value throws
	    // StringIndexOutOfBoundsException.
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        // Each character minus 63 gives 5 data bits, gathered lowest first; a set 0x20 bit
	        // means another chunk follows.
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // An odd result marks a negative value, so result 3 becomes ~1 = -2 and result 2
	        // becomes 1.
	        int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        // Values are deltas added to running totals, so each point is relative to the one
	        // before.
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = encoded.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        // Totals are in units of 1e-5 degrees; for example, 3850000 becomes 38.5.
	        double dbl_lat=(double)lat/(double)100000;
	        double dbl_lng=(double)lng/(double)100000;
	        Latlng p=new Latlng(dbl_lat,dbl_lng);
	        poly.add(p);

	    }
	    return poly;
	}

}
