/*
 * Builds the profile tab: a toolbar with a logout action, the user's name and avatar from the
 * stored profile, and a fixed list of five settings rows shown by SettingsAdapter. While the
 * fragment is started, an Otto subscriber on ActivityResultBus replays each posted result through
 * onActivityResult. A result with request code 4 and data updates the avatar and name in place and
 * refreshes the list.
 */
package com.alvirix.apps.android.ui.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.SettingsAdapter;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.Settings;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the section number.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";

    private List<Settings> settings;
    private MainActivity activity;
    private Toolbar toolbar;
    private SettingsAdapter settingsAdapter;

    private ImageView ivAvatar;
    private TextView tvName;

    private ProgressDialog progressDialog;

    public static ProfileFragment newInstance(int sectionNumber) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The empty public constructor lets the framework recreate the fragment; arguments are
     * supplied through newInstance instead.
     */
    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // The cast requires the host to be MainActivity, which is needed for logout. Any other
        // host throws ClassCastException.
        activity = (MainActivity) getActivity();

        toolbar = rootView.findViewById(R.id.toolbar);
        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        tvName = rootView.findViewById(R.id.tv_name);

        setToolbar();
        // setSettings must run before the adapter is built below, because the adapter is given the
        // list that setSettings fills.
        setSettings();
        setProfileDetails();

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        settingsAdapter = new SettingsAdapter(settings, activity);
        recyclerView.setAdapter(settingsAdapter);

        return rootView;
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.title_fragment_profile);
        toolbar.setNavigationIcon(R.drawable.menu_profile);

        toolbar.inflateMenu(R.menu.menu_profile);
        toolbar.setOnMenuItemClickListener(item -> {

            // Every menu click is reported as handled by returning true, but only the logout item
            // does anything.
            if (item.getItemId() == R.id.action_logout) {
                activity.logout();
            }

            return true;
        });
    }

    private void setProfileDetails() {
        Profile profile = ProfileDataSource.get();
        if (profile != null) {
            tvName.setText(profile.getFullName());

            // With an avatar, the thumbnail loads with the default image as both placeholder and
            // error fallback. Without one, the default image loads directly. With no stored
            // profile, the name and image stay as the layout defines them.
            if (profile.getAvatar() != null) {
                Picasso.get()
                        .load(profile.getAvatar().getThumb())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(ivAvatar);
            } else {
                Picasso.get()
                        .load(R.drawable.default_avatar)
                        .into(ivAvatar);
            }
        }
    }

    private void setSettings() {
        settings = new ArrayList<>();
        // Each row pairs a title, a description, a key string and an icon. The last three rows
        // share the same icon.
        settings.add(new Settings(getString(R.string.profile_list_settings), getString(R.string.profile_list_settings_description), "profile", Utils.setBitmap("null", activity, R.drawable.icon_profile_profile)));
        settings.add(new Settings(getString(R.string.profile_list_vehicle_subscription), getString(R.string.profile_list_vehicle_subscription_description), "subscription", Utils.setBitmap("null", activity, R.drawable.icon_profile_billing)));
        settings.add(new Settings(getString(R.string.profile_list_about), getString(R.string.profile_list_about_description), "alvirix", Utils.setBitmap("null", activity, R.drawable.icon_profile_alvirix)));
        settings.add(new Settings(getString(R.string.profile_list_promotion), getString(R.string.profile_list_promotion_description), "promotions", Utils.setBitmap("null", activity, R.drawable.icon_profile_alvirix)));
        settings.add(new Settings(getString(R.string.profile_list_referral), getString(R.string.profile_list_referral_description), "referral", Utils.setBitmap("null", activity, R.drawable.icon_profile_alvirix)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means results arrive only while the
        // fragment is started. The two calls must stay paired.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 with a non-null intent is the only case handled. Each extra is applied
        // only when present, and the adapter is refreshed either way.
        if (requestCode == 4 && data != null) {
            String avatarUri = data.getStringExtra("avatar_uri");
            String profileName = data.getStringExtra("profile_name");

            if (avatarUri != null) {
                Picasso.get()
                        .load(avatarUri)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(ivAvatar);
            }

            if (profileName != null)
                tvName.setText(profileName);

            settingsAdapter.notifyDataSetChanged();
        }
    }

    // This object subscribes to events being pushed in ActivityResultBus
    private Object mActivityResultSubscriber = new Object() {
        // Otto finds handlers through the @Subscribe annotation on a registered object. This
        // handler forwards each bus event into onActivityResult, so results can reach the fragment
        // through the bus as well as through the framework.
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            onActivityResult(requestCode, resultCode, data);
        }
    };

}
