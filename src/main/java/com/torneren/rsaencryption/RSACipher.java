package com.torneren.rsaencryption;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts credentials and tokens with the public key that ships with the app
 * (public_key.pem beside this class). The server holds the matching private key.
 */
public class RSACipher {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final String KEY_RESOURCE = "public_key.pem";

    private PublicKey publicKey;

    /**
     * The key is read on first use, so a missing or broken key shows as an exception from encrypt.
     */
    public RSACipher() {
    }

    /**
     * Returns the ciphertext of the UTF-8 text as Base64 on one line.
     */
    public String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private synchronized PublicKey getPublicKey() throws Exception {
        if (publicKey == null) {
            String pem;
            try (InputStream in = RSACipher.class.getResourceAsStream(KEY_RESOURCE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                pem = out.toString("US-ASCII");
            }
            String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            byte[] der = Base64.decode(body, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        }
        return publicKey;
    }
}
