package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's ExifInterface (com.android.support is not served), which
 * Picasso 2.71828 reads for every file that it loads: the platform's ExifInterface does the work.
 */
public class ExifInterface {

    private final android.media.ExifInterface exif;

    public ExifInterface(String filename) throws IOException {
        exif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
