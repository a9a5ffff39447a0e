/*
 * Binds the SectionItem activities of one section to rows that have a checkbox, an attachment icon
 * and a clickable progress field. The host passes in the list, the share id, its yes/no ownership
 * flags and a Callback. The progress click checks those flags and the user ids, then hands the
 * share id, the item and the Callback to the host BaseActivity, which performs the update. The
 * checkbox writes its state straight back into the bound item.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.activities.BaseActivity;
import com.torlanor.app.pojo.SectionItem;
import com.torlanor.app.preference.SPUser;

import java.util.ArrayList;

/**
 * Lists the activities of one project section. A tap opens the activity and the attachment icon
 * its files, both through the callback. Tapping the progress lets the host BaseActivity update it
 * when the user owns or is responsible for the project, or created or owns the activity; the
 * callback then hears updateSectionProgress. The check holds the activity's answer ("1" checked, "0"
 * not).
 */
public final class SectionItemAdapter extends RecyclerView.Adapter<SectionItemAdapter.ViewHolder> {

    private final Context context;
    private final String sectionName;
    private final ArrayList<SectionItem> itemList;
    private final String shareId;
    /**
     * isOwner and isResponsible are checked for the exact text "yes", together with the stored
     * user id, before a progress update is allowed.
     */
    private final String isOwner;
    private final String isResponsible;
    /**
     * The callback is both the target for row taps and what BaseActivity receives for progress
     * updates.
     */
    private final Callback callback;

    /**
     * Declared in Java, so Kotlin hosts may take the item as SectionItem or SectionItem?.
     */
    public interface Callback {
        void onActivityClick(SectionItem item);

        void showAttachments(int position, SectionItem item);

        void updateSectionProgress();
    }

    public SectionItemAdapter(Context context, String sectionName, ArrayList<SectionItem> itemList, String shareId,
                              String isOwner, String isResponsible, Callback callback) {
        this.context = context;
        this.sectionName = sectionName;
        this.itemList = itemList;
        this.shareId = shareId;
        this.isOwner = isOwner;
        this.isResponsible = isResponsible;
        this.callback = callback;
    }

    @NonNull
    @Override
    public SectionItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.inflate_section_item, viewGroup, false);

        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {

        final SectionItem item = itemList.get(position);

        customViewHolder.getName().setText(item.getQuestion());
        customViewHolder.getOwner().setText(item.getOwner_name());
        customViewHolder.getProgress().setText(item.getTotal_progress() + "%");
        // "1".equals means that a null answer, or any value other than "1", shows the box
        // unchecked.
        customViewHolder.getAnswer().setChecked("1".equals(item.getAnswer()));
        // The new state is stored on the item as "1" or "0", so a later rebind of this row shows
        // what the user chose.
        customViewHolder.getAnswer().setOnClickListener(view -> item.setAnswer(((CheckBox) view).isChecked() ? "1" : "0"));

        customViewHolder.itemView.setOnClickListener(view -> callback.onActivityClick(item));
        // The position passed is the one this row had when it was bound.
        customViewHolder.getAttachment().setOnClickListener(view -> callback.showAttachments(position, item));
        customViewHolder.getProgress().setOnClickListener(view -> {
            // The stored Long user id is compared as text with the activity's ids.
            String userId = "" + SPUser.getLong(context, "user_id");
            // Any one match is enough. For example, a stored id of 42 and an owner_id of "42"
            // allow the update even when both flags are "no".
            if (isOwner.equals("yes") || isResponsible.equals("yes") || userId.equals(item.getUser_id()) || userId.equals(item.getOwner_id())) {
                ((BaseActivity) context).updateProjectActivity(shareId, item, callback);
            } else {
                Toast.makeText(context, context.getString(R.string.no_access), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; the views are found once per
     * created row.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView owner;
        private final TextView progress;
        private final ImageView attachment;
        private final CheckBox answer;

        public ViewHolder(@NonNull View view) {

            super(view);

            name = view.findViewById(R.id.txt_activity_name);
            owner = view.findViewById(R.id.txt_o_name);
            progress = view.findViewById(R.id.txt_progress);
            attachment = view.findViewById(R.id.img_attachment);
            answer = view.findViewById(R.id.checkbox);
        }

        public final TextView getName() {

            return name;
        }

        public final TextView getOwner() {

            return owner;
        }

        public final TextView getProgress() {

            return progress;
        }

        public final ImageView getAttachment() {

            return attachment;
        }

        public final CheckBox getAnswer() {

            return answer;
        }
    }
}
