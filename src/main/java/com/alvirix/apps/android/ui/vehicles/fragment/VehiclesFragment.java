/*
 * Shows the user's vehicles in a searchable list with a collapsible fleet filter, and keeps the
 * list current. On each resume a new SummaryRepository is made, and after a short delay
 * loadVehicle rebuilds both adapters from the locally stored devices and the profile's fleets.
 * loadFromServer asks VehiclesRepository for the list, stores a last-update time, rebuilds the
 * list and then runs getTravel, which asks for each device's summary for today and writes a travel
 * line into that Device through setTravel. A server reload starts from a swipe, from a successful
 * add-vehicle result, or from the minute-by-minute check once the stored time is 30 minutes old. A
 * "socket_status" local broadcast only rebuilds the list from local data.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.VehicleAdapter;
import com.alvirix.apps.android.adapter.VehicleTypeAdapter;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SummaryRepository;
import com.alvirix.apps.android.api.repositories.VehiclesRepository;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.VehiclesResponse;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.WebViewActivity;
import com.alvirix.apps.android.ui.vehicles.activity.AddVehicleActivity;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.logger.Logger;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class VehiclesFragment extends Fragment {
    private static final String TAG = VehiclesFragment.class.getSimpleName();

    /**
     * The fragment argument representing the section number for the fragment.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code used when starting AddVehicleActivity; onActivityResult reloads from the server
     * only when this code comes back with RESULT_OK.
     */
    public static final int ADD_VEHICLE_CODE = 5;

    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvEmpty;
    private ProgressBar progressBar;
    private TextView tvPurchase;
    private Button btnAdd;
    private EditText etSearch;
    private ImageView btnFilter;
    private RecyclerView rvVehicleType;
    private VehicleTypeAdapter mVehicleTypeAdapter;

    int index = 1;
    private RecyclerView recyclerView;
    private VehicleAdapter mAdapter;

    private View viewDetail, btnFilterDetail;
    /**
     * Replaced with a new instance in every onResume; getTravel sends its summary requests through
     * it, and onPause cancels every call held in its callArrayList.
     */
    public SummaryRepository repo;

    /**
     * Layout-manager states saved just before loadVehicle swaps in new adapters and restored right
     * after, so a reload keeps each list's scroll position.
     */
    private Parcelable recyclerViewState;
    private Parcelable recyclerViewStateType;

    /**
     * Rebuilds the list from local data, with no server request, on each "socket_status"
     * broadcast; registered in initListener and unregistered in onDestroy.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadVehicle();
        }
    };

    /**
     * Set in onCreateView and handed to the repositories; the summary callbacks return early while
     * it is null.
     */
    private MainActivity activity;

    public VehiclesFragment() {

    }

    /**
     * Returns a new instance of this fragment for the given section number.
     */
    public static VehiclesFragment newInstance(int sectionNumber) {
        VehiclesFragment fragment = new VehiclesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vehicles, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        activity = (MainActivity) getActivity();
        toolbar = rootView.findViewById(R.id.toolbar);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        progressBar = rootView.findViewById(R.id.progressBar);
        tvPurchase = rootView.findViewById(R.id.tvPurchase);
        btnAdd = rootView.findViewById(R.id.btnAddNew);
        etSearch = rootView.findViewById(R.id.etSearch);
        btnFilter = rootView.findViewById(R.id.btnFilter);
        btnFilterDetail = rootView.findViewById(R.id.btnFilterDetail);
        viewDetail = rootView.findViewById(R.id.view_detail);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        rvVehicleType = rootView.findViewById(R.id.rv_vehicle_type);
        rvVehicleType.setHasFixedSize(true);

        LinearLayoutManager mLayoutManagerType = new LinearLayoutManager(getActivity());
        rvVehicleType.setLayoutManager(mLayoutManagerType);


        // These run only after the view fields above are bound, because each one attaches
        // listeners or callbacks that use those fields.
        setupSearch();
        initListener();
        setupPeriodicTask();

        return rootView;
    }

    /**
     * Runs a check on a main-thread Handler 60000 ms after the view is created and then again
     * every 60000 ms, because the runnable posts itself again after each run. The loop stops only
     * when getContext() is null at run time, since that return comes before the repost. Example: a
     * stored update time of 10:00 checked at 10:31 gives 31 minutes, which is at least 30, so the
     * spinner shows and loadFromServer runs. A successful fetch stores a new time, so the next
     * fetch waits another 30 minutes. With no stored time yet, no fetch ever starts from here.
     */
    private void setupPeriodicTask() {
        final Handler handler = new Handler();
        // every minute, refresh from the server once the last update is 30 minutes old
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) return;
                String lastUpdate = Storage.restoreString(getContext(), "last_update_vehicles", null);
                if (lastUpdate != null) {
                    long diff = DateFormatter.getDifferenceinMilis(DateFormatter.getDateUTC(lastUpdate), DateFormatter.getDateUTC(DateFormatter.now()));
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                    if (minutes >= 30) {
                        swipeRefreshLayout.setRefreshing(true);
                        loadFromServer();
                    }
                }
                handler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer();
            }
        });

        // The activity is started on the host, so this fragment handles the result only when an
        // ActivityResultEvent reaches mActivityResultSubscriber, which passes it to
        // onActivityResult.
        btnAdd.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), AddVehicleActivity.class);
            ((Activity) getContext()).startActivityForResult(intent, ADD_VEHICLE_CODE);
        });

        tvPurchase.setOnClickListener(view -> {
            Intent i = new Intent(getContext(), WebViewActivity.class);
            // Opens the purchase page inside WebViewActivity, passing its address under the
            // "pay_url" extra.
            i.putExtra("pay_url", "https://shop.example/");
            getContext().startActivity(i);
        });

        btnFilter.setOnClickListener(view -> {
            // GONE means the panel is collapsed, because expandCollapse sets GONE only when the
            // collapse animation ends. A tap during that animation still sees VISIBLE and starts
            // another collapse.
            if (viewDetail.getVisibility() == View.GONE) {
                expandCollapse(viewDetail, true);
            } else {
                expandCollapse(viewDetail, false);
            }
        });

        btnFilterDetail.setOnClickListener(view -> {
            if (mAdapter != null) {
                // Applies the fleets picked in the type list to the vehicle list and then closes
                // the panel. Before the first loadVehicle there is no vehicle adapter, so only the
                // panel closes.
                mAdapter.typeFilter(mVehicleTypeAdapter.getFleetsSelected());
            }
            expandCollapse(viewDetail, false);
        });

        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "socket_status".
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(mMessageReceiver,
                        new IntentFilter("socket_status"));
    }

    private void setToolbar() {
        toolbar.setTitle(R.string.title_fragment_vehicles);
        toolbar.setNavigationIcon(R.drawable.menu_vehicles);
        toolbar.inflateMenu(R.menu.menu_search);
    }

    private void setupSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit. Text typed before the first loadVehicle creates an
                // adapter is not applied.
                if (mAdapter != null) {
                    mAdapter.searchFilter(etSearch.getText().toString());
                }
            }
        });
    }

    /**
     * Builds new adapters on every call instead of updating the old ones. A null device list hides
     * the search box and shows the empty message. Any exception is printed and swallowed, which
     * leaves the previous adapters in place. In every case the swipe spinner is cleared at the
     * end.
     */
    private void loadVehicle() {
        if (recyclerView != null) {
            // save RecyclerView state
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            recyclerViewStateType = rvVehicleType.getLayoutManager().onSaveInstanceState();

            Profile pf = ProfileDataSource.get();
            try {
                List<Device> items = VehicleDataSource.getVehicleList();
                if (items != null) {
                    mAdapter = new VehicleAdapter(items, VehiclesFragment.this);
                    recyclerView.setAdapter(mAdapter);
                    recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);

                    // The type adapter gets the profile's fleets and the same device list, so the
                    // fleets it returns as selected match what mAdapter.typeFilter expects.
                    mVehicleTypeAdapter = new VehicleTypeAdapter(pf.getFleets(), Constant.MODE_ALL_TYPE, items, getContext());
                    rvVehicleType.setAdapter(mVehicleTypeAdapter);
                    rvVehicleType.getLayoutManager().onRestoreInstanceState(recyclerViewStateType);


                    tvEmpty.setVisibility(View.GONE);
                    etSearch.setVisibility(View.VISIBLE);
                } else {
                    etSearch.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends one getToday request for each device that has a non-null id. The cache callback and
     * the server callback both rewrite that device's travel line and redraw the whole list, so a
     * line may change twice. The progress bar is hidden as soon as the requests are sent, not when
     * they finish.
     */
    private void getTravel(List<Device> devices) {
        for (Device d : devices) {
            final String id = d.getId();
            if (id != null) {
                final Device device = d;
                repo.getToday(id, activity, new RepositoryResponse<ArrayList<Summary>>() {
                    @Override
                    public void onCacheData(ArrayList<Summary> data) {
                        // Responses that arrive after the fragment is detached are dropped, so
                        // getContext() and the adapter are not used while the fragment has no
                        // host.
                        if (activity == null) return;
                        if (!isAdded()) return;
                        // An empty result, or a null first entry, falls back to a blank Summary,
                        // so the later checks in setTravel still run.
                        if (data.size() <= 0 || data.get(0) == null) {
                            device.setTravel(setTravel(new Summary(), device, getContext()));
                        } else {
                            device.setTravel(setTravel(data.get(0), device, getContext()));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onServerData(ArrayList<Summary> data) {
                        if (activity == null) return;
                        if (!isAdded()) return;
                        if (data.size() <= 0 || data.get(0) == null) {
                            device.setTravel(setTravel(new Summary(), device, getContext()));
                        } else {
                            device.setTravel(setTravel(data.get(0), device, getContext()));
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(com.alvirix.apps.android.model.Error error) {
                        // Failures with HTTP code 0 are not logged; only errors that carry a
                        // nonzero HTTP code are.
                        if (error.getHttpCode() != 0) {
                            Logger.e(TAG, "Failed to fetchTravel Summary: " + error.getMessageForLog());
                        }
                    }
                });
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Checks run in order and the first match wins: expired subscription, then a device with no
     * latitude, then a trip count of "0". Otherwise the result is "N trips, distance, usage". The
     * distance string is read as metres. "0" becomes "0 km", and strings shorter than 4 characters
     * get " m". Longer strings lose their last three digits, which truncates to whole km: "850"
     * gives "850 m", and both "1000" and "1999" give "1 km". Usage comes from
     * StatFormatter.setUsage applied to the duration.
     */
    public String setTravel(Summary summary, Device current, Context context) {
        if (checkSubscription(current)) return checkUser(current);

        if (current.getCurrent().getLatitude() == null) {
            return context.getString(R.string.no_movement);
        }

        if (summary.getTrip().equals("0")) {
            try {
                return context.getString(R.string.no_trips);
            } catch (Exception e) {
                e.printStackTrace();
                return context.getString(R.string.no_trips);
            }
        }

        String trips = summary.getTrip() + " trips";
        String dst = summary.getDistance();

        if (dst.equals("0")) {
            dst = "0 km";
        } else {
            if (dst.length() < 4) {
                dst = dst + " m";
            } else {
                dst = dst.substring(0, dst.length() - 3) + " km";
            }
        }

        String usage = StatFormatter.setUsage(summary.getDuration());

        return trips + ", " + dst + ", " + usage;
    }

    /**
     * Returns true only when the difference from now to the device's end date is at least one
     * whole negative day. toDays truncates toward zero, so a difference of -23 hours gives 0 days
     * and counts as not expired.
     */
    private boolean checkSubscription(Device device) {
        Date now = new Date();
        long difference = DateFormatter.getDifferenceinMilis(now, DateFormatter.getDateUTC(device.getEndsAt()));
        long days = TimeUnit.MILLISECONDS.toDays(difference);
        return days < 0;
    }

    /**
     * Returns the owner message when the device's user id equals the stored profile id. It returns
     * the viewer message when the ids differ or there is no profile. Any exception, such as a null
     * user id reaching equals, makes it return null.
     */
    private String checkUser(Device device) {
        try {
            String userId = device.getUserId();
            Profile pf = ProfileDataSource.get();
            if (pf != null) {
                boolean checkOwner = userId.equals(pf.getId());
                if (checkOwner) {
                    return getString(R.string.device_expired_owner);
                }
            }
            return getString(R.string.device_expired_viewer);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the summary requests from getTravel that are still pending; onResume then builds a
        // new repository with its own call list.
        for (Call<ArrayList<Summary>> c : repo.callArrayList) {
            c.cancel();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        repo = new SummaryRepository();
        // The local list loads 300 ms after resume instead of at once.
        new Handler().postDelayed(() -> loadVehicle(), 300);

    }

    @Override
    public void onStart() {
        super.onStart();

        // The subscriber is registered only between onStart and onStop, so results posted while
        // the fragment is stopped do not reach it.
        ActivityResultBus.getInstance().register(mActivityResultSubscriber);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityResultBus.getInstance().unregister(mActivityResultSubscriber);
    }

    private Object mActivityResultSubscriber = new Object() {
        @Subscribe
        public void onActivityResultReceived(ActivityResultEvent event) {
            int requestCode = event.getRequestCode();
            int resultCode = event.getResultCode();
            Intent data = event.getData();
            VehiclesFragment.this.onActivityResult(requestCode, resultCode, data);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_VEHICLE_CODE && resultCode == Activity.RESULT_OK) {
            // The progress bar shown here is hidden again by getTravel after a server response, or
            // by onFailure.
            progressBar.setVisibility(View.VISIBLE);
            loadFromServer();
        }
    }

    /**
     * Cached data only stops the spinner and does not rebuild the list. Server data stores the
     * time that setupPeriodicTask compares against, rebuilds the list from local storage and then
     * asks for travel lines for the devices in the response. A failure clears both the spinner and
     * the progress bar.
     */
    private void loadFromServer() {
        VehiclesRepository vehiclesRepository = new VehiclesRepository();
        vehiclesRepository.getVehicles(activity, new RepositoryResponse<VehiclesResponse>() {
            @Override
            public void onCacheData(VehiclesResponse data) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onServerData(VehiclesResponse data) {
                swipeRefreshLayout.setRefreshing(false);
                Storage.storeString(getContext(), DateFormatter.now(), "last_update_vehicles", null);
                loadVehicle();
                // Asks each vehicle's travel line and ends the progress bar shown for the reload.
                getTravel(data.getDevices());
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                Logger.e(TAG, "Failed to fetch vehicle list: " + error.getMessageForLog());
            }
        });
    }

    /**
     * Slides v vertically by its own height over 200 ms, using an accelerate interpolator with
     * factor 0.5. Showing makes v visible at once and moves it from one height above its place
     * down to its place. Hiding moves it up by its height and sets GONE only when the animation
     * ends.
     */
    public void expandCollapse(final View v, boolean show) {
        TranslateAnimation a;
        if (show) {
            a = new TranslateAnimation(0, 0, -v.getHeight(), 0);
            v.setVisibility(View.VISIBLE);
        } else {
            a = new TranslateAnimation(0, 0, 0, -v.getHeight());
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        a.setDuration(200);
        a.setInterpolator(new AccelerateInterpolator(0.5f));
        v.startAnimation(a);
    }

}
