// Stand-in for AndroidVideoCache (not served by any registry here): maps a url to the file name its cached copy gets.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
