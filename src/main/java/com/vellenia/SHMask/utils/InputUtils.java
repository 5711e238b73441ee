/*
 * Validates email and mobile-number text by regular expression and encodes a bitmap as PNG bytes.
 */
package com.vellenia.SHMask.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class InputUtils {

    public static boolean isEmail(String str) {
        return str.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /** 11 digits starting with 1 */
    public static boolean isMobile(String str) {
        return str.matches("^1\\d{10}$");
    }

    /** null when there is no bitmap */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // PNG is lossless, so the quality of 100 doesn't matter; once recycled, the bitmap must
        // not be used by the caller.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
