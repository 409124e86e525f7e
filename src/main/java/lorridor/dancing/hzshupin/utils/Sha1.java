/*
 * Computes a file's SHA-1 checksum by streaming it through MessageDigest in 16 KB chunks, so large
 * files are never held in memory, then writes the 20-byte digest as hex.
 */
package lorridor.dancing.hzshupin.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 checksums of downloaded files.
 */
public class Sha1 {

    /**
     * SHA-1 of the file's content as 40 lower-case hex digits.
     */
    public static String fileToSHA1(String filePath) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        InputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[16 * 1024];
            int length;
            // read may return fewer bytes than the buffer holds, so only length bytes are fed to
            // the digest.
            while ((length = in.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
        } finally {
            // Closing in finally releases the file even when a read throws.
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff"; %02x pads 0x0a to
            // "0a", keeping 40 digits.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
