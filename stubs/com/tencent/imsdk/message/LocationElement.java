// Stand-in for the Tencent IM SDK message classes (not served here: imsdk 5.1.62 has no com.tencent.imsdk.message): a location element.
package com.tencent.imsdk.message;

public class LocationElement extends MessageBaseElement {
    private String description;
    private double latitude;
    private double longitude;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
