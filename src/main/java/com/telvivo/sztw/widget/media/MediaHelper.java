/*
 * Stops and finds inline video playback among the rows a RecyclerView currently has attached. The
 * list-wide methods walk only the on-screen children, cast each child's holder to BaseViewHolder
 * and look up its view with id videoView. The single-holder stop method does the actual halting
 * and controller reset that both loops delegate to.
 */
package com.telvivo.sztw.widget.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.sztw.R;
import com.telvivo.sztw.adapter.base.BaseViewHolder;

public class MediaHelper {

    private static final String TAG = "MediaHelper";

    /**
     * Only children currently laid out are visited, so holders that are off-screen or recycled are
     * not stopped here.
     */
    public static void stopPlayingVideo(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        int onScreenChildCount = rv.getChildCount();
        for (int i = 0; i < onScreenChildCount; i++) {
            View childView = rv.getChildAt(i);
            if (childView == null) {
                continue;
            }
            BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(childView);
            stopPlayingVideo(holder);
        }
    }

    /**
     * Does nothing unless isVideoList is true; excludeHolder is compared by identity, so one
     * chosen row keeps playing while every other visible row is stopped.
     */
    public static void stopPlayingVideo(boolean isVideoList, RecyclerView rv, BaseViewHolder excludeHolder) {
        if (rv == null || !isVideoList) {
            return;
        }
        int onScreenChildCount = rv.getChildCount();
        for (int i = 0; i < onScreenChildCount; i++) {
            View childView = rv.getChildAt(i);
            if (childView == null) {
                continue;
            }
            BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(childView);
            if (holder == excludeHolder) {
                continue;
            }
            stopPlayingVideo(holder);
        }
    }

    /**
     * A null holder, or a row without a videoView, is skipped silently.
     */
    public static void stopPlayingVideo(BaseViewHolder holder) {
        if (holder == null) {
            return;
        }
        VideoView videoView = (VideoView) holder.getView(R.id.videoView);
        if (videoView == null) {
            return;
        }
        // Playback is stopped first; the controller reset is skipped when the video has no
        // controller.
        videoView.stopPlayBack();
        MediaController mediaController = videoView.getMediaController();
        if (mediaController != null) {
            mediaController.reset();
        }
    }

    /**
     * Returns the videoView of the first visible row whose isPlaying() is true, or null if none is
     * playing.
     */
    public static VideoView findPlayingVideo(RecyclerView rv) {
        if (rv == null) {
            return null;
        }
        int onScreenChildCount = rv.getChildCount();
        VideoView videoView = null;
        for (int i = 0; i < onScreenChildCount; i++) {
            View childView = rv.getChildAt(i);
            if (childView == null) {
                continue;
            }
            BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(childView);
            if (holder == null) {
                continue;
            }
            videoView = (VideoView) holder.getView(R.id.videoView);
            if (videoView == null) {
                continue;
            }
            if (videoView.isPlaying()) {
                break;
            }
            // Clearing here stops a non-playing view from being returned when the loop ends
            // without a break.
            videoView = null;
        }
        return videoView;
    }
}
