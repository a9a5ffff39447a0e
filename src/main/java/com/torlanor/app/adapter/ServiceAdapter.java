/*
 * Shows service names in a search-style list and passes a tapped service to the listener. An empty
 * list is reported to the listener through noRecord as soon as the adapter is built. The holder
 * gets the name view through AppBase's bold text lookup. Binding sets the name and puts the click
 * handler on that text view.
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
import com.torlanor.app.pojo.ServicePojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {
    private final Activity activity;
    private final OTTItemClickListener listener;
    private final ArrayList<ServicePojo> itemList;

    public ServiceAdapter(Activity activity,
                          OTTItemClickListener listener,
                          ArrayList<ServicePojo> itemList) {
        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;

        // The empty check runs only once, in the constructor, so records added or removed later
        // never call noRecord. The list and the listener are both dereferenced here, so neither
        // may be null.
        if (itemList.size() == 0) {
            listener.noRecord();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, int position) {

        final ServicePojo item = itemList.get(position);

        customViewHolder.getTvServiceName().setText(item.getService_name());
        // The handler is on the name text view, not on the whole row, so only taps on the text
        // report the service; it captures the service bound at this position.
        customViewHolder.getTvServiceName().setOnClickListener(view -> listener.onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvServiceName;

        public ViewHolder(View view) {
            super(view);

            AppBase base = new AppBase(activity, view);

            // The holder is inner because AppBase is built from the adapter's activity together
            // with the row view.
            tvServiceName = base.getBoldTextView(R.id.tv_service_name);
        }

        public final TextView getTvServiceName() {
            return tvServiceName;
        }

        public final void setTvServiceName(@NonNull TextView tvServiceName) {
            this.tvServiceName = tvServiceName;
        }
    }
}
