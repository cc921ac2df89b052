/*
 * Serializable place record: coordinates, name, description, favorite marker, timestamp with
 * matching Date, fingerprint, address and phone numbers.
 */
package idv.xunqun.navier.content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Place implements Serializable{
	public long id;
	public double latitude,longitude;
	public String name;
	public String description;
	
	public int isFaverite=0;
	public double timestamp;
	public Date date;
	public boolean isStroed=false;
	public String fingerprint;
	public ArrayList<PhoneNumber> phoneNumbers=new ArrayList<PhoneNumber>();
	public String address;
	
	public static class PhoneNumber implements Serializable{
		public String type,number;	
	}
	

	public Place() {
	}
	
	public Place(String n,String des){
		this.name=n;
		this.description=des;
	}
	
	/**
	 * Keeps the timestamp and date in step, reusing the existing Date instead of making a new one.
	 */
	public void setTimeStamp(long time){
		timestamp=time;
		if (date == null) {
			date = new Date(time);
		} else {
			date.setTime(time);
		}
		}
}
