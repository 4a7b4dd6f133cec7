/*
 * Shows the user's vehicle subscriptions in four groups (active, expiring, expired and
 * terminated), lets the user pick vehicles, and sends the picks on to a renewal flow.
 * getSubscription fetches the list, and showSubscription sorts it by status into four lists, each
 * shown in its own RecyclerView through its own adapter. The select-all toggles change which items
 * are selected, and updateQuotation then recounts the picks and shows or hides the renew button.
 * The renew button sorts the picks and starts either an error screen or an invoice screen for a
 * result, which onActivityResult handles by clearing picks or fetching again.
 */
package com.alvirix.apps.android.ui.subscription;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.adapter.VehicleSubscriptionAdapter;
import com.alvirix.apps.android.api.repositories.RepositoryResponse;
import com.alvirix.apps.android.api.repositories.SubscriptionRepository;
import com.alvirix.apps.android.database.Storage;
import com.alvirix.apps.android.model.subscription.Subscription;
import com.alvirix.apps.android.ui.BaseActivity;
import com.alvirix.apps.android.utilities.logger.Logger;

import java.util.ArrayList;

public class VehicleSubscriptionActivity extends BaseActivity {

    /**
     * Log tag used when the subscription fetch fails.
     */
    private static final String TAG = VehicleSubscriptionActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell which started screen has returned, so the
     * two values must stay distinct.
     */
    public static int PAYMENT_CODE = 0x1;
    public static int RENEWAL_CODE = 0x2;

    /**
     * ButterKnife.bind in onCreate fills these fields, and they are null before that call, so no
     * code may touch them earlier.
     */
    @BindView(R.id.rvTerminated) RecyclerView rvTerminated;
    @BindView(R.id.rvExpired) RecyclerView rvExpired;
    @BindView(R.id.rvExpiring) RecyclerView rvExpiring;
    @BindView(R.id.rvActive) RecyclerView rvActive;
    @BindView(R.id.tvTerminated) TextView tvTerminated;
    @BindView(R.id.tvExpired) TextView tvExpired;
    @BindView(R.id.tvExpiring) TextView tvExpiring;
    @BindView(R.id.tvActive) TextView tvActive;
    @BindView(R.id.tvTitle) TextView tvTitle;
    @BindView(R.id.btnTerminatedSelect) TextView btnTerminatedSelect;
    @BindView(R.id.btnExpiredSelect) TextView btnExpiredSelect;
    @BindView(R.id.btnExpiringSelect) TextView btnExpiringSelect;
    @BindView(R.id.btnActiveSelect) TextView btnActiveSelect;
    @BindView(R.id.viewActive) View viewActive;
    @BindView(R.id.viewExpired) View viewExpired;
    @BindView(R.id.viewExpiring) View viewExpiring;
    @BindView(R.id.viewTerminated) View viewTerminated;
    @BindView(R.id.viewEmpty) View viewEmpty;
    @BindView(R.id.btnQuotation) Button btnQuotation;
    /**
     * Holds whichever dialog was built last, either by showResellerDialog or by the delayed
     * pricing alert, and each close button dismisses through this field.
     */
    Dialog dialog;

    /**
     * One list per status group, which showSubscription empties and refills on every delivery, and
     * each one is handed to the adapter of the same group.
     */
    ArrayList<Subscription> listTerminated = new ArrayList<>();
    ArrayList<Subscription> listExpiring = new ArrayList<>();
    ArrayList<Subscription> listExpired = new ArrayList<>();
    ArrayList<Subscription> listActive = new ArrayList<>();
    /**
     * showSubscription replaces the adapter of each group that has items. The toggles,
     * updateQuotation and the selection setters read selection state through the current adapter's
     * subscriptions.
     */
    VehicleSubscriptionAdapter adapterTerminated = new VehicleSubscriptionAdapter(listTerminated, this);
    VehicleSubscriptionAdapter adapterExpiring = new VehicleSubscriptionAdapter(listExpiring, this);
    VehicleSubscriptionAdapter adapterActive = new VehicleSubscriptionAdapter(listActive, this);
    VehicleSubscriptionAdapter adapterExpired = new VehicleSubscriptionAdapter(listExpired, this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_select_vehicle);

        // Binding has to come before initListener, because initListener sets up the bound
        // RecyclerViews and buttons.
        ButterKnife.bind(this);
        initToolbar(getString(R.string.title_activity_subscription));
        navigationToolbar();
        initListener();

        // Results come back through the repository callbacks and are drawn by showSubscription.
        getSubscription();
        // The alert is posted with a delay, so it appears about 2 seconds after onCreate, whether
        // or not the subscription list has arrived, unless the screen is gone by then.
        showPricingAlert();
    }

    /**
     * Gives each group's RecyclerView a vertical list layout and wires up the four select-all
     * toggles and the renew button. Each toggle's label holds its state, because the label text
     * decides whether a click selects or clears.
     */
    private void initListener() {

        // A fixed size lets each RecyclerView skip measuring itself again when its adapter's
        // contents change.
        rvTerminated.setHasFixedSize(true);
        rvExpired.setHasFixedSize(true);
        rvActive.setHasFixedSize(true);
        rvExpiring.setHasFixedSize(true);

        rvTerminated.setLayoutManager(new LinearLayoutManager(this));
        rvActive.setLayoutManager(new LinearLayoutManager(this));
        rvExpired.setLayoutManager(new LinearLayoutManager(this));
        rvExpiring.setLayoutManager(new LinearLayoutManager(this));

        btnActiveSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This toggle never selects reseller items. If the group holds one, the label
                // stays "Select All", so the next click selects again instead of clearing. For
                // example, three items with one reseller give two selections and no label change.
                if (btnActiveSelect.getText().equals("Select All")) {

                    boolean hasReseller = false;
                    for (Subscription item : adapterActive.subscriptions) {
                        if (item.getReseller() == false) {
                            item.setSelected(true);
                        } else {
                            hasReseller = true;
                        }
                    }

                    if (!hasReseller) {
                        btnActiveSelect.setText("Deselect All");
                    }

                } else {
                    // remove selection
                    for (Subscription item : adapterActive.subscriptions) {
                        item.setSelected(false);
                    }
                    btnActiveSelect.setText("Select All");
                }

                // Redraws the rows and recounts the renew button, and updateQuotation sets the
                // label back to "Select All" if any item in the group is still unselected.
                adapterActive.notifyDataSetChanged();
                updateQuotation();
            }
        });

        // Same toggle as the one for the active group, applied to the expired group.
        btnExpiredSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnExpiredSelect.getText().equals("Select All")) {

                    boolean hasReseller = false;
                    for (Subscription item : adapterExpired.subscriptions) {
                        if (item.getReseller() == false) {
                            item.setSelected(true);
                        } else {
                            hasReseller = true;
                        }
                    }

                    if (!hasReseller) {
                        btnExpiredSelect.setText("Deselect All");
                    }

                } else {
                    for (Subscription item : adapterExpired.subscriptions) {
                        item.setSelected(false);
                    }
                    btnExpiredSelect.setText("Select All");
                }

                adapterExpired.notifyDataSetChanged();
                updateQuotation();
            }
        });

        // Same toggle as the one for the active group, applied to the expiring group.
        btnExpiringSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnExpiringSelect.getText().equals("Select All")) {

                    boolean hasReseller = false;
                    for (Subscription item : adapterExpiring.subscriptions) {
                        if (item.getReseller() == false) {
                            item.setSelected(true);
                        } else {
                            hasReseller = true;
                        }
                    }

                    if (!hasReseller) {
                        btnExpiringSelect.setText("Deselect All");
                    }

                } else {
                    for (Subscription item : adapterExpiring.subscriptions) {
                        item.setSelected(false);
                    }
                    btnExpiringSelect.setText("Select All");
                }

                adapterExpiring.notifyDataSetChanged();
                updateQuotation();
            }
        });

        // Same toggle as the one for the active group, applied to the terminated group.
        btnTerminatedSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnTerminatedSelect.getText().equals("Select All")) {

                    boolean hasReseller = false;
                    for (Subscription item : adapterTerminated.subscriptions) {
                        if (item.getReseller() == false) {
                            item.setSelected(true);
                        } else {
                            hasReseller = true;
                        }
                    }

                    if (!hasReseller) {
                        btnTerminatedSelect.setText("Deselect All");
                    }

                } else {
                    for (Subscription item : adapterTerminated.subscriptions) {
                        item.setSelected(false);
                    }
                    btnTerminatedSelect.setText("Select All");
                }

                adapterTerminated.notifyDataSetChanged();
                updateQuotation();
            }
        });

        // Puts every selected item into one of three lists: selected terminated items, selected
        // items in the other groups that have no subscription detail (no plan), and selected items
        // that have one (renewals).
        btnQuotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Subscription> listTerminate = new ArrayList<>();
                ArrayList<Subscription> listNoPlan = new ArrayList<>();
                ArrayList<Subscription> listRenewal = new ArrayList<>();

                for (Subscription item : adapterTerminated.subscriptions) {
                    if (item.getSelected()) {
                        listTerminate.add(item);
                    }
                }

                // Only selection and the presence of a subscription detail decide which list an
                // active, expiring or expired item joins, and reseller flags play no part here.
                for (Subscription item : adapterActive.subscriptions) {
                    if (item.getSelected() && item.getSubscriptionDetail() == null)
                        listNoPlan.add(item);
                    else if (item.getSelected() && item.getSubscriptionDetail() != null)
                        listRenewal.add(item);
                }

                for (Subscription item : adapterExpiring.subscriptions) {
                    if (item.getSelected() && item.getSubscriptionDetail() == null)
                        listNoPlan.add(item);
                    else if (item.getSelected() && item.getSubscriptionDetail() != null)
                        listRenewal.add(item);
                }

                for (Subscription item : adapterExpired.subscriptions) {
                    if (item.getSelected() && item.getSubscriptionDetail() == null)
                        listNoPlan.add(item);
                    else if (item.getSelected() && item.getSubscriptionDetail() != null)
                        listRenewal.add(item);
                }

                // Any terminated or no-plan pick sends all three lists to the error screen as
                // JSON, and the invoice screen opens only when every pick is a renewal. With
                // nothing selected, no screen starts. For example, two renewals and one terminated
                // item go to the error screen, with list_renewal holding the two renewals.
                if (listTerminate.size() > 0 || listNoPlan.size() > 0) {
                    Intent intent = new Intent(VehicleSubscriptionActivity.this, SubscriptionErrorActivity.class);
                    intent.putExtra("list_terminated", Storage.toJson(listTerminate));
                    intent.putExtra("list_no_package", Storage.toJson(listNoPlan));
                    intent.putExtra("list_renewal", Storage.toJson(listRenewal));
                    startActivityForResult(intent, PAYMENT_CODE);
                } else if (listRenewal.size() > 0) {
                    Intent intent = new Intent(VehicleSubscriptionActivity.this, SubscriptionInvoiceActivity.class);
                    intent.putExtra("list_renewal", Storage.toJson(listRenewal));
                    startActivityForResult(intent, RENEWAL_CODE);
                }
            }
        });
    }

    /**
     * Runs when either started screen returns. A successful return from the error screen clears
     * the terminated and no-plan picks but keeps the renewal picks. A successful return from the
     * invoice screen fetches the list again, which rebuilds every group. A cancelled or other
     * result only recounts the renew button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_CODE && resultCode == RESULT_OK) {
            setSubscriptionSelectNoPlan(false);
            setSubscriptionSelectTerminated(false);
        }

        if (requestCode == RENEWAL_CODE && resultCode == RESULT_OK) {
            getSubscription();
        }

        updateQuotation();
    }

    /**
     * Writes only items that are already selected, so passing true changes nothing and passing
     * false clears every terminated pick.
     */
    public void setSubscriptionSelectTerminated(boolean value) {
        for (Subscription item : adapterTerminated.subscriptions) {
            if (item.getSelected()) {
                item.setSelected(value);
            }
        }

        adapterTerminated.notifyDataSetChanged();
        updateQuotation();
    }

    /**
     * Follows the same rule as setSubscriptionSelectTerminated, limited to picks without a
     * subscription detail in the active, expiring and expired groups, so renewal picks stay as
     * they are.
     */
    public void setSubscriptionSelectNoPlan(boolean value) {
        for (Subscription item : adapterActive.subscriptions) {
            if (item.getSelected() && item.getSubscriptionDetail() == null) {
                item.setSelected(value);
            }
        }

        for (Subscription item : adapterExpiring.subscriptions) {
            if (item.getSelected() && item.getSubscriptionDetail() == null) {
                item.setSelected(value);
            }
        }

        for (Subscription item : adapterExpired.subscriptions) {
            if (item.getSelected() && item.getSubscriptionDetail() == null) {
                item.setSelected(value);
            }
        }

        adapterActive.notifyDataSetChanged();
        adapterExpiring.notifyDataSetChanged();
        adapterExpired.notifyDataSetChanged();
        updateQuotation();
    }

    /**
     * Cached data and server data both go through showSubscription, and each call rebuilds the
     * screen, so server data that arrives after the cache replaces it. An empty result from either
     * source is ignored and leaves the current groups on screen, and a failure is only logged.
     */
    private void getSubscription() {
        new SubscriptionRepository().getSubscriptionList(this, new RepositoryResponse<ArrayList<Subscription>>() {
            @Override
            public void onCacheData(ArrayList<Subscription> data) {
                if (data.size() > 0) {
                    showSubscription(data);
                }
            }

            @Override
            public void onServerData(ArrayList<Subscription> data) {
                if (data.size() > 0) {
                    showSubscription(data);
                }
            }

            @Override
            public void onFailure(com.alvirix.apps.android.model.Error error) {
                Logger.e(TAG, "Failed to get subscription list: " + error.getMessageForLog());
            }
        });
    }

    /**
     * Clears the lists and resets the labels before sorting, so a second delivery never adds to
     * the first one.
     */
    private void showSubscription(ArrayList<Subscription> data) {

        listActive.clear();
        listExpired.clear();
        listExpiring.clear();
        listTerminated.clear();

        btnActiveSelect.setText("Select All");
        btnExpiringSelect.setText("Select All");
        btnExpiredSelect.setText("Select All");
        btnTerminatedSelect.setText("Select All");

        // categorize subscription data
        for (Subscription item : data) {
            // Status matching ignores case, and an item whose status matches none of the four
            // names appears in no group.
            if (item.getStatus().equalsIgnoreCase("Active")) {
                listActive.add(item);
            } else if (item.getStatus().equalsIgnoreCase("Expired")) {
                listExpired.add(item);
            } else if (item.getStatus().equalsIgnoreCase("Expiring")) {
                listExpiring.add(item);
            } else if (item.getStatus().equalsIgnoreCase("Terminated")) {
                listTerminated.add(item);
            }
        }

        // The empty view and the title swap visibility depending on whether any data arrived, and
        // the group sections are handled separately below.
        if (data.size() > 0) {
            viewEmpty.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.GONE);
        }

        // reset all recycler view
        if (listActive.size() > 0) {
            // Each group with items gets its count in the header, for example "Active (3)", along
            // with a fresh adapter. An empty group is hidden and keeps its earlier adapter object.
            tvActive.setText("Active (" + listActive.size() + ")");
            adapterActive = new VehicleSubscriptionAdapter(listActive, this);
            rvActive.setAdapter(adapterActive);
            viewActive.setVisibility(View.VISIBLE);
        } else {
            viewActive.setVisibility(View.GONE);
        }

        if (listExpired.size() > 0) {
            tvExpired.setText("Expired (" + listExpired.size() + ")");
            adapterExpired = new VehicleSubscriptionAdapter(listExpired, this);
            rvExpired.setAdapter(adapterExpired);
            viewExpired.setVisibility(View.VISIBLE);
        } else {
            viewExpired.setVisibility(View.GONE);
        }

        if (listExpiring.size() > 0) {
            tvExpiring.setText("Expiring (" + listExpiring.size() + ")");
            adapterExpiring = new VehicleSubscriptionAdapter(listExpiring, this);
            rvExpiring.setAdapter(adapterExpiring);
            viewExpiring.setVisibility(View.VISIBLE);
        } else {
            viewExpiring.setVisibility(View.GONE);
        }

        if (listTerminated.size() > 0) {
            tvTerminated.setText("Terminated (" + listTerminated.size() + ")");
            adapterTerminated = new VehicleSubscriptionAdapter(listTerminated, this);
            rvTerminated.setAdapter(adapterTerminated);
            viewTerminated.setVisibility(View.VISIBLE);
        } else {
            viewTerminated.setVisibility(View.GONE);
        }

    }

    /**
     * Counts the selected non-reseller items across all four groups and shows the renew button
     * only when the count is above zero. For example, two picks in active and one in expired read
     * "Renew 3 vehicles". While counting, any group that holds an unselected or reseller item has
     * its toggle label reset to "Select All", so a label can read "Deselect All" only while every
     * item in that group is a selected non-reseller.
     */
    public void updateQuotation() {

        int count = 0;

        for (Subscription item : adapterTerminated.subscriptions) {
            if (item.getSelected() && item.getReseller() == false) {
                count += 1;
            } else {
                btnTerminatedSelect.setText("Select All");
            }
        }

        for (Subscription item : adapterExpiring.subscriptions) {
            if (item.getSelected() && item.getReseller() == false) {
                count += 1;
            } else {
                btnExpiringSelect.setText("Select All");
            }
        }

        for (Subscription item : adapterExpired.subscriptions) {
            if (item.getSelected() && item.getReseller() == false) {
                count += 1;
            } else {
                btnExpiredSelect.setText("Select All");
            }
        }

        for (Subscription item : adapterActive.subscriptions) {
            if (item.getSelected() && item.getReseller() == false) {
                count += 1;
            } else {
                btnActiveSelect.setText("Select All");
            }
        }

        if (count == 0) {
            btnQuotation.setVisibility(View.GONE);
        } else {
            btnQuotation.setVisibility(View.VISIBLE);
            btnQuotation.setText("Renew " + count + " vehicles");
        }

    }

    /**
     * Builds a dialog with no title, full width and a transparent background. requestWindowFeature
     * has to run before setContentView, because the platform rejects feature requests once content
     * has been set.
     */
    public void showResellerDialog() {
        dialog = new Dialog(VehicleSubscriptionActivity.this);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_quotation_reseller);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.btnClose2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Posts a one-shot dialog to the main thread after 2000 ms. Each call posts its own runnable,
     * so calling this twice shows two alerts.
     */
    public void showPricingAlert() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen left within the delay has no window left to show the alert in.
                if (isDestroyed()) return;
                // Built the same way as the reseller dialog, but with the pricing layout and that
                // layout's own close button.
                dialog = new Dialog(VehicleSubscriptionActivity.this);
                dialog.setCancelable(true);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_pricing_alert);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                dialog.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }, 2000);
    }

}
