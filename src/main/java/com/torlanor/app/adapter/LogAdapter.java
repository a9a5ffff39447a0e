/*
 * Lists LogData entries as rows that show a start–end time range and, on a second line, the
 * created date followed by the elapsed time between start and end. onBindViewHolder parses the
 * three timestamps, breaks the gap into days, hours, minutes and seconds, and builds both labels.
 * A tap passes the row's LogData to the Callback. The list reference can be replaced through
 * setData or setArrayList, which leave notifying the RecyclerView to the caller.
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
import com.torlanor.app.pojo.LogData;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class LogAdapter extends RecyclerView.Adapter<LogAdapter.ViewHolder> {
    private final Context context;
    private ArrayList<LogData> arrayList;


    /**
     * Notified with the tapped row's LogData; it is checked non-null at construction.
     */
    private final Callback callback;

    public interface Callback {
        void onItemClick(LogData log);
    }

    public LogAdapter(Context context,ArrayList<LogData> arrayList, Callback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.context = context;
        this.arrayList = arrayList;

        this.callback = callback;

    }

    // Every row gets its own view type, so no holder is reused for another position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the two TextViews of inflate_log_item. A missing txt_date or txt_duration id makes
     * the Intrinsics check throw during construction.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private TextView duration;

        public ViewHolder(View view) {
            super(view);

            Intrinsics.checkNotNullParameter(view, "view");

            View dateView = view.findViewById(R.id.txt_date);
            Intrinsics.checkNotNullExpressionValue(dateView, "view.findViewById(R.id.txt_date)");
            this.date = (TextView) dateView;

            View durationView = view.findViewById(R.id.txt_duration);
            Intrinsics.checkNotNullExpressionValue(durationView, "view.findViewById(R.id.txt_duration)");
            this.duration = (TextView) durationView;
        }

        public final TextView getDate() {
            return this.date;
        }

        public final TextView getDuration() {
            return this.duration;
        }

        public final void setDate(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.date = textView;
        }

        public final void setDuration(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.duration = textView;
        }
    }

    /**
     * Swaps in the given list without copying or notifying; the caller refreshes the RecyclerView
     * afterwards.
     */
    public final void setData(ArrayList<LogData> logs) {
        Intrinsics.checkNotNullParameter(logs, "logs");

        arrayList = logs;
    }

    public int getItemCount() {
        return this.arrayList.size();
    }

    public final ArrayList<LogData> getArrayList() {
        return arrayList;
    }

    public final void setArrayList(ArrayList<LogData> arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        this.arrayList = arrayList;
    }


    public void onBindViewHolder(final ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");

        final LogData logData = arrayList.get(position);
        Intrinsics.checkNotNullExpressionValue(logData, "arrayList[i]");

        String startTime;
        String endTime;
        Date startDate, endDate;

        // Both start_time and end_time must parse for anything in this block to show. If either
        // fails, neither the duration text nor the date text is set for this bind.
        try {
            startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(logData.getStart_time());
            startTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(startDate);

            endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(logData.getEnd_time());
            endTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(endDate);

            // The range uses the 12-hour clock only, e.g. "10:00 AM - 11:30 AM". A span that
            // crosses midnight or several days therefore shows just the two times.
            customViewHolder.getDuration().setText(startTime+" - "+endTime);

            // This is start minus end, which is negative whenever the end is later. Each count
            // below takes Math.abs of its quotient, so the sign never reaches the text.
            long differenceMillis = startDate.getTime() - endDate.getTime();

            System.out.println("startDate : " + startDate);
            System.out.println("endDate : "+ endDate);

            System.out.println("different : " + differenceMillis);

            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            long hoursInMilli = minutesInMilli * 60;
            long daysInMilli = hoursInMilli * 24;

            // Split the elapsed time into days, hours, minutes and seconds
            String dayStr = "",hrsStr="",minStr="",secStr="";

            // Worked example: start 10:00:00 and end 11:30:05 give -5405000 ms. That yields days 0
            // with remainder -5405000, hours 1 ("1Hr ") with remainder -1805000, minutes 30
            // ("30Mins ") with remainder -5000, and seconds 5 ("5Secs"). Java's % keeps the
            // dividend's sign, which is why the remainders stay negative and abs is applied again
            // at each step.
            int elapsedDays = (int)(Math.abs(differenceMillis / daysInMilli));
            differenceMillis = differenceMillis % daysInMilli;
            if(elapsedDays>0){
                // The day label has no plural form, e.g. "3Day ".
                dayStr = elapsedDays+"Day ";
            }

            int elapsedHours = (int)(Math.abs(differenceMillis / hoursInMilli));
            differenceMillis = differenceMillis % hoursInMilli;
            if(elapsedHours>0){
                if(elapsedHours==1){
                    hrsStr = elapsedHours+"Hr ";
                }else{
                    hrsStr = elapsedHours+"Hrs ";
                }

            }

            int elapsedMinutes = (int)(Math.abs(differenceMillis / minutesInMilli));
            differenceMillis = differenceMillis % minutesInMilli;
            if(elapsedMinutes>0){
                if(elapsedMinutes==1){
                    minStr = elapsedMinutes+"Min ";
                }else{
                    minStr = elapsedMinutes+"Mins ";
                }

            }

            int elapsedSeconds = (int) (Math.abs(differenceMillis / secondsInMilli));
            if(elapsedSeconds>0){
                if(elapsedSeconds==1){
                    secStr = elapsedSeconds+"Sec";
                }else{
                    secStr = elapsedSeconds+"Secs";
                }
            }else{
                // With zero whole seconds the text still ends in "0Secs", so finalTime is never
                // empty. A gap under one second reads just "0Secs".
                secStr = elapsedSeconds+"Secs";
            }

            // The parts already carry their trailing spaces, so the empty-string joins add
            // nothing.
            String finalTime = dayStr+""+hrsStr+""+minStr+""+secStr+"";

            try {
                // The created date is shown as day, short month and four-digit year, followed by
                // the elapsed time in brackets, e.g. "... (1Hr 30Mins 5Secs)". If created_date
                // fails to parse, the duration line is already set but the date line is left as it
                // was.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(logData.getCreated_date());
                String stringDate = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);

                customViewHolder.getDate().setText(stringDate+" ("+finalTime+")");
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // This is set outside the try, so the row responds to taps even when its timestamps fail
        // to parse.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                callback.onItemClick(logData);
            }
        });

    }

    /**
     * viewType is not used; every row inflates inflate_log_item unattached, for RecyclerView to
     * add.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_log_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new ViewHolder(itemView);
    }
}
