/*
 * Home-screen widget provider that shows a vehicle's map snapshot, its number, its last update
 * time and today's trip figures. On a regular update it only wires a tap on the map image to open
 * the splash screen, for every placed instance. When a broadcast carries a map image and vehicle
 * data, onReceive fills the views, pushes them to all instances and starts getSummary. That call
 * fetches today's summary and, once server data arrives, pushes the views again with the distance,
 * top speed and duration filled in by setSummary.
 */
package com.alvirix.apps.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SummaryRepository;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.Summary;
import com.alvirix.apps.android.ui.SplashScreenActivity;
import com.alvirix.apps.android.utilities.StatFormatter;
import com.alvirix.apps.android.utilities.Utils;

import java.util.ArrayList;

public class MyWidgetProvider extends AppWidgetProvider {

    private static final String ACTION_CLICK = "ACTION_CLICK";

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[]
            appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context,
                MyWidgetProvider.class);

        // This walks every instance of this provider, not just the IDs passed in. The passed IDs
        // are only put into the click intent.
        for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            Intent clickIntent = new Intent(context, SplashScreenActivity.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_ONE_SHOT means all instances share one PendingIntent, and
            // it can be sent only once. It is immutable, as Android 12 and later require a choice.
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.imgMap, clickPendingIntent);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * The system's widget broadcasts go to AppWidgetProvider, which calls onUpdate for an update.
     * Beyond them it acts only on broadcasts carrying both "map", a Base64 image, and "vehicle",
     * Device JSON; any other broadcast is ignored.
     */
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String mapImage = intent.getStringExtra("map");
        String vehicle = intent.getStringExtra("vehicle");
        // This may be null when the sender omits it, and is then passed on as-is in the click
        // intent.
        int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        Device deviceInfo;
        if (mapImage != null && vehicle != null) {
            deviceInfo = new Gson().fromJson(vehicle, Device.class);
            // Flag 0 is Base64.DEFAULT.
            byte[] mapByteImage = Base64.decode(mapImage, 0);
            // BitmapFactory returns null if the bytes are not a decodable image.
            Bitmap byteMap = BitmapFactory.decodeByteArray(mapByteImage, 0, mapByteImage
                    .length);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);
            remoteViews.setImageViewBitmap(R.id.imgMap, byteMap);
            remoteViews.setTextViewText(R.id.tv_last_update, deviceInfo.getEarliestDate());
            remoteViews.setTextViewText(R.id.tv_vehicle_no, deviceInfo.getVehicleNumber());

            // This runs before the views are pushed below. The same RemoteViews object is shared
            // with the callbacks, so figures written into it later go out with the next push.
            getSummary(context, deviceInfo.getId(), remoteViews);

            Intent clickIntent = new Intent(context, SplashScreenActivity.class);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.imgMap, clickPendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context,
                    MyWidgetProvider.class);
            // Every instance is updated at once by component, unlike onUpdate, which goes by
            // widget ID.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        }
    }

    /**
     * Each call creates a new SummaryRepository and asks it for today's figures for the device.
     * The callbacks write the first list entry into the given views, and only the server callback
     * pushes them.
     */
    public void getSummary(final Context context, String deviceId,
                                    final RemoteViews remoteViews) {
        SummaryRepository summaryRepository = new SummaryRepository();
        summaryRepository.getToday(deviceId, context, new RepositoryResponse<ArrayList<Summary>>() {
            @Override
            public void onCacheData(ArrayList<Summary> data) {
                // Cache data is written into the views without a push of its own, and shows once a
                // later updateAppWidget sends this object. An empty list or a null first entry
                // leaves the views unchanged.
                if (data.size() > 0 && data.get(0) != null) {
                    setSummary(data.get(0), remoteViews);
                }
            }

            @Override
            public void onServerData(ArrayList<Summary> data) {
                if (data.size() > 0 && data.get(0) != null) {
                    setSummary(data.get(0), remoteViews);
                    // The views were already pushed in onReceive; push them again with the server's figures.
                    AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, MyWidgetProvider.class), remoteViews);
                }
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                // On failure the views keep whatever was already set.
                Utils.isNetworkAvailable(context);
            }
        });
    }

    /**
     * Writes the formatted distance, top speed and duration into the views but does not push them.
     */
    private void setSummary(Summary data, RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.tv_distance, StatFormatter.setDistance(data
                .getDistance()));
        remoteViews.setTextViewText(R.id.tv_max_speed, StatFormatter.setSpeed(data
                .getMaxSpeed()));
        remoteViews.setTextViewText(R.id.tv_duration, StatFormatter.setUsage(data.getDuration()));
    }
}
