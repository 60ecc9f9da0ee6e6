/*
 * Clears NumberLookup's cached city or spam data when the matching data file reports an update;
 * all other file names are ignored.
 */
package alnezo;

class DataFileListener implements DataChangeListener {
    @Override
    public void onDataUpdated(String data, boolean updated) {
        if ("v_city.dat".equals(data) && updated) {
            NumberLookup.clearCityCache();
        }
        if ("v_spam.dat".equals(data) && updated) {
            NumberLookup.clearSpamCaches();
        }
    }
}
