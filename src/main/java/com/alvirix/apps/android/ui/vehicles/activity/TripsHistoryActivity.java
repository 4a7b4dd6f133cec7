/*
 * Shows the trips a vehicle made on one day as swipeable map pages with one tab per trip, plus a
 * collapsible calendar that marks the days having trips. onCreate reads the vehicle id, day and
 * tab index from the intent and may adopt a stored trip list; otherwise getTripDetails loads the
 * day through TravelsRepository and hands it to updateViewPager, which prepends an aggregate "all
 * day" entry and rebuilds the pager and tabs. Picking a calendar day reruns that load, while the
 * initial date and month scrolls call getTripsRangeForCalendar to add yellow markers from
 * SummaryRepository results. The public fields keep the chosen day, its trips and its formatted
 * totals, and the pager adapter takes its page count and titles from tripDetails.
 */
package com.alvirix.apps.android.ui.vehicles.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.AddressResolver;
import com.alvirix.apps.android.api.ApiCallback;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SummaryRepository;
import com.alvirix.apps.android.api.repositories.TravelsRepository;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.SummaryDataSource;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.model.TravelResponse;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.model.Trips;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.TripHistoryMapFragment;
import com.alvirix.apps.android.utilities.ActivityResultBus;
import com.alvirix.apps.android.utilities.ActivityResultEvent;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class TripsHistoryActivity extends BaseActivity {

    private static final String TAG = TripsHistoryActivity.class.getSimpleName();

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private ProgressBar pLoading;

    private Device device;
    private SectionsPagerAdapter tripsAdapter;
    private CompactCalendarView compactCalendarView;
    /**
     * Full day text for the date picker subtitle, with English month names whatever the device
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
    /**
     * Tracks whether the calendar app bar is open; only the calls to setExpanded in this activity
     * change it.
     */
    private boolean isExpanded = false;
    /**
     * Day counts that double as mode flags: subscription equal to 30 means the calendar is loaded
     * one month at a time, while 1 means one request covers the device's earliest date up to
     * today.
     */
    private int TRIP_INTERVAL_LONG = 30;
    private int TRIP_INTERVAL_SHORT = 1;
    /**
     * Set once the cache delivered a non-empty day for the current request, so that request's
     * later server answer and failure leave the pages alone.
     */
    boolean isCached;

    public String id;
    public String date;
    public String distance;
    public String duration;
    public String idle;
    public String maxSpeed;
    public String score;
    /**
     * Index of the selected tab and page, kept across day changes so the same index is reselected;
     * 0 is the all day entry.
     */
    public int position;
    public int subscription = TRIP_INTERVAL_LONG;
    /**
     * Pages of the current day: index 0 is the aggregate all day entry and each later index one
     * trip; the adapter's page count is this size.
     */
    public List<TripDetails> tripDetails = new ArrayList<>();
    public Trips trips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicles_trips_history);

        // Must run first, because checkLimit and the calendar need the vehicle id and day taken
        // from the intent.
        initialDataSet();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(view -> finish());

        pLoading = findViewById(R.id.pLoading);

        // Sets subscription before building the calendar, whose first range request depends on it.
        checkLimit();
        // The pager starts with whatever initialDataSet put in tripDetails, which is empty if
        // nothing was stored.
        setViewPager();

        // Without a stored list, as on a recreated screen that finds it already cleared, the day
        // is loaded again.
        if (trips == null)
            getTripDetails(this::updateViewPager, date);
    }

    /**
     * Reads the intent extras and, if a list was stored under "trip_list", adopts its totals and
     * trips as the initial pages.
     */
    private void initialDataSet() {

        position = getIntent().getIntExtra("trip_position", 0);
        date = getIntent().getStringExtra("trip_date");
        id = getIntent().getStringExtra("vehicles_id");
        trips = (Trips) Storage.restoreObject(this, Trips.class, "trip_list");

        if (trips != null) {

            // set initial values
            distance = trips.getDistance();
            duration = trips.getDuration();
            idle = trips.getIdle();
            maxSpeed = trips.getMaxSpeed();
            score = trips.getScore();
            tripDetails = new ArrayList<>();
            List<TripDetails> list = trips.getTripDetails();
            // The stored list's first element is dropped and a fresh aggregate entry, built from
            // the first and last remaining trips, takes its place; unlike the one updateViewPager
            // adds, it carries null start and end positions.
            list.remove(0);
            Position start = list.get(0).getStart();
            Position end = list.get(list.size() - 1).getEnd();
            list.add(0, new TripDetails(DateFormatter.getTimeUTC(start.getTrackedAt(), true),
                    DateFormatter.getTimeUTC(end.getTrackedAt(), true),
                    list.get(0).getAddressStart(),
                    list.get(list.size() - 1).getAddressEnd(),
                    true, null, null));
            tripDetails.addAll(list);
            // Removed after use, so a later creation of this screen finds no list and loads the
            // day from the repository instead.
            Storage.clearStorageItem(this, "trip_list", null);
        }
    }

    private void checkLimit() {

        device = VehicleDataSource.getVehicle(id);
        if (device != null) {
            // Days between today and the device's earliest tracked date; for example, an earliest
            // date 12 days back gives 12, which is below 30, so subscription becomes 1.
            long limit = DateFormatter.daysDifferent(DateFormatter.getTodaysDate(), device.getEarliestDate());
            // A device whose earliest date is fewer than 30 days back gets 1, otherwise 30.
            // Without a stored device, subscription stays 30, so the calendar loads month by
            // month.
            subscription = (limit < TRIP_INTERVAL_LONG) ? TRIP_INTERVAL_SHORT : TRIP_INTERVAL_LONG;
        }

        // In the short mode the calendar's first request reads device.getEarliestDate, and device
        // is non-null whenever subscription is 1.
        setCalendarView();
    }

    private void setViewPager() {

        // Create the adapter that will return a map fragment for each trip.
        tripsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(tripsAdapter);
        viewPager.setCurrentItem(position);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Replaces each tab's plain title with the custom view, so the selected tab is fully
        // opaque and shows its arrow.
        setTabLayoutView(tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The chosen index is kept so that a day change or an adapter reset reopens the
                // same tab number.
                position = tab.getPosition();
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTime = view.findViewById(R.id.tv_time);
                    ImageView ivArrow = view.findViewById(R.id.iv_arrow);
                    tvTime.setAlpha(1.0f);
                    ivArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tvTime = view.findViewById(R.id.tv_time);
                    ImageView ivArrow = view.findViewById(R.id.iv_arrow);
                    tvTime.setAlpha(0.3f);
                    ivArrow.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void setCalendarView() {

        appBarLayout = findViewById(R.id.app_bar_layout);
        compactCalendarView = findViewById(R.id.compactcalendar_view);
        compactCalendarView.setLocale(TimeZone.getDefault(), Locale.ENGLISH);
        compactCalendarView.setShouldDrawDaysHeader(true);
        compactCalendarView.shouldDrawIndicatorsBelowSelectedDays(true);
        // Parses the intent day, shows it as the subtitle and requests the markers for its range.
        setCurrentDate(DateFormatter.stringToDate(date, null));

        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                selectTrip(dateClicked);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                swipeCalendar(firstDayOfNewMonth);
            }
        });

        RelativeLayout datePickerBtn = findViewById(R.id.date_picker_button);
        // Toggles the calendar app bar with animation, deciding by isExpanded rather than by
        // reading the bar's state.
        datePickerBtn.setOnClickListener(view -> {
            if (isExpanded) {
                appBarLayout.setExpanded(false, true);
                isExpanded = false;
            } else {
                appBarLayout.setExpanded(true, true);
                isExpanded = true;
            }
        });
    }

    public void setCurrentDate(Date date) {
        setSubtitle(dateFormat.format(date));
        // Produces the yyyy-MM-dd shape that getTripsRangeForCalendar cuts at its last hyphen.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        getTripsRangeForCalendar(sdf.format(date));
    }

    /***
     * Set the date picker text
     * @param subtitle Text to show
     */
    public void setSubtitle(String subtitle) {
        TextView textView = findViewById(R.id.date_picker_text_view);
        if (textView != null) {
            textView.setText(subtitle);
        }
    }

    /***
     * Mark the days that have trips on the calendar
     * @param date Date in yyyy-MM-dd format
     */
    private void getTripsRangeForCalendar(String date) {

        String from, to;

        // Monthly mode keeps the text through the last hyphen and appends 01 and 31, so only the
        // year and month of the input matter; the short mode asks once for everything from the
        // device's earliest date to today.
        if (subscription == TRIP_INTERVAL_LONG) {
            from = date.substring(0, date.lastIndexOf("-") + 1) + "01";
            to = date.substring(0, date.lastIndexOf("-") + 1) + "31";
        } else {
            from = device.getEarliestDate();
            to = DateFormatter.toServerDate(new DateTime());
        }

        // Cache and server results may both arrive; each marks every day whose trip count is not
        // the string "0", and addCalendarEvents skips days already marked, so the second pass adds
        // no duplicates.
        new SummaryRepository().getByDuration(id, from, to,
                TripsHistoryActivity.this, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> summaryList) {

                if (summaryList.size() == 0) {
                    return;
                }

                for (Summary summary : summaryList) {
                    if (summary.getTrip().equals("0")) {
                        continue;
                    }

                    addCalendarEvents(summary.getDate());
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> summaryList) {

                if (summaryList.size() == 0) {
                    return;
                }

                for (Summary summary : summaryList) {
                    if (summary.getTrip().equals("0")) {
                        continue;
                    }

                    addCalendarEvents(summary.getDate());
                }
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                // A failure is only logged, and markers already drawn stay.
                Logger.e(TAG, "Failed to fetch travels summary: " + error.getMessageForLog());
            }
        });
    }

    private void selectTrip(Date date) {
        setSubtitle(dateFormat.format(date));
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        // Clicking the day already shown only updates the subtitle; another day keeps the current
        // tab index, loads that day and closes the calendar if it is open.
        if (!currentDate.equals(this.date)) {
            this.date = currentDate;
            position = tabLayout.getSelectedTabPosition();
            getTripDetails(this::updateViewPager, this.date);
            if (isExpanded) {
                appBarLayout.setExpanded(false, true);
                isExpanded = false;
            }
        }
    }

    private void swipeCalendar(Date date) {
        SimpleDateFormat dateMonth = new SimpleDateFormat("MM");
        SimpleDateFormat dateYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy");

        String month = dateMonth.format(date);
        String year = dateYear.format(date);

        setSubtitle(sdf.format(date));

        if (subscription == TRIP_INTERVAL_LONG) {
            // The "00" day is a placeholder, since getTripsRangeForCalendar discards everything
            // after the last hyphen. In the short mode nothing is fetched, as the earlier single
            // request already covered the whole range.
            getTripsRangeForCalendar(year + "-" + month + "-00");
        }
    }

    private void addCalendarEvents(String date) {

        String[] separated = date.split("-");
        String year = separated[0];
        String month = separated[1];
        String day = separated[2];

        // set calendar day
        Calendar myCalendar = Calendar.getInstance(Locale.getDefault());
        // Day of month goes to 1 before year and month are set, so a current day like 31 cannot
        // roll a shorter month forward; the wanted day is then added. For month 03 and day 15, the
        // calendar lands on day 1 of March and adding 14 reaches day 15. Hour and minute stay
        // those of the current time.
        myCalendar.set(Calendar.DAY_OF_MONTH, 1);
        myCalendar.set(Calendar.YEAR, Integer.parseInt(year));
        myCalendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        myCalendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(day) - 1);
        long eventTime = myCalendar.getTimeInMillis();

        // A day gets at most one marker; repeated loads of the same month and the
        // cache-then-server double delivery would otherwise stack events.
        if (compactCalendarView.getEvents(eventTime).size() == 0) {
            Event event = new Event(getResources().getColor(R.color.yellow), eventTime);
            compactCalendarView.addEvent(event);
        }
    }

    private void getTripDetails(ApiCallback.TravelCallback callback, String date) {

        pLoading.setVisibility(View.VISIBLE);
        // Reset for each request, so a cache hit from an earlier day cannot suppress this day's
        // server result.
        isCached = false;

        // The date must be in yyyy-MM-dd form; its three parts go to the repository as separate
        // strings.
        String[] separated = date.split("-");
        String year = separated[0];
        String month = separated[1];
        String day = separated[2];

        new TravelsRepository().getByDate(id, year, month, day,
                TripsHistoryActivity.this, new RepositoryResponse<TravelResponse>() {
            @Override
            public void onCacheData(TravelResponse travelResponse) {

                // Only a non-empty cached day counts; a null or empty cache leaves isCached false,
                // so the server answer is used.
                if (travelResponse != null && travelResponse.getTripDetails().size() > 0) {
                    isCached = true;
                    getAddress(callback, travelResponse.getTripDetails());
                }

            }

            @Override
            public void onServerData(TravelResponse travelResponse) {

                // Once the cache has delivered a non-empty day, the server result for this request
                // is ignored, as is a late one for a day no longer picked. A day without trips
                // leaves no pages.
                if (!isCached && date.equals(TripsHistoryActivity.this.date) && travelResponse.getTripDetails() != null) {
                    getAddress(callback, travelResponse.getTripDetails());
                }
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                Snackbar.make(viewPager, error.getMessage(), Snackbar.LENGTH_SHORT).show();
                // Without cached trips the failed day shows no pages, not the previous day's.
                if (!isCached && date.equals(TripsHistoryActivity.this.date))
                    callback.onSuccess(new ArrayList<>());
                Logger.e(TAG, "Failed to fetch travels: " + error.getMessageForLog());
            }
        });
    }

    /**
     * Hands the list to the callback at once, then resolves addresses in the background and writes
     * them into the same TripDetails objects; the end lookup starts only after the start lookup
     * returns, and trips without a start position get no lookup.
     */
    private void getAddress(ApiCallback.TravelCallback callback, List<TripDetails> list) {
        callback.onSuccess(list);

        for (TripDetails tripDetails : list) {
            Position start = tripDetails.getStart();
            Position end = tripDetails.getEnd();
            if (start != null) {
                AddressResolver.resolve(start.getLatitude(), start.getLongitude(), TripsHistoryActivity.this, startAddress -> {
                    tripDetails.setAddressStart(startAddress);
                    AddressResolver.resolve(end.getLatitude(), end.getLongitude(), TripsHistoryActivity.this, endAddress -> tripDetails.setAddressEnd(endAddress));
                });
            }
        }
    }

    private void updateViewPager(List<TripDetails> list) {
        pLoading.setVisibility(View.GONE);

        // tripDetails is emptied and refilled rather than replaced, because the adapter reads this
        // same list.
        tripDetails.clear();
        // This inserts the aggregate "all day" entry into the passed list, ahead of the trips,
        // unless the day has none. Addresses are copied at this moment and may still be null,
        // since resolution runs asynchronously.
        if (list.size() > 0)
            list.add(0, new TripDetails(DateFormatter.getTimeUTC(list.get(0).getStart().getTrackedAt(), true),
                    DateFormatter.getTimeUTC(list.get(list.size() - 1).getEnd().getTrackedAt(), true),
                    list.get(0).getAddressStart(),
                    list.get(list.size() - 1).getAddressEnd(),
                    true, list.get(0).getStart(), list.get(list.size() - 1).getEnd()));
        tripDetails.addAll(list);

        tripsAdapter.notifyDataSetChanged();

        // Totals for the new day come from the stored summary, if one exists.
        restoreSummary(date);

        // Setting the adapter again drops the current pages so each is rebuilt for the new list,
        // after which the saved index is reselected; the tabs are rebuilt from page titles, so
        // their custom views are applied again.
        viewPager.setAdapter(tripsAdapter);
        viewPager.setCurrentItem(position);
        setTabLayoutView(tabLayout);

        Storage.clearStorageItem(this, "trip_details", null);
    }

    private void restoreSummary(String date) {

        // Without a stored summary for this day and vehicle, the previous day's totals stay in the
        // fields.
        Summary summary = SummaryDataSource.getByDate(date, id);
        if (summary != null) {
            this.distance = StatFormatter.setDistance(summary.getDistance());
            this.duration = StatFormatter.setUsage(summary.getDuration());
            this.idle = StatFormatter.setUsage(summary.getIdleDuration());
            this.maxSpeed = StatFormatter.setSpeed(summary.getMaxSpeed());
            this.score = StatFormatter.setScore(summary.getScore());
        }
    }

    /* set the custom view of each tab */
    private void setTabLayoutView(TabLayout tabLayout) {
        // Tab 0 is the all day entry and each other tab i shows the start time of the trip at
        // index i, so the tab count must not exceed the size of tripDetails.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == 0) {
                if (i == position) {
                    tab.setCustomView(setTabItem("all day",true));
                } else {
                    tab.setCustomView(setTabItem("all day",false));
                }
            } else {
                if (i == position) {
                    tab.setCustomView(setTabItem(DateFormatter.getTimeUTC(tripDetails.get(i).getStart().getTrackedAt(), true),true));
                } else  {
                    tab.setCustomView(setTabItem(DateFormatter.getTimeUTC(tripDetails.get(i).getStart().getTrackedAt(), true),false));
                }
            }
        }
    }

    private View setTabItem(String title, boolean selected) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_trips_tab, null);
        TextView textView = view.findViewById(R.id.tv_time);
        textView.setText(title);
        ImageView ivArrow = view.findViewById(R.id.iv_arrow);
        // The alpha and arrow visibility match what the tab listener applies on select and
        // unselect, so tabs look the same whichever path styled them.
        if (selected){
            textView.setAlpha(1.0f);
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            textView.setAlpha(0.3f);
            ivArrow.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
        // Forwards the result to a single fragment, and only when the fragment count equals the
        // pager's child view count; it tries the page at position first and, if that throws, the
        // pager's current item.
        if (allFragments != null && allFragments.size() == viewPager.getChildCount()) {
            try {
                allFragments.get(position).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } catch (Exception e) {
                e.printStackTrace();
                allFragments.get(viewPager.getCurrentItem()).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are queued on ActivityResultBus for pages to pick up rather than passed to the
        // fragments directly.
        ActivityResultBus.getInstance().postQueue(
                new ActivityResultEvent(requestCode, resultCode, data));
    }

    /**
     * Reads tripDetails of the enclosing activity, so its count and titles follow each rebuild in
     * updateViewPager.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the page index is passed to the new fragment.
            return TripHistoryMapFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return tripDetails.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles match the labels set by setTabLayoutView: all day for index 0, and otherwise
            // the trip's start time.
            if (position == 0) {
                return "all day";
            } else {
                return DateFormatter.getTimeUTC(tripDetails.get(position).getStart().getTrackedAt(), true);
            }
        }
    }

}
