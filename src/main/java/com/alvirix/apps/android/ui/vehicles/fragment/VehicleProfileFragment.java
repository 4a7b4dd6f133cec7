/*
 * Shows one vehicle's profile: a collapsing header with plate, address, avatar and status, above a
 * three-tab pager of trip history, vehicle info and status pages. onCreateView builds the three
 * page fragments, binds the views, fills the header from the first device that VehicleDataSource
 * returns, and only then attaches the pager. A listener on the app bar shows the small toolbar
 * copies of title, subtitle, avatar and status while the bar is fully collapsed. When the stored
 * "load" flag is set, onResume waits 300 ms, then refreshes address and status and calls onResume
 * on the trip and status pages.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VehicleProfileFragment extends Fragment {

    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Page fragments handed out by getItem by position; instantiateItem later points them at the
     * fragments the child manager really holds.
     */
    private Fragment tripFragment;
    private Fragment vehicleFragment;
    private Fragment statusFragment;

    /**
     * Header values copied from the first device in setDetails; onResume refreshes only address
     * and status.
     */
    public String address;
    public String avatar;
    public String vehicle;
    public String status;
    public String imei;
    public String id;

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvTitle;
    private TextView tvSubtitle;
    private TextView tvVehicleNumber;
    private TextView tvAddress;

    public ImageView ivAvatar;
    public ImageView ivAvatarToolbar;
    private ImageView ivStatus;
    private ImageView ivStatusToolbar;
    private MainActivity activity;


    /**
     * Stores the section number in the arguments bundle under ARG_SECTION_NUMBER.
     */
    public static VehicleProfileFragment newInstance(int sectionNumber) {
        VehicleProfileFragment fragment = new VehicleProfileFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_vehicles_vehicle_profile, container, false);
        activity = (MainActivity) getActivity();
        // The pages must exist before setViewPager runs, because getItem returns these fields as
        // they stand and would otherwise hand the pager null.
        tripFragment = TripsHistoryFragment.newInstance(0);
        vehicleFragment = VehicleInfoFragment.newInstance(1);
        statusFragment = new StatusFragment();

        // initUI has to come before setDetails, which writes into the views it looks up.
        initUI(rootView);
        setDetails();
        setViewPager(rootView);
        return rootView;
    }

    /**
     * @param rootView the rootview
     */
    private void initUI(View rootView) {
        tvVehicleNumber = rootView.findViewById(R.id.tv_plate);
        tvAddress = rootView.findViewById(R.id.tv_address);

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvSubtitle = rootView.findViewById(R.id.tv_subtitle);

        ivAvatar = rootView.findViewById(R.id.iv_avatar);
        ivStatus = rootView.findViewById(R.id.iv_status);
        ivAvatarToolbar = rootView.findViewById(R.id.iv_avatar_toolbar);
        ivStatusToolbar = rootView.findViewById(R.id.iv_status_toolbar);

        appBarLayout = rootView.findViewById(R.id.app_bar);
        toolbar = rootView.findViewById(R.id.toolbar);

    }

    /**
     * Set vehicle details
     */
    private void setDetails() {

        // Only the first device in the list is shown; a null list skips the block and leaves the
        // fields at their earlier values, which are null on first creation.
        List<Device> devices = VehicleDataSource.getVehicleList();
        if (devices != null) {
            Device device = devices.get(0);
            id = device.getId();
            vehicle = device.getVehicleNumber();
            address = device.getAddress();
            avatar = device.getAvatar();
            tvVehicleNumber.setText(vehicle);
            tvAddress.setText(address);
            imei = device.getImei();
            status = device.getCurrent().getState();

            Picasso.get()
                    .load(device.getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .into(ivAvatar);

            StatFormatter.setStatus(ivStatus, status, activity);
        }

        // The toolbar copies are filled from the fields after the block, so a null list leaves
        // them with whatever the fields held before.
        tvTitle.setText(vehicle);
        tvSubtitle.setText(address);

        Picasso.get()
                .load(avatar)
                .into(ivAvatarToolbar);

        StatFormatter.setStatus(ivStatusToolbar, status, activity);

        // The copies start hidden because the expanded bar already shows the large plate, address,
        // avatar and status.
        tvTitle.setVisibility(View.INVISIBLE);
        tvSubtitle.setVisibility(View.INVISIBLE);
        ivAvatarToolbar.setVisibility(View.INVISIBLE);
        ivStatusToolbar.setVisibility(View.INVISIBLE);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // isShow records whether the copies are visible, so they are hidden once on leaving
            // the collapsed state rather than on every offset change.
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appbarLayout, int verticalOffset) {
                // The range is read on the first callback, once layout has measured the bar, and
                // then cached; -1 means not yet read.
                if (scrollRange == -1) {
                    scrollRange = appbarLayout.getTotalScrollRange();
                }

                // The offset runs from 0 when expanded down to minus the scroll range when
                // collapsed. With a range of 300, an offset of -300 sums to 0 and shows the
                // copies; a later offset of -299 sums to 1 and hides them.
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

    /**
     * @param rootView the rootView
     */
    private void setViewPager(View rootView) {
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // Set up the ViewPager with the sections adapter.
        ViewPager mViewPager = rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs never destroys
        // the other pages.
        mViewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        // Tabs are created from the adapter's getPageTitle values.
        tabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts as true, so if restoring the flag throws, the refresh below still runs.
        boolean load = true;
        try {
            load = Storage.restoreBoolean(getContext(), "load", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (load) {
            // The delayed runnable reads the device list again after 300 ms and updates the views
            // directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only tripFragment is checked; when it is null, all three pages are created
                    // anew.
                    if (tripFragment == null) {
                        tripFragment = TripsHistoryFragment.newInstance(0);
                        vehicleFragment = VehicleInfoFragment.newInstance(1);
                        statusFragment = new StatusFragment();
                    }
                    tripFragment.onResume();
                    statusFragment.onResume();
                    // Same first-device rule as setDetails, but only the address and status views
                    // are updated; plate and avatar stay as set in onCreateView.
                    List<Device> devices = VehicleDataSource.getVehicleList();
                    if (devices != null) {
                        Device device = devices.get(0);
                        address = device.getAddress();
                        status = device.getCurrent().getState();
                        tvAddress.setText(address);
                        tvSubtitle.setText(address);
                        StatFormatter.setStatus(ivStatus, status, activity);
                        StatFormatter.setStatus(ivStatusToolbar, status, activity);
                    }
                }
            }, 300);

        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gives trips, 1 gives vehicle info and 2 gives status; any other position
            // falls back to trips.
            switch (position) {
                case 1:
                    return vehicleFragment;
                case 2:
                    /*Analytics*/
                    Utils.analytics(activity, "view_Vehicle_Status");
                    return statusFragment;

                default:
                    return tripFragment;
            }
        }

        /**
         * The manager hands back the page it already holds under the position's tag, e.g. after
         * the view is recreated, so the fields are pointed at the pages actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 1:
                    vehicleFragment = fragment;
                    break;
                case 2:
                    statusFragment = fragment;
                    break;
                default:
                    tripFragment = fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the positions handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem; positions outside 0 to 2 get null.
            switch (position) {
                case 0:
                    return getString(R.string.title_fragment_trip_history);
                case 1:
                    return getString(R.string.title_fragment_vehicle_info);
                case 2:
                    return getString(R.string.title_fragment_status);
                default:
                    return null;
            }

        }
    }
}
