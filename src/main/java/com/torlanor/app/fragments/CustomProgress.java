/*
 * Shows a frameless progress indicator as a dialog fragment whose content is a floating action
 * button turned by a rotation animation. show and dismiss add and remove it by tag through plain
 * fragment transactions. Each of them catches an IllegalStateException from its transaction,
 * prints it and returns.
 */
package com.torlanor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlanor.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class CustomProgress extends DialogFragment {
  private final void initial(View view) {
    // Runs from onCreateView, so the rotation starts as soon as the view is inflated.
    View fabView = view.findViewById(R.id.fab);
    Intrinsics.checkNotNullExpressionValue(fabView, "view.findViewById(R.id.fab)");
    ((FloatingActionButton)fabView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress));
  }
  
  /**
   * Looks the fragment up by tag instead of removing this instance, so it removes whatever
   * fragment is registered under that tag; with no match it does nothing.
   */
  public final void dismiss(FragmentManager manager, String tag) {
    Intrinsics.checkNotNullParameter(manager, "manager");
    try {
      Fragment fragment = manager.findFragmentByTag(tag);
      if (fragment != null) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
      } 
      return;
    } catch (IllegalStateException illegalStateException) {
      illegalStateException.printStackTrace();
      return;
    } 
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Drops the dialog frame and applies the Transparent theme before the dialog is built.
    setStyle(STYLE_NO_FRAME, R.style.Transparent);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    View view = inflater.inflate(R.layout.custom_progress, container, false);
    Intrinsics.checkNotNullExpressionValue(view, "view");
    initial(view);
    return view;
  }
  
  /**
   * One transaction adds this fragment under tag. An IllegalStateException from that transaction
   * is printed and ignored.
   */
  public void show(FragmentManager manager, String tag) {
    Intrinsics.checkNotNullParameter(manager, "manager");
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
      // Added with no container view, so the DialogFragment shows itself as a dialog rather than
      // being placed in a layout.
      transaction.add(this, tag);
      transaction.commit();
      return;
    } catch (IllegalStateException illegalStateException) {
      illegalStateException.printStackTrace();
      return;
    } 
  }
}
