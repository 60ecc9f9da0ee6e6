/*
 * Orders Wi-Fi scan results by descending signal level so the strongest comes first; owner is
 * stored but compare never reads it.
 */
package alnezo;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class ScanResultComparator implements Comparator<ScanResult> {

    final HarassingCallChecker owner;

    @Override
    public int compare(ScanResult object1, ScanResult object2) {
        return object2.level - object1.level;
    }

    ScanResultComparator(HarassingCallChecker owner) {
        this.owner = owner;
    }


}
