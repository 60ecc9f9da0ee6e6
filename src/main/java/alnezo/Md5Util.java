package alnezo;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

class Md5Util {

    private Md5Util() {
    }

    /**
     * MD5 of a whole file as lower-case hex, or null when the file cannot be read.
     */
    static String fileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
