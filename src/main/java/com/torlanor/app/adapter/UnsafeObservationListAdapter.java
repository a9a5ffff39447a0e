/*
 * Lists unsafe observation records, each row showing a fixed "Unsafe Observation Activity" label
 * and the record's created date, and sends a tapped record to the listener. It reuses the
 * value-added row layout and its view ids. The holder finds both text views through AppBase, which
 * is built from the adapter's activity. Binding writes both texts and puts the tap handler on the
 * whole row.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.UnsafeObervationListPojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class UnsafeObservationListAdapter extends RecyclerView.Adapter<UnsafeObservationListAdapter.ViewHolder> {

    private final Activity activity;
    private final OTTItemClickListener listener;
    private final ArrayList<UnsafeObervationListPojo> itemList;

    public UnsafeObservationListAdapter(Activity activity, OTTItemClickListener listener, ArrayList<UnsafeObervationListPojo> itemList) {
        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // This is the same row layout the value-added list inflates, so a change to that layout or
        // to its ids affects both lists.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_operational_value_added_activity_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, int position) {
        final UnsafeObervationListPojo item = itemList.get(position);

        // The label is a fixed English string, the same on every row, which is why the lint
        // warning is suppressed; only the date comes from the record.
        customViewHolder.getTvName().setText("Unsafe Observation Activity");
        customViewHolder.getTvDate().setText(item.getCreated_date());

        // The handler is replaced on each bind and captures this position's record, so a recycled
        // row reports its current record.
        customViewHolder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so an empty list shows no rows.
        return itemList.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvName;

        public ViewHolder(@NonNull View view) {
            super(view);
            // The holder is inner because AppBase needs the adapter's activity together with the
            // row view.
            AppBase base = new AppBase(activity, view);

            tvDate = base.getTextView(R.id.tv_value_added_list_date);
            tvName = base.getTextView(R.id.tv_value_added_list_name);
        }

        public final TextView getTvDate() {
            return tvDate;
        }

        public final TextView getTvName() {
            return tvName;
        }

        public final void setTvDate(@NonNull TextView tvDate) {
            this.tvDate = tvDate;
        }

        public final void setTvName(@NonNull TextView tvName) {
            this.tvName = tvName;
        }
    }
}
