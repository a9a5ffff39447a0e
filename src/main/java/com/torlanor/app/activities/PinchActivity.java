/*
 * Shows one image, given by the "url" intent extra, in a pinch-zoomable TouchImageView, loading it
 * through Glide.
 */
package com.torlanor.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bumptech.glide.Glide;
import com.torlanor.app.R;
import com.torlanor.app.util.TouchImageView;

import kotlin.jvm.internal.Intrinsics;

public final class PinchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pinch);
        View view = findViewById(R.id.tiv_picture);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.tiv_picture)");
        TouchImageView picture = (TouchImageView) view;
        String imageUrl = getIntent().getStringExtra("url");
        // Throws when the extra is absent, so the screen cannot show anything without a URL; the
        // value is also logged before loading.
        Intrinsics.checkNotNull(imageUrl);
        Log.v("url", "" + imageUrl);
        Glide.with(this).load(imageUrl).into(picture);



    }
}
