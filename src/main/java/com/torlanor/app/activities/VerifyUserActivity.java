/*
 * Checks on launch whether the stored login still works by resending it to the login endpoint,
 * then routes the user onward. onCreate binds the refresh layout, then checkUserValidOrNot builds
 * the request from SPUser values and sends it through NetData; its callback opens
 * FileTypeActivity, returns to LoginActivity, shows the refresh layout with a toast, or opens the
 * logout dialog. Tapping the refresh layout hides it and repeats the same request. The nested
 * Companion holds that dialog so other code can show it with any Activity context.
 */
package com.torlanor.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.torlanor.app.NetData;
import com.torlanor.app.R;
import com.torlanor.app.preference.SPUser;
import com.torlanor.app.util.Logout;
import com.torlanor.app.util.Utility;
import com.torlanor.app.util.Urls;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyUserActivity extends AppCompatActivity {

    private Context context;
    private LinearLayout refresh;

    /**
     * Single shared instance through which callers reach showLogout, as in
     * VerifyUserActivity.Companion.showLogout(activity, message).
     */
    public static final Companion Companion = new Companion(null);


    private final void checkUserValidOrNot() {
        Map<String, String> map = new HashMap<>();
        SPUser spUser = SPUser.INSTANCE;
        String loginType = spUser.getString(context, "login_type");
        // An "app" login resends email and password; every other login type resends the stored
        // social identity, and any type other than google_plus is reported as facebook.
        if (kotlin.jvm.internal.Intrinsics.areEqual(loginType, "app")) {
            map.put("email", spUser.getString(context, "email"));
            map.put("password", spUser.getString(context, "password"));
        } else {
            map.put("unique_id", spUser.getString(context, "unique_id"));
            map.put("email", spUser.getString(context, "email"));
            map.put("first_name", spUser.getString(context, "first_name"));
            map.put("last_name", spUser.getString(context, "last_name"));
            if (kotlin.jvm.internal.Intrinsics.areEqual(loginType, "google_plus")){
                map.put("login_type", "google_plus");

            }else{
                map.put("login_type", "facebook");
            }

        }

        // The device's default time zone ID, such as Europe/Berlin, and a fixed device type are
        // added for every login type.
        TimeZone tz = TimeZone.getDefault();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tz, "TimeZone.getDefault()");
        map.put("timezone", tz.getID());
        map.put("device_type", "android");

        (new NetData(context, getSupportFragmentManager())).request(Urls.LOGIN, map, new NetData.Callback() {

            @Override
            public void onResult(JSONObject result, boolean status, String errorMessage) {
                if (status) {
                    try {
                        kotlin.jvm.internal.Intrinsics.checkNotNull(result);
                        JSONObject jsonObject = result.getJSONObject("response");
                        String loginStatus = jsonObject.getString("status");
                        if (loginStatus != null) {
                            // Switches on the string's hash before comparing: "1".hashCode() is 49
                            // and "2".hashCode() is 50, and the equals check inside each case
                            // rules out other strings sharing that hash.
                            switch (loginStatus.hashCode()) {
                                case 49:
                                    if (loginStatus.equals("1")) {
                                        // Status 1 opens FileTypeActivity and closes this screen
                                        // without animation.
                                        startActivity(new Intent(context, FileTypeActivity.class));
                                        finish();
                                        overridePendingTransition(0, 0);
                                        return;
                                    }
                                    break;

                                case 50:
                                    if (loginStatus.equals("2")) {
                                        SPUser spUser = SPUser.INSTANCE;
                                        // Status 2 sets the verify_code flag before opening
                                        // LoginActivity, and unlike the other paths keeps the
                                        // default transition animation.
                                        spUser.setBooleanValue(context, "verify_code", true);
                                        startActivity(new Intent(context, LoginActivity.class));
                                        finish();
                                        return;
                                    }
                                    break;
                            }
                        }
                        // Reached for a null status or any value other than 1 or 2, since both of
                        // those cases return early.
                        startActivity(new Intent(context, LoginActivity.class));
                        finish();
                        overridePendingTransition(0, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showRefresh(getString(R.string.something_wrong));
                    }
                } else if (result != null) {
                    // A refused login offers OK and Logout.
                    Companion.showLogout(context, errorMessage);
                } else {
                    // A request that got no reply shows the refresh layout and the message;
                    // tapping it hides the layout and retries.
                    showRefresh(errorMessage);
                }
            }
        });


    }

    private final void initial() {
        context = this;
        // Must run before checkUserValidOrNot, whose failure paths call showRefresh and need
        // refresh already bound.
        refresh = findViewById(R.id.lyt_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Hidden before retrying so a second failure shows it again through showRefresh.
                refresh.setVisibility(View.GONE);
                checkUserValidOrNot();
            }
        });
    }


    private final void showRefresh(String errorMessage) {
        refresh.setVisibility(View.VISIBLE);
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_user);
        initial();
        checkUserValidOrNot();
    }


    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final void showLogout(Context context, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the dialog closes only through its OK or Logout button.
            builder.setCancelable(false);
            Utility utility = Utility.INSTANCE;
            String title = context.getString(R.string.alert);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(title, "context.getString(R.string.alert)");
            builder.setTitle(utility.getTitle(context, title));
            builder.setMessage(message);

            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(context.getString(R.string.logout), new DialogInterface.OnClickListener() {

                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The context is cast to Activity, so showLogout must be given an Activity
                    // rather than an application context.
                    Logout logout = new Logout((Activity) context);
                    logout.logout();

                }
            });

            // The message view and buttons are looked up only after show(), once the dialog's
            // content exists; checkNotNull on textView throws if none is found.
            AlertDialog dialog = builder.create();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dialog, "builder.create()");
            dialog.show();
            Window window = dialog.getWindow();
            kotlin.jvm.internal.Intrinsics.checkNotNull(window);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(window, "dialog.window!!");
            window.getAttributes();
            TextView textView = dialog.findViewById(android.R.id.message);
            // The font is loaded from assets on every call and applied to the message at size 20
            // and to both buttons at size 18.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "SignikaNegative-Regular.ttf");
            kotlin.jvm.internal.Intrinsics.checkNotNull(textView);
            textView.setTypeface(tf);
            textView.setTextSize(20);

            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(button, "button");
            button.setTextSize(18);
            button.setTypeface(tf);

            Button buttonN = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(buttonN, "buttonN");
            buttonN.setTextSize(18);
            buttonN.setTypeface(tf);

        }

    }
}
