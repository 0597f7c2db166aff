/*
 * Reads a whole file into memory and returns its bytes as one-line Base64, or "" when the file
 * cannot be read.
 */
package edu.lannerel.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

public class EncodeImage {
    // Base64 of a file's bytes (any file: images and attachments)
    public static String encodeFile(String path) {
        try {
            InputStream is = new FileInputStream(path);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                // Reads 8 KB at a time until -1; all bytes are held in memory before encoding, and
                // the Base64 text adds about a third on top.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    bao.write(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            return Base64.encodeBytes(bao.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
