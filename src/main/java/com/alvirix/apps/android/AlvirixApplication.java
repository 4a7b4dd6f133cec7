package com.alvirix.apps.android;

import android.app.Application;

import com.alvirix.apps.android.database.dataSource.BaseDataSource;

/**
 * The app's start: every data source needs BaseDataSource.init before its first use.
 */
public class AlvirixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BaseDataSource.init(this);
    }
}
