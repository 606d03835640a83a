package com.zalladex.grammarlib.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the data exchanged with the server.
 */
public class CryptoHelper {

    /**
     * Decrypts AES/CBC/PKCS5Padding data with the key and initialisation vector given as text.
     */
    public static byte[] decrRi(byte[] data, String key, String iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IOException("decryption failed", e);
        }
    }
}
