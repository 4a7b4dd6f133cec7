// Stand-in for EasyImage (pl.aprilapps.easyphotopicker, not served): what EasyImage hands a
// picked image, or the failure to get it, to.
package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

public abstract class DefaultCallback {

    public abstract void onImagePickerError(Exception e, EasyImage.ImageSource source, int type);

    public abstract void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int type);
}
