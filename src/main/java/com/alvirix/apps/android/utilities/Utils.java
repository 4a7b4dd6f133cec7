/*
 * Static helpers for the app's screens. Map markers are built by inflating a marker layout,
 * filling its picture from a stored file or a remote image, and drawing the view into a bitmap
 * with createBitmapFromView. Form fields are marked as required by requiredFields, which installs
 * listeners that call setDrawable to swap the end icon and its tint. The rest converts values:
 * profile completeness as a percentage saved through Storage, JSON through Gson, and lists to and
 * from one string. The only shared state is the separator constant, which both list conversions
 * must agree on.
 */
package com.alvirix.apps.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Country;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Profile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    /**
     * Joins elements in convertListToString and splits them in convertStringToList. String.split
     * reads it as a regex, but it has no metacharacters, so it matches literally. An element that
     * contains this text comes back as several elements.
     */
    private static String strSeparator = "__,__";

    /**
     * The context must be an Activity because of the cast. The raw screen pixel counts passed to
     * measure carry no mode bits, so they act as UNSPECIFIED measure specs. The bitmap therefore
     * takes the view's own wrap-content size, not the screen size.
     */
    public static Bitmap createBitmapFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The literal text "null", not a null reference, selects the drawable resource. A real null
     * name throws on equals. Either way the icon is scaled to fit the profile picture dimensions.
     */
    public static Bitmap setBitmap(String name, Context context, int drawable) {
        if (name.equals("null")) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    drawable);
            return resizeBitmap(icon, context.getResources().getDimension(R.dimen.profile_picture_height),
                    context.getResources().getDimension(R.dimen.profile_picture_width));
        } else {
            File profilePic = new File(Constant.MARKER_PATH + name + ".jpg");
            Bitmap icon = BitmapFactory.decodeFile(profilePic.getAbsolutePath());
            // A picture file that is missing or unreadable gives the drawable resource too.
            if (icon == null)
                icon = BitmapFactory.decodeResource(context.getResources(), drawable);
            return resizeBitmap(icon, context.getResources().getDimension(R.dimen.profile_picture_height),
                    context.getResources().getDimension(R.dimen.profile_picture_width));
        }
    }

    /**
     * The CENTER mapping keeps the aspect ratio and fits the image inside the target box. For
     * example, 400x200 into 100x100 scales by 0.25, so createBitmap, which sizes its output to the
     * mapped bounds, returns a 100x50 bitmap. The height comes before the width in the parameters.
     */
    public static Bitmap resizeBitmap(Bitmap bm, float newHeight, float newWidth) {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), new RectF(0, 0, newWidth, newHeight), Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Prefixes whatever Storage holds under user_token with the Bearer scheme.
     */
    public static String getUserToken(Activity activity) {
        return "Bearer " + Storage.restoreString(activity, "user_token", null);
    }

    public static void hideIme(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With nothing focused, a new detached view is used only to avoid calling getWindowToken
        // on null; its token is null.
        inputMethodManager.hideSoftInputFromWindow(
                (activity.getCurrentFocus() == null ? new View(activity) : activity.getCurrentFocus()).getWindowToken(), 0);
    }

    /**
     * Inserts a comma every three characters, counting from the right. It works from right to
     * left, so earlier insert positions are not shifted. For "1234567", a comma goes in at 4 and
     * then at 1, giving "1,234,567 km". For "123" the loop never runs, giving "123 km".
     */
    public static String stringtoKilo(String num) {
        StringBuilder stringBuilder = new StringBuilder(num);
        int i = stringBuilder.length() - 3;
        while (i > 0) {
            stringBuilder.insert(i, ",");
            i -= 3;
        }
        stringBuilder.append(" km");
        return stringBuilder.toString();
    }

    public static String getCharForNumber(int i) {
        // Maps 1 to 'A' (1 + 64 = 65) up to 26 to 'Z'; anything outside 1..26 gives null.
        return i > 0 && i < 27 ? String.valueOf((char) (i + 64)) : null;
    }

    /**
     * Returns meters from Location.distanceTo, widened from float; the provider names are only
     * labels.
     */
    public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
        Location startPoint = new Location("locationA");
        startPoint.setLatitude(lat1);
        startPoint.setLongitude(lng1);

        Location endPoint = new Location("locationA");
        endPoint.setLatitude(lat2);
        endPoint.setLongitude(lng2);

        return startPoint.distanceTo(endPoint);
    }

    public static long calculateDuration(Date startDate, Date endDate) {
        // The result is in milliseconds and is negative when endDate is before startDate.
        return endDate.getTime() - startDate.getTime();
    }

    public static void analytics(Context context, String key) {
        // Logs the key as an event name with an empty parameter bundle.
        FirebaseAnalytics.getInstance(context).logEvent(key, new Bundle());
    }

    /**
     * Writes a JPEG at quality 70 to the same temp.jpg on every call, so each call overwrites the
     * last image. If writing fails, the stack trace is printed and the same path is still
     * returned. The Uri is parsed from a bare path, so it has no scheme.
     */
    public static Uri getImageUri(Bitmap bitmap) {
        File file = new File(Constant.ALVIRIX_PATH, "temp.jpg");
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.parse(file.getPath());
    }

    /**
     * Builds a marker bitmap with the plate text and the profile picture for the given id. The
     * stored picture file wins. If there is none, the picture for each matching device in the
     * vehicle list is loaded with Picasso at 300x300. Picasso fills the view asynchronously unless
     * the image is already in its cache, so the drawn bitmap may carry the placeholder.
     */
    public static Bitmap setMarkerData(Context context, String numberPlate, String id) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.custom_marker, null);
        final TextView textView = markerView.findViewById(R.id.tv_plate);
        textView.setText(numberPlate);
        final ImageView ivProfile = markerView.findViewById(R.id.iv_profile);

        File profilePic = new File(Constant.MARKER_PATH + id + ".jpg");
        // The view is drawn to the bitmap before returning, so the stored picture is decoded here
        // rather than loaded later; an unreadable file keeps the default avatar of the layout.
        if (profilePic.exists()) {
            Bitmap picture = BitmapFactory.decodeFile(profilePic.getAbsolutePath());
            if (picture != null)
                ivProfile.setImageBitmap(picture);
        } else {
            List<Device> deviceList = VehicleDataSource.getVehicleList();
            if (deviceList != null) {
                // The loop has no break, so every device whose id matches starts its own load.
                for (Device device : deviceList) {
                    if (device.getId().equals(id)) {
                        Picasso.get()
                                .load(device.getMarker())
                                .placeholder(R.drawable.default_avatar)
                                .resize(300, 300)
                                .into(ivProfile);
                    }
                }
            }
        }
        return createBitmapFromView(context, markerView);
    }

    /**
     * Same path as the three-argument version, but with the layout that has no plate text and with
     * no resize of the remote image.
     */
    public static Bitmap setMarkerData(Context context, String id) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.custom_marker2, null);
        final ImageView ivProfile = markerView.findViewById(R.id.iv_profile);

        File profilePic = new File(Constant.MARKER_PATH + id + ".jpg");
        // The view is drawn to the bitmap before returning, so the stored picture is decoded here
        // rather than loaded later; an unreadable file keeps the default avatar of the layout.
        if (profilePic.exists()) {
            Bitmap picture = BitmapFactory.decodeFile(profilePic.getAbsolutePath());
            if (picture != null)
                ivProfile.setImageBitmap(picture);
        } else {
            List<Device> deviceList = VehicleDataSource.getVehicleList();
            if (deviceList != null) {
                for (Device device : deviceList) {
                    if (device.getId().equals(id)) {
                        Picasso.get()
                                .load(device.getMarker())
                                .placeholder(R.drawable.default_avatar)
                                .into(ivProfile);
                    }
                }
            }
        }
        return createBitmapFromView(context, markerView);
    }

    /**
     * Any edit clears and disables the layout's error; only afterTextChanged acts.
     */
    public static void setTextListener(EditText editText, final TextInputLayout mTextInputLayout) {

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                mTextInputLayout.setErrorEnabled(false);
            }
        });

    }

    /**
     * Turns the two-letter country code into a flag made of two regional indicator symbols. Each
     * letter is shifted from 'A' (0x41) to 0x1F1E6; for example, 'M' (0x4D) becomes 0x1F1E6 + 12 =
     * 0x1F1F2. Character.toChars yields a surrogate pair for each symbol. A locale with fewer than
     * two country characters throws in codePointAt.
     */
    public static String localeToEmoji(Locale locale) {
        String countryCode = locale.getCountry();
        int flagOffset = 0x1F1E6;
        int asciiOffset = 0x41;

        int firstChar = countryCode.codePointAt(0) - asciiOffset + flagOffset;
        int secondChar = countryCode.codePointAt(1) - asciiOffset + flagOffset;

        return new String(Character.toChars(firstChar))
                + new String(Character.toChars(secondChar));
    }

    /**
     * Returns a new Country with fixed values on each call.
     */
    public static Country myCountry() {
        Country country = new Country();
        country.setCountry("MY");
        country.setCode("60");
        return country;
    }

    public static String percentage(int profileField) {
        // The divisor 7 matches the seven fields counted in profileProgress, and the result has no
        // decimals. For example, 3 fields gives 300 / 7 = 42.86, shown as "43%"; 7 fields gives
        // "100%".
        return String.format("%.0f", ((double) profileField * 100) / 7) + "%";
    }

    /**
     * Counts filled profile fields. Name, phone, country, state and postcode count when non-null,
     * while gender and address must also be non-empty. The percentage is saved through Storage
     * under the profile_progress name. With no stored profile it returns "0%" and saves nothing.
     */
    public static String profileProgress(Context context) {
        String progress;
        Profile profile = ProfileDataSource.get();
        if (profile != null) {
            int profileField = 0;
            if (profile.getFullName() != null) {
                profileField++;
            }
            if (profile.getPhoneMobile() != null) {
                profileField++;
            }
            if (profile.getGender() != null && !profile.getGender().isEmpty()) {
                profileField++;
            }
            if (profile.getAddress() != null && !profile.getAddress().isEmpty()) {
                profileField++;
            }
            if (profile.getCountry() != null) {
                profileField++;
            }
            if (profile.getState() != null) {
                profileField++;
            }
            if (profile.getPostcode() != null) {
                profileField++;
            }
            progress = percentage(profileField);
            Storage.storeString(context, progress, "profile_progress", null);
        } else {
            progress = "0%";
        }
        return progress;
    }

    /**
     * Puts an empty field into a required state at once, then keeps that state in step with focus
     * and edits. The error text is a single space, so setError turns the error state on without a
     * visible message. Icon changes run only on API 23 and above. The focus listener replaces any
     * earlier one, while the text watcher is added alongside others. A null shape throws when
     * setDrawable unboxes it.
     */
    public static void requiredFields(final EditText editText, final TextInputLayout textInputLayout, Integer shape, Context context) {
        final Integer drawable = shape;

        if (editText.getText().toString().isEmpty()) {
            textInputLayout.setError(" ");
            textInputLayout.setHintEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setDrawable(editText, drawable, true, context);
            }
        }

        // The hint shows while the field has focus, or after it loses focus if it holds text; an
        // empty unfocused field hides it.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                textInputLayout.setHintEnabled(true);
            } else {
                if (!editText.getText().toString().isEmpty()) {
                    textInputLayout.setHintEnabled(true);
                } else textInputLayout.setHintEnabled(false);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if (editText.getText().toString().isEmpty()) {
                    textInputLayout.setError(" ");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setDrawable(editText, drawable, true, context);
                    }
                } else {
                    textInputLayout.setErrorEnabled(false);
                    textInputLayout.setHintEnabled(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setDrawable(editText, drawable, false, context);
                    }
                }
            }
        });
    }

    /**
     * Picks the end icon by the given drawable id. The right arrow maps to its required variant or
     * to arrow_right, and the up-down arrow maps to its required variant or itself. Any other id
     * gets the generic required icon when required, or otherwise has its compound drawables
     * cleared with no tint.
     */
    public static void setDrawable(EditText editText, int drawableId, boolean required, Context context) {
        Drawable icon = null;

        if (drawableId == R.drawable.ic_keyboard_arrow_right_white_24dp) {
            icon = context.getResources().getDrawable(required ? R.drawable.icon_required_right : R.drawable.arrow_right);
        } else if (drawableId == R.drawable.arrow_up_down) {
            icon = context.getResources().getDrawable(required ? R.drawable.icon_required_up_down : drawableId);
        } else {
            if (required) {
                icon = context.getResources().getDrawable(R.drawable.icon_required);
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                return;
            }
        }
        // The tint is set on the wrapper, and SRC_IN replaces the icon's colors with the tint
        // while keeping its alpha. Required fields get the required_field color and others get
        // grey.
        Drawable wrappedIcon = DrawableCompat.wrap(icon);
        DrawableCompat.setTint(
                wrappedIcon,
                context.getResources().getColor(required ? R.color.required_field : R.color.edit_text_grey));
        DrawableCompat.setTintMode(wrappedIcon, PorterDuff.Mode.SRC_IN);

        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, wrappedIcon, null);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // Returns true only when there is an active network that reports connected.
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    /**
     * For ["a", "b"], the result is "a__,__b" with no trailing separator. An empty list gives ""
     * and null elements become "null".
     */
    public static String convertListToString(List<String> stringList) {
        String str = "";
        for (int i = 0; i < stringList.size(); i++) {
            str = str + stringList.get(i);
            if (i < stringList.size() - 1) {
                str = str + strSeparator;
            }
        }
        return str;
    }

    /**
     * Reverses convertListToString, but String.split drops trailing empty strings. So "a__,__"
     * gives ["a"], while "" gives a single empty string.
     */
    public static List<String> convertStringToList(String str) {
        List<String> stringList = new ArrayList<>();
        String[] split = str.split(strSeparator);
        for (int i = 0; i < split.length; i++) {
            str += split[i];
            stringList.add(split[i]);
        }
        return stringList;
    }

    /**
     * True only when masterId is non-null and equals the stored profile's id; no profile gives
     * false.
     */
    public static boolean checkOwner(String masterId) {
        boolean isOwner = false;
        if (masterId != null) {
            Profile profile = ProfileDataSource.get();
            if (profile != null && masterId.equals(profile.getId()))
                isOwner = true;
        }
        return isOwner;
    }

    /**
     * Lowercases the text, splits it on single spaces and capitalises the first letter of each
     * word. Empty pieces from repeated spaces are skipped, so "hELLO  wORLD" becomes "Hello
     * World".
     */
    public static String getCapsSentences(String possibleCaps) {
        String[] words = possibleCaps.toLowerCase().split(" ");
        StringBuilder finalSentence = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0 && word.length() > 0) {
                finalSentence.append(" ");
            }
            if (word.length() > 0) {
                finalSentence.append(word.substring(0, 1).toUpperCase() + word.substring(1));
            }
        }
        return finalSentence.toString();
    }

    public static <T> String toJson(T data) {
        return new Gson().toJson(data);
    }

    public static <T> T jsonToObj(String data, Class<T> tClass) {
        return new Gson().fromJson(data, tClass);
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so add and remove throw. Null
     * is returned when Gson yields null, as it does for null input.
     */
    public static <T> List<T> jsonToList(String data, Class<T[]> tClass) {
        T[] object = new Gson().fromJson(data, tClass);
        if (object != null) {
            return Arrays.asList(object);
        } else {
            return null;
        }
    }

    /**
     * With zero places, the value is rounded to a whole number through a long cast to int.
     * Otherwise it is scaled by 10^places, rounded and scaled back; for example, 3.14159 with 2
     * places gives 314.159, rounded to 314, then 3.14.
     */
    public static double round(double value, int places) {
        if (places == 0){
            return (int) Math.round(value);
        }
        double power = Math.pow(10, places);
        power = (int)power;
        return Math.round(value * power) / power;
    }
}
