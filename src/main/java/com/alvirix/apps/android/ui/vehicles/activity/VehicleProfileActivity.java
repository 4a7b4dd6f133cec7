/*
 * Shows one vehicle's profile screen. It reads the vehicle id from the launching intent, loads the
 * stored device and fills the header: plate, an address resolved from the current coordinates,
 * avatar and status icon. It also fills a copy of the header in the toolbar, which the app bar
 * listener reveals only when the bar is fully collapsed. A three-tab pager holds trip history,
 * vehicle info and one shared status fragment. Between onResume and onPause the activity holds a
 * socket connection keyed by the device's imei. Each matching position update redraws the status
 * icons and address, writes the position into the stored vehicle list, and asks the status
 * fragment to reload from storage.
 */
package com.alvirix.apps.android.ui.vehicles.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.AddressResolver;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.track.WebSocket;
import com.alvirix.apps.android.ui.vehicles.fragment.StatusFragment;
import com.alvirix.apps.android.ui.vehicles.fragment.TripsHistoryFragment;
import com.alvirix.apps.android.ui.vehicles.fragment.VehicleInfoFragment;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VehicleProfileActivity extends BaseActivity {

    private static final String TAG = VehicleProfileActivity.class.getSimpleName();

    /**
     * Vehicle id from the launching intent's "vehicles_id" extra. StatusFragment reads it from the
     * activity to look up the same device, and the socket callback stamps it onto each incoming
     * position.
     */
    public String id;
    public String vehicle;
    public String imei;
    public String address;
    public String avatar;
    public String status;
    /**
     * Stays true unless checkUser finds that the device has an owner id different from the stored
     * profile's id.
     */
    public boolean isOwner = true;

    private Toolbar toolbar;
    public ImageView ivAvatar;
    public ImageView ivAvatarToolbar;
    private ImageView ivStatusToolbar;
    private ImageView ivStatus;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvVehicleNumber;
    private TextView tvAddress;
    private ViewPager viewPager;

    /**
     * A single instance, returned by the pager for tab 2 or restored with a recreated screen, so
     * socket updates and tab selection refresh the fragment actually on screen.
     */
    private StatusFragment statusFragment = new StatusFragment();

    /**
     * Refreshed from the stored "app_mode" string on each connect. When nothing is stored it keeps
     * its previous value, which is null on first use, and WebSocket.connect receives that value.
     */
    public String currentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicles_vehicle_profile);

        // Views must be bound before setDetails writes to them, and setDetails must run before
        // webSocketConnect because it sets imei.
        initUI();
        setDetails();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setViewPager();

        webSocketConnect();
    }

    private void initUI() {
        tvVehicleNumber = findViewById(R.id.tv_plate);
        tvAddress = findViewById(R.id.tv_address);
        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);

        ivAvatar = findViewById(R.id.iv_avatar);
        ivStatus = findViewById(R.id.iv_status);
        ivAvatarToolbar = findViewById(R.id.iv_avatar_toolbar);
        ivStatusToolbar = findViewById(R.id.iv_status_toolbar);

        viewPager = findViewById(R.id.viewpager);
    }

    // Bawah toolbar
    private void setDetails() {
        id = getIntent().getStringExtra("vehicles_id");
        Device device = VehicleDataSource.getVehicle(id);
        if (device != null) {
            vehicle = device.getVehicleNumber();

            try {
                // The listener fills both address views and the address field whenever it is
                // called. The setText(address) calls further down use whatever address holds at
                // that moment, which is null unless the listener has already run. An exception
                // while starting the lookup is printed, and the rest of the header still fills.
                AddressResolver.resolve(device.getCurrent().getLatitude(), device.getCurrent().getLongitude(), this, new AddressResolver.OnCompleteListener() {
                    @Override
                    public void onComplete(String result) {
                        address = result;
                        tvAddress.setText(result);
                        tvSubtitle.setText(result);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            avatar = device.getAvatar();

            tvVehicleNumber.setText(vehicle);
            tvAddress.setText(address);
            imei = device.getImei();
            // A null state becomes a single space, so StatFormatter gets a non-null string here.
            status = device.getCurrent().getState() != null ? device.getCurrent().getState() : " ";

            //Load Avatar
            Picasso.get().load(device.getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .into(ivAvatar);

            //Set Status
            StatFormatter.setStatus(ivStatus, status, this);

            checkUser(device);
        }

        //Display default
        tvTitle.setText(vehicle);
        tvSubtitle.setText(address);
        Picasso.get().load(avatar)
                .placeholder(R.drawable.default_avatar)
                .into(ivAvatarToolbar);
        StatFormatter.setStatus(ivStatusToolbar, status, this);

        // The toolbar copies start hidden; the app bar listener below shows them only when the bar
        // is fully collapsed.
        tvTitle.setVisibility(View.INVISIBLE);
        tvSubtitle.setVisibility(View.INVISIBLE);
        ivAvatarToolbar.setVisibility(View.INVISIBLE);
        ivStatusToolbar.setVisibility(View.INVISIBLE);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total range is read on the first callback and then kept, so a later change
                // of the range is not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The offset runs from 0 when the bar is expanded down to minus the range when it
                // is collapsed, so the sum is zero only when fully collapsed. With a range of 400,
                // an offset of -400 shows the copies and -399 hides them again. isShow keeps the
                // hide from repeating on every later scroll step.
                if (scrollRange + verticalOffset == 0) {
                    tvTitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setVisibility(View.VISIBLE);
                    ivAvatarToolbar.setVisibility(View.VISIBLE);
                    ivStatusToolbar.setVisibility(View.VISIBLE);
                    isShow = true;
                } else if (isShow) {
                    tvTitle.setVisibility(View.INVISIBLE);
                    tvSubtitle.setVisibility(View.INVISIBLE);
                    ivAvatarToolbar.setVisibility(View.INVISIBLE);
                    ivStatusToolbar.setVisibility(View.INVISIBLE);
                    isShow = false;
                }
            }
        });
    }

    private void setViewPager() {
        // A recreated screen gets its pages back from the fragment manager, not from getItem.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            if (fragment instanceof StatusFragment)
                statusFragment = (StatusFragment) fragment;

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 3 keeps every page created while the screen lives. The
        // status fragment therefore keeps its views when another tab is shown, and socket
        // refreshes still reach them.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 2 is the status tab; calling its onResume directly reruns its redraw
                // from storage.
                if (tab.getPosition() == 2) {
                    statusFragment.onResume();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for a
     * position. The analytics event in case 2 is therefore logged when the status page is created,
     * not on each visit to the tab.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return TripsHistoryFragment.newInstance(position);
                case 1:
                    return VehicleInfoFragment.newInstance(position);
                case 2:
                    Utils.analytics(VehicleProfileActivity.this, "view_Vehicle_Status");
                    return statusFragment;
                default:
                    return TripsHistoryFragment.newInstance(position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_fragment_trip_history);
                case 1:
                    return getString(R.string.title_fragment_vehicle_info);
                case 2:
                    return getString(R.string.title_fragment_status);
            }
            return null;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * The local id is the device's owner id and shadows the vehicle id field. A null owner id, or
     * no stored profile, leaves isOwner true.
     */
    private void checkUser(Device device) {
        String id = device.getUserId();
        if (id != null) {
            Profile profile = ProfileDataSource.get();
            if (profile != null) {
                String currentProfileId = profile.getId();
                if (!id.equals(currentProfileId)) {
                    isOwner = false;
                }
            }
        }
    }

    /**
     * Runs from onCreate and again from every onResume. If imei is null, which happens when
     * setDetails found no device, it returns without connecting.
     */
    private void webSocketConnect() {
        //Set Mode
        String getMode = Storage.restoreString(this, "app_mode", null);
        if (getMode != null) {
            currentMode = getMode;
        }

        if (imei == null) {
            return;
        }

        WebSocket.connect(true, currentMode, imei, this, new WebSocket.WebSocketCallback() {
            @Override
            public void onSuccess(Position current, String imei) {
                // Only updates for this screen's imei are handled, compared ignoring case.
                if (imei.equalsIgnoreCase(VehicleProfileActivity.this.imei)) {
                    // The position carries the vehicle id from here on, and updateToStorage
                    // matches that id against stored devices.
                    current.setId(id);
                    Log.d(TAG, "received ping " + VehicleProfileActivity.this.imei + " " + current.getId() + " " + current.getState());

                    //Set Stat
                    StatFormatter.setStatus(ivStatus, current.getState(), VehicleProfileActivity.this);
                    StatFormatter.setStatus(ivStatusToolbar, current.getState(), VehicleProfileActivity.this);

                    // Load Address
                    AddressResolver.resolve(current.getLatitude(), current.getLongitude(), VehicleProfileActivity.this, new AddressResolver.OnCompleteListener() {
                        @Override
                        public void onComplete(String result) {
                            try {
                                tvSubtitle.setText(result);
                                tvAddress.setText(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Storage is written before the status fragment refreshes, because its redraw
                    // reads the device back from VehicleDataSource instead of using this position.
                    updateToStorage(current);

                    statusFragment.onResume();
                }
            }

            // Updates for all vehicles are ignored on this screen.
            @Override
            public void onSuccessAll(Position current, String imei) {

            }
        });
    }

    /**
     * Replaces the current position of every stored device whose id equals the position's id, and
     * saves each one. When there is no list, nothing is written.
     */
    private void updateToStorage(Position current) {
        List<Device> devices = VehicleDataSource.getVehicleList();
        if (devices != null) {
            for (Device device : devices) {
                if (device.getId().equals(current.getId())) {
                    device.setCurrent(current);
                    VehicleDataSource.update(device);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webSocketConnect();

    }

    /**
     * Pairs with the connect in onResume, so the socket is held only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        WebSocket.disconnect(true, this, imei);
    }

}
