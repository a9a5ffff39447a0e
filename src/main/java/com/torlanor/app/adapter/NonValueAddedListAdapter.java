/*
 * Shows NonValueAddedListPojo items as rows that pair each item's created_date with the fixed
 * label "Non Value Added Activity", and forwards a tapped item to an OTTItemClickListener. The
 * list field is final and has no setter, so the adapter always shows the instance given at
 * construction. Any change to that list needs a notify call from the caller.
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
import com.torlanor.app.pojo.NonValueAddedListPojo;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.OTTItemClickListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class NonValueAddedListAdapter extends RecyclerView.Adapter<NonValueAddedListAdapter.ViewHolder> {
    private final ArrayList<NonValueAddedListPojo> itemList;
    private final OTTItemClickListener listener;
    private final Activity activity;

    public NonValueAddedListAdapter(Activity activity, OTTItemClickListener listener,
                                    ArrayList<NonValueAddedListPojo> itemList) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(itemList, "itemList");

        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
    }
    /**
     * Gets its two TextViews through an AppBase built from the adapter's activity and the row
     * view. This is why the class is an inner, non-static class.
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


    @SuppressLint({"SetTextI18n"})
    public void onBindViewHolder(ViewHolder customViewHolder, int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");

        final NonValueAddedListPojo item = itemList.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "itemList[i]");

        // created_date is shown exactly as stored, with no parsing or reformatting.
        customViewHolder.getTvDate().setText(item.getCreated_date());
        customViewHolder.getTvName().setText("Non Value Added Activity");
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                listener.onItemClick(item);
            }
        });
    }

    /**
     * viewType is not used. The inflated view goes straight to ViewHolder, whose
     * Intrinsics.checkNotNull rejects a null view.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_value_added_activity_list, parent, false);
        return new ViewHolder(itemView);
    }

}
