package alnezo;

import android.content.Context;

/**
 * Where a number is registered, from the local city data.
 */
class AttributionLookup {
    private static final AttributionLookup instance = new AttributionLookup();

    static AttributionLookup getInstance() {
        return instance;
    }

    AttributionRecord query(Context context, String number) {
        CityRecord city = NumberLookup.lookupCity(context, NumberHelper.formatForLookup(context, number));
        if (city == null) {
            return null;
        }
        AttributionRecord record = new AttributionRecord();
        record.province = city.province;
        record.city = city.city;
        record.areaCode = city.areaCode;
        record.carrier = city.carrier;
        return record;
    }
}
