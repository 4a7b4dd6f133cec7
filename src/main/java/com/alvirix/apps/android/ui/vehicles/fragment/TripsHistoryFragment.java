/*
 * Shows one vehicle's daily trip summaries as an expandable list, with a collapsible month
 * calendar that marks days that had trips. On resume, when a stored "load" flag is set, it binds
 * the views, picks a window (the last 30 days, or from the vehicle's earliest date when that date
 * is under 30 days old), and fetches summaries through SummaryRepository, with a fallback to the
 * local SummaryDataSource. Each summary becomes a row of placeholder trips that is filled with
 * real trips and resolved addresses the first time the row is expanded. Tapping a calendar day
 * rebuilds the list from the local database for that day, and swiping to another month fetches
 * more day markers. The isPaused and isDestroyed flags let late repository callbacks skip work
 * after the fragment pauses or is destroyed.
 */
package com.alvirix.apps.android.ui.vehicles.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.snackbar.Snackbar;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.TripsAdapter;
import com.alvirix.apps.android.api.ApiUtils;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SubscriptionRepository;
import com.alvirix.apps.android.api.repositories.SummaryRepository;
import com.alvirix.apps.android.api.repositories.TravelsRepository;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.SummaryDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.TravelResponse;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Trips;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TripsHistoryFragment extends Fragment {
    private static final String TAG = TripsHistoryFragment.class.getSimpleName();
    /**
     * Request code matched in onActivityResult; a RESULT_OK with this code re-runs the
     * subscription check.
     */
    public static int PAYMENT_CODE = 1;
    private BaseActivity activity;
    private MainActivity mainActivity;
    private VehicleProfileActivity profileActivity;
    private RecyclerView tripRecyclerView;
    private TripsAdapter tripsAdapter;
    /**
     * Rows the adapter shows; displaySummaries and filter clear and refill this list in place, and
     * expansion callbacks index into it by adapter position.
     */
    private List<Trips> trips;
    /**
     * Snapshot of trips taken each time a new adapter is built.
     */
    private List<Trips> tripsCopy;
    /**
     * Vehicle id, taken from the hosting VehicleProfileActivity or else restored from Data; it
     * keys every repository call and the stored trip list.
     */
    private String id;
    private LayoutInflater inflater;
    private ProgressBar progressBar;
    private View rootView;
    private CompactCalendarView compactCalendarView;
    private CardView cardView;
    private TextView tvDate;
    private ImageView ivArrow;
    private boolean isPaused;
    private boolean isDestroyed;

    /**
     * Starts true and is set false once a downward scroll reaches the last item; nothing in this
     * class sets it back to true.
     */
    private boolean loading = true;
    private int pastVisiblesItems, visibleItemCount, totalItemCount;
    /**
     * Default window length in days, and also the value plan holds when the long window is used.
     */
    private int TRIP_INTERVAL_LONG = 30;
    /**
     * Marker value for plan when the vehicle's earliest date is fewer than 30 days back; branches
     * only test whether plan equals TRIP_INTERVAL_LONG.
     */
    private int TRIP_INTERVAL_SHORT = 1;
    /**
     * Formats the header label, for example a day, an English month abbreviation and a four-digit
     * year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
    private Device device;
    /**
     * Holds TRIP_INTERVAL_SHORT or TRIP_INTERVAL_LONG and is set by checkLimit; setDateRange,
     * getTripsRangeForCalendar and swipeCalendar all branch on it.
     */
    private int plan;
    /**
     * Set once the calendar is swiped to the month of the earliest date; after that
     * getTripsRangeForCalendar returns without fetching.
     */
    private boolean stopFetch = false;
    private LinearLayout lUpgrade;
    private Button btnUpgrade;
    private boolean isOwner;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vehicles_trips_history, container, false);
        // Kept so each new TripsAdapter can be built with it after data arrives.
        this.inflater = inflater;
        return rootView;
    }

    /**
     * Stores the section number as an argument; nothing in this class reads it back.
     */
    public static TripsHistoryFragment newInstance(int sectionNumber) {
        TripsHistoryFragment fragment = new TripsHistoryFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void initUI(View v){
        // Used as the context for every repository call, analytics and Storage.
        activity = (BaseActivity) getActivity();

        // The cast throws when the host is not a VehicleProfileActivity, so the catch handles the
        // MainActivity host and takes the vehicle id from Data instead.
        try {
            profileActivity = (VehicleProfileActivity) getActivity();
            id = profileActivity.id;
        } catch (Exception e){
            mainActivity = (MainActivity) getActivity();
            id = Data.restoreVehicleID();
        }

        tripRecyclerView = v.findViewById(R.id.recyclerView);
        // Turns off nested scrolling so the list does not take part in a parent's nested scroll.
        tripRecyclerView.setNestedScrollingEnabled(false);
        // A fresh list on each initUI call, which happens every time the "load" flag is found set.
        trips = new ArrayList<>();

        compactCalendarView = v.findViewById(R.id.compactcalendar_view);
        ivArrow = v.findViewById(R.id.iv_arrow);
        tvDate = v.findViewById(R.id.tv_date);
        cardView = v.findViewById(R.id.cv_calendar);
        // Toggles on current visibility: GONE opens the calendar, any other state closes it. While
        // the closing animation runs the view is still VISIBLE, so a second tap closes it again.
        cardView.setOnClickListener(view -> {
            if (compactCalendarView.getVisibility() == View.GONE) {
                expandCollapse(compactCalendarView, true);
            } else {
                expandCollapse(compactCalendarView, false);
            }
        });

        progressBar = v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        lUpgrade = v.findViewById(R.id.lUpgrade);
        lUpgrade.setVisibility(View.GONE);

        btnUpgrade = v.findViewById(R.id.button_upgrade);
        btnUpgrade.setOnClickListener(view -> {
        });
    }

    /**
     * Chooses the window, then sets up the calendar, which must run after plan is set. For
     * example, an earliest date 10 days back gives diff 10, which is under 30, so plan becomes
     * SHORT and summaries load from that date. At 45 days plan becomes LONG and the last 30 days
     * load. With no stored device or no earliest date, the long window is used.
     */
    private void checkLimit(){
        device = VehicleDataSource.getVehicle(id);
        if (device != null && device.getEarliestDate() != null){
            long diff = DateFormatter.daysDifferent(DateFormatter.getTodaysDate(), device.getEarliestDate());
            if (diff < TRIP_INTERVAL_LONG){
                plan = TRIP_INTERVAL_SHORT;
                fetchData(device.getEarliestDate());
            } else {
                plan = TRIP_INTERVAL_LONG;
                initialFetchData();
            }
            setupCalendar();
        } else {
            plan = TRIP_INTERVAL_LONG;
            initialFetchData();
            setupCalendar();
        }
    }

    /**
     * Requests the subscription list; non-empty cache or server lists go to checkSubscription, and
     * a failure is only logged.
     */
    private void checkUpgrade(){
        SubscriptionRepository subscriptionRepository = new SubscriptionRepository();
        subscriptionRepository.getSubscriptionList(activity, new RepositoryResponse<ArrayList<Subscription>>() {
            @Override
            public void onCacheData(ArrayList<Subscription> subscriptions) {
                if (subscriptions.size() > 0){
                    checkSubscription(subscriptions);
                }
            }

            @Override
            public void onServerData(ArrayList<Subscription> subscriptions) {
                if (subscriptions.size() > 0){
                    checkSubscription(subscriptions);
                }
            }

            @Override
            public void onFailure(Error e) {
                Logger.e(TAG, "Failed to get subscription: " + e.getMessageForLog());
            }
        });
    }

    private void checkSubscription(ArrayList<Subscription> subscriptions){
        for (Subscription s : subscriptions){
        }
    }

    /**
     * Loads summaries from 30 days ago up to now. Cached and local lists are reversed before
     * display, while server lists are passed as they come.
     */
    private void initialFetchData() {
        DateTime currentDate = new DateTime();
        DateTime initialDate = currentDate.minusDays(TRIP_INTERVAL_LONG);

        String reportTimeStart = DateFormatter.toServerDate(initialDate);
        String reportTimeEnd = DateFormatter.toServerDate(currentDate);

        progressBar.setVisibility(View.VISIBLE);
        SummaryRepository summaryRepository = new SummaryRepository();
        summaryRepository.getByDuration(id, reportTimeStart, reportTimeEnd, activity, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> summaries) {
                if (summaries.size() > 0){
                    Collections.reverse(summaries);
                    displaySummaries(summaries);
                }
                // A cached list of one summary leaves the spinner showing until the server answers
                // or fails.
                if (summaries.size() > 1){
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> summaries) {
                progressBar.setVisibility(View.GONE);
                if (summaries.size() > 0){
                    displaySummaries(summaries);
                }
            }

            @Override
            public void onFailure(Error e) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(cardView, e.getMessage(), Snackbar.LENGTH_SHORT).show();

                // On failure the same window is read from the local database so the list can still
                // fill offline.
                ArrayList<Summary> summaries = SummaryDataSource.getByDuration(DateFormatter.toServerDate(initialDate), DateFormatter.toServerDate(currentDate), id);
                if (summaries.size()>0){
                    Collections.reverse(summaries);
                    displaySummaries(summaries);
                }
                Logger.e(TAG, "Failed to fetch Travels Summary: " + e.getMessageForLog());
            }
        });
    }

    /**
     * Same flow as initialFetchData, but the window starts at the given date. Cache and server
     * answers are dropped while paused, and failures are still handled.
     */
    private void fetchData(String startDate) {
        DateTime currentDate = new DateTime();
        String reportTimeEnd = DateFormatter.toServerDate(currentDate);

        progressBar.setVisibility(View.VISIBLE);
        SummaryRepository summaryRepository = new SummaryRepository();
        summaryRepository.getByDuration(id, startDate, reportTimeEnd, activity, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> summaries) {
                if (isPaused){
                    return;
                }
                if (summaries.size() > 0){
                    progressBar.setVisibility(View.GONE);
                    Collections.reverse(summaries);
                    displaySummaries(summaries);
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> summaries) {
                if (isPaused){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (summaries.size() > 0){
                    displaySummaries(summaries);
                }
            }

            @Override
            public void onFailure(Error e) {
                progressBar.setVisibility(View.GONE);
                Snackbar.make(cardView, e.getMessage(), Snackbar.LENGTH_SHORT).show();

                ArrayList<Summary> summaries = SummaryDataSource.getByDuration(startDate, DateFormatter.toServerDate(currentDate), id);
                if (summaries.size()>0){
                    Collections.reverse(summaries);
                    displaySummaries(summaries);
                }
                Logger.e(TAG, "Failed to fetch Travels Summary: " + e.getMessageForLog());
            }
        });
    }

    /**
     * Rebuilds trips from scratch and then builds a new adapter. Days whose trip count is "0" are
     * skipped, and each kept day is inserted at index 0, so the list ends up in reverse input
     * order. For example, days A (2 trips), B (0) and C (1) give [C, A]. A non-numeric trip count
     * makes Integer.parseInt throw.
     */
    private void displaySummaries(ArrayList<Summary> summaries) {
        trips.clear();
        for (Summary summary : summaries){
            if (!summary.getTrip().equals("0")){
                DateTime dateTime = DateFormatter.parse(summary.getDate(), "yyyy-MM-dd");
                String date = DateFormatter.format(dateTime, "d");
                String month = DateFormatter.format(dateTime, "MMM").toUpperCase();
                String tripCount = summary.getTrip();
                String distanceTravel = StatFormatter.setDistance(summary.getDistance());
                String engineOnTime = StatFormatter.setUsage(summary.getDuration());
                String idleOnTime = StatFormatter.setUsage(summary.getIdleDuration());
                String topSpeed = StatFormatter.setSpeed(summary.getMaxSpeed());
                List<TripDetails> tripDetails = new ArrayList<>();
                // One placeholder position shared as start and end by every placeholder row; real
                // positions replace these rows in displayTripDetails.
                Position dummyPosition = new Position("2016-11-03 00:00:37");
                for (int i=0; i<Integer.parseInt(summary.getTrip()); i++){
                    tripDetails.add(new TripDetails("", "", " ", "", true, dummyPosition, dummyPosition));
                }
                // Header entry at index 0, which is why fetched trips are later written from index
                // 1.
                tripDetails.add(0, new TripDetails("", "", "View all day history", "", true, dummyPosition, dummyPosition));
                trips.add(0, new Trips(date, month, tripCount, distanceTravel, engineOnTime, summary.getDate(), tripDetails, idleOnTime, topSpeed));
            }
        }

        setupTripRecyclerView();
    }

    /**
     * Builds a new adapter and layout manager on every call; if the constructor throws with
     * profileActivity, it is retried with mainActivity.
     */
    private void setupTripRecyclerView() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        try {
            tripsAdapter = new TripsAdapter(inflater, trips, profileActivity, getContext());
        } catch (Exception e){
            tripsAdapter = new TripsAdapter(inflater, trips, mainActivity, getContext());
        }

        tripRecyclerView.setAdapter(tripsAdapter);

        tripsCopy = new ArrayList<>();
        tripsCopy.addAll(trips);

        if (tripRecyclerView != null) {
            // Keeps only one day open by collapsing all rows before expanding the tapped one.
            // Details are fetched only while the row is not yet marked updated, so re-opening a
            // filled day makes no request.
            tripsAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                @Override
                public void onParentExpanded(int position) {
                    try {
                        Trips dayTrips = trips.get(position);
                        tripsAdapter.collapseAllParents();
                        tripsAdapter.expandParent(position);
                        if (!dayTrips.isUpdate()){
                            getTripDetails(dayTrips.getDateString(), position);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        tripsAdapter.collapseAllParents();
                        tripsAdapter.expandParent(position);
                    }
                }

                @Override
                public void onParentCollapsed(int position) {

                }
            });

            tripRecyclerView.setLayoutManager(linearLayoutManager);
        }

        // On a downward scroll, once the first visible position plus the visible count reaches the
        // item count (for example 5 + 5 >= 10), loading is cleared and the event is logged.
        tripRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = false;
                            Log.d("recycler", "Last Item!");
                        }
                    }
                }
            }
        });
    }

    /**
     * Expects a date string with year, month and day separated by '-'; fewer than three parts
     * throws. Both the cache and the server answer go to displayTripDetails, so a row can be
     * filled twice. Answers are dropped while paused.
     */
    private void getTripDetails(String date, int position){
        String[] dates = date.split("-");
        String year = dates[0];
        String month = dates[1];
        String day = dates[2];

        TravelsRepository travelsRepository = new TravelsRepository();
        travelsRepository.getByDate(id, year, month, day, activity, new RepositoryResponse<TravelResponse>() {
            @Override
            public void onCacheData(TravelResponse travelResponse) {
                if (isPaused){return;}
                displayTripDetails(travelResponse, position);
            }

            @Override
            public void onServerData(TravelResponse travelResponse) {
                if (isPaused){return;}
                displayTripDetails(travelResponse, position);
            }

            @Override
            public void onFailure(Error e) {
                Snackbar.make(cardView, e.getMessage(), Snackbar.LENGTH_SHORT).show();
                Logger.e(TAG, "Failed to fetch Trip Details: " + e.getMessageForLog());
            }
        });
    }

    /**
     * Acts only on a non-empty response and marks the row updated before copying. Fetched trip i
     * goes to slot i + 1, after the header. For example, a day summarised as 2 trips has 3
     * entries, and 2 fetched trips fill slots 1 and 2. More fetched trips than placeholders make
     * set throw; that is caught, and the row stays marked updated. No adapter refresh happens
     * here; refreshes come from the address callbacks.
     */
    private void displayTripDetails(TravelResponse travelResponse, int position) {
        if (travelResponse.getTripDetails().size() > 0){
            try {
                Trips dayTrips = trips.get(position);
                dayTrips.setUpdate(true);

                List<TripDetails> fetchedDetails = travelResponse.getTripDetails();
                // Started on the same TripDetails objects that are then placed in the row, so each
                // resolved address lands on the displayed entry.
                getAddress(fetchedDetails);

                List<TripDetails> rowDetails = dayTrips.getTripDetails();
                for (int i=0; i<fetchedDetails.size(); i++){
                    rowDetails.set(i + 1, fetchedDetails.get(i));
                }
                // The first fetched trip never overwrites index 0, but the header text is set
                // again here.
                rowDetails.get(0).setAddressStart("View all day history");

                dayTrips.setTripDetails(rowDetails);
                trips.set(position, dayTrips);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts two address lookups per trip, one for the start and one for the end. Each callback
     * writes onto that trip, refreshes the adapter and stores the whole trips list under a key
     * built from the vehicle id.
     */
    private void getAddress(List<TripDetails> tripDetails) {
        for (TripDetails td : tripDetails){
            Position start = td.getStart();
            Position end = td.getEnd();
            ApiUtils.apiAddress(address -> {
                td.setAddressStart(address);
                tripsAdapter.notifyParentDataSetChanged(true);
                Storage.storeList(activity, trips, "trip_list_30days_" + id, null);
            }, start.getLatitude(), start.getLongitude(), activity);
            ApiUtils.apiAddress(address -> {
                td.setAddressEnd(address);
                tripsAdapter.notifyParentDataSetChanged(true);
                Storage.storeList(activity, trips, "trip_list_30days_" + id, null);
            }, end.getLatitude(), end.getLongitude(), activity);
        }
    }

    /**
     * The adapter saves its expansion state; before any data has arrived tripsAdapter is null, and
     * that exception is caught.
     */
    @Override
    public void onSaveInstanceState (Bundle outState){
        super.onSaveInstanceState(outState);
        try {
            tripsAdapter.onSaveInstanceState(outState);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Loads day markers, writes the range label and routes day taps to filter and month swipes to
     * swipeCalendar.
     */
    private void setupCalendar(){
        String currentDate = DateFormatter.toServerDate(new DateTime());
        getTripsRangeForCalendar(currentDate);
        setDateRange();
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                filter(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                swipeCalendar(firstDayOfNewMonth);
            }
        });
    }

    /**
     * Header shows "start - today". The start is DateFormatter.getlast30days parsed as yyyy/MM/dd
     * for the long plan, or the device's earliest date parsed as yyyy-MM-dd otherwise.
     */
    public void setDateRange() {
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;

        try {
            if (plan == TRIP_INTERVAL_LONG){
                startDate = df.parse(DateFormatter.getlast30days());
            } else {
                startDate = df2.parse(device.getEarliestDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvDate.setText(dateFormat.format(startDate) + " - " + dateFormat.format(date));
    }

    /**
     * For the long plan the range runs from the first of the given date's month to that date:
     * everything after the last '-' is replaced with "01", so "yyyy-MM-31" becomes "yyyy-MM-01".
     * The short plan always covers earliest date to today. Days with a non-zero trip count get
     * markers, and failures are ignored.
     */
    private void getTripsRangeForCalendar(String date){
        if (stopFetch){
            return;
        }
        String startDate;
        String endDate;
        if (plan == TRIP_INTERVAL_LONG){
            endDate = date;
            // first day of the month of endDate
            startDate = endDate.substring(0, endDate.lastIndexOf("-") + 1) + "01";
        } else {
            startDate = device.getEarliestDate();
            endDate = DateFormatter.toServerDate(new DateTime());
        }

        SummaryRepository summaryRepository = new SummaryRepository();
        summaryRepository.getByDuration(id, startDate, endDate, activity, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> summaries) {
                if (summaries.size() == 0){return;}
                for (Summary summary : summaries){
                    if (!summary.getTrip().equals("0")){
                        addCalendarEvents(summary.getDate());
                    }
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> summaries) {
                if (summaries.size() == 0){return;}
                for (Summary summary : summaries){
                    if (!summary.getTrip().equals("0")){
                        addCalendarEvents(summary.getDate());
                    }
                }
            }

            @Override
            public void onFailure(Error e) {

            }
        });
    }

    /**
     * Builds the day's time from the first of the target month plus day − 1 days, so day "15" adds
     * 14 days. The current time of day is kept. A marker is added only if none is reported at that
     * time. It is skipped when paused or destroyed, since getResources needs an attached fragment.
     */
    private void addCalendarEvents(String date){
        String[] dates = date.split("-");
        String year = dates[0];
        String month = dates[1];
        String day = dates[2];

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.set(Calendar.DATE, 1); // set to first day
        cal.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.add(Calendar.DATE, Integer.parseInt(day) - 1); // number represents number of days from first day of the month

        long millis = cal.getTimeInMillis();

        if(compactCalendarView.getEvents(millis).size() == 0){
            if (!isPaused && !isDestroyed){
                compactCalendarView.addEvent(new Event(getResources().getColor(R.color.yellow), millis));
            }
        }
    }

    /**
     * Works only after an adapter exists. It refills trips in place with at most one row, read
     * from the local database for the tapped date and built the same way as in displaySummaries.
     * It then notifies the adapter, and an empty or zero-trip day leaves the list empty.
     */
    private void filter(Date date) {
        tvDate.setText(dateFormat.format(date));
        if (tripsAdapter != null) {
            trips.clear();
            Summary summary = SummaryDataSource.getByDate(new SimpleDateFormat("yyyy-MM-dd").format(date), id);
            if (summary!= null && !summary.getTrip().equals("0")){
                DateTime dateTime = DateFormatter.parse(summary.getDate(), "yyyy-MM-dd");
                String dateStr = DateFormatter.format(dateTime, "d");
                String month = DateFormatter.format(dateTime, "MMM").toUpperCase();
                String tripCount = summary.getTrip();
                String distanceTravel = StatFormatter.setDistance(summary.getDistance());
                String engineOnTime = StatFormatter.setUsage(summary.getDuration());
                String idleOnTime = StatFormatter.setUsage(summary.getIdleDuration());
                String topSpeed = StatFormatter.setSpeed(summary.getMaxSpeed());
                List<TripDetails> tripDetails = new ArrayList<>();
                Position dummyPosition = new Position("2016-11-03 00:00:37");
                for (int i=0; i<Integer.parseInt(summary.getTrip()); i++){
                    tripDetails.add(new TripDetails("", "", " ", "", true, dummyPosition, dummyPosition));
                }
                tripDetails.add(0, new TripDetails("", "", "View all day history", "", true, dummyPosition, dummyPosition));
                trips.add(0, new Trips(dateStr, month, tripCount, distanceTravel, engineOnTime, summary.getDate(), tripDetails, idleOnTime, topSpeed));
            }
            tripsAdapter.notifyParentDataSetChanged(false);
        }
    }

    /**
     * Shows the month and year, and for the long plan fetches that month's markers by passing day
     * 31 as the end. The earliest month's markers are fetched before stopFetch is set, so only
     * later swipes skip fetching. The short plan fetches nothing here because its whole range was
     * loaded at setup.
     */
    private void swipeCalendar(Date date) {
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat df2 = new SimpleDateFormat("MMMM yyyy");
        String month_string = sdf_month.format(date);
        String year = sdf_year.format(date);
        tvDate.setText(df2.format(date));
        if (plan == TRIP_INTERVAL_LONG){
            getTripsRangeForCalendar(year + "-" + month_string + "-" + "31");
            String earliestDate = device != null ? device.getEarliestDate() : null;
            if (earliestDate != null){
                String[] dates = earliestDate.split("-");
                String earliestYear = dates[0];
                String earliestMonth = dates[1];
                if (earliestYear.equals(year) && earliestMonth.equals(month_string)){
                    stopFetch = true;
                }
            }
        }
    }

    /**
     * Opening shows the view at once and slides it down from its own height above into place,
     * turns the arrow 180 degrees and logs an analytics event. Closing slides it up and only sets
     * GONE and resets the arrow when the animation ends. Both take 200 ms.
     */
    public void expandCollapse(final CompactCalendarView view, boolean isOpen) {
        TranslateAnimation anim;
        if (isOpen){
            anim = new TranslateAnimation(0.0f, 0.0f,-view.getHeight(),0.0f);
            view.setVisibility(View.VISIBLE);
            ViewCompat.animate(ivArrow).rotation(180).start();
            Utils.analytics(activity, "button_clicked_show_calendar");
        }else{
            anim = new TranslateAnimation(0.0f,0.0f,0.0f,-view.getHeight());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    ViewCompat.animate(ivArrow).rotation(0).start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        anim.setDuration(200);
        anim.setInterpolator(new AccelerateInterpolator(0.5f));
        view.startAnimation(anim);
    }

    /**
     * Loads only when the stored "load" flag is true, and clears the flag first so later resumes
     * keep the current list. initUI must run before checkLimit, which uses the views and id.
     * Subscription checks run only for owners inside VehicleProfileActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        isDestroyed = false;

        if (getContext() != null){
            boolean isLoad = Storage.restoreBoolean(getContext(), "load", null);
            if (isLoad){
                Storage.storeBoolean(getContext(), false, "load", null);

                initUI(rootView);
                checkLimit();

                isOwner = profileActivity != null && profileActivity.isOwner;
                if (isOwner){
                    checkUpgrade();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Read by repository callbacks to drop answers that arrive after the fragment pauses.
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    /**
     * After a successful payment flow started with PAYMENT_CODE, the subscription list is checked
     * again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == PAYMENT_CODE){
                checkUpgrade();
            }
        }
    }
}
