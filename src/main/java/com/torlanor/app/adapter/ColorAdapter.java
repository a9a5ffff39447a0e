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

import androidx.appcompat.app.c_2;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.pojo.ChartData;
import com.torlanor.app.pojo.YesQuestions;

import f.j.b.d_2;

import java.util.ArrayList;

/**
 * Shows one row per ChartData with its name and colour. Tapping a row that has questions opens a
 * dialog listing them.
 */
public final class ColorAdapter extends RecyclerView.g_2<ColorAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ChartData> alColors;
    /**
     * May be null; then taps in the question dialog do nothing.
     */
    private final Callback callback;

    public ColorAdapter(Context context, ArrayList<ChartData> alColors, Callback callback) {
        d_2.d(context, "context");
        d_2.d(alColors, "alColors");

        this.context = context;
        this.alColors = alColors;
        this.callback = callback;
    }

    @SuppressLint({"InflateParams"})
    private final void dialogShowYesQuestions(final String title, final ArrayList<YesQuestions> questions) {
        c_2.a_2 builder = new c_2.a_2(this.context);
        View view = LayoutInflater.from(this.context).inflate(R.layout.yes_question_layout, null);
        builder.o(view);
        builder.d(false);

        TextView textView = (TextView) view.findViewById(R.id.title);
        d_2.c(textView, "textView");
        textView.setText(title);
        textView.setSelected(true);

        ArrayList<String> stringArrayList = new ArrayList<>();

        for (final YesQuestions yesQuestion : questions) {
            String question = yesQuestion.getQuestion();
            d_2.b(question);
            stringArrayList.add(question);
        }

        final ListView lv = (ListView) view.findViewById(R.id.listView);
        StringAdapter adptr = new StringAdapter(this.context, stringArrayList);
        d_2.c(lv, "lv");
        lv.setAdapter(adptr);
        final c_2 alertDialog = builder.a();
        d_2.c(alertDialog, "builder.create()");
        Window window = alertDialog.getWindow();
        d_2.b(window);
        d_2.c(window, "alertDialog.window!!");
        // Clearing the window background leaves only the inflated layout's own background visible
        // around the dialog.
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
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
                    String title1 = title;
                    d_2.b(title1);
                    Log.e("title", title1);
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
        // Returning the position gives every row its own view type, so a holder is only bound to
        // the position it was created for.
        return position;
    }

    @Override
    public void onBindViewHolder(final ViewHolder customViewHolder, @SuppressLint({"RecyclerView"}) final int position) {
        d_2.d(customViewHolder, "customViewHolder");
        Object item = this.alColors.get(position);
        d_2.c(item, "alColors[i]");
        final ChartData chartData = (ChartData) item;
        customViewHolder.getTvName().setText(chartData.getName());
        // The ChartData colour is applied as a colour filter over the row image.
        customViewHolder.getColor().setColorFilter(chartData.getColor());
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Rows with an empty question list open no dialog.
                if (alColors.get(position).getQuestion().size() > 0) {
                    dialogShowYesQuestions(chartData.getName(), alColors.get(position).getQuestion());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        d_2.d(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_color, parent, false);
        d_2.c(view, "itemView");
        return new ViewHolder(view);
    }

    public interface Callback {
        void showActivityDetails(String title, YesQuestions questions);
    }

    public final class ViewHolder extends RecyclerView.d0 {
        private ImageView color;
        private TextView tvName;

        public ViewHolder(View view) {
            super(view);
            d_2.d(view, "view");
            View found = view.findViewById(R.id.view_my_color_color);
            d_2.c(found, "view.findViewById(R.id.view_my_color_color)");
            this.color = (ImageView) found;
            found = view.findViewById(R.id.tv_my_color_name);
            d_2.c(found, "view.findViewById(R.id.tv_my_color_name)");
            this.tvName = (TextView) found;
        }

        public final ImageView getColor() {
            return this.color;
        }

        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setColor(ImageView color) {
            d_2.d(color, "<set-?>");
            this.color = color;
        }

        public final void setTvName(TextView tvName) {
            d_2.d(tvName, "<set-?>");
            this.tvName = tvName;
        }
    }
}
