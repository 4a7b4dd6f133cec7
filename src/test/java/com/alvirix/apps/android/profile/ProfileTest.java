/*
 * Tests the profile tab on the main screen, the profile settings form, and the country and state
 * picker, with a StubServer behind them. Screens are chained by hand: the intent an activity
 * started is read from its shadow, the next activity is built from it, and its result is handed
 * back with receiveResult, as pick and pickAvatar do for the picker and the image chooser. Saves,
 * image loading and messages finish on delayed main-looper work, so await polls while advancing
 * the main clock. serverProfile reads the server's stored profile over HTTP with the saved token
 * to confirm what was sent. findText searches a view tree for message text.
 */
package com.alvirix.apps.android.profile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.StubServer;
import com.alvirix.apps.android.Views;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.ProfileDataSource;
import com.alvirix.apps.android.model.Profile;
import com.alvirix.apps.android.ui.CountryActivity;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.ui.profile.AboutAlvirixActivity;
import com.alvirix.apps.android.ui.profile.ProfileFragment;
import com.alvirix.apps.android.ui.profile.ProfileSettingsActivity;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 profile tab, J17 profile settings with country and state, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets its own server, which tearDown stops; tests sign in themselves because
        // they use different accounts.
        server = new StubServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void profileTabShowsProfileOpensEntriesAndTakesBackSettings() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        // Built after sign-in so its tabs show the stored profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = profileTab(main);
        TextView name = tab.findViewById(R.id.tv_name);
        assertEquals("Aina Rahman", name.getText().toString());

        RecyclerView entries = tab.findViewById(R.id.recyclerView);
        // Entries are addressed by position: row 2 opens the about screen, row 3 the promo link,
        // and row 0 the settings for a result.
        Views.row(entries, 2).performClick();
        assertEquals(AboutAlvirixActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Views.row(entries, 3).performClick();
        assertEquals("https://shop.fleet.example/pages/latest-promo", shadowOf(main).getNextStartedActivity().getDataString());

        Views.row(entries, 0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The settings screen is started with request code 4, and the result is later handed back
        // to main with that same intent.
        assertEquals(4, opened.requestCode);
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class, opened.intent).setup().get();
        // A 3 x 5 picture; its width of 3 is what the tab's avatar must show at the end.
        pickAvatar(settings, 3, 5);
        ((EditText) settings.findViewById(R.id.etName)).setText("Aina R.");
        save(settings);
        // The avatar's reply ends both loaders too, and may come before the profile's own: the tab
        // reloads from the server, so the name must be there first. (The same in the next test.)
        await(() -> "Aina R.".equals(serverProfile().optString("fullname")));
        // Going back sets the settings screen's result intent, which main receives as RESULT_OK.
        settings.onBackPressed();
        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

        ImageView avatar = tab.findViewById(R.id.iv_avatar);
        // The tab reloads both the name and the avatar; a bitmap width of 3 shows the new picture
        // has arrived.
        await(() -> "Aina R.".contentEquals(name.getText()) && width(avatar) == 3);
    }

    @Test
    public void settingsFormSavesProfileCountryStateAndAvatar() throws Exception {
        server.signIn(app, "hafiz@example.com", "secret456");
        // Built without extras, so the form fills itself from the signed-in user's stored profile.
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        assertEquals("Hafiz Omar", text(settings, R.id.etName));
        assertEquals("hafiz@example.com", text(settings, R.id.etEmail));
        assertEquals("198765432", text(settings, R.id.etPhoneMobile));
        assertEquals("Male", text(settings, R.id.etGender));
        assertEquals("Malaysia", text(settings, R.id.etCountry));

        // "singa" leaves Singapore in row 0; an empty query then lists every country, with
        // Malaysia in row 0.
        pick(settings, R.id.etCountry, "singa", 0);
        assertEquals("Singapore", text(settings, R.id.etCountry));
        pick(settings, R.id.etCountry, "", 0);
        assertEquals("Malaysia", text(settings, R.id.etCountry));
        pick(settings, R.id.etState, "sel", 0);
        assertEquals("Selangor", text(settings, R.id.etState));
        ((EditText) settings.findViewById(R.id.etAddress)).setText("3 Jalan Tun Razak");
        ((EditText) settings.findViewById(R.id.etPostcode)).setText("40000");
        pickAvatar(settings, 4, 4);
        save(settings);

        // Polls the server rather than the local store, because the save finishes asynchronously.
        await(() -> "3 Jalan Tun Razak".equals(serverProfile().optString("address")));
        JSONObject sent = serverProfile();
        assertEquals("3 Jalan Tun Razak", sent.getString("address"));
        assertEquals("Selangor", sent.getString("state"));
        assertEquals("40000", sent.getString("postcode"));
        // The avatar upload finishes separately, and its URL names user 8; the same URL must reach
        // both the local store and the server.
        await(() -> ProfileDataSource.get().getAvatar() != null
                && ProfileDataSource.get().getAvatar().getUrl().contains("files/user-8-"));
        assertTrue(serverProfile().getJSONObject("avatar").getString("url").contains("files/user-8-"));
        Profile stored = ProfileDataSource.get();
        assertEquals("Selangor", stored.getState());
        assertEquals("40000", stored.getPostcode());

        // Every counted field is filled now, so the main screen hides its progress badge.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With every counted field filled, the main screen's progress badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.tUserProgress).getVisibility());
    }

    @Test
    public void requiredFieldsAreRefusedWithServerMessages() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.etAddress)).setText("");
        // The server refuses the empty address, and its message is shown; the server keeps the old
        // address, and the button is back to its save label.
        settings.findViewById(R.id.btnSave).performClick();

        View root = settings.getWindow().getDecorView();
        await(() -> findText(root, "The address field is required.") != null);
        assertEquals("12 Jalan Ampang", serverProfile().getString("address"));
        assertEquals(settings.getString(R.string.settings_profile_save), text(settings, R.id.btnSave));
    }

    @Test
    public void savingWithoutAStoredProfileSaysSoAndSendsNothing() throws Exception {
        server.signIn(app, "aina@example.com", "secret123");
        // The launch's profile request failed, so no profile is stored.
        ProfileDataSource.truncate();
        ProfileSettingsActivity settings = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.etName)).setText("Aina R.");
        // With no stored profile, the save shows the default error, and the server's name stays
        // unchanged.
        settings.findViewById(R.id.btnSave).performClick();

        View root = settings.getWindow().getDecorView();
        await(() -> findText(root, settings.getString(R.string.error_default)) != null);
        assertEquals("Aina Rahman", serverProfile().getString("fullname"));
    }

    @Test
    public void countryAndStateSearchFilterByNameAnywhere() throws Exception {
        CountryActivity countries = Robolectric.buildActivity(CountryActivity.class,
                new Intent(app, CountryActivity.class).putExtra(ProfileSettingsActivity.LIST, ProfileSettingsActivity.COUNTRY)).setup().get();
        // An empty query lists 26 countries; "LAN" matches inside names regardless of case, "xyz"
        // matches none, and clearing the query brings all 26 back.
        assertEquals(26, search(countries, "").size());
        assertEquals(Arrays.asList("New Zealand", "Sri Lanka", "Thailand"), search(countries, "LAN"));
        assertEquals(0, search(countries, "xyz").size());
        assertEquals(26, search(countries, "").size());

        CountryActivity states = Robolectric.buildActivity(CountryActivity.class,
                new Intent(app, CountryActivity.class).putExtra(ProfileSettingsActivity.LIST, ProfileSettingsActivity.STATE)).setup().get();
        // States match "pu" anywhere in the name; Kuala Lumpur matches through its second word.
        assertEquals(Arrays.asList("Kuala Lumpur", "Pulau Pinang", "Putrajaya"), search(states, "pu"));
    }

    @Test
    public void progressCountsFilledFields() throws Exception {
        // An empty mobile number counts as filled, missing fields do not: 2 of 7.
        server.signIn(app, "nobody@example.com", "secret789");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two of seven fields filled is 2/7 = 28.57%, shown as 29% both on the main screen's badge
        // and in the tab's first row.
        assertEquals("29%", ((TextView) main.findViewById(R.id.tUserProgress)).getText().toString());
        assertEquals("29%", ((TextView) Views.row(profileTab(main).findViewById(R.id.recyclerView), 0)
                .findViewById(R.id.tUserProgress)).getText().toString());
    }

    /** Taps the field that opens CountryActivity, searches, taps a row and hands its result back. */
    private void pick(ProfileSettingsActivity settings, int field, String query, int position) throws Exception {
        // Uses click so the main looper runs after the tap and a later tap is not dropped.
        click(settings.findViewById(field));
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        CountryActivity picker = Robolectric.buildActivity(CountryActivity.class, request.intent).setup().get();
        search(picker, query);
        Views.row(picker.findViewById(R.id.rCountry), position).performClick();
        // Tapping a row sets the result and finishes the picker, which is then handed back to the
        // form.
        assertTrue(picker.isFinishing());
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the avatar, grants its permissions and answers the chooser with a w x h picture. */
    private void pickAvatar(ProfileSettingsActivity settings, int w, int h) throws Exception {
        // Camera and storage are granted so the avatar tap goes on to the chooser.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A temporary PNG of the given size; its width is what later checks use to recognise it.
        File png = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
        View add = settings.findViewById(R.id.iv_avatar_add);
        // Taps the add icon while it is visible, otherwise the avatar itself, which is the case
        // once a picture has been set.
        click(add.getVisibility() == View.VISIBLE ? add : settings.findViewById(R.id.iv_avatar));
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        // Answers the chooser with the file URI as the result data.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    private void save(ProfileSettingsActivity settings) throws Exception {
        settings.findViewById(R.id.btnSave).performClick();
        View root = settings.getWindow().getDecorView();
        // The success message may already have given way by the time the other reply ends its loader.
        await(() -> findText(root, settings.getString(R.string.profile_save_success)) != null);
        // Both loaders must be gone before the test goes on, since the profile reply and the
        // avatar reply each end one of them.
        await(() -> settings.findViewById(R.id.pLoadingSave).getVisibility() == View.GONE
                && settings.findViewById(R.id.pLoading).getVisibility() == View.GONE);
    }

    private JSONObject serverProfile() {
        try {
            // GETs profile with the stored bearer token; any failure is rethrown as an
            // AssertionError so await's conditions can call it.
            HttpURLConnection get = (HttpURLConnection) new URL(server.url + "profile").openConnection();
            get.setRequestProperty("Authorization", "Bearer " + Storage.restoreString(app, "user_token", null));
            try (InputStream in = get.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> search(CountryActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
        // Views.layout runs a layout pass so the filtered rows become children of the list; the
        // names are read from the laid-out children in order.
        RecyclerView list = activity.findViewById(R.id.rCountry);
        Views.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tCountry)).getText().toString());
        }
        return names;
    }

    private static View profileTab(MainActivity main) {
        // Returns the view of the first ProfileFragment among the main screen's fragments and
        // fails the test if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no profile tab");
    }

    /**
     * Like StubServer.waitFor, but lets the main clock run: Picasso delivers its images and
     * snackbars give way to each other only after a delay.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds of wall time; each round advances the main clock by 50 ms and
        // sleeps 20 ms so background threads can progress.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not reached in time");
    }

    /** ButterKnife drops a second click until the main looper has run. */
    private static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static int width(ImageView view) {
        // Gives -1 while the view holds no bitmap, so a width check keeps failing until the loaded
        // picture is set.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text contains the string, or null if none
     * does; it is package-private, so other tests in this package can call it.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
