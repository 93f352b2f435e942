/*
 * Shows one video post. onCreate, and onNewIntent for a new intent, read postId and moduleId from
 * the intent, show a spinner, ask CommunityApi for the post and log a view event. The reply comes
 * back through CallbackManager to the method whose @CallbackMethad id matches the string passed to
 * loadPostDetail. That method either places a fresh PostVideoFragment or shows an empty or error
 * state. Playback position is kept across pause and resume in the "curPosition" entry of
 * PublicCache.
 */
package com.drararia.sy233.home.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.community.model.PostModel;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import app.account.CommunityApi;
import analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频贴详情
 */
@ContentView(R.layout.activity_post_video_detail)
public class PostVideoDetailActivity extends BaseActivity {

    private String postId;
    private String moduleId;

    private PostModel post;

    private boolean wasPaused;
    private PostVideoFragment videoFragment;
    private long savedPosition;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes getIntent return this same intent, so both extras come from the
        // new one, and the post is then loaded again from scratch.
        postId = intent.getStringExtra("postId");
        moduleId = getIntent().getStringExtra("moduleId");
        setSpinnerVisible(true);
        requestPost();
        reportView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a turn of the phone the post's page is added again once the post is read again.
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
        if (restored != null) {
            // commitNow removes it at once, before the request below, so the old fragment is not
            // shown while the post loads.
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        // Must happen before requestPost so that successPost and errorPost reach this instance;
        // onDestroy undoes it.
        CallbackManager.getInstance().register(this);
        showStatus("", 1);
        initStateHelper();
        setSlideBackEnabled(true);
        postId = getIntent().getStringExtra("postId");
        moduleId = getIntent().getStringExtra("moduleId");
        setSpinnerVisible(true);
        requestPost();
        reportView();
    }

    private void onDragEnd() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each load builds a new fragment and keeps it in videoFragment, which onPause, onResume
        // and onBackPressed act on; before the first load it is null.
        videoFragment = PostVideoFragment.newInstance(-1, -1);
        transaction.replace(R.id.fl_fragment, videoFragment);
        transaction.commitAllowingStateLoss(); // the post may come after the state is saved; onCreate reads it again
    }

    private void requestPost() {
        CommunityApi.getInstance(this).loadPostDetail(this, postId, "successPost", "errorPost");
    }

    @CallbackMethad(id = "successPost")
    private void onPostLoaded(PostModel v) {
        setSpinnerVisible(false);
        this.post = v;
        // A successful call that carries no post shows the empty image instead of a player.
        if (v != null) {
            onDragEnd();
        } else {
            showStateMessage(R.mipmap.nothing, "", false);
        }
    }

    @CallbackMethad(id = "errorPost")
    private void onPostError(int code, String msg) {
        setSpinnerVisible(false);
        // For code 417 the server message is shown both in the state view and as a toast; any
        // other code gets the generic error state, whose retry runs onRetryClick.
        if (code == 417) {
            showStateMessage(R.mipmap.nothing, msg, false);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } else {
            showErrorState();
        }
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        requestPost();
    }

    /**
     * Public accessor for the loaded post; it returns null before the first successful load or
     * after one that returned no post.
     */
    public PostModel onDragStart() {
        return post;
    }

    private void reportView() {
        Map<String, Object> detailMap = new HashMap<>();
        detailMap.put("postId", postId);
        AnalyticsTracker.trackEventWithParams(this, "", detailMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // restore the playback position saved in onPause
        if (wasPaused && videoFragment != null) {
            savedPosition = (Long) PublicCache.getInstance().getOrDefault("curPosition", Long.valueOf(0));
            videoFragment.playAt(savedPosition);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
        // The pager screen writes the same cache key, so whichever screen paused last sets the
        // position read on resume.
        if (videoFragment != null && videoFragment.videoPlayer != null) {
            PublicCache.getInstance().put("curPosition", videoFragment.videoPlayer.getCurrentPosition());
        }
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        DanmakuManager.getInstance(this).stopDanmaku();
    }

    @Override
    public void onBackPressed() {
        // The fragment handles back first; the activity closes only when it returns false or no
        // fragment exists yet.
        if (videoFragment == null || !videoFragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "视频帖子详情";
    }
}
