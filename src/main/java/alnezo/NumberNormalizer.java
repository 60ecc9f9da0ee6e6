package alnezo;

import android.text.TextUtils;

class NumberNormalizer {

    private NumberNormalizer() {
    }

    /**
     * The local form of a number (formatting, country and dialling prefixes removed), used as
     * the key of everything stored per number. Empty input is returned as is.
     */
    static String normalize(String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        return new PhoneNumber(number).getNumber(true, true);
    }
}
