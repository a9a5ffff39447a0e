/*
 * Lists the emails of users a project is shared with, each with a remove icon, and asks for
 * confirmation before telling the listener to remove one. Binding sets the email and wires the
 * icon to dialogAlert, which builds a yes/no dialog with a styled title and a message naming the
 * user. Only the yes button passes the user to onItemClick; no just closes the dialog. Once the
 * dialog is shown, its message and buttons are restyled with a font read from the app's assets.
 */
package com.torlanor.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.R;
import com.torlanor.app.fonts.TypefaceSpanT;
import com.torlanor.app.pojo.SharedUser;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class SharedUsersAdapter extends RecyclerView.Adapter<SharedUsersAdapter.ViewHolder> {

    /**
     * The context is used for colors, strings, assets and the dialog, so it must be able to host a
     * dialog, such as an activity.
     */
    private final Context context;
    private final OTTItemClickListener listener;
    private final ArrayList<SharedUser> itemList;

    public SharedUsersAdapter(Context context, OTTItemClickListener listener, ArrayList<SharedUser> itemList) {
        this.context = context;
        this.listener = listener;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public SharedUsersAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.inflate_shared_user_list_item, viewGroup, false);


        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder customViewHolder, @SuppressLint("RecyclerView") int position) {

        // The position is used only to fetch the user here; the remove handler captures the user,
        // not the position, which is why the lint warning on the position is suppressed.
        final SharedUser item = itemList.get(position);

        customViewHolder.getMail().setText(item.getEmail());
        customViewHolder.getRemove().setOnClickListener(view -> {

            dialogAlert(context, item, listener);

        });
    }

    @SuppressLint("SetTextI18n")
    private void dialogAlert(Context context, final SharedUser user, OTTItemClickListener listener) {

        // Three spans cover the whole title, from 0 to its length: orange color, the app's
        // TypefaceSpanT font and a size of 20 in dip units (the true flag).
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.orange));
        String title = context.getString(R.string.confirmation);
        SpannableStringBuilder styledTitle = new SpannableStringBuilder(title);
        styledTitle.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new TypefaceSpanT(context), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledTitle.setSpan(new AbsoluteSizeSpan(20, true), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The %s becomes the user's email; a null email is printed as "null" by String.format.
        String message = String.format("Are you sure to remove user %s from shared project list?", user.getEmail());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(styledTitle);
        builder.setMessage(message);
        // Back presses and taps outside do not close the dialog, so the user must choose yes or
        // no.
        builder.setCancelable(false);
        // The dialog closes first, then onItemClick receives the SharedUser captured at bind time.
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.dismiss();
            listener.onItemClick(user);

        });
        builder.setNegativeButton(R.string.no, (dialog, which) -> {
            dialog.dismiss();
        });

        AlertDialog dialog = builder.create();
        // The message view and buttons are restyled only after show(), because AlertDialog builds
        // those views when it is shown; before that, getButton returns null.
        dialog.show();

        Window window = dialog.getWindow();
        window.getAttributes();
        TextView textView = dialog.findViewById(android.R.id.message);
        // The font is read from assets anew each time a dialog opens and is shared by the message
        // and both buttons.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "SignikaNegative-Regular.ttf");
        assert textView != null;
        textView.setTypeface(typeface);
        // setTextSize with a plain number uses sp units, so the message is 20sp and the buttons
        // below are 18sp.
        textView.setTextSize(20);

        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setTextSize(18);
        positive.setTypeface(typeface);

        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative.setTextSize(18);
        negative.setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mail;
        private ImageView remove;

        public ViewHolder(@NonNull View view) {

            super(view);

            // The email and icon views are looked up once per holder and reused on every bind.
            mail = view.findViewById(R.id.tv_mail);
            remove = view.findViewById(R.id.img_remove);
        }

        public final TextView getMail() {

            return mail;
        }

        public final ImageView getRemove() {

            return remove;
        }


        public final void setMail(@NonNull TextView mail) {

            this.mail = mail;
        }

        public final void setRemove(@NonNull ImageView remove) {

            this.remove = remove;
        }
    }
}
