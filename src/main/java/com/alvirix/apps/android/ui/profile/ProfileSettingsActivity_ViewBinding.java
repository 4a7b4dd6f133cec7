/*
 * Binds the profile settings screen's layout views into the activity's fields and wires seven of
 * them to the activity's click handlers, then undoes both on unbind. The constructor finds each
 * view by id under the given root, casts it to the field's type and stores it on the target. Views
 * that also take clicks are kept in private fields as well, so unbind can detach their listeners
 * after the activity's fields are cleared. Call unbind at most once per binding: it nulls every
 * field it set and removes each listener, and a second call throws.
 */
package com.alvirix.apps.android.ui.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.alvirix.apps.android.R;

public class ProfileSettingsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields this binding fills; set to null by unbind, which is how a repeated
     * unbind is detected.
     */
    private ProfileSettingsActivity target;

    /**
     * Each of these keeps the exact view that got a click listener, so unbind can remove that
     * listener even though the matching activity field is nulled first.
     */
    private View countryCodeClickView;
    private View birthDateClickView;
    private View genderClickView;
    private View countryClickView;
    private View stateClickView;
    private View avatarClickView;
    private View avatarAddClickView;

    /**
     * Searches the window's decor view, so ids are found anywhere in the activity's window; the
     * layout must already be set, because every lookup here is required.
     */
    public ProfileSettingsActivity_ViewBinding(ProfileSettingsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched for every id; target is stored before any lookup so unbind has
     * something to clear.
     */
    public ProfileSettingsActivity_ViewBinding(final ProfileSettingsActivity target, View source) {
        this.target = target;

        // Each required lookup finds the id under source and casts it to the given class; the
        // quoted text names the field in the exception thrown when the view is absent or of
        // another type.
        target.tiName = Utils.findRequiredViewAsType(source, R.id.tiName, "field 'tiName'", TextInputLayout.class);
        target.tiEmail = Utils.findRequiredViewAsType(source, R.id.tiEmail, "field 'tiEmail'", TextInputLayout.class);
        target.tiBdate = Utils.findRequiredViewAsType(source, R.id.tiBdate, "field 'tiBdate'", TextInputLayout.class);
        target.tiGender = Utils.findRequiredViewAsType(source, R.id.tiGender, "field 'tiGender'", TextInputLayout.class);
        target.tiAddress = Utils.findRequiredViewAsType(source, R.id.tiAddress, "field 'tiAddress'", TextInputLayout.class);
        target.tiCountry = Utils.findRequiredViewAsType(source, R.id.tiCountry, "field 'tiCountry'", TextInputLayout.class);
        target.tiState = Utils.findRequiredViewAsType(source, R.id.tiState, "field 'tiState'", TextInputLayout.class);
        target.tiPostcode = Utils.findRequiredViewAsType(source, R.id.tiPostcode, "field 'tiPostcode'", TextInputLayout.class);

        target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
        target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);

        // A view that also takes a click is found once as a plain View and then cast for the
        // field, so the field and the listener share the same instance.
        View etCountryCodeSource = Utils.findRequiredView(source, R.id.etCountryCode, "field 'etCountryCode' and method 'onPhoneCountryClick'");
        target.etCountryCode = Utils.castView(etCountryCodeSource, R.id.etCountryCode, "field 'etCountryCode'", EditText.class);
        countryCodeClickView = etCountryCodeSource;
        // The debouncing listener passes the click on to the activity's handler and drops rapid
        // repeat taps, so a double tap does not open the picker twice.
        etCountryCodeSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPhoneCountryClick();
            }
        });

        target.etMobile = Utils.findRequiredViewAsType(source, R.id.etPhoneMobile, "field 'etMobile'", EditText.class);

        View etBdateSource = Utils.findRequiredView(source, R.id.etBdate, "field 'etBdate' and method 'onBirthDateClick'");
        target.etBdate = Utils.castView(etBdateSource, R.id.etBdate, "field 'etBdate'", EditText.class);
        birthDateClickView = etBdateSource;
        etBdateSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthDateClick();
            }
        });

        View etGenderSource = Utils.findRequiredView(source, R.id.etGender, "field 'etGender' and method 'onGenderClick'");
        target.etGender = Utils.castView(etGenderSource, R.id.etGender, "field 'etGender'", EditText.class);
        genderClickView = etGenderSource;
        etGenderSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGenderClick();
            }
        });

        target.etAddress = Utils.findRequiredViewAsType(source, R.id.etAddress, "field 'etAddress'", EditText.class);

        View etCountrySource = Utils.findRequiredView(source, R.id.etCountry, "field 'etCountry' and method 'onCountryClick'");
        target.etCountry = Utils.castView(etCountrySource, R.id.etCountry, "field 'etCountry'", EditText.class);
        countryClickView = etCountrySource;
        etCountrySource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCountryClick();
            }
        });

        View etStateSource = Utils.findRequiredView(source, R.id.etState, "field 'etState' and method 'onStateClick'");
        target.etState = Utils.castView(etStateSource, R.id.etState, "field 'etState'", EditText.class);
        stateClickView = etStateSource;
        etStateSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStateClick();
            }
        });

        target.etPostcode = Utils.findRequiredViewAsType(source, R.id.etPostcode, "field 'etPostcode'", EditText.class);

        // Both the avatar image and its add overlay call choosePicture, so a tap on either starts
        // the same flow; each still gets its own listener and its own saved view.
        View ivAvatarSource = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'choosePicture'");
        target.ivAvatar = Utils.castView(ivAvatarSource, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        avatarClickView = ivAvatarSource;
        ivAvatarSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choosePicture();
            }
        });

        View ivAvatarAddSource = Utils.findRequiredView(source, R.id.iv_avatar_add, "field 'ivAvatarAdd' and method 'choosePicture'");
        // The add overlay is bound as a FrameLayout, so its layout element must be that type or
        // the cast throws.
        target.ivAvatarAdd = Utils.castView(ivAvatarAddSource, R.id.iv_avatar_add, "field 'ivAvatarAdd'", FrameLayout.class);
        avatarAddClickView = ivAvatarAddSource;
        ivAvatarAddSource.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.choosePicture();
            }
        });

        target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", Button.class);
        // Fills the activity's field literally named view, with a LinearLayout.
        target.view = Utils.findRequiredViewAsType(source, R.id.view, "field 'view'", LinearLayout.class);
        target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
        target.pLoadingSave = Utils.findRequiredViewAsType(source, R.id.pLoadingSave, "field 'pLoadingSave'", ProgressBar.class);
    }

    /**
     * Clears the activity's fields first, then the listeners; a second call finds target already
     * null and throws IllegalStateException.
     */
    @Override
    public void unbind() {
        ProfileSettingsActivity activity = target;
        if (activity == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Nulled before anything else so the check above catches any later call, even if a later
        // step here throws.
        target = null;

        activity.tiName = null;
        activity.tiEmail = null;
        activity.tiBdate = null;
        activity.tiGender = null;
        activity.tiAddress = null;
        activity.tiCountry = null;
        activity.tiState = null;
        activity.tiPostcode = null;

        activity.etName = null;
        activity.etEmail = null;
        activity.etCountryCode = null;
        activity.etMobile = null;
        activity.etBdate = null;
        activity.etGender = null;
        activity.etAddress = null;
        activity.etCountry = null;
        activity.etState = null;
        activity.etPostcode = null;

        activity.ivAvatar = null;
        activity.ivAvatarAdd = null;
        activity.btnSave = null;
        activity.view = null;
        activity.pLoading = null;
        activity.pLoadingSave = null;

        // Listeners are removed through the saved views because the activity's fields are already
        // null here; clearing them drops the anonymous listeners that hold a reference to the
        // activity.
        countryCodeClickView.setOnClickListener(null);
        countryCodeClickView = null;

        birthDateClickView.setOnClickListener(null);
        birthDateClickView = null;

        genderClickView.setOnClickListener(null);
        genderClickView = null;

        countryClickView.setOnClickListener(null);
        countryClickView = null;

        stateClickView.setOnClickListener(null);
        stateClickView = null;

        avatarClickView.setOnClickListener(null);
        avatarClickView = null;

        avatarAddClickView.setOnClickListener(null);
        avatarAddClickView = null;
    }
}
