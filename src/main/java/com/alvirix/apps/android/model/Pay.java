package com.alvirix.apps.android.model;

/**
 * Answer of a single subscription payment or upgrade. The app reads nothing from it.
 */
public class Pay {
}
