package com.soldaren.template.ui.aetemp;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.template.App;

import java.io.File;

/**
 * The fonts templates use, kept in the host's AE font folder as &lt;name&gt;.ttf. A font package is a
 * zip holding the font file; it is unzipped into a folder named after the font and the font file
 * found there is moved to &lt;name&gt;.ttf.
 */
class FontLibrary {
    private static final String TAG = "FontLibrary";
    private static final String FONT_EXT = ".ttf";

    private static String getFontDir() {
        String dir = App.getConfig().config().getAEFontDir();
        if (dir == null) {
            throw new RuntimeException("The AE font folder cannot be null!");
        }
        return dir;
    }

    /**
     * The font of that name if it was downloaded, else null (the default font is then used).
     *
     * @param type the template type; every type reads the same font folder
     */
    static File getFontFile(String fontName, int type) {
        if (StringUtils.isEmpty(fontName)) {
            return null;
        }
        String name = fontName.endsWith(FONT_EXT) ? fontName : fontName + FONT_EXT;
        File file = new File(getFontDir(), name);
        return file.isFile() ? file : null;
    }

    /**
     * Downloads and unpacks one font unless it is already there. Runs on the caller's thread.
     *
     * @return the font file path, or null on failure
     */
    static String downloadFont(String url, String fontName, int templateId) {
        File fontFile = getFontFile(fontName, 0);
        if (fontFile != null) {
            return fontFile.getAbsolutePath();
        }
        String fontDir = getFontDir();
        FileUtils.mkdirs(fontDir);
        File zip = new File(fontDir, fontName + ".zip.tmp");
        String baseName = fontName.endsWith(FONT_EXT)
                ? fontName.substring(0, fontName.length() - FONT_EXT.length()) : fontName;
        File unzipDir = new File(fontDir, baseName);
        try {
            boolean ok = HttpRequest.downloadFile(url, zip.getAbsolutePath(), 0, new DownloadListener());
            if (!ok || !FileUtils.unzip(zip, unzipDir)) {
                DDLog.e(TAG, "downloadFont failed, template " + templateId + " url " + url);
                return null;
            }
            File found = findFont(unzipDir);
            if (found == null) {
                return null;
            }
            File target = new File(fontDir, baseName + FONT_EXT);
            if (!found.renameTo(target)) {
                return null;
            }
            return target.getAbsolutePath();
        } finally {
            FileUtils.deleteFile(zip);
            FileUtils.deleteFile(unzipDir);
        }
    }

    private static File findFont(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File inner = findFont(f);
                if (inner != null) {
                    return inner;
                }
            } else {
                String lower = f.getName().toLowerCase();
                if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                    return f;
                }
            }
        }
        return null;
    }

    private static class DownloadListener implements IDownSoftListener {
        @Override
        public void onDownloadStart(long totalSize) {
        }

        @Override
        public void onDownloadProgress(long downloadedSize, long totalSize) {
        }

        @Override
        public void onDownloadFinish() {
        }

        @Override
        public void onDownloadFailed(int errorCode) {
            DDLog.e(TAG, "font download failed: " + errorCode);
        }

        @Override
        public void onDownloadCancel() {
        }
    }
}
