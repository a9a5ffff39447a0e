/*
 * Shows a list of file paths as rows, each with the file's name and an icon, and reports a tap as
 * the tapped path. onCreateViewHolder inflates a row, and the ViewHolder caches that row's name
 * and icon views. onBindViewHolder then treats the string at the given position as a path and
 * fills those views from it. The isMusic flag picks one icon for every row, and every row's click
 * goes to the shared OTTItemClickListener.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.util.OTTItemClickListener;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class AudiosDocsAdapter extends RecyclerView.Adapter<AudiosDocsAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so its current size drives getItemCount directly and each
     * entry is read as a file path.
     */
    private final ArrayList<String> arrayList;
    /**
     * Chooses the icon for all rows: a music note when true, a generic file icon when false.
     */
    private final boolean isMusic;
    private final OTTItemClickListener listener;

    public AudiosDocsAdapter(Context context, ArrayList<String> arrayList, boolean isMusic,
                             OTTItemClickListener listener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(listener, "listener");

        this.context = context;
        this.arrayList = arrayList;
        this.isMusic = isMusic;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(AudiosDocsAdapter.ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        // Only the last path segment is shown; for example "/sdcard/Music/a.mp3" displays as
        // "a.mp3". Building a File makes no disk access, so the path need not exist.
        File file = new File(arrayList.get(position));
        customViewHolder.getName().setText(file.getName());
        // A TextView has to be selected for marquee ellipsizing to scroll, so long names can move
        // if the row layout asks for that.
        customViewHolder.getName().setSelected(true);
        if (isMusic) {
            customViewHolder.getIcon().setImageResource(R.drawable.ic_music_note_100dp);
        } else {
            customViewHolder.getIcon().setImageResource(R.drawable.ic_insert_drive_file_80dp);
        }
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The listener gets the raw path string from the list, not the File or the
                // displayed name.
                listener.onItemClick(arrayList.get(position));
            }
        });
    }

    @Override
    public AudiosDocsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(context).inflate(R.layout.inflate_folder_list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "itemView");
        return new ViewHolder(view);
    }

    /**
     * Caches the name and icon views once per inflated row, so binding avoids repeated
     * findViewById lookups.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView icon;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View nameView = view.findViewById(R.id.txt_name);
            Intrinsics.checkNotNullExpressionValue(nameView, "view.findViewById(R.id.txt_name)");
            this.name = (TextView) nameView;
            View iconView = view.findViewById(R.id.img_icon);
            Intrinsics.checkNotNullExpressionValue(iconView, "view.findViewById(R.id.img_icon)");
            this.icon = (ImageView) iconView;
        }


        /**
         * Getter of the
         * property <tt>icon</tt>
         *
         * @return Returns the icon.
         */
        public final ImageView getIcon() {
            return this.icon;
        }

        /**
         * Getter of the
         * property <tt>name</tt>
         *
         * @return Returns the name.
         */
        public final TextView getName() {
            return this.name;
        }

        /**
         * Setter of the
         * property <tt>icon</tt>
         *
         * @param icon The icon to set.
         */
        public final void setIcon(ImageView icon) {
            Intrinsics.checkNotNullParameter(icon, "<set-?>");
            this.icon = icon;
        }

        /**
         * Setter of the
         * property <tt>name</tt>
         *
         * @param name The name to set.
         */
        public final void setName(TextView name) {
            Intrinsics.checkNotNullParameter(name, "<set-?>");
            this.name = name;
        }
    }
}
