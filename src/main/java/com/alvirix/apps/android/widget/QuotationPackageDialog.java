/*
 * Full-width dialog listing subscription packages for a VehicleSubscriptionActivity. show marks
 * every given subscription as selected before listing it, which changes the caller's objects.
 * Close only dismisses the dialog. Next dismisses it, clears the activity's no-plan selection flag
 * and opens a QuotationInformationDialog. Back and outside taps do not close it.
 */
package com.alvirix.apps.android.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.QuotationSubscriptionAdapter;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.subscription.VehicleSubscriptionActivity;

import java.util.ArrayList;

public class QuotationPackageDialog {
    Dialog dialog;
    View btnNext, btnClose;
    RecyclerView rvData;

    public QuotationPackageDialog(VehicleSubscriptionActivity activity) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        // This must be called before setContentView, which the platform enforces.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quotation_package);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        btnNext = dialog.findViewById(R.id.btnNext);
        btnClose = dialog.findViewById(R.id.btnClose);
        rvData = dialog.findViewById(R.id.rvData);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This dialog refers to the field, because the local of the same name declared
                // below is not yet in scope.
                dialog.dismiss();
                activity.setSubscriptionSelectNoPlan(false);
                QuotationInformationDialog dialog = new QuotationInformationDialog(activity);
                dialog.show();
            }
        });
    }

    public void show(ArrayList<Subscription> data) {
        // Every item is flagged as selected, so the list always appears fully selected. An empty
        // list shows an empty dialog.
        for (Subscription item : data) {
            item.setSelected(true);
        }
        QuotationSubscriptionAdapter adapter = new QuotationSubscriptionAdapter(data);
        // The layout manager and adapter are replaced on each show, so calling show again with new
        // data rebuilds the list.
        rvData.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        rvData.setAdapter(adapter);
        dialog.show();
    }
}
