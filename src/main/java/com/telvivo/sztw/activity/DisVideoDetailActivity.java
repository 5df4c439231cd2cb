package com.telvivo.sztw.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.telvivo.sztw.R;
import com.telvivo.sztw.fragment.DisVideoDetailFragment;

/**
 * 视频详情. Declared with configChanges orientation|screenSize, so turning the device keeps the
 * fragment and its player; landscape shows the video full screen.
 */
public class DisVideoDetailActivity extends BaseActivity2 {
    private static final String TAG = "DisVideoDetailActivity";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_VIDEO_URL = "video_url";
    public static final String EXTRA_VIDEO_COVER_URL = "video_cover_url";
    public static final String EXTRA_PRE_SEEK_TO_POSITION = "video_pre_seek_to_position";

    /**
     * Implemented by the fragment to take the back key before the activity does.
     */
    public interface Callback {
        /**
         * @return true when the back key was used up (e.g. leaving full screen)
         */
        boolean onBackPressed();
    }

    @Override
    protected Fragment getFragment() {
        // -1, null and 0 when there is no intent or the extras are missing.
        int id = -1;
        String url = null;
        String coverUrl = null;
        int preSeekToPosition = 0;
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getIntExtra(EXTRA_ID, -1);
            url = intent.getStringExtra(EXTRA_VIDEO_URL);
            coverUrl = intent.getStringExtra(EXTRA_VIDEO_COVER_URL);
            preSeekToPosition = intent.getIntExtra(EXTRA_PRE_SEEK_TO_POSITION, 0);
        }
        return DisVideoDetailFragment.newInstance(id, url, coverUrl, preSeekToPosition);
    }

    @Override
    protected String getToolbarTitle() {
        return "视频详情";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape plays full screen: status and navigation bars are hidden, portrait shows them.
        setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Hides the system bars when they are shown and shows them when they are hidden.
     */
    public void toggleSystemUi() {
        boolean fullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        setFullScreen(!fullScreen);
    }

    private void setFullScreen(boolean fullScreen) {
        View decorView = getWindow().getDecorView();
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * The fragment is asked first; the activity closes only when it did not use the key.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof Callback && ((Callback) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
