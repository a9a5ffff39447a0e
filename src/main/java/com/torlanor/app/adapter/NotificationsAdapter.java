/*
 * Renders NotificationData items as rows of message text and a reformatted creation timestamp. The
 * rows are display-only: no click listener or callback is set. onCreateViewHolder inflates
 * inflate_notification_item, ViewHolder caches its message and date views, and onBindViewHolder
 * fills them from the item at the given position. setData swaps the backing list and leaves the
 * refresh to the caller.
 */
package com.torlanor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.NotificationData;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<NotificationData> arrayList;


    public NotificationsAdapter(Context context,ArrayList<NotificationData> arrayList) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");

        this.context = context;
        this.arrayList = arrayList;

    }

    // Every row gets its own view type, so no holder is reused for another position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Each findViewById result passes through an Intrinsics check, so a layout lacking txt_message
     * or txt_date throws here.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView message;
        private TextView date;

        public ViewHolder(View view) {
            super(view);

            Intrinsics.checkNotNullParameter(view, "view");

            View messageView = view.findViewById(R.id.txt_message);
            Intrinsics.checkNotNullExpressionValue(messageView, "view.findViewById(R.id.txt_message)");
            this.message = (TextView) messageView;

            View dateView = view.findViewById(R.id.txt_date);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.txt_date)");
            this.date = (TextView) dateView;
        }

        public final TextView getDate() {
            return this.date;
        }

        public final TextView getMessage() {
            return this.message;
        }

        public final void setDate(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.date = textView;
        }

        public final void setMessage(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.message = textView;
        }
    }

    /**
     * Replaces the list reference without copying. getItemCount reads the new size at once, but
     * the RecyclerView redraws only after the caller notifies it.
     */
    public final void setData(ArrayList<NotificationData> list) {
        Intrinsics.checkNotNullParameter(list, "list");

        arrayList = list;
    }

    public int getItemCount() {
        return this.arrayList.size();
    }


    public void onBindViewHolder(ViewHolder customViewHolder, int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");

        NotificationData notifyData = arrayList.get(position);
        Intrinsics.checkNotNullExpressionValue(notifyData, "arrayList[i]");

        customViewHolder.getMessage().setText(notifyData.getMsg());

        try {
            // created_date is read as 24-hour "yyyy-MM-dd HH:mm:ss" and rewritten as day, short
            // month and two-digit year, then a spaced "|" and a 12-hour time. For example, a time
            // of 09:15:00 ends as "09:15 AM". Month names and AM/PM follow the default locale.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(notifyData.getCreated_date());
            String stringDate = new SimpleDateFormat("dd MMM yy  |  hh:mm a", Locale.getDefault()).format(date);
            customViewHolder.getDate().setText(stringDate);
        } catch (ParseException e) {
            // On a parse failure the date view keeps whatever text it already had and only the
            // stack trace is printed. The message was set before the try, so it is unaffected.
            e.printStackTrace();
        }

    }

    /**
     * viewType is not used; each position gets a new holder built from the same layout.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_notification_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new ViewHolder(itemView);
    }
}
