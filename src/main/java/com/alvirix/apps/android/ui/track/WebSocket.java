/*
 * Keeps one shared Socket.IO client in a static field. connect builds a TLS context and picks the
 * server host, then attaches handlers for lifecycle events and for the per-device "track:" and
 * "status:" events before opening the connection; disconnect closes the connection and detaches
 * those handlers. On connect the handler emits "authenticate" with the stored socket token, and
 * the server's "authenticated" or "unauthorized" reply is only logged. Each device event is moved
 * to the activity's UI thread and passed to liveTrack, which matches the payload to a stored
 * vehicle, writes the change through VehicleDataSource, and either broadcasts "socket_status" or
 * reports the new Position to the callback.
 */
package com.alvirix.apps.android.ui.track;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.database.dataSource.VehicleDataSource;
import com.alvirix.apps.android.model.Device;
import com.alvirix.apps.android.model.LiveTrack;
import com.alvirix.apps.android.model.Position;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocket {

    private static final String TAG = WebSocket.class.getSimpleName();

    /**
     * Written by each connect call and read by disconnect and by the connect handler, which emits
     * on whatever instance the field holds when the event runs rather than on one it captured.
     */
    private static Socket socket;

    /**
     * onSuccess is called by liveTrack with the freshly built Position and the matched device's
     * IMEI, after the vehicle has been stored.
     */
    public interface WebSocketCallback {
        void onSuccess(final Position position, final String imei);
        void onSuccessAll(final Position position, final String imei);
    }

    /**
     * imeiOrId becomes the suffix of the two device event names, so an id "42" subscribes to
     * "track:42" and "status:42". The activity supplies stored settings, the UI thread for every
     * handler and the context for broadcasts.
     */
    public static void connect(boolean logged, String baseUrl, String imeiOrId, final BaseActivity activity, final WebSocketCallback webSocketCallback){

        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("TLS");
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            // Null key and trust managers make the context use the platform's default ones, with a
            // fresh SecureRandom as its randomness source.
            sslContext.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // The same context is set both as the client-wide default and on this socket's options, so
        // either lookup path gets it.
        IO.setDefaultSSLContext(sslContext);

        IO.Options options = new IO.Options();
        options.sslContext = sslContext;
        options.secure = true;

        String webSocket = "https://main.tracker.example:3000";

        // The base URL must match by exact string equality, trailing slash included; the same
        // address without its final slash keeps the default host. A null baseUrl would throw here.
        if(baseUrl.equals("https://alpha.api.tracker.example/")) {
            webSocket = "https://alpha.tracker.example:3000";
        }
        // A stored "live_update" host (the setting of a run or a test) replaces the fixed one.
        String liveUpdate = Storage.restoreString(activity, "live_update", null);
        if (liveUpdate != null) {
            webSocket = liveUpdate;
        }

        try {
            // IO.socket only builds the client; no connection is made until socket.connect()
            // below, which runs after every handler is attached so no early event is missed.
            socket = IO.socket(webSocket,options);
            Log.d(TAG, webSocket);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // Each factory returns a new listener that captures the activity, and on() returns the
        // socket, which lets the registrations chain.
        socket.on(Socket.EVENT_CONNECT, onConnect(activity))
                .on(Socket.EVENT_CONNECT_ERROR, onConnectError(activity))
                .on(Socket.EVENT_CONNECT_TIMEOUT, onConnectTimeout(activity))
                .on(Socket.EVENT_CONNECTING, onConnecting(activity))
                .on(Socket.EVENT_RECONNECT, onReconnect(activity))
                .on(Socket.EVENT_RECONNECTING, onReconnecting(activity))
                .on(Socket.EVENT_RECONNECT_ERROR, onReconnectError(activity))
                .on(Socket.EVENT_RECONNECT_FAILED, onReconnectFailed(activity))
                .on("authenticated", onAuthentication(activity))
                .on("unauthorized", onUnauthorized(activity))
                .on("track:" + imeiOrId, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        // Socket events are delivered off the main thread, so the payload is
                        // handed to liveTrack on the UI thread and the callback it calls runs
                        // there too.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                liveTrack(webSocketCallback, activity, args);
                            }
                        });
                    }
                })
                .on("status:" + imeiOrId, new Emitter.Listener() {
                    @Override
                    public void call(final Object... args) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                liveTrack(webSocketCallback, activity, args);
                            }
                        });
                    }
                })
                .on(Socket.EVENT_DISCONNECT, onDisconnect(activity));
        socket.connect();
    }

    /**
     * Does nothing if connect has never assigned the socket. imeiOrId must be the same value
     * passed to connect, or the device events registered there stay attached.
     */
    public static void disconnect(boolean logged, final BaseActivity activity, String imeiOrId){
        if (socket != null) {
            socket.disconnect();
            // Each event is detached whole: the listeners that connect() attached are not kept, so
            // none could be named here, and a new instance would match none of them.
            socket.off(Socket.EVENT_CONNECT)
                    .off(Socket.EVENT_CONNECT_ERROR)
                    .off(Socket.EVENT_CONNECT_TIMEOUT)
                    .off(Socket.EVENT_CONNECTING)
                    .off(Socket.EVENT_RECONNECT)
                    .off(Socket.EVENT_RECONNECTING)
                    .off(Socket.EVENT_RECONNECT_ERROR)
                    .off(Socket.EVENT_RECONNECT_FAILED)
                    .off("authenticated")
                    .off("unauthorized")
                    .off("track:" + imeiOrId)
                    .off("status:" + imeiOrId)
                    .off(Socket.EVENT_DISCONNECT);

            // When not logged, the events for every stored vehicle's IMEI are also detached, so
            // they are cleared even if the given id did not name them. The log line prints the
            // device id, while the detached names use the IMEI.
            if(!logged) {
                List<Device> devices = VehicleDataSource.getVehicleList();
                if (null != devices) {
                    for (final Device device : devices) {
                        Log.d(TAG, "disconnect message imei " + device.getId());
                        socket.off("track:" + device.getImei());
                        socket.off("status:" + device.getImei());
                    }
                }
            }
            Log.d(TAG, "disconnect");
        }
    }

    /**
     * The token is read from storage each time this event fires, not when connect ran. If no token
     * is stored, JSONObject.put with a null value adds no key, so the server receives an empty
     * object.
     */
    private static Emitter.Listener onConnect(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "onConnect: success");
                        JSONObject message = new JSONObject();
                        try {
                            String token = Storage.restoreString(activity,"socket_token", null);
                            message.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        socket.emit("authenticate", message);
                    }
                });
            }
        };
    }

    /**
     * args[0] is the error value the client passes with this event; only its string form is
     * logged.
     */
    private static Emitter.Listener onConnectError(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "onConnectError: " + args[0]);
                    }
                });
            }
        };
    }

    private static Emitter.Listener onAuthentication(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "onAuthentication: success");
                    }
                });
            }
        };
    }

    private static Emitter.Listener onUnauthorized(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "Unauthorized: " + args[0]);
                    }
                });
            }
        };
    }

    /**
     * Reads the payload from args[0] as a JSONObject. A non-empty payload id selects the sensor
     * path: the matching vehicle gets the new sensors and a "socket_status" broadcast, but no
     * callback. An empty id selects the position path: the vehicle is matched by IMEI, ignoring
     * case, and gets a new current Position, followed by the callback. The loop stops at the first
     * match.
     */
    private static void liveTrack(final WebSocketCallback webSocketCallback, final Activity activity, final Object... args) {

        Log.d(TAG, "received ping");

        JSONObject data = (JSONObject) args[0];
        LiveTrack liveTrack = new LiveTrack(data);

        List<Device> devices = VehicleDataSource.getVehicleList();

        for (Device device : devices) {
            // The payload's id is the same on every pass, so all devices are tested on one path.
            // If nothing matches, no update, broadcast or callback happens.
            if(!liveTrack.getId().isEmpty()){
                if(device.getId().equalsIgnoreCase(liveTrack.getId())) {
                    device.setSensors(liveTrack.getSensor());
                    // The stored record is read again so that a travel value saved there is kept
                    // on the updated device. When the stored travel is null, the device keeps
                    // whatever travel it already had.
                    Device deviceDb = VehicleDataSource.getVehicle(device.getId());

                    if(deviceDb.getTravel() != null) {
                        device.setTravel(deviceDb.getTravel());
                    }

                    VehicleDataSource.update(device);

                    // The broadcast carries no extras, so receivers have to read the updated
                    // vehicle from storage themselves.
                    Intent intent = new Intent("socket_status");
                    LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
                    break;
                }
            }else if(device.getImei().equalsIgnoreCase(liveTrack.getImei())){
                // Any failure while reading the fields, building the Position or storing the
                // device skips that device's update and callback. The break below still runs, so
                // no other device is tried.
                try {
                    String state = liveTrack.getState();
                    Double latitude = liveTrack.getLatitude();
                    Double longitude = liveTrack.getLongitude();
                    String trackedAt = liveTrack.getTrackedAt();
                    long voltage = liveTrack.getVoltage();
                    long speed = liveTrack.getSpeed();
                    long gsmStrength;

                    // A GSM read failure on its own is absorbed here, so the update goes ahead
                    // with signal "0" instead of being dropped.
                    try{
                        gsmStrength = liveTrack.getGsm();
                    }catch (Exception ex){
                        gsmStrength = 0;
                        ex.printStackTrace();
                    }

                    // Speed, voltage and GSM are stored as decimal strings; for example, speed 60
                    // becomes "60" and a failed GSM read becomes "0".
                    Position position = new Position(String.valueOf(speed), latitude, longitude, trackedAt, state, String.valueOf(voltage), String.valueOf(gsmStrength));

                    device.setCurrent(position);

                    VehicleDataSource.update(device);

                    // The callback is optional, and the position is stored whether or not one is
                    // given.
                    if (webSocketCallback != null) {
                        webSocketCallback.onSuccess(position, device.getImei());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Error getting data from parsed JSON");
                }
                break;
            }
        }
    }

    /**
     * Like the other lifecycle factories below, it only logs on the UI thread and ignores the
     * event when no activity was given.
     */
    private static Emitter.Listener onConnectTimeout(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "Connection timeout");
                    }
                });
            }
        };
    }

    private static Emitter.Listener onConnecting(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "connecting");
                    }
                });
            }
        };
    }

    private static Emitter.Listener onReconnect(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "Reconnected");
                    }
                });
            }
        };
    }

    private static Emitter.Listener onReconnecting(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(TAG, "Reconnecting");
                    }
                });
            }
        };
    }

    private static Emitter.Listener onReconnectError(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "Reconnect error: " + args[0]);
                    }
                });
            }
        };
    }

    /**
     * args[0] holds whatever value the client passes with this event, appended directly to the log
     * text.
     */
    private static Emitter.Listener onReconnectFailed(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.e(TAG, "Reconnect failed" + args[0]);
                    }
                });
            }
        };
    }

    private static Emitter.Listener onDisconnect(final BaseActivity activity) {
        return new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "Disconnect");
                    }
                });
            }
        };
    }

    /**
     * Matches the payload to a vehicle the same way liveTrack does and stores the same changes,
     * but never calls a callback. The imeiOrId and webSocketCallback arguments are not read.
     */
    private static void liveTrackAll(String imeiOrId, final WebSocketCallback webSocketCallback, final Activity activity, final Object... args) {

        JSONObject data = (JSONObject) args[0];
        LiveTrack liveTrack = new LiveTrack(data);
        List<Device> devices = VehicleDataSource.getVehicleList();

        for (Device device : devices) {
            if(!liveTrack.getId().isEmpty()){
                if(device.getId().equalsIgnoreCase(liveTrack.getId())) {
                    device.setSensors(liveTrack.getSensor());
                    Device deviceDb = VehicleDataSource.getVehicle(device.getId());

                    // As in liveTrack, a stored travel value overrides the device's own, and a
                    // null one leaves it unchanged.
                    if(deviceDb.getTravel() != null)
                        device.setTravel(deviceDb.getTravel());

                    VehicleDataSource.update(device);
                    break;
                }
            }else if(device.getImei().equalsIgnoreCase(liveTrack.getImei())){
                try {
                    String state = liveTrack.getState();
                    Double latitude = liveTrack.getLatitude();
                    Double longitude = liveTrack.getLongitude();
                    String trackedAt = liveTrack.getTrackedAt();
                    long voltage = liveTrack.getVoltage();
                    long speed = liveTrack.getSpeed();
                    // Starting at 0 means a failed GSM read leaves the signal at "0", the same
                    // result liveTrack gets by assigning it in its catch.
                    long gsmStrength = 0;

                    try{
                        gsmStrength = liveTrack.getGsm();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    Position position = new Position(String.valueOf(speed), latitude, longitude, trackedAt, state, String.valueOf(voltage), String.valueOf(gsmStrength));
                    device.setCurrent(position);
                    VehicleDataSource.update(device);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "Error getting data from parsed JSON");
                }
                // The loop stops at the first IMEI match even when building or storing its update
                // failed.
                break;
            }
        }

        // Unlike liveTrack, the broadcast is sent after the loop on every call, whether a vehicle
        // matched on either path or none did.
        Intent intent = new Intent("socket_status");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
    }
}
