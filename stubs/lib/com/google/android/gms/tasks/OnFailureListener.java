// Stand-in for Google Play services' OnFailureListener (Google Play services cannot run here): told the exception of a task that failed.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
