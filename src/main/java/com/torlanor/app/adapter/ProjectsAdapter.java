/*
 * Turns a host-owned list of ProjectData into rows inflated from inflate_project_item. Each
 * ViewHolder looks up its title, progress and delete views once, when the row is created.
 * onBindViewHolder then fills those views and sets click lambdas that capture the bound item. The
 * adapter keeps a reference to the caller's list and has no methods that change it.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.ProjectsListener;
import com.torlanor.app.R;
import com.torlanor.app.pojo.ProjectData;

import java.util.ArrayList;

/**
 * Lists projects by title and progress. A tap opens the project and the delete icon asks for its
 * removal, both through the listener; the list itself is changed only by the host.
 */
public final class ProjectsAdapter extends RecyclerView.Adapter<ProjectsAdapter.ViewHolder> {

    private final Context context;
    private final ProjectsListener listener;
    /**
     * The constructor stores the caller's list reference, so the host's changes show only after it
     * calls a notify method on this adapter.
     */
    private final ArrayList<ProjectData> itemList;

    public ProjectsAdapter(Context context, ProjectsListener listener, ArrayList<ProjectData> itemList) {
        this.context = context;
        this.listener = listener;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ProjectsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params, while
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.inflate_project_item, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {

        final ProjectData item = itemList.get(position);

        customViewHolder.getName().setText(item.getTitle());
        // The progress value is joined with a percent sign, so a progress of 40 shows as "40%".
        customViewHolder.getProgress().setText(item.getTotal_progress() + "%");

        // Both listeners are set again on every bind, so a recycled holder reports the item bound
        // now rather than an earlier one.
        customViewHolder.itemView.setOnClickListener(view -> listener.onItemClick(item));
        customViewHolder.getDelete().setOnClickListener(view -> listener.onDeleteClick(item));
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so an empty list shows no rows.
        return itemList.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView progress;
        private final ImageView delete;

        public ViewHolder(@NonNull View view) {

            super(view);

            name = view.findViewById(R.id.txt_project_name);
            progress = view.findViewById(R.id.txt_progress);
            delete = view.findViewById(R.id.img_delete);
        }

        public final TextView getName() {

            return name;
        }

        public final TextView getProgress() {

            return progress;
        }

        public final ImageView getDelete() {

            return delete;
        }
    }
}
