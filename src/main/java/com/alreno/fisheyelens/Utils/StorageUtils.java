/*
 * Creates folders, finds an unused file name, and writes bitmaps as JPEG or PNG at quality 100,
 * either on the calling thread or on the AsyncTask pool. Write errors are logged and then dropped,
 * so callers never learn that a write failed. get_uniqueness_filename relies on
 * checkNameAcceptance, which lists the folder's regular files and compares names without regard to
 * case.
 */
package com.alreno.fisheyelens.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {
    public static void make_folder(String path){
        File f = new File(path);
        // mkdir creates only the last path segment, so the folder is not made when its parent is
        // missing; the boolean result is ignored.
        if(!f.exists())
            f.mkdir();
    }

    public static String get_uniqueness_filename(String filename, String last_symbols, String type, String path){
        String unique_filename = "";
        // Tries filename + last_symbols + 1..200 + type, e.g. "img", "_", ".jpg" gives img_1.jpg,
        // img_2.jpg and so on; the bare name is never tried first. If all 200 are taken, it falls
        // back to filename + type, which is not checked.
        for(int i=0;i<200; i++){
            unique_filename = filename + last_symbols + String.valueOf(i+1) + type;
            if(checkNameAcceptance(unique_filename, path)) break;
            if(i==199)
                unique_filename = filename + type;
        }
        return unique_filename;
    }

    public static void asyncWriteImageBufToStorage(final Bitmap bmp, final String path){
        // The bitmap is captured by reference, so the caller must not recycle or change it until
        // the background write has finished.
        AsyncTask at = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileOutputStream os = new FileOutputStream(path);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e) {
                    Log.e("StorageUtils", "Error of writing image data to folder: " + path);
                    e.printStackTrace();
                }catch (IOException e) {
                    Log.e("StorageUtils", "Error of writing image data to folder: " + path);
                    e.printStackTrace();
                }


                Log.e("TEST", "writeImageBufToStorage END");
                return null;
            }
        };
        // THREAD_POOL_EXECUTOR lets several writes run in parallel instead of in series on the
        // default executor; this method returns before the file is written.
        at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void writeImageBufToStorage(Bitmap bmp, File target_file, boolean is_png){
        try {
            FileOutputStream os = new FileOutputStream(target_file);
            // The quality of 100 applies to JPEG only, since PNG is lossless and ignores it.
            bmp.compress((is_png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + target_file.getAbsolutePath());
            e.printStackTrace();
        }catch (IOException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + target_file.getAbsolutePath());
            e.printStackTrace();
        }


        Log.e("TEST", "writeImageBufToStorage END");
    }

    public static void writeImageBufToStorage(Bitmap bmp, String path, boolean is_png){
        try {
            FileOutputStream os = new FileOutputStream(path);
            bmp.compress((is_png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }catch (IOException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }


        Log.e("TEST", "writeImageBufToStorage END");
    }

    public static void writeImageBufToStorage(Bitmap bmp, String path){
        try {
            FileOutputStream os = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }catch (IOException e) {
            Log.e("StorageUtils", "Error of writing image data to folder: " + path);
            e.printStackTrace();
        }


        Log.e("TEST", "writeImageBufToStorage END");
    }

    public static boolean checkNameAcceptance(String filename, String path_to_dst_folder){
        boolean flag = true;
        File dir = new File(path_to_dst_folder);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.isDirectory();
            }
        };
        Log.e("TEST", String.valueOf(dir.isDirectory()));
        // listFiles returns null when the path is not a readable folder, and in that case every
        // name counts as free.
        File[] allDocuments = dir.listFiles(fileFilter);
        if(allDocuments != null){
            if(allDocuments.length > 0) {
                // The comparison ignores case, so an existing IMG_1.JPG blocks img_1.jpg; the flag
                // can only change from true to false.
                for(int i=0; i<allDocuments.length; i++)
                    if(allDocuments[i].getName().equalsIgnoreCase(filename))
                        flag = false;
            }
        }
        return flag;
    }
}
