package com.alvirix.apps.android.model.subscription.bill;

/**
 * The emergency block of Meta__1. The app reads nothing from it.
 */
public class Emergency {
}
