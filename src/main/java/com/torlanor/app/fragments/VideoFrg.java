/*
 * Shows a video in a dialog, taking its location from the "PATH" argument that newInstance stores
 * in the fragment's arguments. onCreateView inflates the layout, looks up the video and progress
 * views and installs a swipe listener. onActivityCreated then sets the dialog animation and the
 * video source. Playback starts only when the video is prepared, and the progress bar is hidden at
 * that moment. The end of playback and a vertical swipe both go to the host activity through
 * Callback, which is held only between onAttach and onDetach.
 */
package com.torlanor.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;

import com.torlanor.app.R;
import com.torlanor.app.util.SwipeDetector;

public final class VideoFrg extends DialogFragment {

    public static final Companion Companion = new Companion();

    /**
     * Set only if the host activity implements Callback; it is null otherwise and after onDetach,
     * so every use checks it first.
     */
    private Callback callback;
    private VideoView videoView;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);

        initial(view);

        return view;
    }

    /**
     * Must run before onActivityCreated, which uses videoView and progressBar without null checks.
     */
    private void initial(View view) {
        RelativeLayout rootView = (RelativeLayout) view.findViewById(R.id.root_view);
        // A vertical swipe stops playback and closes the video
        new SwipeDetector(rootView).setOnSwipeListener(new SwipeDetector.OnSwipeEvent() {
            @Override
            public void swipeEventDetected(View v, SwipeDetector.SwipeTypeEnum swipeType) {
                if (swipeType == SwipeDetector.SwipeTypeEnum.TOP_TO_BOTTOM
                        || swipeType == SwipeDetector.SwipeTypeEnum.BOTTOM_TO_TOP) {
                    if (videoView != null && videoView.isPlaying())
                        videoView.pause();
                    if (callback != null) callback.videoCompleted();
                }
            }
        });

        videoView = (VideoView) view.findViewById(R.id.video_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Sets the dialog window's enter and exit animations from the DialogAnimation style.
        window.getAttributes().windowAnimations = R.style.DialogAnimation;


        // With no arguments, no source and no completion listener are set, so the progress bar
        // stays visible and completion is never reported.
        if (getArguments() != null) {
            String path = getArguments().getString("PATH");
            // A null path still leaves the completion listener set, but with no source nothing
            // plays.
            if (path != null) {
                videoView.setMediaController(new MediaController(getActivity()));
                videoView.setVideoURI(Uri.parse(path));
                videoView.requestFocus();
                // Until the player is prepared only the progress bar shows; preparing then swaps
                // the two views and starts playback.
                videoView.setOnPreparedListener(mp -> {
                    progressBar.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.start();
                });
            }
            videoView.setOnCompletionListener(mp -> {
                if (callback != null) callback.videoCompleted();
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Callback gets no completion or swipe notice.
        if (context instanceof Callback)
            callback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pausing here keeps audio from continuing after the fragment leaves its activity.
        if (videoView != null && videoView.isPlaying())
            videoView.pause();

        callback = null;
    }

    public interface Callback {
        /**
         * Fired when playback ends and on a vertical swipe; the fragment does not dismiss itself.
         */
        void videoCompleted();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The path is later passed to Uri.parse, so it may be any string that parses as a URI.
         */
        public static final VideoFrg newInstance(String videoPath) {
            VideoFrg frg = new VideoFrg();
            Bundle b = new Bundle();
            b.putString("PATH", videoPath);
            frg.setArguments(b);
            return frg;
        }
    }
}
