package com.alvirix.apps.android.api.repositories;

import android.os.AsyncTask;
import android.util.Log;

import com.alvirix.apps.android.model.BaseModel;
import com.alvirix.apps.android.model.Error;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base repository for all repositories
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseRepository<T extends BaseModel> {

    // Subclasses supply storage by overriding toCache, deleteLocalCache and mergeCacheAndFresh.
    // The defaults store nothing and keep the server data.
    private static final String TAG = BaseRepository.class.getSimpleName();

    /**
     * If true, call will not go to backend (network) when cache has data
     */
    protected boolean stopOnCache = false;

    /**
     * If true, call will block
     */
    protected boolean sync = false;

    /**
     * Mark as if call is synchronous
     */
    public void useSync() {
        // Only callManyResponse and callOneResponse(call, response) read this flag. Cached
        // single-item, no-response and delete calls always enqueue.
        this.sync = true;
    }

    /**
     * Stop calling to backend if data exists in local database
     */
    public void stopOnCache() {
        // The network is skipped only when the cache actually holds something: a non-null item or
        // a non-empty list.
        this.stopOnCache = true;
    }

    /**
     * Parse ErrorBody response from Retrofit Call
     *
     * @param response Retrofit Call Response
     * @return Error
     */
    private Error getErrorMany(Response<ArrayList<T>> response) {
        // The HTTP code and status message are set before parsing, so they survive when the body
        // is not JSON or has no "message" field.
        final Error error = new Error();
        error.setHttpCode(response.code());
        error.setMessage(response.message());

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(response.errorBody().string());
            error.setServerMessage(jsonObject.getString("message"));
        }

        catch (JSONException | IOException e) {
            // jsonObject is non-null only when the body parsed but lacked "message"; the parsed
            // body is then logged.
            if (null != jsonObject)
                Logger.e(TAG, jsonObject.toString());

            e.printStackTrace();
        }

        return error;
    }

    /**
     * Parse ErrorBody response from Retrofit Call
     *
     * @param response Retrofit Call Response
     * @return Error
     */
    private Error getErrorOne(Response<T> response) {
        // Same as getErrorMany, but it also keeps the raw error body on the Error.
        final Error error = new Error();
        error.setHttpCode(response.code());
        error.setServerResponse(response.errorBody());
        error.setMessage(response.message());

        JSONObject jsonObject = null;

        try {
            // Reading the body uses it up, so the Error keeps a copy that its callers can read.
            String body = response.errorBody().string();
            error.setServerResponse(ResponseBody.create(response.errorBody().contentType(), body));
            jsonObject = new JSONObject(body);
            error.setServerMessage(jsonObject.getString("message"));
        }

        catch (JSONException | IOException e) {
            if (null != jsonObject)
                Logger.e(TAG, jsonObject.toString());

            e.printStackTrace();
        }

        return error;
    }

    /**
     * Get empty error
     *
     * @return Error
     */
    private Error getError() {
        // Used for transport failures, so the caller gets no HTTP code or message.
        return new Error();
    }

    /**
     * Make call with no data from cache and use retrofit call object
     *
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callManyResponse(final Call<ArrayList<T>> call,
                                    final RepositoryResponse<ArrayList<T>> response) {

        // Choose blocking or enqueued delivery based on the flag set by useSync.
        if (this.sync)
            callManyResponseSync(call, response);

        else
            callManyResponseAsync(call, response);
    }

    /**
     * Make synchronous call using retrofit call object
     *
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callManyResponseSync(final Call<ArrayList<T>> call,
                                        final RepositoryResponse<ArrayList<T>> response) {
        try {
            // execute blocks the calling thread, so sync mode must not run on the main thread,
            // where Android forbids network I/O.
            final Response<ArrayList<T>> serverResponse = call.execute();

            if (serverResponse.isSuccessful()) {
                // The caller receives the data before it is written to cache, and toCache runs on
                // this same thread.
                response.onServerData(serverResponse.body());
                this.toCache(serverResponse.body());
                return;
            }

            response.onFailure(this.getErrorMany(serverResponse));
        }

        catch (IOException e) {
            e.printStackTrace();
            // Unlike the async failure path, the exception message is kept for the caller.
            Error error = new Error();
            error.setMessage(e.getMessage());
            response.onFailure(error);
        }
    }

    /**
     * Make async call using retrofit call object
     *
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callManyResponseAsync(Call<ArrayList<T>> call,
                                         final RepositoryResponse<ArrayList<T>> callback) {
        call.enqueue(new Callback<ArrayList<T>>() {
            @Override
            public void onResponse(Call<ArrayList<T>> call,
                                   Response<ArrayList<T>> response) {
                if (response.isSuccessful()) {
                    // The data is delivered before caching, and toCache runs on the thread that
                    // delivers the Retrofit callback.
                    callback.onServerData(response.body());
                    toCache(response.body());

                } else {
                    callback.onFailure(getErrorMany(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<T>> call, Throwable t) {
                // The throwable is only logged. The caller gets an empty Error.
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Make call with data from local cache and use retrofit call object
     *
     * @param items Items from cache
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callManyResponse(ArrayList<T> items, Call<ArrayList<T>> call,
                                    RepositoryResponse<ArrayList<T>> response) {

        if (this.sync)
            callManyResponseSync(items, call, response);

        else
            callManyResponseAsync(items, call, response);
    }

    /**
     * Make synchronous call using retrofit call object
     *
     * @param items Items from cache
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callManyResponseSync(ArrayList<T> items, Call<ArrayList<T>> call,
                                        RepositoryResponse<ArrayList<T>> response) {

        // Cached data is delivered first, even when null or empty, so onCacheData always precedes
        // any server data or failure.
        response.onCacheData(items);

        // An empty list counts as no cache, so the network is still called.
        if (this.stopOnCache && null != items && items.size() > 0)
            return;

        try {
            final Response<ArrayList<T>> serverResponse = call.execute();

            if (serverResponse.isSuccessful()) {
                // With the default merge this is simply the fresh list.
                ArrayList<T> mergeCacheAndFresh = this.mergeCacheAndFresh(items, serverResponse.body());
                this.toCache(mergeCacheAndFresh);
                response.onServerData(mergeCacheAndFresh);

                // The cache list, when there is one, is cleared after delivery, so a caller still
                // holding the list from onCacheData will see it empty.
                if (null != items)
                    items.clear();
                return;
            }

            response.onFailure(this.getErrorMany(serverResponse));
        }

        catch (IOException e) {
            e.printStackTrace();
            Error error = new Error();
            error.setMessage(e.getMessage());
            response.onFailure(error);
        }
    }

    /**
     * Make async call using retrofit call object
     *
     * @param items Items from cache
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callManyResponseAsync(ArrayList<T> items, Call<ArrayList<T>> call,
                                         final RepositoryResponse<ArrayList<T>> callback) {

        // Cached data is delivered first, even when null or empty, before any network work.
        callback.onCacheData(items);

        if (this.stopOnCache && null != items && items.size() > 0)
            return;

        call.enqueue(new Callback<ArrayList<T>>() {
            @Override
            public void onResponse(Call<ArrayList<T>> call,
                                   Response<ArrayList<T>> response) {
                if (response.isSuccessful()) {
                    ArrayList<T> mergeCacheAndFresh = mergeCacheAndFresh(items, response.body());

                    // onServerData waits until the merged data has been written. AsyncTask runs
                    // the completion on the main thread, so the callback and the clear happen
                    // there.
                    toCacheInBackground(mergeCacheAndFresh, () -> {
                        callback.onServerData(mergeCacheAndFresh);
                        // This clears the same list instance that was handed to onCacheData.
                        if (null != items)
                            items.clear();
                    });

                } else {
                    callback.onFailure(getErrorMany(response));
                }
            }

            @Override
            public void onFailure(Call<ArrayList<T>> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Make call with no data from cache and use retrofit call object
     *
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callOneResponse(final Call<T> call,
                                    final RepositoryResponse<T> response) {

        if (this.sync)
            callOneResponseSync(call, response);

        else
            callOneResponseAsync(call, response);
    }

    /**
     * Make synchronous call using retrofit call object
     *
     * @param call Retrofit Call
     * @param response RepositoryResponse
     */
    protected void callOneResponseSync(final Call<T> call,
                                       final RepositoryResponse<T> response) {
        try {
            final Response<T> serverResponse = call.execute();

            if (serverResponse.isSuccessful()) {
                response.onServerData(serverResponse.body());
                this.toCache(serverResponse.body());
                return;
            }

            // A non-2xx response here reports an empty Error, without code or parsed body.
            response.onFailure(this.getError());
        }

        catch (IOException e) {
            e.printStackTrace();
            Error error = new Error();
            error.setMessage(e.getMessage());
            response.onFailure(error);
        }
    }

    /**
     * Make async call using retrofit call object
     *
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callOneResponseAsync(Call<T> call,
                                        final RepositoryResponse<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call,
                                   Response<T> response) {
                if (response.isSuccessful()) {

                    callback.onServerData(response.body());
                    toCache(response.body());

                } else {
                    callback.onFailure(getErrorOne(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Make call with data from local cache and use retrofit call object
     *
     * @param item Item from cache
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callOneResponse(T item, Call<T> call,
                                    final RepositoryResponse<T> callback) {

        // This path always enqueues and ignores the sync flag. The cached item, possibly null, is
        // delivered first.
        callback.onCacheData(item);

        // A null cached item always falls through to the network.
        if (this.stopOnCache && null != item)
            return;

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call,
                                   Response<T> response) {
                if (response.isSuccessful()) {
                    // With the default merge this is the fresh item, and the cached one is
                    // discarded.
                    T mergeCacheAndFresh = mergeCacheAndFresh(item, response.body());

                    toCacheInBackground(mergeCacheAndFresh, () -> callback.onServerData(mergeCacheAndFresh));

                } else {
                    callback.onFailure(getErrorOne(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Make call that delivers no data and use retrofit call object
     *
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callNoResponse(Call<T> call,
                                   final RepositoryResponse<T> callback) {

        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call,
                                   Response<T> response) {
                if (response.isSuccessful()) {
                    // On success the response body is ignored and nothing is cached; callers
                    // receive null.
                    callback.onServerData(null);

                } else {
                    callback.onFailure(getErrorOne(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Make delete call with data from local cache and use retrofit call object
     *
     * @param item Item from cache
     * @param call Retrofit Call
     * @param callback RepositoryResponse
     */
    protected void callDelete(T item, Call<T> call,
                               final RepositoryResponse<T> callback) {
        // The item is not sent to the server. It is removed from cache only after the server
        // confirms, so a failed delete leaves the cache unchanged.
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call,
                                   Response<T> response) {
                if (response.isSuccessful()) {

                    // delete item from cache
                    deleteLocalCache(item);

                    callback.onServerData(null);

                } else {
                    callback.onFailure(getErrorOne(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.e(TAG, t.getMessage());
                callback.onFailure(getError());
            }
        });
    }

    /**
     * Cache each item of the list
     *
     * @param data ArrayList Data
     */
    protected void toCache(ArrayList<T> data) {
        // Each element is stored through toCache(T), so subclasses only need to override the
        // single-item form.
        for (T datum : data)
            this.toCache(datum);
    }

    /**
     * Run cache task
     *
     * @param data data
     * @param onCompleted onCompleted
     */
    private void toCacheInBackground(T data, OnCacheCompleted onCompleted) {
        // A new task is created per call, since an AsyncTask instance can execute only once. The
        // listener must be set before execute.
        final CacheOneTask cacheOneTask = new CacheOneTask();
        cacheOneTask.addOnCompletedListener(onCompleted);
        cacheOneTask.execute(data);
    }

    /**
     * Run cache task
     *
     * @param data data
     * @param onCompleted onCompleted
     */
    private void toCacheInBackground(ArrayList<T> data, OnCacheCompleted onCompleted) {
        final CacheManyTask cacheManyTask = new CacheManyTask();
        cacheManyTask.addOnCompletedListener(onCompleted);
        cacheManyTask.execute(data);
    }

    /**
     * Cache Task for one item
     */
    public class CacheOneTask extends AsyncTask<T, String, String> {

        OnCacheCompleted onCacheCompleted;

        @Override
        protected String doInBackground(T... entries) {
            // Only the first argument is cached.
            toCache(entries[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the completion listener does too.
            super.onPostExecute(result);

            if (null != onCacheCompleted)
                onCacheCompleted.handle();
        }

        void addOnCompletedListener(OnCacheCompleted onCacheCompleted) {
            this.onCacheCompleted = onCacheCompleted;
        }
    }

    /**
     * Cache Task for many items
     */
    public class CacheManyTask extends AsyncTask<ArrayList<T>, String, String> {

        OnCacheCompleted onCacheCompleted;

        @Override
        protected String doInBackground(ArrayList<T>... entries) {
            // Only the first list passed to execute is cached.
            toCache(entries[0]);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (null != onCacheCompleted)
                onCacheCompleted.handle();
        }

        void addOnCompletedListener(OnCacheCompleted onCacheCompleted) {
            this.onCacheCompleted = onCacheCompleted;
        }
    }

    /**
     * Handle cache completed event
     */
    interface OnCacheCompleted {
        void handle();
    }

    /**
     * Cache a single item
     *
     * @param data Data
     */
    protected void toCache(T data) { }

    /**
     * Delete item from local cache
     *
     * @param data Data
     */
    protected void deleteLocalCache(T data) { }

    /**
     * Merge cache and fresh data
     *
     * @param item Data from cache
     * @param freshData fresh data
     * @return merged data
     */
    protected T mergeCacheAndFresh(T item, T freshData) {
        // The default keeps only server data and ignores the cached item.
        return freshData;
    }

    /**
     * Merge cache and fresh data
     *
     * @param items Data from cache
     * @param freshData fresh data
     * @return merged data
     */
    protected ArrayList<T> mergeCacheAndFresh(ArrayList<T> items, ArrayList<T> freshData) {
        // The default returns the server list as is, ignoring the cached list.
        return freshData;
    }
}
