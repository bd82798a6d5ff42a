/*
 * Reports whether primary external storage is mounted and returns either its root or the app's
 * external files directory as a path string, with fallbacks when a directory is unavailable.
 */
package com.dorrinex.android.kidswatch.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ExternalStorage {
    public static boolean isExternalStorageMounted(){
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    
    public static String getExternalStorageDirectory(){
        // Left at its initial value when storage is not mounted, so callers get a string back,
        // never null.
        String path = "";
        if (isExternalStorageMounted()){
            File file = Environment.getExternalStorageDirectory();
            path = file.getPath();
        }
        
        return path;
    }
    
    public static String getExternalFilesDirectory(Context context){
        String path = "";
        if(isExternalStorageMounted()){
            File file = context.getExternalFilesDir(null);
            // getExternalFilesDir can return null even while storage is mounted, so a fixed
            // default from AppPaths is used instead.
            if (file == null){
                path = AppPaths.defaultFilesDir;
            } else {
               path = file.getAbsolutePath(); 
            }
            
        } 
        
        return path;
    }
}
