/*
 * Shows received projects in a vertical list and forwards taps and refresh requests to the host
 * activity. Companion.newInstance puts the initial list into the arguments under "data".
 * onCreateView binds the views, and onActivityCreated reads that list to build a ProjectsAdapter
 * or reveal the empty image. The host later pushes fresh data through updateData, which reuses the
 * same list instance the adapter holds. ReceivedProjectsListener is captured in onAttach only if
 * the host implements it, and is dropped in onDetach.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torlanor.app.ProjectsListener;
import com.torlanor.app.R;
import com.torlanor.app.adapter.ProjectsAdapter;
import com.torlanor.app.pojo.ProjectData;

import java.util.ArrayList;

public final class ReceivedProjectsFrg extends Fragment implements ProjectsListener {
    public static final Companion Companion = new Companion();
    /**
     * Non-null only while attached to a host that implements ReceivedProjectsListener.
     */
    private ReceivedProjectsListener listener;
    /**
     * Shared with adapterReceived, so in-place changes made by updateData are what the adapter
     * displays.
     */
    private ArrayList<ProjectData> arrayList;
    private ProjectsAdapter adapterReceived;
    private RecyclerView recyclerView;
    private Context context;
    private ImageView empty;
    private SwipeRefreshLayout refreshLayout;

    public final ArrayList<ProjectData> getArrayList() {
        return arrayList;
    }

    public final void setArrayList(ArrayList<ProjectData> arrayList) {
        this.arrayList = arrayList;
    }

    public final ProjectsAdapter getAdapterReceived() {
        return adapterReceived;
    }

    /**
     * Only replaces the field; the RecyclerView keeps whatever adapter was last set on it.
     */
    public final void setAdapterReceived(ProjectsAdapter adapterReceived) {
        this.adapterReceived = adapterReceived;
    }

    /**
     * Host callbacks for opening a tapped project and reloading the list.
     */
    public interface ReceivedProjectsListener {
        void viewReceivedProject(Object project);

        void refreshProjectsList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReceivedProjectsListener) {
            listener = (ReceivedProjectsListener) context;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so the views and context are already set.
        if (getArguments() != null) {
            // Unchecked cast from the Serializable stored by newInstance.
            arrayList = (ArrayList<ProjectData>) getArguments().getSerializable("data");
            // With no projects, the placeholder is shown and no adapter is attached until
            // updateData supplies one.
            if (arrayList != null && arrayList.size() > 0) {
                // Unlike the file list, this adapter receives the fragment's context rather than
                // the activity.
                adapterReceived = new ProjectsAdapter(context, this, arrayList);
                recyclerView.setAdapter(adapterReceived);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view;
        view = inflater.inflate(R.layout.fragment_received_projects, container, false);
        // The context comes from the container's root view, which requires the container to be
        // non-null.
        context = container.getRootView().getContext();
        empty = view.findViewById(R.id.img_empty);
        recyclerView = view.findViewById(R.id.rv_received_projects);
        refreshLayout = view.findViewById(R.id.refresh_received);
        refreshLayout.setOnRefreshListener(() -> {
            // Refreshing is switched off immediately; the host reloads and then calls updateData.
            refreshLayout.setRefreshing(false);
            listener.refreshProjectsList();
        });
        return view;
    }

    @Override
    public void onItemClick(Object any) {
        listener.viewReceivedProject(any);
    }

    @Override
    public void onDeleteClick(Object any) {}

    /**
     * Clears and refills the shared list, then notifies the adapter, or creates and attaches one
     * if none exists yet. The views must already be bound by onCreateView. For example, an empty
     * incoming list leaves 0 items and makes the placeholder visible.
     */
    public final void updateData(ArrayList<ProjectData> list) {
        if (arrayList == null) arrayList = new ArrayList<>();
        arrayList.clear();
        arrayList.addAll(list);
        if (adapterReceived != null) {
            adapterReceived.notifyDataSetChanged();
        } else {
            adapterReceived = new ProjectsAdapter(context, this, arrayList);
            recyclerView.setAdapter(adapterReceived);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        if (arrayList != null && arrayList.size() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    public static final class Companion {
        private Companion() {}

        public static final ReceivedProjectsFrg newInstance(ArrayList<ProjectData> arrayList) {
            ReceivedProjectsFrg fragment = new ReceivedProjectsFrg();
            Bundle args = new Bundle();
            // Stored under the "data" key that onActivityCreated reads.
            args.putSerializable("data", arrayList);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
