/*
 * Shows the profile page of the user whose id comes in the launching Intent's "uid" extra: a
 * header with name, avatar, blurred backdrop, official badge, signature and follow/fan counts,
 * plus five tabbed list fragments with count badges. The activity registers itself with
 * CallbackManager under cacheKeyPrefix plus uid, and network results and cross-screen events reach
 * it through the @CallbackMethad methods whose ids are named in requests and dispatches. onDragEnd
 * requests the profile, and onUserInfoLoaded fills the header, the follow button and four tab
 * counts from the reply. The follow button's own text acts as the follow state that onClick reads,
 * and the follow callbacks rewrite that text.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DetailScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.ExpandableTextView;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.community.CommunityListFragment;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.PersonalAccountPagerActivity;
import com.drararia.sy233.home.usercenter.mygames.MyGamesFragment;
import com.drararia.sy233.home.usercenter.model.MyDynamicUserInfo;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.qiushui.blurredview.BlurredView;
import com.xiao.nicevideoplayer.LogUtil;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import app.imageload.RequestBuilder;

import app.account.GameService;

import app.account.GameUserApi;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页页面
 */
@ContentView(value = R.layout.activity_personal_center)
public class PersonalCenterActivity extends BaseActivity {
    /**
     * Prefix of the CallbackManager key: uid "123" gives "PersonalCenterActivity123", and a null
     * uid gives "PersonalCenterActivitynull" by string concatenation. The same key is passed with
     * every getPersonalInformation request.
     */
    public static String cacheKeyPrefix = "PersonalCenterActivity";
    /**
     * Logged-in user as last read from PublicCache under "UserInfo"; its uid is compared with the
     * page uid to tell the viewer's own page from someone else's.
     */
    private UserInfo userInfo;
    @ViewInject(R.id.follow)
    private TextView followView;
    @ViewInject(R.id.fans)
    private TextView fansView;
    @ViewInject(R.id.bt_edit)
    private Button editButton;
    @ViewInject(R.id.bt_follow)
    private Button followButton;
    /**
     * Not injected: it is looked up by id and re-initialised on every refreshViews call.
     */
    private ExpandableTextView signatureView;
    @ViewInject(R.id.bv_blur)
    private BlurredView blurredView;
    @ViewInject(R.id.tabs)
    private DetailTabLayout tabLayout;
    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;
    @ViewInject(R.id.process_follow)
    private ProgressBar progressBar;
    /**
     * Avatar request built once in onCreate, before the first profile request, because both
     * profile callbacks load into headIcon through it.
     */
    private RequestBuilder<Drawable> glideManager;
    /**
     * Created in setupTabs; the update*Count methods bind through them, so no count can be set
     * before setupViewPager has run.
     */
    private TabHolder dynamicTab;
    private TabHolder playedTab;
    private TabHolder commentTab;
    private TabHolder postTab;
    private TabHolder goodsTab;
    /**
     * Profile owner's id from the "uid" extra; it is replaced in onNewIntent, and every callback
     * key and request built from it then follows the latest Intent.
     */
    private String uid;
    /**
     * Kept in fields so the adapter reuses an instance that is already set, and so
     * onRestoreInstanceState can point them at fragments the FragmentManager restored.
     */
    private DynamicListFragment dynamicFragment;
    private MyGamesFragment playedFragment;
    private CommentListFragment commentFragment;
    private CommunityListFragment postFragment;
    private GoodsListFragment goodsFragment;
    @ViewInject(R.id.scroll_layout)
    private DetailScrollView scrollView;
    @ViewInject(R.id.head_icon)
    private CircleImageView headIcon;
    @ViewInject(R.id.user_name)
    private TextView userNameView;
    @ViewInject(R.id.vip_desc)
    private TextView vipDescView;
    @ViewInject(R.id.iv_official_user)
    private ImageView officialIconView;
    @ViewInject(R.id.ll_official)
    private LinearLayout officialLayout;
    /**
     * Reuses this activity for another profile. The old key is unregistered before uid is
     * overwritten, because afterwards cacheKeyPrefix+uid names the new key and the old
     * registration could no longer be removed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        CallbackManager.getInstance().unregister(cacheKeyPrefix+uid);
        uid=getIntent().getStringExtra("uid");
        CallbackManager.getInstance().register(cacheKeyPrefix+uid, this);
        refreshViews();
        onDragEnd();
        // Hides any spinner left over from a follow request made on the previous profile.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requests uid's profile; the reply comes back under the ids getUserInfoSuccess or
     * getUserInfoError, handled by onUserInfoLoaded and onUserInfoError. It is called again after
     * follow changes and on retry so the counts refresh.
     */
    private void onDragEnd() {
        GameUserApi.getInstance(this).getPersonalInformation(cacheKeyPrefix+uid, uid, "getUserInfoSuccess", "getUserInfoError");
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uid has to be read before registering, since the registration key is built from it.
        uid = getIntent().getStringExtra("uid");
        CallbackManager.getInstance().register(cacheKeyPrefix+uid, this);
        // Starts with an empty title and the loading state until the profile reply fills them.
        showStatusWithSubtitle("", "", 1);
        setLoadingVisible(true);
        getStateHelper().fadeToolbar(true);
        glideManager = ImageLoader.getUserHeadRequest(this);
        refreshViews();
        progressBar.setVisibility(View.GONE);
        onDragEnd();
        // The tabs and their fragments are built only here; onNewIntent reloads the header but
        // does not call this again.
        setupViewPager();
    }

    /**
     * 更新页面
     */
    private void refreshViews() {
        // Re-read on every refresh because the login may have changed since the last one.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        signatureView=(ExpandableTextView)findViewById(R.id.personality_signature);
        signatureView.init();
        onDragStart();
        // With isStateShown() true the cached user decides: cached uid "7" on page uid "7" shows
        // edit and hides follow, any other uid the reverse. Otherwise only the follow button
        // shows, and onClick turns a tap into a login prompt.
        if (isStateShown()){
            if (userInfo.getUid().equals(uid)) {
                followButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            }
        }else {
            followButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.GONE);
        }

    }

    /**
     * 初始化Viewpager以及TabLayout
     */
    private void setupViewPager() {
        // A limit of 5 covers all four other pages of the five-page adapter, so no tab fragment is
        // torn down while switching tabs.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setCountColors(Color.parseColor("#b3eaed"), getResources().getColor(R.color.colorPrimary));
        // Custom tab views must exist before setupTabs wraps each getCustomView() in a TabHolder;
        // the adapter supplies no page titles, so the visible labels come only from
        // TabHolder.bind.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title);
        }
        setupTabs();
    }


    /**
     * 控制滚动
     **/
    public void onDragStart() {
        getStateHelper().fadeToolbar(true);
        scrollView.setOnScrollChangeListener(new DetailScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(DetailScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Logger.debug("scrollY=" + scrollY);
                // The toolbar fades in once the scroll passes the blurred header. With the toolbar
                // at top 0, a 600 px header and a 100 px toolbar, scrollY 620 gives (620-600)/50 =
                // 0.4 and scrollY 700 gives 2.0, capped to 1.0; at 600 or less fadeToolbar(true)
                // is applied again.
                if (scrollY > blurredView.getMeasuredHeight() - getStateHelper().toolbar.getTop()) {
                    float alpha = (scrollY - blurredView.getMeasuredHeight()) / (getStateHelper().toolbar.getMeasuredHeight() * 0.5f);
                    if (alpha > 1.0f) {
                        alpha = 1.0f;
                    }
                    getStateHelper().setToolbarAlpha(alpha);
                } else {
                    getStateHelper().fadeToolbar(true);
                }
            }
        });
    }

    /**
     * 设置每个切面显示的动作数
     */
    private void setupTabs() {
        // Tab indices follow the adapter's fragment order: 0 dynamic, 1 comment, 2 post, 3 played,
        // 4 goods. A change to one order has to be mirrored in the other.
        dynamicTab = new TabHolder(tabLayout.getTabAt(0).getCustomView());
        commentTab = new TabHolder(tabLayout.getTabAt(1).getCustomView());
        postTab = new TabHolder(tabLayout.getTabAt(2).getCustomView());
        playedTab = new TabHolder(tabLayout.getTabAt(3).getCustomView());
        goodsTab=new TabHolder((tabLayout.getTabAt(4).getCustomView()));

        // Zero counts hide every badge until callbacks or the profile reply supply real numbers.
        updateDynamicCount(0);
        updateCommentCount(0);
        updatePostCount(0);
        updatePlayedCount(0);
        updateGoodsCount(0);
    }

    public void updateDynamicCount(int count) {
        dynamicTab.bind("动态", count);
    }

    public void updatePlayedCount(int count) {
        playedTab.bind("玩过", count);
    }

    public void updateCommentCount(int count) {
        commentTab.bind("点评", count);
    }

    public void updatePostCount(int count) {
        postTab.bind("帖子", count);
    }

    public void updateGoodsCount(int count){
        goodsTab.bind("交易",count);
    }

    /**
     * 解除关注界面回调且通知自己的资料更新
     **/
    @CallbackMethad(id = "successCancelFollowCallBack")
    private void onCancelFollowSuccess(Object... params) {
        // Repeats onDragEnd's request so the header counts are reloaded after this event.
        GameUserApi.getInstance(this).getPersonalInformation(cacheKeyPrefix+uid, uid, "getUserInfoSuccess", "getUserInfoError");
    }

    /**
     * 解除粉丝界面回调且通知自己的资料更新
     **/
    @CallbackMethad(id = "successCancelFansCallBack")
    private void onCancelFansSuccess(Object... params) {
        GameUserApi.getInstance(this).getPersonalInformation(cacheKeyPrefix+uid, uid, "getUserInfoSuccess", "getUserInfoError");
    }
    /**
     * 设置动态数量
     **/
    @CallbackMethad(id = "upDataMyTotalDynamicCallBack")
    private void onDynamicCountChanged(Object... objs) {
        // objs[0] is cast to Integer and unboxed, so the dispatcher must put an Integer there;
        // another type throws ClassCastException and null throws NullPointerException.
        int counts = (int) objs[0];
        updateDynamicCount(counts);
    }

    /**
     * 设置玩过数量
     **/
    @CallbackMethad(id = "upDataMyTotalPlayedGameCallBack")
    private void onPlayedCountChanged(Object... objs) {
        int counts = (int) objs[0];
        updatePlayedCount(counts);
    }

    /**
     * 设置点评数目回调
     **/
    @CallbackMethad(id = "upDataMyTotalCommentCallBack")
    private void onCommentCountChanged(Object... objs) {
        int counts = (int) objs[0];
        updateCommentCount(counts);
    }


    /**
     * 设置交易物品数目回调
     */
    @CallbackMethad(id = "upDataMyTotalGoodsCallBack")
    private void onGoodsCountChanged(Object... objs){
        int counts = (int) objs[0];
        updateGoodsCount(counts);
    }
    /**
     * 更新登录状态回调
     */
    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... objs) {
        // Only the field is refreshed; the follow and edit buttons are not re-evaluated until
        // refreshViews runs again.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
    }


    /**
     * 用户数据改变之后的回调
     **/
    @CallbackMethad(id = "updataUserInfo")
    private void onUserInfoUpdated(Object... objs) {
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        // Changes are ignored unless this page shows the cached user's own profile.
        if (!userInfo.getUid().equals(uid)) return;
        userNameView.setText(userInfo.getNickname());
        getStateHelper().titleText.setText(userInfo.getNickname());
        // A null or empty introduction shows a placeholder text instead.
        signatureView.setText(TextUtils.isEmpty(userInfo.getIntroduce()) ? "这个人很懒，什么也没留下" : userInfo.getIntroduce());
        glideManager.load(userInfo.getUsericon()).into(headIcon);
        // The avatar is loaded a second time as a Bitmap to build the blurred backdrop from its
        // top half.
        ImageLoader.getBitmapRequest(this)
                .load(userInfo.getUsericon())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // Top half only: a 200×200 avatar yields a 200×100 bitmap.
                        Bitmap b = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight()/2);
                        applyBlurredBackground(b);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load falls back to the bundled default head image, cropped the
                        // same way; the decoded source is recycled once the cropped copy exists.
                        Bitmap srcb = BitmapFactory.decodeResource(getResources(), R.mipmap.user_head_default);
                        Bitmap b = Bitmap.createBitmap(srcb, 0, 0, srcb.getWidth(), srcb.getHeight()/2);
                        applyBlurredBackground(b);
                        srcb.recycle();
                    }
                });
    }
    /**
     * The success and fallback paths both end here, so each backdrop is drawn at the same blur
     * level of 100.
     */
    private void applyBlurredBackground(Bitmap bmp) {
        blurredView.setBlurredImg(bmp);
        blurredView.setBlurredLevel(100);
    }
    /**
     * 获取用户资料信息
     **/
    @CallbackMethad(id = "getUserInfoSuccess")
    private void onUserInfoLoaded(Object... params) {
        // params[0] must be a MyDynamicUserInfo; the title, header, follow button and four tab
        // counts all come from it.
        MyDynamicUserInfo item = (MyDynamicUserInfo) params[0];
        LogUtil.d(item.toString()+"mUid"+uid);
        showStatusWithSubtitle(item.getNickname(), "", 1);
        glideManager.load(item.getIcon()).into(headIcon);
        blurredView.setTag(uid);
        ImageLoader.getBitmapRequest(this)
                .load(item.getIcon())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap b = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight()/2);
                        applyBlurredBackground(b);
                    }
                });

        userNameView.setText(item.getNickname());
        // Certification "0" shows the official layout, icon and description; any other value,
        // including null, hides all three.
        if ("0".equals(item.getCertification())){
            officialLayout.setVisibility(View.VISIBLE);
            vipDescView.setText("官方认证: "+item.getOfficialDescription());
            vipDescView.setVisibility(View.VISIBLE);
            officialIconView.setVisibility(View.VISIBLE);
        }else {
            officialLayout.setVisibility(View.GONE);
            vipDescView.setVisibility(View.GONE);
            officialIconView.setVisibility(View.GONE);
        }

        signatureView.setText(TextUtils.isEmpty(item.getIntroduction()) ? "这个人很懒，什么也没留下" : item.getIntroduction());
        followView.setText(item.getFollower() + "");
        fansView.setText(item.getFans() + "");
        // The attention state sets the follow button, whose text onClick later compares with "关注".
        // A null state throws NullPointerException in the string switch; an unknown value leaves
        // the button as it was.
        switch (item.getAttentionState()) {
            case "0"://未关注
                followButton.setText("关注");
                followButton.setTextColor(Color.WHITE);
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_follow_button));

                break;
            case "1"://已关注
                followButton.setText("已关注");
                followButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_button));
                break;
            case "2"://互相关注
                followButton.setText("互相关注");
                followButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_button));
                break;
            default:
                break;
        }
        // The dynamic tab count is not part of this reply; only onDynamicCountChanged sets it.
        updatePlayedCount(item.getMyTotalPlayedGame());
        updateCommentCount(item.getMyTotalComment());
        updateGoodsCount(item.getMyTotalGoods());
        updatePostCount(item.getMyTotalPost());
    }
    @CallbackMethad(id = "getUserInfoError")
    private void onUserInfoError(Object... params) {
        // params[1] holds the error message, and its toString() is what the toast shows.
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner class so it can read and fill the activity's fragment fields and uid; its list order
     * fixes page positions 0 to 4.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<BaseFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // Each fragment is created only while its field is still null, so an instance assigned
            // earlier is reused; new ones are built with the uid current at this moment.
            if (dynamicFragment == null) {
                dynamicFragment = DynamicListFragment.newInstance(0, "动态",uid);
            }
            if (commentFragment == null) {
                commentFragment = CommentListFragment.newInstance(1, "点评",uid);
            }
            if (postFragment == null) {
                postFragment = CommunityListFragment.newInstance(2, "帖子",3,uid);
            }
            if (playedFragment == null) {
                playedFragment = MyGamesFragment.newInstance(3, "玩过",1,uid);
            }
            if (goodsFragment==null){
                goodsFragment=GoodsListFragment.newInstance(4,"商品",uid);
            }
            // getItem reads from this list and getCount is its size, so adding a tab means a new
            // field, an entry here and a TabHolder in setupTabs.
            fragments.add(dynamicFragment);
            fragments.add(commentFragment);
            fragments.add(postFragment);
            fragments.add(playedFragment);
            fragments.add(goodsFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @ViewClick(values = {R.id.bt_follow, R.id.bt_edit, R.id.ll_follow, R.id.ll_fans})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_follow://关注按钮
                if(isStateShown()){
                    // Follow state is read from the button text: exactly "关注" means not followed,
                    // so this path sends a follow request; any other text asks to confirm an
                    // unfollow first.
                    if (followButton.getText().equals("关注")) {
                        progressBar.setVisibility(View.VISIBLE);
                        GameService.getInstance(PersonalCenterActivity.this).attentionUser(PersonalCenterActivity.this, uid, 0, "successFollow", "errorFollow");
                    } else {
                        DialogUtils.showConfirmDialog(this, "确定取消关注？", "", "否", "是", true,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a which value of 0 starts the unfollow request; any other
                                // value does nothing here.
                                if (which==0){
                                    progressBar.setVisibility(View.VISIBLE);
                                    GameService.getInstance(PersonalCenterActivity.this).unsubscribeUsers(PersonalCenterActivity.this, uid, 0, "successCancelFollow", "errorCancelFollow");
                                }
                            }
                        }).show();
                    }
                }else {
                    // When isStateShown() is false, following is refused and the dialog offers the
                    // login screen; again only which 0 acts.
                    DialogUtils.showConfirmDialog(this, "需要登录账户才能关注哦", "", "关闭","立即登录", true,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which==0){
                                startActivity(new Intent(PersonalCenterActivity.this,LoginActivity.class));
                            }
                        }
                    }).show();
                }

                break;
            case R.id.bt_edit:
                // Opens the account pages at page index 1.
                Intent intent =new Intent(this, PersonalAccountPagerActivity.class);
                intent.putExtra("curPager",1);
                startActivity(intent);
                break;
            case R.id.ll_follow://关注
                Intent intents = new Intent(this, MyFansFollowActivity.class);
                if (isStateShown()){
                    // titleStyle "0" is sent only for the viewer's own page. style is the page
                    // shown: "1" (follows) from the follow entry, "0" (fans) from the fans entry.
                    if(uid.equals(userInfo.getUid())){
                        intents.putExtra("titleStyle", "0");
                    }else {
                        intents.putExtra("titleStyle", "1");
                    }
                }else {
                    intents.putExtra("titleStyle", "1");
                }
                intents.putExtra("uid", uid);
                intents.putExtra("style", "1");
                startActivity(intents);
                break;
            case R.id.ll_fans:
                Intent intentf = new Intent(this, MyFansFollowActivity.class);
                if (isStateShown()){
                    if(uid.equals(userInfo.getUid())){
                        intentf.putExtra("titleStyle", "0");
                    }else {
                        intentf.putExtra("titleStyle", "1");
                    }
                }else {
                    intentf.putExtra("titleStyle", "1");
                }
                intentf.putExtra("uid", uid);
                intentf.putExtra("style", "0");
                startActivity(intentf);
                break;

            default:
                break;
        }

    }

    /**
     * 关注逻辑回调较复杂
     **/
    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess(Object... objs) {
        // Reloads the profile and also sets the button at once from objs[1]: 1 gives "已关注", 2
        // gives "互相关注", and other values leave the text unchanged.
        onDragEnd();
        progressBar.setVisibility(View.GONE);
        switch ((int) objs[1]) {
            case 1:
                followButton.setText("已关注");
                followButton.setTextColor(Color.parseColor("#20c2cc"));
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_button));
                break;
            case 2:
                followButton.setText("互相关注");
                followButton.setTextColor(Color.parseColor("#20c2cc"));
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_button));
                break;
            default:
                break;
        }
    }

    @CallbackMethad(id = "errorFollow")
    private void onFollowError(Object... objs) {
        progressBar.setVisibility(View.GONE);
        // objs[1] is cast to String for the message, so the error dispatch must put a String or
        // null there.
        showToast("关注失败，稍后重试 , " + (String) objs[1]);
    }

    @CallbackMethad(id = "successCancelFollow")
    private void onUnfollowSuccess(Object... objs) {
        onDragEnd();
        progressBar.setVisibility(View.GONE);
        // Resets the button to the unfollowed look so the next tap follows again; the reload
        // started above may overwrite it when its reply arrives.
        followButton.setText("关注");
        followButton.setTextColor(Color.WHITE);
        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
    }

    @CallbackMethad(id = "errorCancelFollow")
    private void onUnfollowError(Object... objs) {
        progressBar.setVisibility(View.GONE);
        showToast("取消关注失败，稍后重试 , " + (String) objs[1]);
    }

    @CallbackMethad(id = "goGame")
    private void onGoToGame(Object... objs) {
        // Leaves this page, then asks the "setCurrentPager" listener to switch to tab index 0 with
        // extra 0. If the video player consumes the back press, the page stays open but the
        // dispatch still happens.
        onBackPressed();
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        tabSelection.index=0;
        tabSelection.extra=0;
        CallbackManager.getInstance().dispatch("setCurrentPager",true,tabSelection);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Looks up each page fragment restored under FragmentPagerAdapter's tag and points the
        // matching field at it; when a tag is missing, the field keeps its current value.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(viewPager.getId(), 0));
        if (fragment != null) {
            dynamicFragment = (DynamicListFragment) fragment;
        }
        fragment = getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(viewPager.getId(), 1));
        if (fragment != null) {
            commentFragment = (CommentListFragment) fragment;
        }
        fragment = getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(viewPager.getId(), 2));
        if (fragment != null) {
            postFragment = (CommunityListFragment) fragment;
        }

        fragment = getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(viewPager.getId(), 3));
        if (fragment != null) {
            playedFragment = (MyGamesFragment) fragment;
        }
        fragment = getSupportFragmentManager()
                .findFragmentByTag(getFragmentTag(viewPager.getId(), 4));
        if (fragment != null) {
            goodsFragment=(GoodsListFragment) fragment;
        }
    }

    /**
     * Builds FragmentPagerAdapter's fragment tag format: pager id 42 and position 3 give
     * "android:switcher:42:3".
     */
    private String getFragmentTag(int viewPagerId, long fragmentPosition) {
        return "android:switcher:" + viewPagerId + ":" + fragmentPosition;
    }

    @Override
    protected void onRetryClick() {
        // Retry re-sends the profile request.
        onDragEnd();
    }


    /**
     * Wraps one tab's custom view from R.layout.item_tab_title, which must contain tv_title and
     * tv_count.
     */
    class TabHolder {
        public TextView titleView;
        public TextView countView;
        public View tabView;
        public TabHolder(View tabView) {
            this.tabView = tabView;
            titleView = (TextView) tabView.findViewById(R.id.tv_title);
            countView = (TextView) tabView.findViewById(R.id.tv_count);
        }
        public void bind(String title, int count) {
            titleView.setText(title);
            countView.setText(NumberFormatter.formatUnreadCount(count));
            // A count of 0 hides the badge; other counts show in the form
            // NumberFormatter.formatUnreadCount gives, with badge colour and background reset on
            // each bind.
            countView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            countView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            countView.setBackground(getResources().getDrawable(R.drawable.tab_count_bg));
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageTitle() {
        return "游戏详情页面";
    }

    @CallbackMethad(id = "setDownCount")
    private void onDownCountSet(Object... obj) {
        // Relays the state code dispatched as an Integer in obj[0] to the base class's
        // showStateCode.
        super.showStateCode((Integer) obj[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Has the player manager release its current video player whenever the page leaves the
        // foreground.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The video player manager gets the back press first; when it reports handling it, the
        // activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();
        // This must use the same key that onCreate or onNewIntent last registered.
        CallbackManager.getInstance().unregister(cacheKeyPrefix+uid);
    }

}
