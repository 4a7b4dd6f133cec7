package com.alvirix.apps.android.model.subscription.bill;

/**
 * The unauthorised-driver block of Notification. The app reads nothing from it.
 */
public class UnauthorisedDriver {
}
