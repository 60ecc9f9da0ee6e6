package alnezo;

/**
 * One record of the city data: city, area code, province and carrier (code2).
 */
class CityRecord {
    String city;
    String code;
    String province;
    String code2;
}
