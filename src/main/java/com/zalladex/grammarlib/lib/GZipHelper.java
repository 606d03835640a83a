/*
 * Unzips gzip bytes in memory and decodes them as text.
 */
package com.zalladex.grammarlib.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZipHelper {

    /**
     * Unzips gzip data and decodes it with the given charset.
     */
    public static String decompress(byte[] compressed, String charset) throws IOException {
        // Data that is not gzip makes this constructor throw a ZipException, which is an
        // IOException.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException.
            return out.toString(charset);
        }
    }
}
