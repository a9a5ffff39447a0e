// Stand-in for MPAndroidChart's Utils (the registry does not serve MPAndroidChart): the helper the app calls.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
