package com.telvivo.sztw.widget.media;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;

/**
 * Plays one video URL in a {@link VideoView}. The cover layout (cover image, duration) shows
 * while the video is not playing; a tap on it plays the video, a tap on the playing video pauses
 * or resumes it. Every play asks VideoPlayCallback.playBefore first.
 */
public class MediaController {

    /**
     * Asked before the video plays (for example to check the network); false cancels the play.
     */
    public interface VideoPlayCallback {
        boolean playBefore(MediaController mediaController);
    }

    private final VideoView mVideoView;
    private final View mCoverLayout;
    private final String mUrl;
    private final VideoPlayCallback mCallback;
    private int mLastPosition;
    private boolean mCompleted;

    /**
     * @param videoView   view that shows the video
     * @param coverLayout shown instead of the video while it is not playing; may be null
     * @param url         video to play
     * @param callback    asked before each play; may be null
     */
    public MediaController(VideoView videoView, View coverLayout, String url, VideoPlayCallback callback) {
        mVideoView = videoView;
        mCoverLayout = coverLayout;
        mUrl = url;
        mCallback = callback;
        mVideoView.setController(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCompleted = true;
                mLastPosition = 0;
                showCover(true);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showCover(true);
                return true;
            }
        });
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mLastPosition = mVideoView.getCurrentPosition();
                    mVideoView.pause();
                } else {
                    mVideoView.start();
                }
            }
        });
        if (mCoverLayout != null) {
            mCoverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playVideo(getCurrentPlayPosition());
                }
            });
        }
    }

    /**
     * The layout shown while the video is not playing, or null.
     */
    public View getCoverLayout() {
        return mCoverLayout;
    }

    /**
     * Plays the video from seekToMs if the callback allows it.
     */
    public void playVideo(int seekToMs) {
        if (mCallback == null || mCallback.playBefore(this)) {
            reallyPlayNewVideo(seekToMs);
        }
    }

    /**
     * Plays the video from seekToMs without asking the callback.
     */
    public void reallyPlayNewVideo(int seekToMs) {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        mCompleted = false;
        mLastPosition = Math.max(seekToMs, 0);
        showCover(false);
        mVideoView.setVideoPath(mUrl);
        if (mLastPosition > 0) {
            mVideoView.seekTo(mLastPosition);
        }
        mVideoView.start();
    }

    /**
     * Where the video is (ms), to resume from later; 0 once it has played to the end.
     */
    public int getCurrentPlayPosition() {
        if (mCompleted) {
            return 0;
        }
        int position = mVideoView.getCurrentPosition();
        if (position > 0) {
            mLastPosition = position;
        }
        return mLastPosition;
    }

    /**
     * Back to the start: the cover shows and the next play begins at 0.
     */
    public void reset() {
        mLastPosition = 0;
        mCompleted = false;
        showCover(true);
    }

    private void showCover(boolean show) {
        if (mCoverLayout != null) {
            mCoverLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
