// Stand-in for EasyImage (pl.aprilapps.easyphotopicker, not served): opens a chooser for an image
// (ACTION_GET_CONTENT, image/*) under a request code of its own that carries the caller's type,
// and on that result copies the picked content into a file in the cache directory and hands the
// file to the callback.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class EasyImage {

    /** The request code is REQ_PICK with the caller's type (0 to 255) in its low byte. */
    private static final int REQ_PICK = 0x3400;

    public enum ImageSource {
        GALLERY
    }

    private static Intent chooser(String chooserTitle) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        return Intent.createChooser(pick, chooserTitle);
    }

    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        activity.startActivityForResult(chooser(chooserTitle), REQ_PICK | (type & 0xff));
    }

    public static void openChooserWithGallery(Fragment fragment, String chooserTitle, int type) {
        fragment.startActivityForResult(chooser(chooserTitle), REQ_PICK | (type & 0xff));
    }

    /** Results of other request codes, and cancelled picks, are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data,
                                            Activity activity, DefaultCallback callbacks) {
        if ((requestCode & ~0xff) != REQ_PICK || resultCode != Activity.RESULT_OK)
            return;

        int type = requestCode & 0xff;
        File file;

        try {
            Uri uri = data.getData();
            ContentResolver resolver = activity.getContentResolver();
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            File dir = new File(activity.getCacheDir(), "EasyImage");
            dir.mkdirs();
            file = File.createTempFile("picked", "." + (extension != null ? extension : "jpg"), dir);

            try (InputStream in = resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            callbacks.onImagePickerError(e, ImageSource.GALLERY, type);
            return;
        }

        callbacks.onImagesPicked(Collections.singletonList(file), ImageSource.GALLERY, type);
    }
}
