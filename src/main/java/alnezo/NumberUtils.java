package alnezo;

import android.text.TextUtils;

/**
 * Prefix tables and checks PhoneNumber parses numbers with.
 */
class NumberUtils {
    /** Mainland China country code forms: the rest is a local number. */
    static final String[] localPrefixes = {"+86", "0086"};
    /** Other countries and regions, tried in order: the rest is kept as the number. */
    static final String[][] countryPrefixes = {
            {"+852", "00852"}, {"+853", "00853"}, {"+886", "00886"}, {"+1", "001"}, {"+44", "0044"},
            {"+81", "0081"}, {"+82", "0082"}, {"+"}};
    /** IP dialling prefixes put in front of long-distance numbers. */
    static final String[] plainPrefixes = {"17951", "17911", "12593", "10193", "17909"};

    private NumberUtils() {
    }

    /** Not a dialable number: hidden or unknown callers and texts without any digit. */
    static boolean isIgnoredNumber(String raw) {
        if (raw.startsWith("-")) {
            return true;
        }
        for (int i = 0; i < raw.length(); i++) {
            if (Character.isDigit(raw.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Service codes (with '*' or '#'), which are not phone numbers. */
    static boolean isSpecialNumber(String raw) {
        return raw.indexOf('*') >= 0 || raw.indexOf('#') >= 0;
    }

    /** Digits only, keeping a leading '+'; "+86 138-0013 8000" → "+8613800138000". */
    static String stripFormatting(String raw) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True when the number starts with one of the prefixes and something follows it; then rest
     * holds what follows and whole the number itself.
     */
    static boolean matchPrefix(String pure, String[] prefixes, StringBuffer rest, StringBuffer whole) {
        for (String prefix : prefixes) {
            if (pure.startsWith(prefix) && pure.length() > prefix.length()) {
                rest.setLength(0);
                rest.append(pure.substring(prefix.length()));
                whole.setLength(0);
                whole.append(pure);
                return true;
            }
        }
        return false;
    }

    /** The short form of a service number (3 to 6 digits), or null. */
    static String extractShortNumber(String pure) {
        if (pure.length() >= 3 && pure.length() <= 6 && TextUtils.isDigitsOnly(pure)) {
            return pure;
        }
        return null;
    }

    /** "Province City" of the number from the local city data, or null. */
    static String getLocation(String raw) {
        if (AppContext.context == null || TextUtils.isEmpty(raw)) {
            return null;
        }
        CityRecord record = NumberLookup.lookupCity(AppContext.context, stripFormatting(raw));
        if (record == null) {
            return null;
        }
        return TextUtils.equals(record.province, record.city) ? record.city : record.province + " " + record.city;
    }
}
