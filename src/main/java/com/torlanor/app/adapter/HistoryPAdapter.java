/*
 * Shows a list of HistoryPData entries in a RecyclerView, one inflated row per entry, and hands
 * the tapped entry to a Callback. onCreateViewHolder inflates the row, ViewHolder looks up its
 * five TextViews, and onBindViewHolder fills them from the entry at that position. Binding
 * reformats the entry's timestamp and chooses between showing a section or an activity. The list
 * is held by reference and can be swapped through setData or setArrayList; neither setter notifies
 * the RecyclerView, so the caller must do that. The type string fixed at construction decides
 * whether the author's name appears in the date line.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.HistoryPData;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class HistoryPAdapter extends RecyclerView.Adapter<HistoryPAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<HistoryPData> arrayList;
    private final String type;

    /**
     * Receives the row's HistoryPData when its item view is tapped. It is set once and checked
     * non-null in the constructor.
     */
    private final Callback callback;

    public interface Callback {
        void onItemClick(HistoryPData history);
    }

    /**
     * type is the only argument not passed to Intrinsics.checkNotNullParameter and may be null. When binding, null or any
     * value other than "user" adds the author's name to the date line.
     */
    public HistoryPAdapter(Context context,ArrayList<HistoryPData> arrayList, String type, Callback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.context = context;
        this.arrayList = arrayList;
        this.type = type;
        this.callback = callback;

    }

    // Every row gets its own view type, so no holder is reused for another position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row's title, message and date views and the two marker views textA and textS, so
     * binding does not search the view tree again. Each lookup passes through
     * Intrinsics.checkNotNullExpressionValue, so a layout lacking any of these ids throws here
     * rather than later during binding.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView message;
        private TextView date;
        private TextView textA;
        private TextView textS;

        public ViewHolder(View view) {
            super(view);

            Intrinsics.checkNotNullParameter(view, "view");

            View titleView = view.findViewById(R.id.txt_title);
            Intrinsics.checkNotNullExpressionValue(titleView, "view.findViewById(R.id.txt_title)");
            this.title = (TextView) titleView;

            View messageView = view.findViewById(R.id.txt_message);
            Intrinsics.checkNotNullExpressionValue(messageView, "view.findViewById(R.id.txt_message)");
            this.message = (TextView) messageView;

            View dateView = view.findViewById(R.id.txt_date);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.txt_date)");
            this.date = (TextView) dateView;

            View textAView = view.findViewById(R.id.txt_a);
            Intrinsics.checkNotNullExpressionValue(textAView, "view.findViewById(R.id.txt_a)");
            this.textA = (TextView) textAView;

            View textSView = view.findViewById(R.id.txt_s);
            Intrinsics.checkNotNullExpressionValue(textSView, "view.findViewById(R.id.txt_s)");
            this.textS = (TextView) textSView;
        }

        public final TextView getDate() {
            return this.date;
        }

        public final TextView getMessage() {
            return this.message;
        }

        public final TextView getTextA() {
            return this.textA;
        }

        public final TextView getTextS() {
            return this.textS;
        }

        public final TextView getTitle() {
            return this.title;
        }

        /**
         * Each setter rejects null through Intrinsics, which keeps every field non-null for
         * onBindViewHolder.
         */
        public final void setDate(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.date = textView;
        }

        public final void setMessage(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.message = textView;
        }

        public final void setTextA(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.textA = textView;
        }

        public final void setTextS(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.textS = textView;
        }

        public final void setTitle(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.title = textView;
        }
    }

    public final ArrayList<HistoryPData> getArrayList() {
        return arrayList;
    }

    public final void setArrayList(ArrayList<HistoryPData> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.arrayList = arrayList;
    }

    /**
     * Has the same effect as setArrayList: it replaces the reference without copying and without
     * notifying. getItemCount reads the new size at once, but the RecyclerView redraws only after
     * the caller calls a notify method.
     */
    public final void setData(ArrayList<HistoryPData> history) {
        Intrinsics.checkNotNullParameter(history, "history");

        arrayList = history;
    }

    public int getItemCount() {
        return this.arrayList.size();
    }


    public void onBindViewHolder(ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");

        HistoryPData item = arrayList.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "arrayList[i]");

        customViewHolder.getMessage().setText(item.getMsg());

        try {
            // Parses created_at as 24-hour "yyyy-MM-dd HH:mm:ss" and rewrites it as day, short
            // month, two-digit year and a 12-hour time. For example, a time of 14:05:00 ends as
            // "02:05 PM". Both formats use the default locale, so month names and AM/PM follow the
            // device language.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(item.getCreated_at());
            String stringDate = new SimpleDateFormat("dd MMM yy, hh:mm a", Locale.getDefault()).format(date);

            if(type == null || !type.equals("user")){
                customViewHolder.getDate().setText("By - "+item.getUsername()+" at "+stringDate);
            }else{
                customViewHolder.getDate().setText("At "+stringDate);
            }
        } catch (ParseException e) {
            // If created_at does not match the pattern, the date line falls back to the author
            // alone, even when type is "user". The message is already set above, so it is
            // unaffected.
            customViewHolder.getDate().setText("By - "+item.getUsername());
            e.printStackTrace();
        }

        // An activity id of 0 marks a section entry rather than an activity
        if(Integer.parseInt(item.getActivity_id())==0){
            // Section rows show the section name and reveal textS while hiding textA, so exactly
            // one marker is visible. Integer.parseInt above sits outside the try, so an activity
            // id it cannot read throws out of this bind.
            customViewHolder.getTitle().setText(item.getSection_name());
            customViewHolder.getTextS().setVisibility(View.VISIBLE);
            customViewHolder.getTextA().setVisibility(View.GONE);
        }else{
            customViewHolder.getTitle().setText(item.getActivity_name());
            customViewHolder.getTextA().setVisibility(View.VISIBLE);
            customViewHolder.getTextS().setVisibility(View.GONE);
        }

        // A fresh listener is set on every bind and captures this position's item, so a tap
        // reports the entry last bound to the view.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                callback.onItemClick(item);
            }
        });

    }

    /**
     * viewType is not used: every row inflates the same layout, unattached to parent, because
     * RecyclerView adds the view itself.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_project_history_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new ViewHolder(itemView);
    }
}
