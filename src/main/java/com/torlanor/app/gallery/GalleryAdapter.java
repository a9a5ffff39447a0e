/*
 * Lists image files in a RecyclerView, one row per path in alFiles. Each row decodes its file into
 * a bitmap when it is bound. Tapping a row starts PinchActivity with that row's path in the "url"
 * extra. Each ViewHolder looks up its ImageView once, and binding writes into that cached view.
 */
package com.torlanor.app.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Image file paths, kept by reference, so the item count follows this list's current size.
     */
    private final ArrayList<String> alFiles;

    public GalleryAdapter(Activity activity, ArrayList<String> alFiles) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(alFiles, "alFiles");
        this.activity = activity;
        this.alFiles = alFiles;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // viewType is not used here; because it equals the position, a new row is inflated the
        // first time each position is bound.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_gallery, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new GalleryAdapter.ViewHolder(itemView);
    }

    // Every row gets its own view type, so rows are not recycled into each other
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder customViewHolder, @SuppressLint("RecyclerView") final int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        try {
            // Decodes the whole file at full size on the calling thread; if the file cannot be
            // decoded, decodeFile returns null and the row shows no image.
            Bitmap bitmap = BitmapFactory.decodeFile(alFiles.get(position));

            customViewHolder.getImageView().setImageBitmap(bitmap);

            customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The listener reads the path when tapped, using the position captured at bind
                    // time, and hands it on under the "url" key.
                    activity.startActivity(new Intent(activity, PinchActivity.class)
                            .putExtra("url", alFiles.get(position)));
                }
            });
        } catch (OutOfMemoryError e) {
            // Decoding a large image can run out of memory; the row is left without a picture
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return alFiles.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            // The lookup happens once per holder; the null check throws if the row layout has no
            // iv_row_gallery view.
            View findViewById = view.findViewById(R.id.iv_row_gallery);
            Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.iv_row_gallery)");
            this.imageView = (ImageView) findViewById;
        }

        public final ImageView getImageView() {
            return this.imageView;
        }

        /**
         * Replaces the cached view; a null argument is rejected by the check.
         */
        public final void setImageView(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.imageView = imageView;
        }
    }
}
