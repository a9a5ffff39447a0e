/*
 * Lists a user's sections in a RecyclerView, with one title row for each UserSectionPojo in
 * itemList. A tap serializes the whole list to JSON and opens UserSectionQuestionActivity at the
 * tapped position. A long press opens an action dialog: edit hands the index back to the owning
 * UserSectionActivity, and delete leads to a confirmation dialog and then a DELETE_SECTION request
 * through NetData. The list changes only after the request reports success, and a full rebind
 * follows. Each bind also syncs the section's colour into SPColors.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.activities.UserSectionActivity;
import com.torlanor.app.activities.UserSectionQuestionActivity;
import com.torlanor.app.pojo.UserSectionPojo;
import com.torlanor.app.preference.SPColors;
import com.torlanor.app.util.AppBase;
import com.torlanor.app.util.Urls;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class UserSectionAdapter extends RecyclerView.Adapter<UserSectionAdapter.ViewHolder> {

    /**
     * Stored as passed in, not copied, so a removal here also changes the list the activity holds.
     */
    final ArrayList<UserSectionPojo> itemList;
    final UserSectionActivity activity;
    private final SPColors spColors;

    public UserSectionAdapter(final UserSectionActivity activity, final ArrayList<UserSectionPojo> itemList) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        this.activity = activity;
        this.itemList = itemList;
        // Built once from the activity and reused on every bind.
        this.spColors = new SPColors(activity);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;

        public ViewHolder(View view) {
            super(view);
            // ViewHolder is an inner class so that AppBase can be built from the outer activity
            // together with the row view.
            final AppBase appBase = new AppBase(activity, view);
            tvTitle = appBase.getTextView(R.id.tv_row_user_section_title);
        }

        public final TextView getTvTitle() {
            return this.tvTitle;
        }

        public final void setTvTitle(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.tvTitle = textView;
        }

    }

    /**
     * Asks for confirmation, then posts the section's id as section_id. The row leaves itemList
     * only when the callback reports success, and notifyDataSetChanged then rebinds every row so
     * the positions captured by the click listeners match the shorter list. On failure nothing
     * changes locally.
     */
    private void deleteSection(final int index) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.delete_);
        builder.setMessage(R.string.are_you_sure_to_delete);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.delete_, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
                Map<String, String> map = new HashMap<>();
                String sectionId = itemList.get(index).getId();
                // Throws before any request is made if the section has no id.
                Intrinsics.checkNotNull(sectionId);
                map.put("section_id", sectionId);
                NetData netData = new NetData(activity, activity.getSupportFragmentManager());
                netData.request(Urls.DELETE_SECTION, map, new NetData.Callback() {
                    @Override
                    public void onResult(JSONObject object, boolean success, String message) {
                        if (success) {
                            itemList.remove(index);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        builder.show();
    }


    /**
     * Long-press menu. Cancel only closes it, edit passes the index to updateActivity on the
     * activity, and delete opens the second confirmation in deleteSection rather than deleting at
     * once.
     */
    private void operationActivity(final int index) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(itemList.get(index).getTitle());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                activity.updateActivity(index);
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.delete_, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                deleteSection(index);
            }
        });
        builder.show();
    }

    @Override
    public final int getItemCount() {
        return itemList.size();
    }

    @Override
    public final int getItemViewType(final int position) {
        // Returning the position gives every row its own view type, so RecyclerView never hands a
        // holder built for one position to another; onCreateViewHolder ignores viewType anyway.
        return position;
    }

    @Override
    public final void onBindViewHolder(final ViewHolder customViewHolder, @SuppressLint("RecyclerView") final int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        final UserSectionPojo item = itemList.get(position);
        customViewHolder.getTvTitle().setText(item.getTitle());
        // Colour sync: if the stored value for this id is exactly "#FF0000", it is replaced with
        // the item's own colour. For example, a stored "#FF0000" and an item colour "#00AA00"
        // leave "#00AA00" stored, while any other stored value is kept as it is.
        String storedColor = spColors.getUserColor(item.getId());
        if (Intrinsics.areEqual(storedColor, "#FF0000")) {
            spColors.setUserColor(item.getId(), item.getColor());
        }
        customViewHolder.getTvTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The whole list is sent, not just the tapped item, so the receiver gets every
                // section plus the index; for example, index 2 picks the third entry.
                String data = new Gson().toJson(itemList);
                Intent intent = new Intent(activity, UserSectionQuestionActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("data", data);
                activity.startActivity(intent);
            }
        });
        customViewHolder.getTvTitle().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(final View view) {
                // Returning true consumes the long press, so the plain click listener does not
                // fire as well.
                operationActivity(position);
                return true;
            }
        });
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only
        // for layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_section, parent, false);
        return new ViewHolder(view);
    }

}
