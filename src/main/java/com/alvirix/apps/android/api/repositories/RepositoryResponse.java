/*
 * Contract through which repositories deliver cached data, server data or an Error.
 */
package com.alvirix.apps.android.api.repositories;

import com.alvirix.apps.android.model.Error;

/**
 * Interface for repository response
 */
public interface RepositoryResponse<T> {

    void onServerData(T data);
    void onCacheData(T data);
    void onFailure(Error error);
}
