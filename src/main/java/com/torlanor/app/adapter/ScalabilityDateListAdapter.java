/*
 * Lists scalability records as rows that show the file name, with the date view hidden, and
 * forwards a tapped record to the click listener. Rows are inflated from their layout. Each holder
 * caches both text views with findViewById once, and binding fills them from the record at that
 * position. The adapter keeps the caller's list reference, so the count and the bound records
 * follow whatever that list holds when RecyclerView asks.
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
import com.torlanor.app.pojo.ScalabilityDatePojo;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class ScalabilityDateListAdapter extends RecyclerView.Adapter<ScalabilityDateListAdapter.ViewHolder> {

    private final Activity activity;
    private final OTTItemClickListener listener;
    private final ArrayList<ScalabilityDatePojo> itemList;

    public ScalabilityDateListAdapter(Activity activity, OTTItemClickListener listener, ArrayList<ScalabilityDatePojo> itemList) {
        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_scalability_date_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, int position) {
        // The record is read once here and captured by the click handler, so a tap reports the
        // record bound at that moment.
        final ScalabilityDatePojo item = itemList.get(position);

        // The date view is set GONE on every bind, so no row shows a date and the view takes no
        // space in the layout.
        customViewHolder.getTvDate().setVisibility(View.GONE);
        // The name is written only when the file name is non-null and non-empty. Otherwise the
        // view is cleared, so a recycled row shows no earlier item's name.
        if (itemList.get(position).getFile_name() != null && itemList.get(position).getFile_name().length() > 0) {
            customViewHolder.getTvName().setText(itemList.get(position).getFile_name());
        } else {
            customViewHolder.getTvName().setText("");
        }
        // The handler is on the whole row, so a tap anywhere on it, not only on the name, reports
        // the record.
        customViewHolder.itemView.setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate, tvName;

        public ViewHolder(@NonNull View view) {
            super(view);

            // Both ids are looked up once per holder, not on each bind, so binding only sets text
            // on the cached views.
            tvDate = view.findViewById(R.id.tv_row_scalability_list_date);
            tvName = view.findViewById(R.id.tv_row_scalability_list_name);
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
