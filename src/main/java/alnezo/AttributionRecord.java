package alnezo;

class AttributionRecord {
    String province;
    String city;
    String carrier;
    String areaCode;
}
