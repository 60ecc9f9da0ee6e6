/*
 * Wraps libphonenumber for numbers treated as Chinese when they carry no country code: national
 * formatting, carrier name and geographic description. The three library singletons are fetched
 * once in the static initializer and, if that failed, again lazily by the private getters. Every
 * public method catches any exception, logs it and falls back: the input for formatting, null for
 * carrier and an empty string for location.
 */
package com.soldaren.callshow.ui;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class PhoneUtil {
    private static PhoneNumberUtil phoneNumberUtil;
    private static PhoneNumberToCarrierMapper carrierMapper;
    private static PhoneNumberOfflineGeocoder geocoder;
    /**
     * Region used by parse for numbers written without a leading plus sign.
     */
    private static String defaultRegion = "CN";

    static {
        // Each getInstance is wrapped on its own so one failing library does not keep the others
        // from loading.
        try {
            phoneNumberUtil = PhoneNumberUtil.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            carrierMapper = PhoneNumberToCarrierMapper.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            geocoder = PhoneNumberOfflineGeocoder.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static PhoneNumberToCarrierMapper getCarrierMapper() {
        // Double-checked lazy load: the lock lets only one thread retry at a time, and the retry
        // happens only while the field is still null.
        if (carrierMapper == null) {
            synchronized (PhoneUtil.class) {
                if (carrierMapper == null) {
                    try {
                        carrierMapper = PhoneNumberToCarrierMapper.getInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return carrierMapper;
    }

    private static PhoneNumberOfflineGeocoder getGeocoder() {
        if (geocoder == null) {
            synchronized (PhoneUtil.class) {
                if (geocoder == null) {
                    try {
                        geocoder = PhoneNumberOfflineGeocoder.getInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return geocoder;
    }

    private static PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) {
            synchronized (PhoneUtil.class) {
                if (phoneNumberUtil == null) {
                    try {
                        phoneNumberUtil = PhoneNumberUtil.getInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return phoneNumberUtil;
    }

    public static String formatPhoneNumber(String phone) {
        try {
            Phonenumber.PhoneNumber number = getPhoneNumberUtil().parse(phone, defaultRegion);
            // NATIONAL format drops the country code; a parse failure or null util ends in the
            // catch and returns the input unchanged.
            return getPhoneNumberUtil().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    @Nullable
    public static String getCarrier(String phone) {
        try {
            Phonenumber.PhoneNumber number = getPhoneNumberUtil().parse(phone, defaultRegion);
            if (number == null) {
                return null;
            }
            // Carrier names are requested in English so they can be compared with the three fixed
            // strings below and mapped to short Chinese names; any other carrier, or none, gives
            // null.
            String carrier = getCarrierMapper().getNameForNumber(number, Locale.ENGLISH);
            if ("China Mobile".equals(carrier)) {
                return "移动";
            } else if ("China Unicom".equals(carrier)) {
                return "联通";
            } else if ("China Telecom".equals(carrier)) {
                return "电信";
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getGeo(String phone) {
        try {
            Phonenumber.PhoneNumber number = getPhoneNumberUtil().parse(phone, defaultRegion);
            // The description is requested in the China locale; failures return an empty string
            // rather than null.
            return getGeocoder().getDescriptionForNumber(number, Locale.CHINA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
