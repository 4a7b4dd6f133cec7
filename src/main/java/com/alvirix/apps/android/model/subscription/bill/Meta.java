package com.alvirix.apps.android.model.subscription.bill;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A transaction's meta block, which carries the bill to pay.
 */
public class Meta {

    @SerializedName("bill")
    @Expose
    private Bill bill;

    public Bill getBill() {
        return bill;
    }
}
