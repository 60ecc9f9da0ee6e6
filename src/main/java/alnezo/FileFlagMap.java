/*
 * Maps each data file name to the flag ModelManager passes as useNamedPreferences, choosing the
 * given rather than the application context.
 */
package alnezo;

import java.util.HashMap;

final class FileFlagMap extends HashMap<String, Boolean> {
	FileFlagMap() {
		put("msgcnt.dat", Boolean.FALSE);
		put("optimized_sms.pb", Boolean.TRUE);
		put("char.tsv", Boolean.TRUE);
		put("kw_ikw.dat", Boolean.FALSE);
		put("cnn.dat", Boolean.TRUE);
		put("numberhostkw.dat", Boolean.TRUE);
	}
}
