/*
 * Holds a deposit amount as an integer count of hundredths and gives it back as a decimal value.
 */
package com.soldaren.wallpaper.model;

import com.soldaren.wallpaper.utils.ConvertUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DepositData {
    private int amt;

    public int getAmt() {
        return amt;
    }

    /**
     * Divides by 100, formats to two places with a dot and half-even rounding, then parses the
     * text back; 1234 gives "12.34" and so 12.34.
     */
    public double getRealAmt(){
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        return ConvertUtils.convertToDouble(df.format(amt * 1.0f / 100), 0.0);
    }

    public void setAmt(int amt) {
        this.amt = amt;
    }
}
