/*
 * Backs a list view with File objects, showing each one's name with a folder or file icon. The
 * list is handed to ArrayAdapter through a cast and is also kept as a List of File, so getItem
 * returns a File directly. getView reuses a recycled row when given one and otherwise inflates the
 * resource layout.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlanor.app.R;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.List;

public final class FolderAdapter extends ArrayAdapter<Object> {
    private final Context context;
    private final int resource;
    private final List<File> objects;

    public FolderAdapter(Context context, int resource, List<? extends File> objects) {
        // ArrayAdapter and this class hold the same list, so the count and the items stay in step.
        super(context, resource, (List<Object>) (List) objects);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(objects, "objects");

        this.context = context;
        this.resource = resource;
        this.objects = (List<File>) objects;
    }

    @Override
    public File getItem(int position) {
        return this.objects.get(position);
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View row = convertView;
        // Only a null convertView leads to inflation; a recycled row is rebound in place.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(this.context);
            // The row is inflated without a parent, so the root layout params from the XML are not
            // applied.
            row = inflater.inflate(this.resource, null);
        }
        Intrinsics.checkNotNull(row);
        ImageView icon = row.findViewById(R.id.img_icon);
        TextView name = row.findViewById(R.id.txt_name);
        File objectItem = this.getItem(position);
        if (objectItem != null) {
            // Directories get the folder icon; any other path, including one that does not exist,
            // gets the file icon, because isDirectory is false for it.
            if (objectItem.isDirectory()) {
                icon.setImageResource(R.drawable.ic_folder_100dp);
            } else {
                icon.setImageResource(R.drawable.ic_insert_drive_file_80dp);
            }

            Intrinsics.checkNotNullExpressionValue(name, "name");
            name.setText(objectItem.getName());
            name.setSelected(true);
        }

        return row;
    }
}
