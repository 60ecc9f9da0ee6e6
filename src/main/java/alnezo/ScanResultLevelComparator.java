/*
 * Orders Wi-Fi scan results by signal level, strongest first; for example, -40 sorts before -70,
 * since -70 - (-40) is negative.
 */
package alnezo;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class ScanResultLevelComparator implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult firstResult, ScanResult secondResult) {
        return secondResult.level - firstResult.level;
    }
}
