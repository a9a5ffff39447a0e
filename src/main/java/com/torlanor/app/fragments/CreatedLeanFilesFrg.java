/*
 * A list of the user's created files, supplied through the arguments bundle under key "data", with
 * a button that compares exactly two selected files. newInstance stores the list. onCreateView
 * builds the views, then onActivityCreated reads the list and fills the RecyclerView, or shows an
 * empty image. Item clicks go to the host through CreatedLeanFilesListener. Compare sends the two
 * selections as JSON to MultiBarChartActivity.
 */
package com.torlanor.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.torlanor.app.R;
import com.torlanor.app.activities.BaseActivity;
import com.torlanor.app.activities.MultiBarChartActivity;
import com.torlanor.app.adapter.FileListAdapter;
import com.torlanor.app.pojo.Activities;
import com.torlanor.app.util.OTTItemClickListener;
import com.torlanor.app.util.ViewInitialization;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CreatedLeanFilesFrg extends Fragment implements OTTItemClickListener {
    /**
     * Non-null only while attached to a host that implements the interface. onItemClick calls it
     * directly.
     */
    private CreatedLeanFilesListener listener;
    private RecyclerView recyclerView;
    private ImageView empty;
    /**
     * Stays null when no data arrived, and the compare handler checks for that.
     */
    private FileListAdapter adapterCreatedL;
    private Button btnCompare;
    private ArrayList<Activities> arrayList;
    /**
     * Taken from the container's root view in onCreateView. It is used for the adapter's layout
     * manager, toasts and the chart intent.
     */
    private Context context;

    public CreatedLeanFilesFrg() {
        // Required empty public constructor
    }

    @Nullable
    public final ArrayList<Activities> getArrayList() {
        return arrayList;
    }

    public final void setArrayList(@Nullable ArrayList<Activities> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof CreatedLeanFilesListener) {
            listener = (CreatedLeanFilesListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_created_lean_files, container, false);
        context = container.getRootView().getContext();
        initial(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            // This runs after onCreateView, so the views that initial looked up already exist when
            // the list is bound to them.
            arrayList = (ArrayList<Activities>) getArguments().getSerializable("data");
            // A null or empty list leaves the compare button hidden and shows only the empty
            // image.
            if (arrayList != null && arrayList.size() > 0) {
                btnCompare.setVisibility(View.VISIBLE);
                adapterCreatedL = new FileListAdapter((BaseActivity) getActivity(), this, arrayList, false);
                recyclerView.setAdapter(adapterCreatedL);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else
                empty.setVisibility(View.VISIBLE);

        }
    }

    //Initialization
    private void initial(View view) {
        recyclerView = view.findViewById(R.id.rv_doc_list_created);
        empty = view.findViewById(R.id.img_empty);
        // Uses the context saved in onCreateView. That means initial must run after that
        // assignment.
        ViewInitialization viewInitialization = new ViewInitialization(context, null, view);
        btnCompare = viewInitialization.getButton(R.id.btn_compare);
        btnCompare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCreatedL != null) {
                    ArrayList<Activities> arrayList = adapterCreatedL.getSelectedFiles();
                    // The second branch is reached only when exactly 2 are selected. For example,
                    // 1 selection gets the first toast, 2 open the chart, and 3 get the last
                    // toast.
                    if (arrayList.size() < 2) {
                        Toast.makeText(context, "Select 2 files to compare", Toast.LENGTH_SHORT).show();
                    } else if (arrayList.size() <= 2) {
                        Gson gson = new Gson();
                        // getSelectedFiles is called again here, and the Gson output goes into the
                        // intent under "data" for the chart screen to read.
                        String jsonS = gson.toJson(adapterCreatedL.getSelectedFiles());
                        Bundle bundle = new Bundle();
                        bundle.putString("data", jsonS);
                        startActivity(new Intent(context, MultiBarChartActivity.class).putExtras(bundle));
                    } else {
                        Toast.makeText(context, "Select only 2 files to compare", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(@NotNull Object labelObj) {
        // The clicked item is passed on as an untyped object. Its handling is left to the host.
        listener.viewLeanFile(labelObj);
    }

    @Override
    public void noRecord() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface CreatedLeanFilesListener {
        void viewLeanFile(Object object);
    }

    /**
     * A static holder whose factory builds the fragment with its list already in the arguments.
     * The list then survives fragment re-creation.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public static final CreatedLeanFilesFrg newInstance(@Nullable ArrayList<Activities> data) {
            CreatedLeanFilesFrg fragment = new CreatedLeanFilesFrg();
            Bundle bundle = new Bundle();
            // The list is stored as Serializable, so the Activities elements must serialize for
            // the bundle to be saved.
            bundle.putSerializable("data", data);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    /**
     * The shared holder that callers use to reach newInstance.
     */
    public static final Companion Companion = new Companion(null);
}
