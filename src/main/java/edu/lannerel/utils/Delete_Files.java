package edu.lannerel.utils;

import java.io.File;
import java.io.IOException;

public class Delete_Files {
    public static void deleteFiles(String path1) {
        File file = new File(path1);
        if (file.exists()) {
            // Pass the path as a single argument so spaces cannot split it into several targets
            String[] deleteCmd = {"rm", "-r", path1};
            Runtime runtime = Runtime.getRuntime();
            try {
                // The command starts without waiting for it, so the path may still exist when this
                // returns.
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }
}
