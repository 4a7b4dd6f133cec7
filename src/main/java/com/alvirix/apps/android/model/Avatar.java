/*
 * Holds the image links for an avatar, which Gson fills from the JSON keys url, thumb and marker.
 * The one-argument constructor sets only the thumbnail, so url and marker stay null. Extending
 * BaseModel adds a message field.
 */
package com.alvirix.apps.android.model;

import com.google.gson.annotations.SerializedName;

public class Avatar extends BaseModel {

    @SerializedName("url")
    private String url;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("marker")
    private String marker;

    public Avatar() {
    }

    /**
     * Used when only a thumbnail link is known, for example for a local placeholder; the other
     * getters then return null.
     */
    public Avatar(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getMarker() {
        return marker;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }
}
