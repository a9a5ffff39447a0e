package com.torlanor.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.c_2;
import androidx.fragment.app.i_2;
import androidx.fragment.app.n;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torlanor.app.R;

import f.j.b.d_2;

/**
 * Progress overlay whose fab spins with the rotate_progress animation.
 */
public final class CustomProgress extends c_2 {
  private final void initial(View view) {
    View fabView = view.findViewById(R.id.fab);
    d_2.c(fabView, "view.findViewById(R.id.fab)");
    ((FloatingActionButton)fabView).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_progress));
  }
  
  /**
   * Removes whatever fragment is registered under tag, not necessarily this instance. An
   * IllegalStateException from the transaction is printed and swallowed, so a badly timed dismiss
   * leaves the overlay up instead of crashing.
   */
  public final void dismiss(i_2 manager, String tag) {
    d_2.d(manager, "manager");
    try {
      Fragment fragment = manager.d(tag);
      if (fragment != null) {
        n transaction = manager.a();
        transaction.l(fragment);
        transaction.g();
      } 
      return;
    } catch (IllegalStateException illegalStateException) {
      illegalStateException.printStackTrace();
      return;
    } 
  }
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(2, R.style.Transparent);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    d_2.d(inflater, "inflater");
    View view = inflater.inflate(R.layout.custom_progress, container, false);
    d_2.c(view, "view");
    initial(view);
    return view;
  }
  
  /**
   * After the base show, a further transaction adds this fragment under tag. An
   * IllegalStateException from that transaction is printed and ignored.
   */
  public void show(i_2 manager, String tag) {
    d_2.d(manager, "manager");
    super.show(manager, tag);
    try {
      n transaction = manager.a();
      d_2.c(transaction, "manager.beginTransaction()");
      transaction.d(this, tag);
      transaction.g();
      return;
    } catch (IllegalStateException illegalStateException) {
      illegalStateException.printStackTrace();
      return;
    } 
  }
}
