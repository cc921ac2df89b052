/*
 * Holds a picked place's name, address and coordinates. The nested Builder fills one shared
 * instance field by field and build returns that same object, so setter calls made after build
 * still change the record already handed out.
 */
package idv.xunqun.navier.model.db;

/**
 * A picked place: name, address and position (PickLocationActivity returns it as JSON).
 */
public class PlaceRecord {
    public String name;
    public String address;
    public double latitude;
    public double longitude;

    public static class Builder {
        private final PlaceRecord record = new PlaceRecord();

        public Builder name(String name) {
            record.name = name;
            return this;
        }

        public Builder address(String address) {
            record.address = address;
            return this;
        }

        public Builder location(double latitude, double longitude) {
            record.latitude = latitude;
            record.longitude = longitude;
            return this;
        }

        public PlaceRecord build() {
            return record;
        }
    }
}
