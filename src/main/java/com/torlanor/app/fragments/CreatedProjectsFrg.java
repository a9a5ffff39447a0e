/*
 * Shows the user's created projects in a vertical list, or an empty-state image when there are
 * none, and passes create, open and delete actions to the host. The project list arrives in the
 * arguments bundle built by Companion.newInstance and is read back in onActivityCreated. By then
 * onCreateView has set the context and looked up the views, and the adapter setup reads both. The
 * host receives events through CreatedProjectsListener, which is held only between onAttach and
 * onDetach. updateData lets the host refresh the list later, building the adapter on first use if
 * none exists yet.
 */
package com.torlanor.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanor.app.ProjectsListener;
import com.torlanor.app.R;
import com.torlanor.app.adapter.ProjectsAdapter;
import com.torlanor.app.pojo.ProjectData;
import com.torlanor.app.preference.SPUser;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class CreatedProjectsFrg extends Fragment implements ProjectsListener {
  public static final Companion Companion = new Companion(null);

  /**
   * Stays null until a list with at least one project is shown; updateData checks it to decide
   * between refreshing and building.
   */
  private ProjectsAdapter adapterCreated;

  /**
   * Also reachable through getArrayList and setArrayList, so the host can supply the list that
   * updateData uses when no adapter exists yet.
   */
  private ArrayList<ProjectData> arrayList;

  /**
   * Taken from the container's root view in onCreateView, not from onAttach; every adapter and
   * layout manager built here uses it.
   */
  private Context context;

  private ImageView empty;

  /**
   * Null when the host does not implement CreatedProjectsListener, or after onDetach; each click
   * callback asserts it non-null and so throws in those states.
   */
  private CreatedProjectsListener listener;

  private RecyclerView recyclerView;

  public static final void access$setListener$p(CreatedProjectsFrg frg, CreatedProjectsListener listener) {
    frg.listener = listener;
  }

  /**
   * Called from onCreateView after context is assigned, so the context read here is already set.
   */
  private final void initial(View view) {
    this.recyclerView = (RecyclerView)view.findViewById(R.id.rv_created_projects);
    this.empty = (ImageView)view.findViewById(R.id.img_empty);
    Context context = this.context;
    Intrinsics.checkNotNull(context);
    // hide the create button once the subscription has expired
    if (SPUser.getBooleanValue(context, "subscription_exp")) {
      View fab = view.findViewById(R.id.fab_create);
      Intrinsics.checkNotNullExpressionValue(fab, "view.findViewById<View>(R.id.fab_create)");
      fab.setVisibility(View.GONE);
    } 
    // The listener is attached even when the button was hidden above; a GONE view cannot be
    // tapped, so it never fires then.
    view.findViewById(R.id.fab_create).setOnClickListener(new View.OnClickListener() {
          public final void onClick(View clicked) {
            CreatedProjectsFrg.CreatedProjectsListener createdProjectsListener = CreatedProjectsFrg.this.listener;
            Intrinsics.checkNotNull(createdProjectsListener);
            createdProjectsListener.newProject();
          }
        });
  }
  
  public final ProjectsAdapter getAdapterCreated() {
    return this.adapterCreated;
  }
  
  public final ArrayList<ProjectData> getArrayList() {
    return this.arrayList;
  }
  
  public final ImageView getEmpty() {
    return this.empty;
  }
  
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no arguments, the method leaves both the list and the empty image untouched.
    if (getArguments() != null) {
      Bundle bundle = getArguments();
      Intrinsics.checkNotNull(bundle);
      // Reads the list that newInstance stored under the same "data" key; the cast is unchecked.
      this.arrayList = (ArrayList<ProjectData>)bundle.getSerializable("data");
      ArrayList<ProjectData> arrayList = this.arrayList;
      if (arrayList != null) {
        Intrinsics.checkNotNull(arrayList);
        // Null and empty lists both show the empty image. An empty list leaves adapterCreated
        // null, so a later updateData builds the adapter instead of refreshing it.
        if (arrayList.size() > 0) {
          Context context = this.context;
          Intrinsics.checkNotNull(context);
          arrayList = this.arrayList;
          Intrinsics.checkNotNull(arrayList);
          this.adapterCreated = new ProjectsAdapter(context, this, arrayList);
          RecyclerView recyclerView1 = this.recyclerView;
          Intrinsics.checkNotNull(recyclerView1);
          recyclerView1.setAdapter(this.adapterCreated);
          RecyclerView recyclerView2 = this.recyclerView;
          Intrinsics.checkNotNull(recyclerView2);
          context = this.context;
          // A RecyclerView lays out no items without a layout manager, so this step is needed
          // alongside setAdapter.
          recyclerView2.setLayoutManager(new LinearLayoutManager(context));
        } else {
          ImageView imageView = this.empty;
          Intrinsics.checkNotNull(imageView);
          imageView.setVisibility(View.VISIBLE);
        } 
      } else {
        ImageView imageView = this.empty;
        Intrinsics.checkNotNull(imageView);
        imageView.setVisibility(View.VISIBLE);
      } 
    } 
  }
  
  public void onAttach(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    super.onAttach(context);
    // A host that does not implement the interface is accepted silently, and the first click
    // callback then throws on the null check.
    if (context instanceof CreatedProjectsListener)
      this.listener = (CreatedProjectsListener)context; 
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Intrinsics.checkNotNullParameter(inflater, "inflater");
    View view = inflater.inflate(R.layout.fragment_created_projects, container, false);
    // Throws if the fragment is inflated without a parent container, because the context is read
    // from that container's root view.
    Intrinsics.checkNotNull(container);
    View rootView = container.getRootView();
    Intrinsics.checkNotNullExpressionValue(rootView, "container!!.rootView");
    this.context = rootView.getContext();
    Intrinsics.checkNotNullExpressionValue(view, "view");
    initial(view);
    return view;
  }
  
  public void onDeleteClick(Object item) {
    CreatedProjectsListener createdProjectsListener = this.listener;
    Intrinsics.checkNotNull(createdProjectsListener);
    // Delete requests from the list always pass false for isFromActivity.
    createdProjectsListener.deleteProject(item, false);
  }
  
  public void onDetach() {
    super.onDetach();
    this.listener = null;
  }
  
  public void onItemClick(Object item) {
    CreatedProjectsListener createdProjectsListener = this.listener;
    Intrinsics.checkNotNull(createdProjectsListener);
    createdProjectsListener.viewCreatedProject(item);
  }
  
  public final void setAdapterCreated(ProjectsAdapter adapterCreated) {
    this.adapterCreated = adapterCreated;
  }
  
  public final void setArrayList(ArrayList<ProjectData> arrayList) {
    this.arrayList = arrayList;
  }
  
  public final void setEmpty(ImageView empty) {
    this.empty = empty;
  }
  
  /**
   * When an adapter exists, it is only redrawn and the arrayList field is not read again, so a
   * list replaced through setArrayList does not reach an existing adapter.
   */
  public final void updateData() {
    if (this.adapterCreated != null) {
      RecyclerView.Adapter adapter = this.adapterCreated;
      Intrinsics.checkNotNull(adapter);
      adapter.notifyDataSetChanged();
    } else {
      Context context = this.context;
      Intrinsics.checkNotNull(context);
      ArrayList<ProjectData> arrayList = this.arrayList;
      // Throws when no list was ever set, for example after newInstance(null) with no setArrayList
      // call.
      Intrinsics.checkNotNull(arrayList);
      this.adapterCreated = new ProjectsAdapter(context, this, arrayList);
      RecyclerView recyclerView1 = this.recyclerView;
      Intrinsics.checkNotNull(recyclerView1);
      recyclerView1.setAdapter(this.adapterCreated);
      RecyclerView recyclerView2 = this.recyclerView;
      Intrinsics.checkNotNull(recyclerView2);
      context = this.context;
      recyclerView2.setLayoutManager(new LinearLayoutManager(context));
    } 
  }
  
  public static final class Companion {
    private Companion() {}

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
    
    /**
     * Stores the list in the arguments bundle under "data", where onActivityCreated reads it back.
     */
    public static final CreatedProjectsFrg newInstance(ArrayList<ProjectData> list) {
      CreatedProjectsFrg createdProjectsFrg = new CreatedProjectsFrg();
      Bundle bundle = new Bundle();
      bundle.putSerializable("data", list);
      createdProjectsFrg.setArguments(bundle);
      return createdProjectsFrg;
    }
  }
  
  public static interface CreatedProjectsListener {
    void deleteProject(Object project, boolean isFromActivity);
    
    void newProject();
    
    void viewCreatedProject(Object project);
  }
}
