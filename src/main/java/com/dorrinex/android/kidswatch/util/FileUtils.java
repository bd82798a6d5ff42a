package com.dorrinex.android.kidswatch.util;

import java.io.File;

/**
 * File helpers for the image paths built by ImagePicker and AsyncImageLoader.
 */
public class FileUtils {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Creates the folder and any missing parents.
     */
    public static void ensureDirectory(String dirPath) {
        new File(dirPath).mkdirs();
    }

    /**
     * Creates the folder that will hold the file, so the file can be written.
     */
    public static void ensureParentDir(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
