package com.alvirix.apps.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {
    /**
     * Convert drawable into bitmap
     *
     * @param drawable {@link Drawable} object
     * @return {@link Bitmap} object
     */
    public static Bitmap fromDrawable(Drawable drawable) {
        Bitmap bitmap;

        // A BitmapDrawable hands back its own bitmap, so the caller shares it with the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, which createBitmap rejects, so they
            // are drawn on one pixel, e.g. a plain colour.
            bitmap = Bitmap.createBitmap(
                    Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()),
                    Bitmap.Config.ARGB_8888
            );
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap fromString(String input) {
        try {
            // Any failure, such as bad Base64 or a null input, is logged and gives null;
            // decodeByteArray also returns null for bytes that are no image.
            byte[] decodedByte = Base64.decode(input, 0);
            return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        } catch (Exception e) {
            Logger.e(BitmapHelper.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    public static Bitmap resizeBitmap(Bitmap input, int max) {
        // fit the longer side to max, keeping the aspect ratio
        float ratio = (float) input.getWidth() / input.getHeight();
        int w;
        int h;

        // 400x200 with max 100 gives 100x50; square and portrait images fit the height. Smaller
        // images are enlarged.
        if (ratio > 1) {
            w = max;
            h = (int) (max / ratio);
        } else {
            h = max;
            w = (int) (max * ratio);
        }


        return Bitmap.createScaledBitmap(input, w, h, true);
    }

    public static File saveBitmap(Bitmap bmp) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // JPEG at quality 60, named by DateFormatter.now() in the external storage root.
        bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + DateFormatter.now() + ".jpg");
        f.createNewFile();
        try (FileOutputStream fo = new FileOutputStream(f)) {
            fo.write(bytes.toByteArray());
        }
        return f;
    }
}
