/*
 * Wraps a full-width dialog showing quotation information, which the user can leave only through
 * its close button because back and outside taps are disabled. It is opened when the package and
 * terminated quotation dialogs advance.
 */
package com.alvirix.apps.android.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.alvirix.apps.android.R;

public class QuotationInformationDialog {
    Dialog dialog;
    View btnClose;
    RecyclerView rvData;

    public QuotationInformationDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quotation_information);
        // This is set after the content, so the window spans the screen width while its height
        // follows the content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        btnClose = dialog.findViewById(R.id.btnClose);
        rvData = dialog.findViewById(R.id.rvData);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
