package com.telvivo.sztw.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseViewHolder;
import com.telvivo.sztw.widget.media.MediaController;
import com.telvivo.sztw.widget.media.MediaHelper;
import com.telvivo.sztw.widget.media.VideoView;

/**
 * 发现 -> 视频: sets up the player of a video item.
 */
public class DisVideoFragment {
    private static final String TAG = "DisVideoFragment";

    private DisVideoFragment() {
    }

    /**
     * Binds a MediaController to the holder's R.id.videoView, with R.id.layout_cover as the
     * cover shown while the video is not playing.
     * Before each play the callback is asked (e.g. the mobile-network check); when it agrees and
     * the holder sits in a video list, the other videos playing in that list are stopped. A play
     * asked for after the fragment left its activity is dropped.
     *
     * @param isVideoList true when the holder is a row of a list of videos (rv)
     * @param fragment    the screen showing the video
     * @param holder      holder of the view containing videoView and layout_cover
     * @param rv          the list the holder belongs to
     * @param url         the video
     * @param callback    asked before each play; may be null
     * @return the controller, also reachable through the VideoView
     */
    public static MediaController setupVideoItem(final boolean isVideoList, final Fragment fragment, final BaseViewHolder holder,
                                                 final RecyclerView rv, String url, final MediaController.VideoPlayCallback callback) {
        VideoView videoView = holder.getView(R.id.videoView);
        View coverLayout = holder.getView(R.id.layout_cover);
        return new MediaController(videoView, coverLayout, url, new MediaController.VideoPlayCallback() {
            @Override
            public boolean playBefore(MediaController mediaController) {
                if (!fragment.isAdded()) {
                    return false;
                }
                if (callback != null && !callback.playBefore(mediaController)) {
                    return false;
                }
                MediaHelper.stopPlayingVideo(isVideoList, rv, holder);
                return true;
            }
        });
    }
}
