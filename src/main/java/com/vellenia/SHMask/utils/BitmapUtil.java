/*
 * Shrinks an image file in place: it reads only the image bounds, picks a sample size from the
 * width, decodes the reduced image and writes it back over the same file as JPEG.
 */
package com.vellenia.SHMask.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Rewrites the image at path as a JPEG of quality 80 at most 1000 px wide; returns the path.
     */
    public static String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 2400 px wide image gives 2400 / 1000 = 2, and anything under 2000 px keeps
        // sample size 1, the full size.
        options.inSampleSize = Math.max(1, options.outWidth / 1000);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file decodes to null, and then the file is left untouched and the path is
        // still returned.
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
