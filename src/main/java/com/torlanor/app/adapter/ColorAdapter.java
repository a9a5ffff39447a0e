/*
 * Lists chart entries as colored rows and, when an entry carries questions, opens a dialog that
 * lists them so one can be picked. onBindViewHolder tints each row's image with the entry's color
 * and shows its name; tapping a row calls dialogShowYesQuestions with that entry's name and
 * question list. The dialog fills a ListView through StringAdapter. When a question is picked, it
 * hands the title and the chosen YesQuestions object to the Callback. The Callback is optional;
 * when it is null, picks in the dialog trigger nothing.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.ChartData;
import com.torlanor.app.pojo.YesQuestions;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ChartData> alColors;
    /**
     * May be null; only the question-pick handler checks it, and it does so before using it.
     */
    private final Callback callback;

    public ColorAdapter(Context context, ArrayList<ChartData> alColors, Callback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(alColors, "alColors");

        this.context = context;
        this.alColors = alColors;
        this.callback = callback;
    }

    @SuppressLint({"InflateParams"})
    private final void dialogShowYesQuestions(final String title, final ArrayList<YesQuestions> questions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.yes_question_layout, null);
        builder.setView(view);
        builder.setCancelable(false);

        TextView textView = view.findViewById(R.id.title);
        Intrinsics.checkNotNullExpressionValue(textView, "textView");
        textView.setText(title);
        textView.setSelected(true);

        ArrayList<String> stringArrayList = new ArrayList<>();

        // Question strings are added in list order, so a ListView position maps straight back to
        // the same index in questions. Every question must be non-null, or the check throws.
        for (final YesQuestions yesQuestion : questions) {
            String question = yesQuestion.getQuestion();
            Intrinsics.checkNotNull(question);
            stringArrayList.add(question);
        }

        final ListView lv = view.findViewById(R.id.listView);
        StringAdapter adapter = new StringAdapter(this.context, stringArrayList);
        Intrinsics.checkNotNullExpressionValue(lv, "lv");
        lv.setAdapter(adapter);
        final AlertDialog alertDialog = builder.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
        Window window = alertDialog.getWindow();
        Intrinsics.checkNotNull(window);
        Intrinsics.checkNotNullExpressionValue(window, "alertDialog.window!!");
        // Clearing the window background leaves only the inflated layout's own background visible
        // around the content.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        // Listeners are attached after show(), which works because clicks are only delivered later
        // on the main thread.
        alertDialog.show();
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                alertDialog.dismiss();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    Intrinsics.checkNotNull(title);
                    Log.e("title", title);
                    // Sends the title with the question at the tapped index; for example, tapping
                    // the second row sends questions.get(1).
                    callback.showActivityDetails(title, questions.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.alColors.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so recycled holders are pooled per position and
        // are only reused for that same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder customViewHolder, @SuppressLint({"RecyclerView"}) final int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        final ChartData chartData = this.alColors.get(position);
        Intrinsics.checkNotNullExpressionValue(chartData, "alColors[i]");
        customViewHolder.getTvName().setText(chartData.getName());
        // setColorFilter tints the image with the entry's color int, so the row's drawable takes
        // that color.
        customViewHolder.getColor().setColorFilter(chartData.getColor());
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Entries with an empty question list ignore taps, so no empty dialog is ever
                // opened.
                if (alColors.get(position).getQuestion().size() > 0) {
                    dialogShowYesQuestions(chartData.getName(), alColors.get(position).getQuestion());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_color, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        return new ViewHolder(view);
    }

    public interface Callback {
        void showActivityDetails(String title, YesQuestions questions);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView color;
        private TextView tvName;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View found = view.findViewById(R.id.view_my_color_color);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.view_my_color_color)");
            this.color = (ImageView) found;
            found = view.findViewById(R.id.tv_my_color_name);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.tv_my_color_name)");
            this.tvName = (TextView) found;
        }

        public final ImageView getColor() {
            return this.color;
        }

        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setColor(ImageView color) {
            Intrinsics.checkNotNullParameter(color, "<set-?>");
            this.color = color;
        }

        public final void setTvName(TextView tvName) {
            Intrinsics.checkNotNullParameter(tvName, "<set-?>");
            this.tvName = tvName;
        }
    }
}
