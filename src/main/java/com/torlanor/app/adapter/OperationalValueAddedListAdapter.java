/*
 * Shows value-added activity records in a RecyclerView, one row per record with its created date,
 * and hands a tapped record to the click listener. Each row is inflated from a layout, and the
 * nested holder finds the date view through AppBase, which is built from the adapter's activity.
 * Binding writes the date and sets the tap handler. The constructor keeps the caller's list
 * itself, so changes to that list must be followed by the RecyclerView notify calls.
 */
package com.torlanor.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.ValueAddedListPojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class OperationalValueAddedListAdapter extends RecyclerView.Adapter<OperationalValueAddedListAdapter.ViewHolder> {
    private final Activity activity;
    private final OTTItemClickListener listener;
    private final ArrayList<ValueAddedListPojo> itemList;

    public OperationalValueAddedListAdapter(Activity activity,
                             OTTItemClickListener listener,
                             ArrayList<ValueAddedListPojo> itemList) {

        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public OperationalValueAddedListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false lets the layout's params resolve against the
        // parent while RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_operational_value_added_activity_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OperationalValueAddedListAdapter.ViewHolder customViewHolder, int position) {

        final ValueAddedListPojo item = itemList.get(position);

        customViewHolder.getTvDate().setText(item.getCreated_date());
        // The handler is replaced on every bind and captures this position's record, so a recycled
        // row reports its current record, not the one it showed before.
        customViewHolder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;

        public ViewHolder(View view) {
            super(view);

            // The holder is an inner class because it needs the adapter's activity to build the
            // AppBase lookup.
            AppBase base = new AppBase(activity, view);

            tvDate = base.getTextView(R.id.tv_value_added_list_date);
        }

        public final TextView getTvDate() {
            return tvDate;
        }

        public final void setTvDate(@NonNull TextView tvDate) {
            this.tvDate = tvDate;
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so with 5 records RecyclerView binds positions 0 to 4.
        return itemList.size();
    }
}
