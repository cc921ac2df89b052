/*
 * Serializable record for one place: its text details, coordinates, a favourite flag, a timestamp
 * with a matching Date, a map Marker and a list of phone numbers.
 */
package idv.xunqun.navier.v2.content;

import com.google.android.gms.maps.model.Marker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Place implements Serializable {
	public String name;
	public String address;
	public String description;
	/**
	 * Integer flag, 0 by default.
	 */
	public int isFaverite = 0;
	public double latitude;
	public double longitude;
	public Date date;
	public double timestamp;
	public Long id;
	public String fingerprint;
	public String iconUri;
	public String legDistance;
	public boolean isStroed = false;
	
	public Marker marker;
	public ArrayList<PhoneNumber> phoneNumbers =  new ArrayList<PhoneNumber>();
	
	public Place () {}
	
	public Place (String n, String des) {
		this.name=n;
		this.description=des;
	}
	
	/**
	 * Keeps timestamp and date in step. The existing Date object is reused when one exists, so
	 * other holders of that Date also see the new time.
	 */
	public void setTimeStamp (long t) {
		timestamp = t;
		if (date == null)
			date = new Date(t);
		else
			date.setTime(t);
	}
	
	/**
	 * One phone number and its type, as a serializable pair.
	 */
	public static class PhoneNumber implements Serializable {
		public String type;
		public String number;
	}

}
