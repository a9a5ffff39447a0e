/*
 * Shows value-added entries as rows that display only each entry's created date, and passes the
 * tapped entry to the OTTItemClickListener supplied by the caller. The adapter keeps no selection
 * state, so what a tap does is decided entirely by that listener.
 */
package com.torlanor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.ValueAddedListPojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ValueAddedListAdapter extends RecyclerView.Adapter<ValueAddedListAdapter.ViewHolder> {

    /**
     * Kept as passed in; its order is the display order, and getItemCount reads its size directly.
     */
    private final ArrayList<ValueAddedListPojo> itemList;
    private final OTTItemClickListener listener;
    private final Activity activity;

    public ValueAddedListAdapter(final Activity activity, final OTTItemClickListener listener, final ArrayList<ValueAddedListPojo> itemList) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        public ViewHolder(final View view) {
            super(view);

            // The inner ViewHolder uses the outer activity together with the row view to build
            // AppBase for the lookup.
            final AppBase appBase = new AppBase(activity, view);
            tvDate = appBase.getTextView(R.id.tv_value_added_list_date);

        }

        public final TextView getTvDate() {
            return this.tvDate;
        }

        public final void setTvDate(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.tvDate = textView;
        }

    }

    @Override
    public final int getItemCount() {
        return itemList.size();
    }

    @Override
    public final void onBindViewHolder(final ViewHolder customViewHolder, final int position) {

        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        final ValueAddedListPojo item = itemList.get(position);
        customViewHolder.getTvDate().setText(item.getCreated_date());

        // The listener covers the whole row and captures the item at bind time. Each rebind
        // replaces it, so a recycled row always forwards the entry it currently shows.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_value_added_activity_list, parent, false);
        return new ViewHolder(view);
    }

}
