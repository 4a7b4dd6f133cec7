/*
 * Binds QuotationActivity's views to its fields and routes its clicks to its handlers, then undoes
 * all of it on request. The constructor looks up each view from a root view and assigns it to the
 * activity. Five of those views also get a click listener and are remembered in fields here.
 * unbind() nulls the activity's view fields, detaches those five listeners and drops the activity
 * reference. It must be called after the constructor and at most once, because a second call
 * throws.
 */
package com.alvirix.apps.android.ui.insurance;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alvirix.apps.android.R;

/**
 * Wires the views of QuotationActivity into its fields and routes five click handlers to it. Every
 * lookup is required, so a layout that lacks one of these ids, or uses a different widget type,
 * fails at bind time rather than later with a null field.
 */
public class QuotationActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first thing in unbind(). Being null is what marks the
     * bindings as already cleared.
     */
    private QuotationActivity target;

    /**
     * Each view that gets a click listener is kept here so that unbind() can detach its listener.
     * tvPDSView holds tvPDS, tvNoticeView holds tvNotice, tvPDPAView holds tvPDPA,
     * tvLapseView holds tvLapse and bProceedView holds bProceed.
     */
    private View tvPDSView;
    private View tvNoticeView;
    private View tvPDPAView;
    private View tvLapseView;
    private View bProceedView;

    /**
     * Uses the window's decor view as the search root, so every id is looked up across the whole
     * window. The activity must already have its content view set, or the required lookups fail.
     */
    public QuotationActivity_ViewBinding(QuotationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every id is searched for under source. A lookup that finds nothing, or finds a view of
     * another class, throws here, so the activity is never left half-bound with null fields.
     */
    public QuotationActivity_ViewBinding(QuotationActivity target, View source) {
        this.target = target;

        // Scratch slot reused for each view that also gets a listener. It lets one lookup serve
        // both the field assignment and the listener registration.
        View view;
        // The description string only names the field in the exception message when the id is
        // missing or has the wrong type. It has no effect on a successful lookup.
        target.cbWindscreen = Utils.findRequiredViewAsType(source, R.id.cbWindscreen, "field 'cbWindscreen'", CheckBox.class);
        target.cbFlood = Utils.findRequiredViewAsType(source, R.id.cbFlood, "field 'cbFlood'", CheckBox.class);
        target.cbLegal = Utils.findRequiredViewAsType(source, R.id.cbLegal, "field 'cbLegal'", CheckBox.class);
        target.cbCompensation = Utils.findRequiredViewAsType(source, R.id.cbCompensation, "field 'cbCompensation'", CheckBox.class);
        target.cbPDS = Utils.findRequiredViewAsType(source, R.id.cbPDS, "field 'cbPDS'", CheckBox.class);
        target.cbNotice = Utils.findRequiredViewAsType(source, R.id.cbNotice, "field 'cbNotice'", CheckBox.class);
        target.cbPDPA = Utils.findRequiredViewAsType(source, R.id.cbPDPA, "field 'cbPDPA'", CheckBox.class);
        target.cbLapse = Utils.findRequiredViewAsType(source, R.id.cbLapse, "field 'cbLapse'", CheckBox.class);
        target.lPDS = Utils.findRequiredViewAsType(source, R.id.lPDS, "field 'lPDS'", LinearLayout.class);
        target.lNotice = Utils.findRequiredViewAsType(source, R.id.lNotice, "field 'lNotice'", LinearLayout.class);
        target.lPDPA = Utils.findRequiredViewAsType(source, R.id.lPDPA, "field 'lPDPA'", LinearLayout.class);
        target.lLapse = Utils.findRequiredViewAsType(source, R.id.lLapse, "field 'lLapse'", LinearLayout.class);
        target.lWindscreen = Utils.findRequiredViewAsType(source, R.id.lWindscreen, "field 'lWindscreen'", LinearLayout.class);
        target.lFlood = Utils.findRequiredViewAsType(source, R.id.lFlood, "field 'lFlood'", LinearLayout.class);
        target.lLegal = Utils.findRequiredViewAsType(source, R.id.lLegal, "field 'lLegal'", LinearLayout.class);
        target.lCompensation = Utils.findRequiredViewAsType(source, R.id.lCompensation, "field 'lCompensation'", LinearLayout.class);
        target.lError = Utils.findRequiredViewAsType(source, R.id.lError, "field 'lError'", LinearLayout.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvPlate = Utils.findRequiredViewAsType(source, R.id.tvPlate, "field 'tvPlate'", TextView.class);
        target.tvCoveragePeriod = Utils.findRequiredViewAsType(source, R.id.tvCoveragePeriod, "field 'tvCoveragePeriod'", TextView.class);
        target.tvWindscreen = Utils.findRequiredViewAsType(source, R.id.tvWindscreen, "field 'tvWindscreen'", TextView.class);
        target.tvFlood = Utils.findRequiredViewAsType(source, R.id.tvFlood, "field 'tvFlood'", TextView.class);
        target.tvLegal = Utils.findRequiredViewAsType(source, R.id.tvLegal, "field 'tvLegal'", TextView.class);
        target.tvCompensation = Utils.findRequiredViewAsType(source, R.id.tvCompensation, "field 'tvCompensation'", TextView.class);
        target.tvBasic = Utils.findRequiredViewAsType(source, R.id.tvBasic, "field 'tvBasic'", TextView.class);
        target.tvNCDPercentage = Utils.findRequiredViewAsType(source, R.id.tvNCDPercentage, "field 'tvNCDPercentage'", TextView.class);
        target.tvNCD = Utils.findRequiredViewAsType(source, R.id.tvNCD, "field 'tvNCD'", TextView.class);
        target.tvGross = Utils.findRequiredViewAsType(source, R.id.tvGross, "field 'tvGross'", TextView.class);
        target.tvContributionPercentage = Utils.findRequiredViewAsType(source, R.id.tvContributionPercentage, "field 'tvContributionPercentage'", TextView.class);
        target.tvContribution = Utils.findRequiredViewAsType(source, R.id.tvContribution, "field 'tvContribution'", TextView.class);
        target.tvGSTPercentage = Utils.findRequiredViewAsType(source, R.id.tvGSTPercentage, "field 'tvGSTPercentage'", TextView.class);
        target.tvGST = Utils.findRequiredViewAsType(source, R.id.tvGST, "field 'tvGST'", TextView.class);
        target.tvSSTPercentage = Utils.findRequiredViewAsType(source, R.id.tvSSTPercentage, "field 'tvSSTPercentage'", TextView.class);
        target.tvSST = Utils.findRequiredViewAsType(source, R.id.tvSST, "field 'tvSST'", TextView.class);
        target.tvStampPrice = Utils.findRequiredViewAsType(source, R.id.tvStampPrice, "field 'tvStampPrice'", TextView.class);
        target.tvStamp = Utils.findRequiredViewAsType(source, R.id.tvStamp, "field 'tvStamp'", TextView.class);
        target.tvTotalContribution = Utils.findRequiredViewAsType(source, R.id.tvTotalContribution, "field 'tvTotalContribution'", TextView.class);
        target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
        // Views with handlers are looked up untyped and then cast. This keeps the same View
        // instance for the field, for the listener and for tvPDSView. The description names both
        // the field and the method, so a missing id reports both.
        view = Utils.findRequiredView(source, R.id.tvPDS, "field 'tvPDS' and method 'onPDSClick'");
        target.tvPDS = Utils.castView(view, R.id.tvPDS, "field 'tvPDS'", TextView.class);
        // Without this reference, unbind() could not reach the view to remove its listener once
        // the activity's field is nulled.
        tvPDSView = view;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier debounced
        // click is still being handled. The flag it checks is shared by every such listener, not
        // kept per view. So a fast tap on two of these views in a row may deliver only the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view passed to doClick is ignored, because the handler takes no
                // arguments. The anonymous listener captures target, so the view holds a path to
                // the activity until unbind() removes the listener.
                target.onPDSClick();
            }
        });
        // Same pattern as tvPDS: one lookup, then the cast field, the kept reference and a
        // debounced listener calling onNoticeClick.
        view = Utils.findRequiredView(source, R.id.tvNotice, "field 'tvNotice' and method 'onNoticeClick'");
        target.tvNotice = Utils.castView(view, R.id.tvNotice, "field 'tvNotice'", TextView.class);
        tvNoticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNoticeClick();
            }
        });
        // Same pattern again, routed to onPDPAClick.
        view = Utils.findRequiredView(source, R.id.tvPDPA, "field 'tvPDPA' and method 'onPDPAClick'");
        target.tvPDPA = Utils.castView(view, R.id.tvPDPA, "field 'tvPDPA'", TextView.class);
        tvPDPAView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPDPAClick();
            }
        });
        // Same pattern again, routed to onLapseClick.
        view = Utils.findRequiredView(source, R.id.tvLapse, "field 'tvLapse' and method 'onLapseClick'");
        target.tvLapse = Utils.castView(view, R.id.tvLapse, "field 'tvLapse'", TextView.class);
        tvLapseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLapseClick();
            }
        });
        // These two fields get no handlers, so the typed lookup is enough.
        target.sSum = Utils.findRequiredViewAsType(source, R.id.sSum, "field 'sSum'", Spinner.class);
        target.etWindscreen = Utils.findRequiredViewAsType(source, R.id.etWindscreen, "field 'etWindscreen'", EditText.class);

        // The proceed button follows the clickable pattern but is cast to Button rather than
        // TextView. A layout that uses a plain TextView for this id fails here.
        view = Utils.findRequiredView(source, R.id.bProceed, "field 'bProceed' and method 'onButtonClick'");
        target.bProceed = Utils.castView(view, R.id.bProceed, "field 'bProceed'", Button.class);
        bProceedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onButtonClick();
            }
        });
        // The last two fields are plain typed lookups like the ones above.
        target.ivError = Utils.findRequiredViewAsType(source, R.id.ivError, "field 'ivError'", ImageView.class);
        target.pLoading = Utils.findRequiredViewAsType(source, R.id.pLoading, "field 'pLoading'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        // The field is copied into a local and then cleared before any other work. A second
        // unbind() therefore sees null and throws instead of nulling fields twice.
        QuotationActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this block, activity code that touches any of these fields gets null. Handlers
        // that may run after unbind() must check for that.
        target.cbWindscreen = null;
        target.cbFlood = null;
        target.cbLegal = null;
        target.cbCompensation = null;
        target.cbPDS = null;
        target.cbNotice = null;
        target.cbPDPA = null;
        target.cbLapse = null;
        target.lPDS = null;
        target.lNotice = null;
        target.lPDPA = null;
        target.lLapse = null;
        target.lWindscreen = null;
        target.lFlood = null;
        target.lLegal = null;
        target.lCompensation = null;
        target.lError = null;
        target.tvError = null;
        target.tvName = null;
        target.tvPlate = null;
        target.tvCoveragePeriod = null;
        target.tvWindscreen = null;
        target.tvFlood = null;
        target.tvLegal = null;
        target.tvCompensation = null;
        target.tvBasic = null;
        target.tvNCDPercentage = null;
        target.tvNCD = null;
        target.tvGross = null;
        target.tvContributionPercentage = null;
        target.tvContribution = null;
        target.tvGSTPercentage = null;
        target.tvGST = null;
        target.tvSSTPercentage = null;
        target.tvSST = null;
        target.tvStampPrice = null;
        target.tvStamp = null;
        target.tvTotalContribution = null;
        target.tvTotal = null;
        target.tvPDS = null;
        target.tvNotice = null;
        target.tvPDPA = null;
        target.tvLapse = null;
        target.sSum = null;
        target.etWindscreen = null;
        target.bProceed = null;
        target.ivError = null;
        target.pLoading = null;

        // Removing each listener breaks the reference from the view to the anonymous listener, and
        // from it to the activity. Nulling the local field alone would leave that chain intact.
        tvPDSView.setOnClickListener(null);
        tvPDSView = null;
        tvNoticeView.setOnClickListener(null);
        tvNoticeView = null;
        tvPDPAView.setOnClickListener(null);
        tvPDPAView = null;
        tvLapseView.setOnClickListener(null);
        tvLapseView = null;
        // All five listeners are removed; bProceed is the last.
        bProceedView.setOnClickListener(null);
        bProceedView = null;
    }
}
