/*
 * Shows an HTML document from the app's assets in a zoomable WebView. The toolbar title comes from
 * the "insurance_terms" extra and also chooses the file. Back, from the toolbar or the device,
 * returns that title to the caller as a RESULT_OK extra.
 */
package com.alvirix.apps.android.ui.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.ui.BaseActivity;

public class TermsActivity extends BaseActivity {

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        title = getIntent().getStringExtra("insurance_terms");
        initToolbar(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener((view) -> onBackPressed());

        WebView webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        // Opens the page at 90 percent scale.
        webView.setInitialScale(90);
        webView.loadUrl(getFile());
    }

    /**
     * The path is the asset folder plus the lowercased "insurance_plans" extra plus a suffix
     * chosen by the title; for example, folder "MI" with the PDS title gives ".../mi/PDS.html".
     */
    private String getFile() {
        String folder = getIntent().getStringExtra("insurance_plans");
        String ext = null;

        // Titles are compared with localized string resources, so the extra must exactly equal one
        // of these four strings for a suffix to be chosen.
        if (title.equals(getString(R.string.insurance_pds)))
            ext = "/PDS";
        if (title.equals(getString(R.string.insurance_notice)))
            ext = "/IND";
        if (title.equals(getString(R.string.insurance_pdpa)))
            ext = "/PDPA";
        if (title.equals(getString(R.string.insurance_lapse)))
            ext = "/Lapse";

        return "file:///android_asset/etiqa/" + folder.toLowerCase() + ext + ".html";
    }

    @Override
    public void onBackPressed() {
        // The title goes back so the caller knows which document was viewed.
        Intent intent = new Intent();
        intent.putExtra("insurance_terms", title);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
