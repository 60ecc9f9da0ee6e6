/*
 * Accepts a file name only if it both starts with the given prefix and ends with the given suffix.
 * It is meant for File.list or listFiles.
 */
package alnezo;

import java.io.File;
import java.io.FilenameFilter;

final class PrefixSuffixFilter implements FilenameFilter {
    final String prefix;
    final String suffix;

    PrefixSuffixFilter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public boolean accept(File dir, String fileName) {
        return fileName.startsWith(prefix) && fileName.endsWith(suffix);
    }
}
