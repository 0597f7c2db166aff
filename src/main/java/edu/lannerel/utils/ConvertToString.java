/*
 * Reads a whole input stream as UTF-8 text into one string, returning an empty string when the
 * stream is null or reading fails.
 */
package edu.lannerel.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConvertToString {
    public static String convertStream(InputStream is) {
        if ((is != null)) {
            try {
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line endings, so each line gets "\n" here: "\r\n"
                        // becomes "\n", and a trailing newline is added even if the input had
                        // none.
                        sb.append(line).append("\n");
                    }
                } finally {
                    is.close();
                }

                return sb.toString();
            } catch (Exception e) {
            }
        }
        return "";
    }
}
