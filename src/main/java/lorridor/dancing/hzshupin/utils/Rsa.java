package lorridor.dancing.hzshupin.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with a public key given as PEM text.
 */
public class Rsa {

    private static final String TAG = "Rsa";

    /**
     * Encrypts the UTF-8 bytes of data with the public key (PEM "PUBLIC KEY", line breaks
     * optional) using RSA/ECB/PKCS1Padding, block by block when data is longer than one block,
     * and returns the joined blocks in Base64 without line breaks. Returns "" when the key cannot
     * be read.
     */
    public static String encrypt(String data, String publicKey) {
        try {
            // Strips the PEM header and footer and all white space, leaving the bare Base64 key.
            String base64Key = publicKey.replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
            // The key must be an X.509 SubjectPublicKeyInfo; a bare PKCS#1 RSA key fails here and
            // gives "".
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Empty data gives no blocks, and so "" just like a failure.
            byte[] plain = data.getBytes(Const.ENCODING_UTF_8);
            // PKCS#1 v1.5 padding takes 11 bytes of each block.
            int blockSize = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With a 2048-bit key each block holds 245 bytes and encrypts to 256, so 300 bytes of
            // text give 512 bytes before Base64.
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                byte[] block = cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset));
                out.write(block, 0, block.length);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            LorriDorLog.e(TAG, "encrypt failed", e);
            return "";
        }
    }
}
