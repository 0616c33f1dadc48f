/*
 * Encodes bitmaps as Base64 PNG text and scales them so the longer side equals a given size while
 * keeping the aspect ratio.
 */
package com.evroren.lib.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static String bitmapToBase64String(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG ignores the quality value; Base64.DEFAULT breaks the output into lines.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        }
        return "";
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newSize) {
        if (bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            int newWidth;
            int newHeight;
            // Example: 800x600 to 200 gives aspect 1.33 and 200x150; 600x800 gives 150x200; a
            // square takes the else branch.
            float aspect = (float) width / (float) height;
            if (aspect > 1) { // width is bigger
                newWidth = newSize;
                newHeight = (int) (newWidth / aspect);
            } else {
                newHeight = newSize;
                newWidth = (int) (newHeight * aspect);
            }
            return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
        } else {
            return null;
        }
    }
}
