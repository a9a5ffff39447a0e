/*
 * Shows received file activities as a vertical list, seeded from the "data" list that
 * Companion.newInstance packs into the arguments. The list can later be swapped by the host
 * through updateData. onCreateView binds the views and the pull-to-refresh handler, and
 * onActivityCreated then builds the adapter from the arguments or shows the empty image. Item taps
 * and refresh gestures go to the host through ReceivedLeanFilesListener, which is held only
 * between onAttach and onDetach.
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

import com.torlanor.app.R;
import com.torlanor.app.activities.BaseActivity;
import com.torlanor.app.adapter.FileListAdapter;
import com.torlanor.app.pojo.Activities;
import com.torlanor.app.util.OTTItemClickListener;

import java.util.ArrayList;

public final class ReceivedLeanFilesFrg extends Fragment implements OTTItemClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Set only when the host context implements ReceivedLeanFilesListener; otherwise it stays
     * null, and it is cleared again on detach.
     */
    private ReceivedLeanFilesListener listener;
    /**
     * Holds the same list instance the adapter reads, so updateData refills it in place rather
     * than replacing it.
     */
    private ArrayList<Activities> arrayList;
    private FileListAdapter adapterReceivedL;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Placeholder image that is visible only while there are no items to show.
     */
    private ImageView empty;
    private SwipeRefreshLayout refreshLayout;

    public final ArrayList<Activities> getArrayList() {
        return arrayList;
    }

    public final void setArrayList(ArrayList<Activities> arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * Callbacks the host activity must provide: opening a tapped file and reloading the list on
     * pull-to-refresh.
     */
    public interface ReceivedLeanFilesListener {
        void viewLeanFile(Object file);

        void refreshLeanFilesReceived();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReceivedLeanFilesListener) {
            listener = (ReceivedLeanFilesListener) context;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so recyclerView, empty and context are already bound
        // here.
        if (getArguments() != null) {
            // getSerializable returns a plain Serializable, so the cast to the typed list is
            // unchecked.
            arrayList = (ArrayList<Activities>) getArguments().getSerializable("data");
            // A null or empty list leaves the RecyclerView without an adapter and shows the
            // placeholder; updateData creates the adapter later.
            if (arrayList != null && arrayList.size() > 0) {
                // The host activity is cast to BaseActivity, so a host of any other type throws
                // ClassCastException here.
                adapterReceivedL = new FileListAdapter(
                        (BaseActivity) getActivity(),
                        this,
                        arrayList,
                        true
                );
                recyclerView.setAdapter(adapterReceivedL);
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
        view = inflater.inflate(R.layout.fragment_received_lean_files, container, false);
        // Takes the context from the container's root view, so this needs a non-null container.
        context = container.getRootView().getContext();
        empty = view.findViewById(R.id.img_empty);
        recyclerView = view.findViewById(R.id.rv_doc_list_received);
        refreshLayout = view.findViewById(R.id.refresh_received_lean);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is stopped at once; the host does the reload and hands the result back
            // through updateData.
            refreshLayout.setRefreshing(false);
            listener.refreshLeanFilesReceived();
        });
        return view;
    }

    @Override
    public void onItemClick(Object any) {
        // The tapped item is passed to the host unchanged.
        listener.viewLeanFile(any);
    }

    @Override
    public void noRecord() {}

    /**
     * Refills the shared list and then either notifies the existing adapter or creates and
     * attaches one, because the arguments may have been empty. It uses recyclerView and empty, so
     * onCreateView must already have run. For example, passing 3 items when 5 were shown clears
     * the list, adds the 3, calls notifyDataSetChanged and hides the placeholder.
     */
    public final void updateData(ArrayList<Activities> list) {
        if (arrayList == null) arrayList = new ArrayList<>();
        arrayList.clear();
        arrayList.addAll(list);
        if (adapterReceivedL != null) {
            adapterReceivedL.notifyDataSetChanged();
        } else {
            adapterReceivedL = new FileListAdapter(
                    (BaseActivity) getActivity(),
                    this,
                    arrayList,
                    true
            );
            recyclerView.setAdapter(adapterReceivedL);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        // The placeholder tracks the new size: 0 items shows it, and 1 or more hides it.
        if (arrayList != null && arrayList.size() > 0) {
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * The list is stored under the same "data" key that onActivityCreated reads back.
         */
        public static final ReceivedLeanFilesFrg newInstance(ArrayList<Activities> arrayList) {
            ReceivedLeanFilesFrg fragment = new ReceivedLeanFilesFrg();
            Bundle args = new Bundle();
            args.putSerializable("data", arrayList);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
