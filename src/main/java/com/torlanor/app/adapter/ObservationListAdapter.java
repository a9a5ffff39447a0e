/*
 * Lists ObervationListPojo items as rows that pair the fixed label "5s Observation Activity" with
 * each item's created_date, and passes a tapped item to an OTTItemClickListener. Each position has
 * its own view type, so RecyclerView creates a separate holder for every row. The list is final
 * and never replaced, but it is read live, so changes to it show once the caller notifies the
 * adapter.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.ObervationListPojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ObservationListAdapter extends RecyclerView.Adapter<ObservationListAdapter.ViewHolder> {
    private final ArrayList<ObervationListPojo> itemList;
    private final OTTItemClickListener listener;
    private final Activity activity;

    public ObservationListAdapter(Activity activity, OTTItemClickListener listener, ArrayList<ObervationListPojo> itemList) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(itemList, "itemList");

        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }

    // Every row gets its own view type, so no holder is reused for another position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Uses the tv_value_added_list_date and tv_value_added_list_name ids, so
     * row_operational_value_added_activity_list must define both. The views are returned by an
     * AppBase built from the activity and the row view.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvName;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNull(view);
            AppBase base = new AppBase(activity, view);
            this.tvDate = base.getTextView(R.id.tv_value_added_list_date);
            this.tvName = base.getTextView(R.id.tv_value_added_list_name);
        }

        public final TextView getTvDate() {
            return this.tvDate;
        }

        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setTvDate(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.tvDate = textView;
        }

        public final void setTvName(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.tvName = textView;
        }
    }

    public int getItemCount() {
        return this.itemList.size();
    }


    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(ViewHolder customViewHolder, int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");

        final ObervationListPojo item = itemList.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "itemList[i]");

        customViewHolder.getTvName().setText("5s Observation Activity");
        // created_date is displayed exactly as stored, without any date parsing.
        customViewHolder.getTvDate().setText(item.getCreated_date());
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                listener.onItemClick(item);
            }
        });
    }

    /**
     * Inflates the row layout unattached. viewType differs for every position but does not change
     * which layout is used.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_operational_value_added_activity_list, parent, false);
        return new ViewHolder(itemView);
    }

}
