package alnezo;

/**
 * One record of the city data: city, area code, province and carrier.
 */
class CityRecord {
    String city;
    String areaCode;
    String province;
    String carrier;
}
