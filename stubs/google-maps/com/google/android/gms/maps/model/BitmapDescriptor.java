package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for Google Maps (served, but its map needs Google Play services): a marker image,
 * either a bitmap or a drawable resource, resolved when the stand-in's map draws it.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Not in the real API: the image for the stand-in's snapshot. */
    public Drawable toDrawable(Context context) {
        return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : context.getDrawable(resourceId);
    }
}
