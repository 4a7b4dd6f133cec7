/*
 * Tests the trip history of vehicle 101 across the trips tab of VehicleProfileActivity,
 * TripsHistoryActivity and MapFullScreenActivity, and calls MapItems' drawing methods directly.
 * openTripsTab starts and signs into a StubServer with optional arguments, and openTab builds the
 * profile and waits for its day rows. Dates are computed relative to today through day(offset), so
 * the tests hold whatever the date. rows lays the list out at a fixed width before reading its
 * children, and tapDay draws the calendar before touching a computed cell. The map helpers use
 * getMapAsync and snapshot, and read the GoogleMap class's private "markers" and
 * "infoWindowAdapter" fields by reflection.
 */
package com.alvirix.apps.android.trips;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.model.TripDetails;
import com.alvirix.apps.android.ui.vehicles.activity.MapFullScreenActivity;
import com.alvirix.apps.android.ui.vehicles.activity.TripsHistoryActivity;
import com.alvirix.apps.android.ui.vehicles.activity.VehicleProfileActivity;
import com.alvirix.apps.android.ui.vehicles.fragment.TripHistoryMapFragment;
import com.alvirix.apps.android.ui.vehicles.helper.MapItems;
import com.github.mikephil.charting.charts.LineChart;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 trips history, from the trips tab of a vehicle's profile, against the stand-in server. Maps
 * are read from the pictures that the map stand-in draws, so graphics run natively.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TripsTest {

    /**
     * JUnit creates a new test instance for each test, so every test gets this field afresh.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * openTab sets this field, and tests read the calendar and labels from it.
     */
    private VehicleProfileActivity profile;

    @After
    public void tearDown() {
        // The null check is needed because the tests that only call MapItems never start a server.
        if (server != null)
            server.stop();
    }

    @Test
    public void tripsTabMarksDaysExpandsADayAndLoadsAnotherMonth() throws Exception {
        // One more trip on the last day of the month before this one.
        Calendar lastMonth = day(-day(0).get(Calendar.DATE));
        File extra = File.createTempFile("trips", ".json");
        extra.deleteOnExit();
        // The extra trip's "day" uses the same negative offset as lastMonth, so it falls on that
        // day.
        Files.write(extra.toPath(), ("{\"trips\":[{\"id\":\"t9\",\"vehicle_id\":101,\"day\":-" + day(0).get(Calendar.DATE)
                + ",\"score\":\"70\",\"idle_duration\":\"0\",\"violations\":[],"
                + "\"points\":[[3.15,101.7,0,\"08:00:00\"],[3.16,101.71,30,\"08:10:00\"]]}]}").getBytes());
        RecyclerView list = openTripsTab("--data", extra.getPath());
        CompactCalendarView calendar = profile.findViewById(R.id.compactcalendar_view);
        // Only the shown month is loaded, so last month's trip has no calendar event yet.
        assertEquals(1, calendar.getEvents(day(0).getTime()).size());
        assertEquals(0, calendar.getEvents(lastMonth.getTime()).size());

        View today = rows(list).get(0);
        assertEquals(String.valueOf(day(0).get(Calendar.DATE)), text(today, R.id.tv_date));
        assertEquals("2 Trips", text(today, R.id.tv_trips));
        assertEquals("6 km, 23 min", text(today, R.id.tv_details));
        today.performClick();
        // The row's loader shows as soon as it is tapped, before the day's trips arrive.
        assertEquals(View.VISIBLE, today.findViewById(R.id.pLoading).getVisibility());
        List<View> rows = loadedDay(list);
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.pLoading).getVisibility());
        // Row 1 of an expanded day is the all-day entry, and trips begin at row 2.
        assertEquals("View all day history", text(rows.get(1), R.id.tv_address_start));
        assertEquals("1.10 AM", text(rows.get(2), R.id.tv_time_start));
        assertEquals("1.22 AM", text(rows.get(2), R.id.tv_time_stop));
        assertEquals("Jalan Ampang, Kampung Baru", text(rows.get(2), R.id.tv_address_start));
        assertEquals("3.40 AM", text(rows.get(3), R.id.tv_time_start));

        // Scrolling to the previous month makes the screen load that month's trips. The wait below
        // ends once last month's trip is marked.
        calendar.scrollLeft();
        StubServer.waitFor(() -> calendar.getEvents(lastMonth.getTime()).size() == 1);
        // The month label is found through the window's decor view, formatted as a full month name
        // and year.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(lastMonth.getTime()),
                text(profile.getWindow().getDecorView(), R.id.tv_date));
    }

    @Test
    public void tripPagesShareTheTripOpenItFullScreenAndPickAnotherDay() throws Exception {
        RecyclerView list = openTripsTab();
        rows(list).get(0).performClick();
        TripsHistoryActivity history = openFirstTrip(loadedDay(list));
        View page = page(history, 1);
        assertEquals("Jalan Ampang", text(page, R.id.tv_location_start));
        assertEquals("Bukit Bintang", text(page, R.id.tv_address_stop));
        assertEquals("3 km", text(page, R.id.tv_distance));
        assertEquals("118 km/h", text(page, R.id.tv_max_speed));
        assertEquals("82", text(page, R.id.tv_scoring));
        // The page map's picture has to contain the start marker colour.
        assertTrue(colours(map(page.findViewById(R.id.mapView))).contains(app.getColor(R.color.marker_start)));

        // The permission is granted first, so pressing share goes straight to sending the picture.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.button_share).performClick();
        shadowOf(getMainLooper()).idle();
        // The image is sent through a chooser, and the inner intent carries the stream.
        Intent send = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The stream's URI path is read as a file, and the bytes have to decode into a bitmap with
        // a width.
        byte[] png = Files.readAllBytes(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);

        View full = fullScreenShowsViolationAndSpeeds(page);
        assertEquals("TIME", text(full, R.id.tv_speed_idle));
        assertEquals("1.10 AM", text(full, R.id.tv_speed));

        // Another day picked on the trip pages' calendar brings its own trips.
        history.findViewById(R.id.date_picker_button).performClick();
        CompactCalendarView calendar = history.findViewById(R.id.compactcalendar_view);
        // On the 1st, yesterday falls in the previous month, so the calendar is moved back before
        // the tap.
        if (day(0).get(Calendar.DATE) == 1)
            calendar.scrollLeft();
        tapDay(calendar, history.findViewById(R.id.date_picker_text_view), "d MMMM yyyy", day(-1).getTime());
        TabLayout tabs = history.findViewById(R.id.tabs);
        // Yesterday is expected to have two trips, and the second tab shows the start time of the
        // second trip.
        StubServer.waitFor(() -> tabs.getTabCount() == 2 && "2.00 AM".equals(text(tabs.getTabAt(1).getCustomView(), R.id.tv_time)));
    }

    @Test
    public void tripPagesSurviveRotationAndShowNoneForAnEmptyOrFailedDay() throws Exception {
        RecyclerView list = openTripsTab();
        rows(list).get(0).performClick();
        // Row 2 is the day's first trip, and tapping it records the intent for the trip pages.
        loadedDay(list).get(2).performClick();
        ActivityController<TripsHistoryActivity> controller = Robolectric.buildActivity(TripsHistoryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // Rotated, the trip pages load their day again.
        TripsHistoryActivity history = controller.recreate().get();
        TabLayout tabs = history.findViewById(R.id.tabs);
        // The screen's own loader, the last view beside the pages (each page has one of its own).
        ViewGroup screen = (ViewGroup) history.findViewById(R.id.viewpager).getParent();
        // The loader is taken as the last child beside the ViewPager, and the next line checks
        // that by its id.
        View loading = screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(R.id.pLoading, loading.getId());
        StubServer.waitFor(() -> tabs.getTabCount() == 3 && loading.getVisibility() == View.GONE);

        // A day without trips is picked, and the all-day map opened full screen while it loads: the
        // day shows no pages, and the full screen still rotates without them.
        history.findViewById(R.id.date_picker_button).performClick();
        CompactCalendarView calendar = history.findViewById(R.id.compactcalendar_view);
        TextView label = history.findViewById(R.id.date_picker_text_view);
        // Picks a day two days away that stays inside the current month: -2 from the 3rd onward,
        // +2 on the 1st or 2nd. On the 10th this gives the 8th, and on the 2nd it gives the 4th.
        tapDay(calendar, label, "d MMMM yyyy", day(day(0).get(Calendar.DATE) > 2 ? -2 : 2).getTime());
        tabs.getTabAt(0).select();
        page(history, 0).findViewById(R.id.mapView).performClick();
        ActivityController<MapFullScreenActivity> full = Robolectric.buildActivity(MapFullScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // The empty day ends with no tabs and the loader hidden.
        StubServer.waitFor(() -> tabs.getTabCount() == 0 && loading.getVisibility() == View.GONE);
        // The full screen opened while the day was loading must survive being recreated now that
        // the day has no pages.
        full.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("IDLE DURATION", text(full.get().getWindow().getDecorView(), R.id.tv_speed_idle));

        // A day that fails to load hides the loader and shows no pages.
        server.stop();
        // Uses the same rule as the empty day, with an offset of four so a different day is
        // chosen.
        tapDay(calendar, label, "d MMMM yyyy", day(day(0).get(Calendar.DATE) > 4 ? -4 : 4).getTime());
        StubServer.waitFor(() -> tabs.getTabCount() == 0 && loading.getVisibility() == View.GONE);
    }

    @Test
    public void allDayRoutesLeaveOutATripWithoutAStartFix() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare MapView on a plain Activity is enough to get a map for MapItems to draw on.
        GoogleMap map = map(new MapView(activity));
        TripDetails noFix = trip("50");
        // A null start latitude makes this the trip without a start fix, which the drawing has to
        // leave out.
        noFix.getStart().setLatitude(null);
        // Two break points, the drawn trip's start and the day's end.
        MapItems.drawAllPolyline(map, Arrays.asList(null, noFix, trip("50")), activity, 0);
        // Four markers in all: two break points, the start of the one drawn trip and the end of
        // the day.
        assertEquals(4, markers(map).size());
        MapItems.drawAllPolylineWithSpeedSign(map, Arrays.asList(null, noFix, trip("50")), activity, 0);
        assertEquals(4, markers(map).size());
        // Nothing to frame: only the day's end is marked.
        MapItems.drawAllPolylineWithSpeedSign(map, Arrays.asList(null, noFix), activity, 0);
        // When no trip has a start fix, only the end-of-day marker is added, so the count is 1.
        assertEquals(1, markers(map).size());
    }

    @Test
    public void speedBandsColourTheRoute() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoogleMap map = map(new MapView(activity));
        // The six band colours, listed in order of rising speed.
        int[] bands = {R.color.polyline_low, R.color.polyline_medium, R.color.polyline_high, R.color.polyline_higher,
                R.color.polyline_more_higher, R.color.polyline_highest};
        // Pairs of speed and expected band index, one pair on each side of every boundary. For
        // example, 40 stays in band 0, 41 moves to band 1, and 91 and 120 both fall in band 3.
        int[][] speedAndBand = {{0, 0}, {40, 0}, {41, 1}, {70, 1}, {71, 2}, {90, 2}, {91, 3}, {120, 3}, {121, 4},
                {140, 4}, {141, 5}, {200, 5}};
        for (int[] sb : speedAndBand) {
            // Both history points carry the same speed, so the drawn route has exactly one band
            // colour.
            MapItems.drawPolylineWithSpeedSign(1, map, Arrays.asList(null, trip(String.valueOf(sb[0]))), activity, 0);
            List<Integer> drawn = colours(map);
            for (int b = 0; b < bands.length; b++)
                assertEquals("speed " + sb[0] + " band " + b, b == sb[1], drawn.contains(app.getColor(bands[b])));
        }
    }

    @Test
    public void dayWithNoTripsShowsNoRows() throws Exception {
        RecyclerView list = openTripsTab();
        CompactCalendarView calendar = profile.findViewById(R.id.compactcalendar_view);
        TextView label = profile.findViewById(R.id.tv_date);
        // Tapping the calendar card opens the calendar, and idling lets it lay out before tapDay
        // measures it.
        profile.findViewById(R.id.cv_calendar).performClick();
        shadowOf(getMainLooper()).idle();
        Calendar empty = day(day(0).get(Calendar.DATE) > 2 ? -2 : 2);
        // The chosen day has no event, which confirms it has no trips.
        assertEquals(0, calendar.getEvents(empty.getTime()).size());

        tapDay(calendar, label, "d MMM yyyy", empty.getTime());
        shadowOf(getMainLooper()).idle();
        // Choosing an empty day removes every row instead of leaving the previous day's rows.
        assertEquals(0, list.getChildCount());
        assertEquals(0, rows(list).size());
        // Choosing today again brings back its single day row.
        tapDay(calendar, label, "d MMM yyyy", day(0).getTime());
        assertEquals(1, rows(list).size());
        assertEquals("2 Trips", text(rows(list).get(0), R.id.tv_trips));
    }

    @Test
    public void tripsAreReadBackFromTheCacheOnASecondOpen() throws Exception {
        RecyclerView list = openTripsTab();
        rows(list).get(0).performClick();
        loadedDay(list);
        // The first open has already fetched the day and its addresses. With the server stopped,
        // the second open has to read them back from the cache.
        server.stop();

        RecyclerView cached = openTab();
        rows(cached).get(0).performClick();
        List<View> rows = loadedDay(cached);
        assertEquals("3.40 AM", text(rows.get(3), R.id.tv_time_start));
        assertEquals("Jalan Sultan Ismail, Bukit Bintang", text(rows.get(3), R.id.tv_address_start));

        fullScreenShowsViolationAndSpeeds(page(openFirstTrip(rows), 1));
    }

    /** Signs in and opens the trips tab of vehicle 101 as the vehicles list does; waits for its days. */
    private RecyclerView openTripsTab(String... serverArgs) throws Exception {
        server = new StubServer(serverArgs);
        server.signIn(app, "aina@example.com", "secret123");
        return openTab();
    }

    private RecyclerView openTab() throws Exception {
        // "load" is stored as true before each open, as the vehicles list does before opening the
        // profile.
        Storage.storeBoolean(app, true, "load", null);
        profile = Robolectric.buildActivity(VehicleProfileActivity.class,
                new Intent(app, VehicleProfileActivity.class).putExtra("vehicles_id", "101")).setup().get();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // The tab counts as loaded once at least three rows are present.
        StubServer.waitFor(() -> rows(list).size() >= 3);
        return list;
    }

    /** Waits until the expanded first day shows its trips with their addresses. */
    private static List<View> loadedDay(RecyclerView list) throws Exception {
        // Row 3 is the second trip. The wait ends once it exists and its start address is not
        // blank.
        StubServer.waitFor(() -> rows(list).size() > 3 && !text(rows(list).get(3), R.id.tv_address_start).trim().isEmpty());
        return rows(list);
    }

    /** The rows the list shows, laid out at its width. */
    private static List<View> rows(RecyclerView list) {
        // The list is measured at exactly 320 px wide with no height limit, then laid out, so the
        // RecyclerView creates a child for each row that fits.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 320, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Calendar day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, offset);
        return day;
    }

    /**
     * Draws the calendar, which sets where its cells lie, and taps the centre of the wanted day's
     * cell: under the row of day names, weeks run from Monday (its default first day), so the
     * month's first day sits in the column of its weekday.
     */
    private static void tapDay(CompactCalendarView calendar, TextView label, String format, Date day) {
        // The calendar is drawn onto a bitmap of its own size, because drawing is what sets where
        // its cells lie.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = Calendar.getInstance(), wanted = Calendar.getInstance();
        first.setTime(calendar.getFirstDayOfCurrentMonth());
        wanted.setTime(day);
        // Row 0 holds the day names, so cells start at 7. Day 1's column is (DAY_OF_WEEK - MONDAY
        // + 7) % 7, which is 6 for Sunday. For a month starting on Wednesday, day 10 is 7 + 2 + 9
        // = 18, which is row 2, column 4.
        int cell = 7 + (first.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7 + wanted.get(Calendar.DATE) - 1;
        // The column width is the integer width divided by 7, and both coordinates point to the
        // centre of the cell.
        float x = (cell % 7 + 0.5f) * (calendar.getWidth() / 7), y = (cell / 7 + 0.5f) * calendar.getHeightPerDay();
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event and an up event at the same point, 50 ms apart, make a tap.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The label is compared in English, so month names match whatever the device locale is.
        assertEquals(new SimpleDateFormat(format, Locale.ENGLISH).format(day), label.getText().toString());
    }

    /** Taps the first trip of the expanded day and opens the trip pages that it starts. */
    private TripsHistoryActivity openFirstTrip(List<View> dayRows) {
        dayRows.get(2).performClick();
        TripsHistoryActivity history = Robolectric.buildActivity(TripsHistoryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Running the looper lets the new trip pages load and attach their fragments.
        shadowOf(getMainLooper()).idle();
        return history;
    }

    /**
     * Taps the page's map and checks the full-screen route it opens: the speeding bubble, the
     * speed colours of its segments and, with the speed chart shown, a chart point per position.
     */
    private View fullScreenShowsViolationAndSpeeds(View page) throws Exception {
        page.findViewById(R.id.mapView).performClick();
        MapFullScreenActivity full = Robolectric.buildActivity(MapFullScreenActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Advancing the looper by 300 ms lets tasks the full screen posted with a delay run before
        // its map is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        GoogleMap map = map(((SupportMapFragment) full.getSupportFragmentManager().findFragmentById(R.id.map)).getView());
        assertEquals("Breaking Speeding policy\n\"118 km/h in a 90 km/h zone\"", bubble(map, "Speeding"));
        assertTrue(colours(map).containsAll(Arrays.asList(app.getColor(R.color.polyline_low),
                app.getColor(R.color.polyline_medium), app.getColor(R.color.polyline_higher))));
        full.findViewById(R.id.button_show_speed).performClick();
        // Shows eight chart points, one for each position of the trip.
        assertEquals(8, ((LineChart) full.findViewById(R.id.chart1)).getData().getDataSetByIndex(0).getValues().size());
        return full.getWindow().getDecorView();
    }

    private static View page(TripsHistoryActivity history, int position) {
        for (Fragment f : history.getSupportFragmentManager().getFragments())
            if (f instanceof TripHistoryMapFragment && f.getArguments().getInt("section_number") == position)
                return f.getView();
        throw new AssertionError("no page " + position);
    }

    private static GoogleMap map(View mapView) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(m -> map[0] = m);
        StubServer.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The colours the map's picture shows. */
    private static List<Integer> colours(GoogleMap map) throws Exception {
        Bitmap[] picture = new Bitmap[1];
        // The snapshot arrives in a callback, so the wait below ends once the bitmap has been set.
        map.snapshot(b -> picture[0] = b);
        StubServer.waitFor(() -> picture[0] != null);
        List<Integer> colours = new ArrayList<>();
        // Each pixel is checked, and each colour is added once, in the order it is first seen.
        for (int x = 0; x < picture[0].getWidth(); x++)
            for (int y = 0; y < picture[0].getHeight(); y++)
                if (!colours.contains(picture[0].getPixel(x, y)))
                    colours.add(picture[0].getPixel(x, y));
        return colours;
    }

    /** The markers the map keeps. */
    @SuppressWarnings("unchecked")
    private static List<MarkerOptions> markers(GoogleMap map) throws Exception {
        // Reflection reads the GoogleMap class's private "markers" field to get the markers added
        // so far.
        Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<MarkerOptions>) markers.get(map);
    }

    /** The description in the info window of the map's marker with this title, as a tap opens it. */
    private static String bubble(GoogleMap map, String title) throws Exception {
        Field adapter = GoogleMap.class.getDeclaredField("infoWindowAdapter");
        adapter.setAccessible(true);
        for (MarkerOptions marker : markers(map))
            if (title.equals(marker.getTitle()))
                return text(((GoogleMap.InfoWindowAdapter) adapter.get(map)).getInfoWindow(new Marker(marker)),
                        R.id.tv_violation_description);
        throw new AssertionError("no marker " + title);
    }

    /** A trip from a start through two points at one speed to its end. */
    private static TripDetails trip(String speed) {
        TripDetails trip = new TripDetails();
        // Starts at 3.15, 101.70 and ends at 3.17, 101.72. The two history points lie between them
        // at the given speed.
        trip.getStart().setLatitude(3.15);
        trip.getStart().setLongitude(101.70);
        trip.getEnd().setLatitude(3.17);
        trip.getEnd().setLongitude(101.72);
        trip.setHistories(Arrays.asList(new Position(speed, 3.155, 101.705, null, null, null, null),
                new Position(speed, 3.165, 101.715, null, null, null, null)));
        // An empty violation list means the trip adds no violation markers.
        trip.setViolations(new ArrayList<>());
        return trip;
    }
}
