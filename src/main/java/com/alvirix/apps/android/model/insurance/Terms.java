/*
 * Holds four acceptance flags that can only be set. Gson reads the fields directly when it
 * serializes them, and any flag never set goes out as false.
 */
package com.alvirix.apps.android.model.insurance;

public class Terms {

    private boolean ind;

    private boolean pds;

    private boolean pdpa;

    private boolean lapse;

    public void setPds(boolean pds) {
        this.pds = pds;
    }

    public void setInd(boolean ind) {
        this.ind = ind;
    }

    public void setPdpa(boolean pdpa) {
        this.pdpa = pdpa;
    }

    public void setLapse(boolean lapse) {
        this.lapse = lapse;
    }
}
