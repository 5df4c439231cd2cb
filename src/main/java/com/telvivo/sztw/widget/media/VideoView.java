package com.telvivo.sztw.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The platform VideoView with a scale type for the picture and a link to the MediaController that
 * drives it.
 */
public class VideoView extends android.widget.VideoView {

    /**
     * FIT_CENTER: as large as fits, keeping the aspect ratio; CENTER_INSIDE: the same, but never
     * larger than the video itself.
     */
    public enum ScaleType {
        FIT_CENTER, CENTER_INSIDE
    }

    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    private int mVideoWidth;
    private int mVideoHeight;
    private MediaController mMediaController;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                requestLayout();
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        requestLayout();
    }

    /**
     * Stops the video and releases its player.
     */
    public void stopPlayBack() {
        stopPlayback();
    }

    /**
     * The controller driving this view, or null if none was set up.
     */
    public MediaController getMediaController() {
        return mMediaController;
    }

    void setController(MediaController mediaController) {
        mMediaController = mediaController;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int availableWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mVideoWidth : MeasureSpec.getSize(widthMeasureSpec);
        int availableHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? mVideoHeight : MeasureSpec.getSize(heightMeasureSpec);
        float scale = Math.min((float) availableWidth / mVideoWidth, (float) availableHeight / mVideoHeight);
        if (mScaleType == ScaleType.CENTER_INSIDE) {
            scale = Math.min(scale, 1f);
        }
        setMeasuredDimension(Math.round(mVideoWidth * scale), Math.round(mVideoHeight * scale));
    }
}
