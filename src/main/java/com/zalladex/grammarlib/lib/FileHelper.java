package com.zalladex.grammarlib.lib;

import com.zalladex.grammarlib.AppLib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    /**
     * Reads a file of the app's private storage as UTF-8 text; a missing file throws
     * FileNotFoundException.
     */
    public static String readToString(String fileName) throws IOException {
        try (InputStream in = AppLib.getContext().openFileInput(fileName)) {
            return readStream(in);
        }
    }

    public static String readStream(InputStream in) throws IOException {
        byte[] buf = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
