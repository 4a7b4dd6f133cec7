/*
 * Opens the "payment_url" extra in a WebView with JavaScript and DOM storage on. It watches each
 * finished page's URL for a paid flag, and only then shows the Done button. Each new page hides
 * the button again until a page with the flag finishes loading. The Done button and the toolbar's
 * back arrow both just finish, so control returns to the screen below.
 */
package com.alvirix.apps.android.ui.subscription;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alvirix.apps.android.R;

public class SubscriptionPaymentActivity extends AppCompatActivity {

    private Button btnDone;
    private WebView webView;
    private ProgressBar pLoading;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_payment);
        setToolbar();
        setWebView();
    }

    private void setWebView() {
        btnDone = findViewById(R.id.btnDone);
        webView = findViewById(R.id.webview);
        pLoading = findViewById(R.id.pLoading);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Pinch zoom is allowed, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // This client is replaced below. loadUrl only starts the load, so the page callbacks reach
        // the later client that watches URLs.
        webView.setWebViewClient(new WebViewClient());
        String payment_url = getIntent().getStringExtra("payment_url");
        // With no URL nothing loads, so onPageFinished never runs to hide pLoading.
        if(payment_url!=null){
            webView.loadUrl(payment_url);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pLoading.setVisibility(View.GONE);
                // "%5D" is the URL encoding of "]", so this matches a query key ending in "paid]".
                // Both results show the button; a false result relabels it "Close", otherwise it
                // keeps its layout text.
                if (url.contains("paid%5D=true") || url.contains("paid%5D=false")) {
                    btnDone.setVisibility(View.VISIBLE);
                    if(url.contains("paid%5D=false")){
                        btnDone.setText("Close");
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each navigation hides the button, so it only appears for a finished page that
                // carries the flag.
                btnDone.setVisibility(View.GONE);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds a non-cancelable info dialog whose OK button closes the screen.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("Info");
        builder.setMessage("Please check your email for further instructions");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle("Payment");
        // The back arrow closes the page the same way as the Done button.
        toolbar.setNavigationOnClickListener(view -> finish());
    }


}
