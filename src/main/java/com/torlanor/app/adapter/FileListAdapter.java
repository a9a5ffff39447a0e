/*
 * Lists file records, each row with a name, a selection checkbox, an explore button and a share
 * button, and shares a file with an email address through a network request. onCreateViewHolder
 * stores the parent's context in the context field. onBindViewHolder and dialogShareFile both read
 * that field, so they need at least one holder to have been created first. Checkbox state lives in
 * checkedList, indexed by position, and checked items are also gathered in selectedFiles for
 * callers to read. Sharing validates the typed address, posts the user, file and email values with
 * NetData, then closes the dialog, shows the message or asks the activity to offer an invite.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.activities.BaseActivity;
import com.torlanor.app.pojo.Activities;
import com.torlanor.app.preference.SPUser;
import com.torlanor.app.util.OTTItemClickListener;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.ViewInitialization;
import com.torlanor.app.util.Urls;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private final ArrayList<Activities> itemList;
    /**
     * The constructor does not set this; onCreateViewHolder fills it from the RecyclerView
     * parent's context.
     */
    Context context;
    /**
     * Supplies the fragment manager for NetData and the invite dialog, which is used when a failed
     * share response has invite set to 1.
     */
    final BaseActivity activity;
    private final OTTItemClickListener listener;
    /**
     * Holds one flag per position, kept apart from the views because holders are recycled and a
     * checkbox's own state would otherwise show up on other rows.
     */
    private final ArrayList<Boolean> checkedList;
    /**
     * True for lists of received files, where the selection and share controls are hidden.
     */
    private final boolean isReceived;
    /**
     * Items whose checkbox is ticked, in tick order and without duplicates; callers read or
     * replace it through the getter and setter.
     */
    private ArrayList<Activities> selectedFiles;

    public FileListAdapter(BaseActivity activity, OTTItemClickListener listener, ArrayList<Activities> itemList,
                           boolean isReceived) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        Intrinsics.checkNotNullParameter(itemList, "itemList");
        this.activity = activity;
        this.listener = listener;
        this.itemList = itemList;
        this.isReceived = isReceived;
        this.selectedFiles = new ArrayList<>();
        // Starts with every item unchecked; for example, three items give [false, false, false].
        this.checkedList = new ArrayList<>(itemList.size());
        int size = itemList.size();

        for (int i = 0; i < size; ++i) {
            this.checkedList.add(false);
        }
    }

    /**
     * Shows a non-cancelable dialog with an email field: the share button validates the address
     * and sends it, and the dismiss image closes the dialog.
     */
    private final void dialogShareFile(final String fileID) {
        Context dialogContext = this.context;
        Intrinsics.checkNotNull(dialogContext);

        AlertDialog.Builder alert = new AlertDialog.Builder(dialogContext);
        alert.setCancelable(false);
        View alertLayout = LayoutInflater.from(this.context).inflate(R.layout.dialog_share_file, null);
        alert.setView(alertLayout);
        final AlertDialog alertDialog = alert.create();
        Intrinsics.checkNotNullExpressionValue(alertDialog, "builder.create()");
        alertDialog.show();
        dialogContext = this.context;
        Intrinsics.checkNotNull(dialogContext);

        ViewInitialization vi = new ViewInitialization(dialogContext, null, alertLayout);
        final EditText editText = vi.getEditText(R.id.edit_txt_mail);
        vi.getButton(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                String text = editText.getText().toString();
                int start = 0;
                int end = text.length() - 1;
                boolean startFound = false;

                // Trim leading and trailing whitespace from the entered address
                while (start <= end) {
                    int index;
                    // The loop first moves start right past leading whitespace, then moves end
                    // left past trailing whitespace.
                    if (!startFound) {
                        index = start;
                    } else {
                        index = end;
                    }

                    // Any character at or below the space character counts as whitespace, control
                    // characters included.
                    boolean isWhitespace = Intrinsics.compare(text.charAt(index), 32) <= 0;
                    if (!startFound) {
                        if (!isWhitespace) {
                            startFound = true;
                        } else {
                            ++start;
                        }
                        continue;
                    }

                    if (!isWhitespace) {
                        break;
                    }

                    --end;
                }

                final String mail = text.subSequence(start, end + 1).toString();

                // An empty address is caught before the format check, so each case shows its own
                // error on the field.
                if (mail.length() == 0) {
                    editText.setError("Enter Email");
                } else {
                    if (!Utility.INSTANCE.isEmailValid(mail)) {
                        editText.setError("Enter valid Email");
                    } else {
                        Map params = new HashMap();
                        Context requestContext = context;
                        Intrinsics.checkNotNull(requestContext);
                        // The user id is read from preferences and sent as text. The file id must
                        // be non-null, or the check throws before any request is made.
                        params.put("user_id", "" + String.valueOf(SPUser.getLong(requestContext, "user_id")));
                        Intrinsics.checkNotNull(fileID);
                        params.put("file_id", fileID);
                        params.put("email_id", mail);
                        requestContext = context;
                        Intrinsics.checkNotNull(requestContext);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        (new NetData(requestContext, fragmentManager)).request(Urls.SHARE_LEAN_FILE_TO_USER, params, new NetData.Callback() {
                            @Override
                            public void onResult(JSONObject response, boolean status, String message) {
                                // On success the share dialog closes and the server's message is
                                // shown briefly.
                                if (status) {
                                    alertDialog.dismiss();
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                                } else {
                                    // On failure the response must be present. optInt returns 0
                                    // when invite is missing, which falls through to a long toast.
                                    Intrinsics.checkNotNull(response);
                                    if (response.optInt("invite") == 1) {
                                        Context inviteContext = context;
                                        Intrinsics.checkNotNull(inviteContext);
                                        // The invite dialog receives the share dialog so that it
                                        // can close it.
                                        activity.dialogSendInvite(inviteContext, message, mail, alertDialog);
                                    } else {
                                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        });
                    }
                }
            }
        });
        alertLayout.findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    public final ArrayList<Activities> getSelectedFiles() {
        return this.selectedFiles;
    }

    @Override
    public void onBindViewHolder(final FileListAdapter.ViewHolder customViewHolder, @SuppressLint({"RecyclerView"}) final int position) {
        Intrinsics.checkNotNullParameter(customViewHolder, "customViewHolder");
        final Activities item = this.itemList.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "itemList[position]");

        Context bindContext = this.context;
        // Depends on onCreateViewHolder having set context; a null value throws here.
        Intrinsics.checkNotNull(bindContext);
        customViewHolder.getCbSelect().setButtonDrawable(ContextCompat.getDrawable(bindContext, R.drawable.checkbox_selector));

        // Detaching the old listener first stops setChecked below from firing the previous row's
        // listener and changing its state.
        customViewHolder.getCbSelect().setOnCheckedChangeListener(null);
        CheckBox checkBox = customViewHolder.getCbSelect();
        while (checkedList.size() < itemList.size()) checkedList.add(false);
        Boolean checked = checkedList.get(position);
        Intrinsics.checkNotNullExpressionValue(checked, "checkedList[position]");
        checkBox.setChecked(checked);
        customViewHolder.getTvName().setText(item.getFile_name());
        if (this.isReceived) {
            // Received files hide both the checkbox and the share button; for other lists only the
            // share button's visibility is set here.
            customViewHolder.getCbSelect().setVisibility(View.GONE);
            customViewHolder.getShare().setVisibility(View.GONE);
        } else {
            customViewHolder.getShare().setVisibility(View.VISIBLE);
        }

        customViewHolder.getExplore().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                listener.onItemClick(item);
            }
        });
        customViewHolder.getCbSelect().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Ticking records the flag and adds the item once; the contains test keeps
                // duplicates out.
                if (isChecked) {
                    checkedList.set(position, true);
                    if (!getSelectedFiles().contains(item)) {
                        getSelectedFiles().add(item);
                    }
                } else {
                    // Unticking clears the flag and removes the item; both contains and remove
                    // depend on the equals method of Activities.
                    checkedList.set(position, false);
                    if (getSelectedFiles().size() > 0) {
                        if (getSelectedFiles().contains(item)) {
                            getSelectedFiles().remove(item);
                        }
                    }
                }

            }
        });
        customViewHolder.getShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Shares by the item's id, which dialogShareFile requires to be non-null when it
                // sends.
                dialogShareFile(item.getId());
            }
        });
    }

    @Override
    public FileListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        Context parentContext = parent.getContext();
        // Kept for later binds and dialogs, which read this field rather than a view's context.
        this.context = parentContext;
        View itemView = LayoutInflater.from(parentContext).inflate(R.layout.inflate_file_list_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new FileListAdapter.ViewHolder(itemView);
    }

    /**
     * Replaces the selection list as a whole and leaves checkedList as it is.
     */
    public final void setSelectedFiles(ArrayList<Activities> selectedFiles) {
        Intrinsics.checkNotNullParameter(selectedFiles, "<set-?>");
        this.selectedFiles = selectedFiles;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView share;
        private TextView tvName;
        private ImageView explore;
        private CheckBox cbSelect;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            View found = view.findViewById(R.id.tv_file_name);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.tv_file_name)");
            this.tvName = (TextView) found;
            found = view.findViewById(R.id.checkbox);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.checkbox)");
            this.cbSelect = (CheckBox) found;
            found = view.findViewById(R.id.img_share);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.img_share)");
            this.share = (ImageView) found;
            found = view.findViewById(R.id.img_explore);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.img_explore)");
            this.explore = (ImageView) found;
        }

        public final CheckBox getCbSelect() {
            return this.cbSelect;
        }

        public final ImageView getExplore() {
            return this.explore;
        }

        public final ImageView getShare() {
            return this.share;
        }

        public final TextView getTvName() {
            return this.tvName;
        }

        public final void setCbSelect(CheckBox cbSelect) {
            Intrinsics.checkNotNullParameter(cbSelect, "<set-?>");
            this.cbSelect = cbSelect;
        }

        public final void setExplore(ImageView explore) {
            Intrinsics.checkNotNullParameter(explore, "<set-?>");
            this.explore = explore;
        }

        public final void setShare(ImageView share) {
            Intrinsics.checkNotNullParameter(share, "<set-?>");
            this.share = share;
        }

        public final void setTvName(TextView tvName) {
            Intrinsics.checkNotNullParameter(tvName, "<set-?>");
            this.tvName = tvName;
        }
    }
}
