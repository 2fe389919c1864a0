/*
 * Renders a drawable into an ARGB bitmap and returns the JPEG bytes, which carry no alpha channel.
 */
package com.qualafen.muslime.controller.utils.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    /**
     * The drawable drawn at its intrinsic size and compressed as JPEG at quality 90.
     */
    public static byte[] toByteArray(Context context, Drawable drawable) {
        // The drawable needs a positive intrinsic size; drawables without one report -1, and
        // createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        return bytes.toByteArray();
    }
}
