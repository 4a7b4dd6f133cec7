/*
 * Shows the user's vehicle alerts in a sticky-header list and keeps the list filled from the
 * Realtime Database. onCreateView restores cached alerts and drops those older than a week. It
 * then asks the app's API for a custom token, signs in to Firebase with it and listens to the
 * user's notifications node from a start time. Accepted entries are prepended to the shared alerts
 * list, and the adapter and cache are refreshed from it. In parallel, a chain of static methods
 * subscribes every vehicle to FCM topics one alert type at a time, stores a per-type flag so later
 * runs skip done steps, and writes default notification settings.
 */
package com.alvirix.apps.android.ui.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.AlertsAdapter;
import com.alvirix.apps.android.api.ApiCallback;
import com.alvirix.apps.android.api.ApiClient;
import com.alvirix.apps.android.api.services.FirebaseService;
import com.alvirix.apps.android.database.Data;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.FirebasePush;
import com.alvirix.apps.android.model.LoginResponse;
import com.alvirix.apps.android.model.NotificationSettings;
import com.alvirix.apps.android.model.VehicleSettings;
import com.alvirix.apps.android.ui.MainActivity;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects MainActivity as its host: onCreateView casts getActivity() to it, and the result serves
 * both as Context and for runOnUiThread.
 */
public class AlertsFragment extends Fragment {

    private static final String TAG = AlertsFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the section number in the fragment's arguments.
     */
    public static final String ARG_SECTION_NUMBER = "section_number";
    private AlertsAdapter alertsAdapter;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authListener;
	private ProgressBar progressBar;
	private TextView tvEmpty;
	/**
	 * Newest-first list: index 0 is always the newest alert, because database entries are inserted
	 * at 0 in ascending time order. The adapter is handed this same list, and the Firebase
	 * callbacks mutate it.
	 */
	private List<Alerts> alerts;
	/**
	 * Set in onCreateView before any network call; the auth, database and FCM chain callbacks all
	 * use it as their Context.
	 */
	private MainActivity activity;
	/**
	 * Assigned only in firebaseDB; both listeners are attached to it, and onDestroyView needs it
	 * to detach them.
	 */
	private Query queryRef;
	/**
	 * Listener handles are kept so onDestroyView can remove them; they stay null if firebaseDB
	 * never ran.
	 */
	private ChildEventListener childListener;
	private ValueEventListener valueListener;

    public AlertsFragment() {
    }

    /**
     * Builds the fragment with its section number in the arguments Bundle, so the value survives
     * fragment recreation by the system.
     */
    public static AlertsFragment newInstance(int sectionNumber) {
        AlertsFragment fragment = new AlertsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order of steps matters. The toolbar, empty text and progress bar must be found before
     * setFirebase touches them, activity must be set before subscribeFCM and the database code use
     * it, and alerts and the adapter must exist before setFirebase adds to them.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alerts, container, false);
        activity = (MainActivity) getActivity();

        toolbar = rootView.findViewById(R.id.toolbar);
	    tvEmpty = rootView.findViewById(R.id.tv_empty);
	    progressBar = rootView.findViewById(R.id.progressBar);

	    setToolbar();
	    // Starts the FCM topic chain. It runs independently of the alert list and only when a
	    // vehicle list is available.
	    subscribeFCM();

	    // Initialise recycler views
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Sticky headers need this layout manager; a plain LinearLayoutManager would not pin the
        // section headers.
        StickyHeaderLayoutManager layoutManager = new StickyHeaderLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        alerts = new ArrayList<>();
        // The adapter is created here but attached only once there is data, either from the cache
        // in setFirebase or in onDataChange.
        alertsAdapter = new AlertsAdapter(getContext());

	    // Must run last, because it reads alerts, the adapter and the views set above.
	    setFirebase();

        return rootView;
    }

	private void setToolbar () {
		toolbar.setTitle(R.string.title_fragment_alerts);
		toolbar.setNavigationIcon(R.drawable.menu_alerts);
	}

	/**
	 * Called only from the branch of setFirebase that has a vehicle list, so the settings menu
	 * never appears without vehicles. The listener returns true for every item, so each click
	 * counts as handled even when it does not open settings.
	 */
	private void setToolbarMenu() {
		toolbar.inflateMenu(R.menu.menu_alerts);
		Toolbar.OnMenuItemClickListener menuListener = item -> {
			if (item.getItemId() == R.id.action_notification) {
				startActivity(new Intent(activity, NotificationSettingsActivity.class));
			}
			return true;
		};
		toolbar.setOnMenuItemClickListener(menuListener);
	}

    /**
     * Decides where the database query starts. If cached alerts exist, they are shown at once and
     * the newest one's timestamp becomes the start. Otherwise a spinner shows and the start is the
     * date two days ago. Without a vehicle list, no sign-in or listener is set up at all.
     */
    private void setFirebase() {
    	if (VehicleDataSource.getVehicleList() != null) {
	        // Show previously retrieved notifications and get new notifications
		    List<Alerts> storedAlerts = Data.restoreAlerts(getContext());
		    String timestamp;
		    if (storedAlerts != null && storedAlerts.size() != 0) {
		    	progressBar.setVisibility(View.GONE);
			    // Copies the cache into the shared list, so removeStorage below can prune the
			    // shown list while iterating the restored one.
			    alerts.addAll(storedAlerts);
			    recyclerView.setAdapter(alertsAdapter);
			    alertsAdapter.setAlerts(alerts);
			    // Drops cached alerts older than seven days from the shown list and rewrites the
			    // cache.
			    removeStorage(storedAlerts);
			    // Taken from storedAlerts, not the pruned list, so the start time is the newest
			    // cached alert even if pruning removed some. startAt is inclusive, so this entry
			    // is returned again; onChildAdded skips it by timestamp.
			    timestamp = storedAlerts.get(0).getTimestamp();
		    } else {
		    	progressBar.setVisibility(View.VISIBLE);
			    // A yyyy-MM-dd string. startAt compares it with each time child as a string, so
			    // the query begins at the first entry that sorts at or after that day.
			    timestamp = getDateDaysAgo(2);
		    }

	        setToolbarMenu();
	        tvEmpty.setVisibility(View.GONE);	// hide

			// Sign-in is asynchronous; the list is filled only after the API token and Firebase
			// sign-in both succeed.
			firebaseAuth(timestamp);

		} else {
			// Empty state for users without vehicles; the spinner is hidden because no request
			// will follow.
			tvEmpty.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
    }


	/**
	 * Wraps the token request in a callback. Success goes on to Firebase sign-in with the same
	 * start date; an error is only logged, so the progress bar stays as set in setFirebase.
	 */
	private void firebaseAuth(final String date) {
		ApiCallback.FirebaseAuth callback = new ApiCallback.FirebaseAuth() {
			@Override
			public void onSuccess(String token) {
				// Get custom token and sign in to Firebase with it
				firebaseToken(token, date);
			}

			@Override
			public void onError(String message) {
				Log.d("Firebase", "auth: " + message);
			}
		};

		// Must be set before the request completes, because firebaseToken reads this field from
		// the callback.
		firebaseAuth = FirebaseAuth.getInstance();
		apiFirebaseAuth(callback);
	}


	/**
	 * Requests the custom token through Retrofit asynchronously. An HTTP error and a network
	 * failure both end in onError, with the response message or the exception message.
	 */
	private void apiFirebaseAuth(final ApiCallback.FirebaseAuth firebaseAuthCallback) {

		FirebaseService service = ApiClient.getRetrofit(activity).create(FirebaseService.class);

		service.firebaseAuth().enqueue(new Callback<LoginResponse>() {
			@Override
			public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
				if (response.isSuccessful()) {
					// Uses the token from the response body of a 2xx reply and passes it on.
					firebaseAuthCallback.onSuccess(response.body().getToken());
					Logger.fd(TAG, "Push notification token saved.");
				} else {
					firebaseAuthCallback.onError(response.message());
					Logger.e(TAG, "Failed to save push notification token. " + response.message());
				}
			}

			@Override
			public void onFailure(Call<LoginResponse> call, Throwable e) {
				firebaseAuthCallback.onError(e.getMessage());
			}
		});
	}

	/**
	 * Signs in with the custom token. The completion listener is bound to the activity, so it is
	 * dropped if the activity stops before sign-in finishes.
	 */
	private void firebaseToken(final String customToken, final String date) {
		try {
			firebaseAuth.signInWithCustomToken(customToken).addOnCompleteListener(activity, task -> {
				// Once signed in, read the user's notifications from the database
				FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null) {
					firebaseDB(user.getUid(), date);
				}

				// The token is stored whether or not sign-in succeeded.
				Storage.storeString(activity, customToken, "firebase_token", null);

				// Log a failed sign in
				if (!task.isSuccessful()) {
					Logger.e(TAG, "Failed to sign in to Firebase: " + task.getException());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a query over mode/users/uid/notifications ordered by time from the given start. mode
	 * is "dev" only when the stored app_mode equals a fixed dev server address; calling equals on
	 * the constant means a missing value selects production.
	 */
	private void firebaseDB(final String userId, final String date) {

		String mode = "https://api.dev-server.example/".equals(Storage.restoreString(activity, "app_mode", null))
				? "dev" : "production";

		// Read from the database
		queryRef = FirebaseDatabase.getInstance().getReference()
				.child(mode)
				.child("users")
				.child(userId)
				.child("notifications")
				.orderByChild("time")
				.startAt(date);

		// Register the database listeners from a separate thread
		Thread thread = new Thread(new Runnable() {
			// The child listener is added on this worker thread. The value listener is added
			// afterwards on the UI thread. Firebase fires value events after the child events of
			// the same update, so onDataChange sees the alerts already added by onChildAdded.
			public void run(){
				try {

					// Read from Realtime Database
					childListener = queryRef.addChildEventListener(new ChildEventListener () {
						@Override
						public void onChildAdded(DataSnapshot snapshot, String previousChildName) {

							// set in firebase push model class
							FirebasePush firebasePush = snapshot.getValue(FirebasePush.class);

							// Entries without a time are ignored entirely, since both the display
							// date/time and the duplicate check depend on it.
							if (firebasePush.getTime() != null) {
								new SimpleDateFormat("yyyy-MM-dd").format(
										DateFormatter.stringToDate(null, firebasePush.getTime())
								);
								// The snapshot key is copied onto the model so the Alerts item can
								// carry it.
								firebasePush.setKey(snapshot.getKey());

								// These are the same eight types that getTitle maps, so every
								// added alert gets a title. trip-score topics are subscribed to
								// but are left out here, so those entries are never shown.
								if (firebasePush.getType().equals("trip-start")
										|| firebasePush.getType().equals("checkpoint")
										|| firebasePush.getType().equals("harsh-accelerate")
										|| firebasePush.getType().equals("harsh-brake")
										|| firebasePush.getType().equals("harsh-corner")
										|| firebasePush.getType().equals("battery-cutoff")
										|| firebasePush.getType().equals("area")
										|| firebasePush.getType().equals("fuel-low")
								) {

									// Only the newest cached alert is compared. That is enough
									// because the query starts exactly at its timestamp. For
									// example, with a cached newest time T, the entry at T is
									// skipped and each later entry is inserted at index 0.
									List<Alerts> alertsList = Data.restoreAlerts(activity);
									if (alertsList != null && alertsList.size() != 0) {
										// An entry whose time equals the newest cached one is not
										// inserted again.
										if (!alertsList.get(0).getTimestamp().equals(firebasePush.getTime())) {
											// skip the notification that is already the newest stored one
											alerts.add(0, alert(firebasePush.getType(),
													String.valueOf(firebasePush.getDevice_id()),
													firebasePush.getMessage(),
													DateFormatter.getTimeUTC(firebasePush.getTime(), false),
													DateFormatter.getTimeUTC(firebasePush.getTime(), true),
													firebasePush.getKey(), firebasePush.getTime()));
										}

									} else {
										// With no cache, every accepted entry is inserted at 0.
										// Children arrive in ascending time order, so the last one
										// inserted, the newest, ends up first.
										alerts.add(0, alert(firebasePush.getType(),
												String.valueOf(firebasePush.getDevice_id()),
												firebasePush.getMessage(),
												DateFormatter.getTimeUTC(firebasePush.getTime(), false),
												DateFormatter.getTimeUTC(firebasePush.getTime(), true),
												firebasePush.getKey(), firebasePush.getTime()));
									}
								}
							}
						}

						// Changes, moves and removals on the server are not reflected; the list
						// only grows through onChildAdded for the lifetime of this view.
						@Override
						public void onChildChanged (DataSnapshot dataSnapshot, String previousChildName) {
						}

						@Override
						public void onCancelled (DatabaseError databaseError) {
						}

						@Override
						public void onChildMoved (DataSnapshot dataSnapshot, String previousChildName) {
						}

						@Override
						public void onChildRemoved (DataSnapshot snapshot) {}
					});


					// Update list on UI thread
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Fires once for the initial data and again on every later change
							// under the query. Each time, it rebinds the whole list, shows it and
							// saves it as notification_list.
							valueListener = queryRef.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
									// An empty list here means no accepted entries and no cache,
									// so the empty text replaces the list.
									if (alerts.size() != 0) {
										recyclerView.setAdapter(alertsAdapter);
										alertsAdapter.setAlerts(alerts);
										Storage.storeList(activity, alerts, "notification_list", null);
										tvEmpty.setVisibility(View.GONE);

									} else {
										tvEmpty.setVisibility(View.VISIBLE);
									}
									// Hidden in both branches, so the spinner from setFirebase
									// ends after the first database answer.
									progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
						}
					});


				} catch (Exception e){
				}
			}
		});
		// Start the thread (Firebase Realtime Database)
		thread.start();
	}


	/**
	 * Removes alerts whose date is more than seven days from today according to
	 * DateFormatter.daysDifferent. A difference of 8 removes the alert; a difference of 7 keeps
	 * it. The loop iterates the restored list and removes from the shared list, so it does not
	 * modify the list it walks.
	 */
	private void removeStorage(List<Alerts> storedAlerts) {
		String todaysDate = DateFormatter.getTodaysDate();
		for (Alerts alert : storedAlerts) {
			if (DateFormatter.daysDifferent(todaysDate, alert.getDate()) > 7) {
				alerts.remove(alert);
			}
		}

		// Refreshes the adapter after the removals, then saves the pruned list so the next restore
		// starts without the old entries.
		alertsAdapter.notifyDataSetChanged();
		Storage.storeList(activity, alerts, "notification_list", null);
	}

	/*----- Add Alerts Items -----*/

	private Alerts alert(String type, String deviceId, String transcript, String date, String time, String key, String notificationTimeStamp) {
		// Get vehicle name from model

		return new Alerts(
				transcript,
				date,
				time,
				key,
				getTitle(type),
				getVehicleNumber(deviceId),
				type,
				deviceId,
				null,
				getAvatar(deviceId),
				notificationTimeStamp,
				null,
				null
		);
	}

	/**
	 * Topic names are built as mode_device_<id>_<type>; for example, device 42 in production gives
	 * production_device_42_trip-start. The chain starts only when a vehicle list is available.
	 */
	private void subscribeFCM () {
		List<Device> deviceList = VehicleDataSource.getVehicleList();
		if (deviceList != null) {

			String mode = Storage.restoreString(getContext(), "app_mode", null).equals("https://api.dev-server.example/")
					? "dev" : "production";

			// StartChain
			subscribeTripStart(deviceList, mode, activity);
		}
	}

	/**
	 * Calendar.add with a negative day count rolls back across month and year boundaries. For
	 * example, 2 days before the 1st of a month gives the second-to-last day of the previous
	 * month, formatted as yyyy-MM-dd.
	 */
	private String getDateDaysAgo (final int daysToBeSubtracted) {
		Date date = new Date();
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, -daysToBeSubtracted);

		Date pastDate = cal.getTime();

		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		return sdfDate.format(pastDate);
	}

	/**
	 * Maps an alert type to its display title, returning null for any other type, such as
	 * trip-score. A switch on a null String throws a NullPointerException, so type must be
	 * non-null.
	 */
	private String getTitle (String type) {
		String title = null;

		switch (type) {
			case "trip-start":
				title = "Vehicle Movement";
				break;
			case "checkpoint":
				title = "Checkpoint";
				break;
			case "harsh-accelerate":
				title = "Harsh Accelerate";
				break;
			case "harsh-brake":
				title = "Harsh Braking";
				break;
			case "harsh-corner":
				title = "Harsh Cornering";
				break;
			case "battery-cutoff":
				title = "Battery Cut-Off";
				break;
			case "area":
				title = "Area";
				break;
			case "fuel-low":
				title = "Fuel Low";
				break;
		}
		return title;
	}

	/**
	 * Looks up the device by id. Returns null if the id is unknown, for example after a vehicle is
	 * removed, and the alert then has no vehicle number.
	 */
	private String getVehicleNumber (String deviceId) {
		// Get vehicle object
		Device device = VehicleDataSource.getVehicle(deviceId);
		if (device != null) {
			return device.getVehicleNumber();
		}
		return null;
	}


	/**
	 * Same lookup as getVehicleNumber; an unknown device yields a null avatar.
	 */
	private String getAvatar (String deviceId) {
		// Get vehicle object
		Device device = VehicleDataSource.getVehicle(deviceId);
		if (device != null) {
			return device.getAvatar();
		}
		return null;
	}

	/**
	 * Reconnects the database when the fragment is shown, unless the stored foreground flag is
	 * true. This mirrors onPause, so the two stay in step.
	 */
	@Override
	public void onResume () {
		super.onResume();
		if (!Storage.restoreBoolean(activity, "foreground", null)) {
			DatabaseReference.goOnline();
			Log.d("Firebase", "on");
		}
	}

	/**
	 * Disconnects the database while the fragment is hidden, under the same foreground flag as
	 * onResume.
	 */
	@Override
	public void onPause () {
		super.onPause();
		if (!Storage.restoreBoolean(activity, "foreground", null)) {
			DatabaseReference.goOffline();
			Log.d("Firebase", "off");
		}
	}

	/**
	 * The listeners are non-null only if firebaseDB ran, and then queryRef is set too, so the null
	 * checks also protect the removeEventListener calls.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listeners fill this view's list and adapter; the next view adds its own.
		if (childListener != null) queryRef.removeEventListener(childListener);
		if (valueListener != null) queryRef.removeEventListener(valueListener);
	}

	/**
	 * Always disconnects the database, regardless of the foreground flag used in onPause.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		DatabaseReference.goOffline();
	}
	/*----- FCM Chain (must be in order) -----*/

	private static void subscribeTripStart(final List<Device> devices, final String mode, final Context context ) {
		// The chain runs in a fixed order: trip-start, checkpoint, area, battery-cutoff,
		// trip-score, harsh-accelerate, harsh-brake, harsh-corner, fuel-low. Each step skips
		// straight to the next one if its flag is stored, or else subscribes all devices in the
		// background and then continues.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_trip-start", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeCheckpoint(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					// The device list is the one captured in subscribeFCM. The check also covers
					// callers that pass null.
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe start", device.getId());
							try{
								// The Task returned by subscribeToTopic is not awaited, so
								// onPostExecute runs once each request has been issued.
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_trip-start"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					// The key concatenates to fcm_subscribe_trip-start, the same key read at the
					// start of this step, so later runs skip it.
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "trip-start", "alerts");
					// The label must match the ones setSettingsSingleUser and the settings screen
					// use.
					setSettings("When Trip Starts", context);
					// Continues from onPostExecute, on the UI thread, so the next AsyncTask is
					// also started from the UI thread.
					subscribeCheckpoint(devices, mode, context);
				}
			}.execute();
		}
	}


	private static void subscribeCheckpoint(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern as subscribeTripStart, for the checkpoint topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_checkpoint", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeArea(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe checkpoint", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_checkpoint"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "checkpoint", "alerts");
					setSettings("Checkpoint", context);

					subscribeArea(devices, mode, context);
				}
			}.execute();
		}
	}

	private static void subscribeArea(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern, for the area topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_area", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeBatteryCutoff(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe area", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_area"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "area", "alerts");
					setSettings("Area", context);

					subscribeBatteryCutoff(devices, mode, context);
				}
			}.execute();
		}
	}

	private static void subscribeBatteryCutoff(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern, for the battery-cutoff topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_battery-cutoff", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeScore(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe battery", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_battery-cutoff"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "battery-cutoff", "alerts");
					setSettings("Battery Cutoff", context);

					subscribeScore(devices, mode, context);
				}
			}.execute();
		}
	}

	private static void subscribeScore(final List<Device> devices, final String mode, final Context context ) {
		// Subscribes to trip-score topics and writes settings for them, although onChildAdded
		// shows no trip-score entries.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_trip-score", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeHarshAccelerate(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe score", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_trip-score"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "trip-score", "alerts");
					setSettings("DriveMark", context);

					subscribeHarshAccelerate(devices, mode, context);
				}
			}.execute();
		}
	}

	private static void subscribeHarshAccelerate(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern, for the harsh-accelerate topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_harsh-accelerate", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeHarshBrake(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe harsh accel", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_harsh-accelerate"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "harsh-accelerate", "alerts");
					setSettings("Harsh Acceleration", context);

					subscribeHarshBrake(devices, mode, context);
				}
			}.execute();
		}
	}


	private static void subscribeHarshBrake(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern, for the harsh-brake topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_harsh-brake", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeHarshCorner(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe harsh brake", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_harsh-brake"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "harsh-brake", "alerts");
					setSettings("Harsh Braking", context);

					subscribeHarshCorner(devices, mode, context);
				}
			}.execute();
		}
	}


	private static void subscribeHarshCorner(final List<Device> devices, final String mode, final Context context ) {
		// Same pattern, for the harsh-corner topics.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_harsh-corner", "alerts");

		// if have run once, skip.
		if (subscribed) {
			subscribeFuel(devices, mode, context);
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe harsh corner", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_harsh-corner"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "harsh-corner", "alerts");
					setSettings("Harsh Cornering", context);

					subscribeFuel(devices, mode, context);
				}
			}.execute();
		}
	}

	private static void subscribeFuel(final List<Device> devices, final String mode, final Context context ) {
		// Last step of the chain. The overall fcm_subscribe flag and the single-vehicle settings
		// are written only when this step actually runs; if its flag is already stored, neither is
		// written.
		Boolean subscribed = Storage.restoreBoolean(context, "fcm_subscribe_fuel-low", "alerts");

		// if have run once, skip.
		if (subscribed) {
			// do nothing
		} else {

			// Subscribe to the topics in the background
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... voids) {
					if ( devices != null ) {
						for (Device device : devices) {
							Log.d("subscribe fuel", device.getId());
							try{
								FirebaseMessaging.getInstance().subscribeToTopic(
										mode + "_device_" + device.getId() + "_fuel-low"
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					Storage.storeBoolean(context, true,"fcm_subscribe_" + "fuel-low", "alerts");
					setSettings("Fuel Low", context);

					// End of chain
					Storage.storeBoolean(context, true, "fcm_subscribe", null);
					// Set Settings based on vehicle number
					setSettingsSingleUser(context);
				}
			}.execute();
		}
	}

	/**
	 * Only for more than one vehicle. Stores one enabled entry per vehicle, with an "All Vehicles"
	 * entry at index 0, under alerts_settings_ plus the label. For example, 3 vehicles store 4
	 * entries. With a single vehicle, nothing is stored here.
	 */
	private static void setSettings(String push_type, Context context) {
		List<Device> vehicles = VehicleDataSource.getVehicleList();
		if (vehicles.size() > 1) {
			List<VehicleSettings> vehicleSettings = new ArrayList<>();

			for (Device vehicle : vehicles) {
				vehicleSettings.add(new VehicleSettings(vehicle.getVehicleNumber(), vehicle.getId(), true));
			}

			// add All Vehicles
			vehicleSettings.add(0, new VehicleSettings("All Vehicles", "All", true));
			// Store settings array
			Storage.storeList(context, vehicleSettings, "alerts_settings_" + push_type, "alerts");

			Log.d("settings", "created " + push_type);
		}
	}

	private static void setSettingsSingleUser (Context context) {
		// Covers exactly the one-vehicle case that setSettings skips. It stores three groups of
		// three enabled types each, 9 in all, keyed by group name rather than by type label.
		if (VehicleDataSource.getVehicleList().size() == 1) {
			List<NotificationSettings> mNotificationSettingsMovement = new ArrayList<>();
			mNotificationSettingsMovement.add(new NotificationSettings("When Trip Starts", "Movement", "trip-start", true));
			mNotificationSettingsMovement.add(new NotificationSettings("Checkpoint", "Movement", "checkpoint", true));
			mNotificationSettingsMovement.add(new NotificationSettings("Area", "Movement", "area", true));
			List<NotificationSettings> mNotificationSettingsHarshDriving = new ArrayList<>();
			mNotificationSettingsHarshDriving.add(new NotificationSettings("Harsh Acceleration", "Harsh Driving", "harsh-accelerate", true));
			mNotificationSettingsHarshDriving.add(new NotificationSettings("Harsh Braking", "Harsh Driving", "harsh-brake", true));
			mNotificationSettingsHarshDriving.add(new NotificationSettings("Harsh Cornering", "Harsh Driving", "harsh-corner", true));
			List<NotificationSettings> mNotificationSettingsOthers = new ArrayList<>();
			mNotificationSettingsOthers.add(new NotificationSettings("Battery Cutoff", "Others", "battery-cutoff", true));
			mNotificationSettingsOthers.add(new NotificationSettings("DriveMark", "Others", "trip-score", true));
			mNotificationSettingsOthers.add(new NotificationSettings("Fuel Low", "Others", "fuel-low", true));

			Storage.storeList(context, mNotificationSettingsMovement, "alerts_settings_Movement", "alerts");
			Storage.storeList(context, mNotificationSettingsHarshDriving, "alerts_settings_Harsh Driving", "alerts");
			Storage.storeList(context, mNotificationSettingsOthers, "alerts_settings_Others", "alerts");

			Log.d("settings", "created single");
		}
	}
}
