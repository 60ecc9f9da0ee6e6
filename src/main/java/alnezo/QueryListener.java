package alnezo;

import java.util.List;

/**
 * Progress of NumberInfoManager.queryAndReport: code 0 or -1, phase 0 (query) or 1 (media), and
 * the numbers concerned.
 */
interface QueryListener {
    void onResult(int code, int phase, List<String> numbers);
}
