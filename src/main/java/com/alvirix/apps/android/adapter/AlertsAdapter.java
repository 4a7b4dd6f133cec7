/*
 * Groups a list of alerts into date-headed sections for a sticky-header list and renders each
 * alert row and its header. setAlerts must run before display: it splits runs of consecutive
 * alerts with equal dates into Section objects and forces a full reload. The count, bind and
 * header methods then all read that shared sections list by index. Each row shows an HTML-styled
 * line with a type icon, title and plate, plus a time. Its avatar is loaded with Picasso from a
 * local marker file when one exists, or from the alert's avatar otherwise, and tapping a row opens
 * AlertDetailsActivity.
 */
package com.alvirix.apps.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvirix.apps.android.R;
import com.alvirix.apps.android.model.Alerts;
import com.alvirix.apps.android.ui.alerts.AlertDetailsActivity;
import com.alvirix.apps.android.utilities.Constant;
import com.alvirix.apps.android.utilities.DateFormatter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class AlertsAdapter extends SectioningAdapter {
    /**
     * The list last passed to setAlerts; it is null until then, which getNumberOfItemsInSection
     * checks.
     */
    private List<Alerts> alerts;
    /**
     * Sections derived from alerts, in list order, and rebuilt from scratch on each setAlerts
     * call.
     */
    private ArrayList<Section> sections = new ArrayList<>();
    /**
     * Used to start AlertDetailsActivity from row clicks, so it must be able to launch activities.
     */
    private Context context;

    public AlertsAdapter(Context context) {
        this.context = context;
    }

    public List<Alerts> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alerts> alerts) {
        this.alerts = alerts;

        // build the sections for this data
        sections.clear();
        {
            // Only adjacent alerts with equal dates share a section, so the input is expected to
            // be ordered by date; dates A, A, B, A give three sections of 2, 1 and 1 alerts. An
            // empty list yields no sections, and a null list or a null alert date throws
            // NullPointerException.
            Section section = null;
            String lastDate = null;
            for (Alerts alert : alerts) {
                // On the first alert lastDate is null, so equals returns false and a section is
                // always started; a finished section is stored only when the next one begins.
                if (!alert.getDate().equals(lastDate)) {
                    if (section != null) {
                        sections.add(section);
                    }
                    section = new Section();
                    lastDate = alert.getDate();

                    section.date = String.valueOf(lastDate);
                }

                if (section != null) {
                    section.alerts.add(alert);
                }
            }
            // Stores the last open section, which the loop itself never adds.
            if (section != null) {
                sections.add(section);
            }
        }

        // and force a complete reload
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        // Returns 0 when no data has been set; otherwise the size of that section's own alert
        // list, not of the whole list.
        if (alerts != null) {
            return sections.get(sectionIndex).alerts.size();
        } else {
            return 0;
        }
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section gets a date header; none gets a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public AlertsAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so RecyclerView can attach the row itself.
        View view = inflater.inflate(R.layout.list_alerts,parent,false);
        return new AlertsAdapter.ItemViewHolder(view);
    }

    @Override
    public AlertsAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_alerts_header,parent,false);
        return new HeaderViewHolder(view);
    }

    private class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView tvHeader;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvHeader = itemView.findViewById(R.id.tv_date);
        }
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        TextView tvAlerts, tvTime;
        ImageView ivAvatar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvAlerts = itemView.findViewById(R.id.tv_alerts);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivAvatar = itemView.findViewById(R.id.iv_avatar);
        }
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int sectionIndex, final int itemIndex, int itemType) {

        final Section section = sections.get(sectionIndex);
        // The cast holds because onCreateItemViewHolder only creates this holder type.
        AlertsAdapter.ItemViewHolder holder = (AlertsAdapter.ItemViewHolder) viewHolder;

        String alert =  section.alerts.get(itemIndex).getAlerts();
        // Title is wrapped in HTML font and bold tags and prefixed with the type's icon;
        // Html.fromHtml below turns the markup into styled text.
        String title = "<font color='#000'>" + getEmoji(section.alerts.get(itemIndex).getType())+ " <b>" + section.alerts.get(itemIndex).getTitle() + "</b>" + "</font>";
        String regNo = section.alerts.get(itemIndex).getPlate() == null ? "" : "<font color='#6a2d93'><b>" + section.alerts.get(itemIndex).getPlate() + " " + "</b></font>";
        // The plate appears separately as a bold coloured prefix, so its occurrences are removed
        // from the alert text to avoid printing it twice; plate "AB12" and text "AB12 left area"
        // show the plate once, as the prefix. A null alert text becomes empty.
        if (alert != null) {
            if (section.alerts.get(itemIndex).getPlate() != null) {
                alert = alert.replace(section.alerts.get(itemIndex).getPlate(), "");
            }
        } else {
            alert = "";
        }

        holder.tvAlerts.setText(Html.fromHtml(title + " - " + regNo + alert));
        holder.tvTime.setText(section.alerts.get(itemIndex).getTime());

        // Local path is MARKER_PATH plus the alert id plus ".jpg"; when that file exists it takes
        // precedence over the remote avatar, and both branches show default_avatar while loading.
        File markerFile = new File(Constant.MARKER_PATH + section.alerts.get(itemIndex).getId() + ".jpg");
        if (markerFile.exists()) {
            Picasso.get()
                    .load(markerFile)
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.ivAvatar);
        } else {
            Picasso.get()
                    .load(section.alerts.get(itemIndex).getAvatar())
                    .placeholder(R.drawable.default_avatar)
                    .into(holder.ivAvatar);
        }

        // The listener captures section and itemIndex from this bind, so a recycled view gets a
        // fresh listener each time it is rebound; the extras carry the alert's key and id to the
        // details screen.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AlertDetailsActivity.class);
                intent.putExtra("alerts_key", section.alerts.get(itemIndex).getKey());
                intent.putExtra("vehicles_id", section.alerts.get(itemIndex).getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Maps an alert type to a fixed icon string placed before the title; several types share one
     * icon, and unknown types get an empty string. A null type throws NullPointerException, since
     * switching on a String dereferences it.
     */
    private String getEmoji(String type) {
        switch (type) {
            case "battery-cutoff":
            case "fuel-low":
            case "area":
                return "\u26a0\ufe0f";
            case "checkpoint":
                return "\ud83d\udccd\ufe0f";
            case "door_ajar":
            case "intrusion":
                return "\u26a0\ufe0f\ufe0f";
            case "trip-start":
                return "\ud83d\ude97";
            default:
                return "";
        }
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is a bare full-width View with wrap-content height and no content of
        // its own.
        View v = new View(parent.getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        Section section = sections.get(sectionIndex);
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;

        // A difference of 0 days from today shows TODAY and 1 shows YESTERDAY; any other date is
        // reparsed with DateFormatter.stringToDate and shown in the dd-MM-yyyy pattern.
        if (DateFormatter.daysDifferent(DateFormatter.getTodaysDate(), section.date) == 0) {
            holder.tvHeader.setText("TODAY");
        } else if(DateFormatter.daysDifferent(DateFormatter.getTodaysDate(), section.date) == 1) {
            holder.tvHeader.setText("YESTERDAY");
        } else {
            String date = new SimpleDateFormat("dd-MM-yyyy").format(DateFormatter.stringToDate(section.date, null));
            holder.tvHeader.setText(date);
        }
    }

    /**
     * Holds one header date and the alerts under it; date is the raw string taken from the first
     * alert of the run.
     */
    private class Section {
        String date;
        ArrayList<Alerts> alerts = new ArrayList<Alerts>();
    }
}
