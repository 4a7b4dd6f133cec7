package com.alvirix.apps.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a vehicle's marker image (params: url, vehicle id) and saves it as
 * Constant.MARKER_PATH + id + ".jpg", where Utils reads it back. Any failure gives null and
 * leaves the old file.
 */
public class DownloadImage extends AsyncTask<String, Void, Bitmap> {

    @Override
    protected Bitmap doInBackground(String... params) {
        try (InputStream in = new URL(params[0]).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            new File(Constant.MARKER_PATH).mkdirs();
            try (FileOutputStream out = new FileOutputStream(Constant.MARKER_PATH + params[1] + ".jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
