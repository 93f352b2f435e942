/*
 * Shows the user's account panel and routes taps on its menu entries to other screens. The panel
 * holds either a login prompt or a profile with avatar, nickname and ID, plus download and message
 * badges and a settings reminder. refreshData is the one path that pulls fresh state: login
 * status, the cached UserInfo, the download count from DataManager and a preference flag, which it
 * writes into the injected views. It runs when the view is created while visible, when the
 * fragment becomes visible after onCreate, and when the updateLoginState callback arrives.
 * Registration with CallbackManager lasts from onCreateView to onDestroyView.
 */
package com.drararia.sy233.home.usercenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.download.DownloadManagerActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.help.HelpServiceCenterActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.usercenter.rebate.MyRebateActivity;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.usercenter.wallet.MyWalletActivity;
import app.imageload.ImageLoader;
import com.drararia.sy233.utils.PreferenceHelper;
import app.account.GroupManager;

/**
 * 我的
 */

public class UserCenterFragment extends BaseListFragment {
    @ViewInject(R.id.proxy_status_view)
    private View proxyStatusView;
    @ViewInject(R.id.ll_bind_phone_layout)
    private LinearLayout bindPhoneLayout;
    @ViewInject(R.id.fl_go_login)
    private FrameLayout goLoginLayout;
    @ViewInject(R.id.rl_go_user_center)
    private RelativeLayout userCenterLayout;
    @ViewInject(R.id.civ_user_head)
    private ImageView userHeadImage;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameView;
    @ViewInject(R.id.tv_user_out_id)
    private TextView userOutIdView;
    @ViewInject(R.id.tv_message_count)
    private TextView messageCountView;
    @ViewInject(R.id.tv_download_count)
    private TextView downloadCountView;
    @ViewInject(R.id.civ_setting_remind)
    private ImageView settingRemindView;
    /**
     * Login status as of the last refresh. onMenuClick reads this stored value rather than asking
     * again.
     */
    private boolean loggedIn;
    /**
     * Set only in the logged-in branch of updateUserInfoView. The bind-phone and profile taps read
     * it, and their layouts are made visible only in that same branch.
     */
    private UserInfo userInfo;
    /**
     * Built on the first logged-out menu tap and reused on later taps.
     */
    private Dialog loginDialog;
    /**
     * Set in onCreate. setUserVisibleHint refreshes only once this is true.
     */
    private boolean created = false;

    private boolean needRefresh = true;

    /**
     * Creates the fragment with an empty argument Bundle attached.
     */
    public static UserCenterFragment newInstance(int contentType, String content) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (created && isVisibleToUser)
            refreshData();
    }

    /**
     * loggedIn must be set first, because updateUserInfoView branches on it.
     */
    private void refreshData() {
        loggedIn = isUserLoggedIn();
        updateUserInfoView();
        setUnreadCount(DataManager.getInstance(getContext()).getDownloadCount());
        // A true versionUpdate preference shows the reminder dot on the settings entry, and false
        // hides it.
        boolean b = PreferenceHelper.getInstance(getActivity()).getBoolean("versionUpdate");
        settingRemindView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        created = true;

    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        View localView = paramLayoutInflater.inflate(R.layout.fragment_user_center, paramViewGroup, false);
        // Registration comes before the first refresh, so callbacks such as setDownCount and
        // updateLoginState reach this fragment until onDestroyView removes it.
        CallbackManager.getInstance().register(this);
        // Injection must run before refreshData, which writes into the injected views.
        ViewInjector.inject(this, localView);
        applyStatusBar(localView, true);
        if (getUserVisibleHint())
            refreshData();
        return localView;
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... args) {
        refreshData();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CallbackManager.getInstance().unregister(this);
    }

    @ViewClick(values = {R.id.tv_go_login, R.id.rl_go_user_center, R.id.fl_my_download, R.id.fl_my_c_service,
            R.id.fl_my_wallet, R.id.fl_my_gifts, R.id.fl_my_message,
            R.id.rl_my_rebate, R.id.rl_my_games, R.id.rl_my_collects,
            R.id.rl_help_feedback, R.id.ll_bind_phone_layout, R.id.cl_setting})
    public void onMenuClick(View paramView) {
        switch (paramView.getId()) {
            // This layout is visible only when logged in, so userInfo is set here. action is 0
            // when isLoginPwd is true and 1 otherwise.
            case R.id.ll_bind_phone_layout:
                Intent phoneIntent = new Intent(getActivity(), BindPhoneActivity.class);
                phoneIntent.putExtra("type", 21);
                phoneIntent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                startActivity(phoneIntent);
                break;
            case R.id.cl_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.fl_my_download:
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                break;
            case R.id.rl_help_feedback:
                startActivity(new Intent(getActivity(), HelpServiceCenterActivity.class));
                break;
            case R.id.tv_go_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.rl_go_user_center:
                Intent intent = new Intent(getActivity(), PersonalCenterActivity.class);
                intent.putExtra("uid", userInfo.getUid());
                startActivity(intent);
                break;
            // When not logged in, the following cases fall through to the login prompt
            case R.id.fl_my_c_service:
                // When logged in, each case opens its screen and breaks inside its own if. When
                // logged out, every later if is false, so control passes through them down to the
                // else branch under rl_my_collects.
                if (loggedIn) {
                    GroupManager.getInstance(getActivity()).openCustomerService((BaseActivity) getActivity());
                    break;
                }
            case R.id.fl_my_wallet:
                if (loggedIn) {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                    break;
                }
            case R.id.fl_my_gifts:
            // Both ids share this branch and open MyGiftsActivity.
            case R.id.fl_my_message:
                if (loggedIn) {
                    startActivity(new Intent(getActivity(), MyGiftsActivity.class));
                    break;
                }
            case R.id.rl_my_rebate:
                if (loggedIn) {
                    startActivity(new Intent(getActivity(), MyRebateActivity.class));
                    break;
                }
            case R.id.rl_my_games:
                if (loggedIn) {
                    startActivity(new Intent(getActivity(), MyGamesActivity.class));
                    break;
                }
            case R.id.rl_my_collects:
                if (loggedIn)
                    startActivity(new Intent(getActivity(), MyCollectActivity.class));
                else {
                    if (loginDialog == null)
                        loginDialog = DialogUtils.createConfirmDialog(getActivity(), "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only a button index of 0 reported by the dialog opens
                                // LoginActivity.
                                if (which == 0) {
                                    UserCenterFragment.this.startActivity(new Intent(UserCenterFragment.this.getActivity(), LoginActivity.class));
                                }
                            }
                        });
                    loginDialog.show();
                }
                break;
        }
    }

    public void updateUserInfoView() {
        if (loggedIn) {
            // Reads the object stored under the "UserInfo" key in PublicCache, and the lines below
            // need it to be present.
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            goLoginLayout.setVisibility(View.GONE);
            userCenterLayout.setVisibility(View.VISIBLE);
            // A null or empty phone number shows the bind-phone prompt.
            bindPhoneLayout.setVisibility(TextUtils.isEmpty(userInfo.getPhone()) ? View.VISIBLE : View.GONE);
            // A fixed query string is appended to the icon URL before the image is loaded into the
            // avatar view.
            ImageLoader.with(getActivity()).load(userInfo.getUsericon() + "?imageView2/2/w/160/h/160").into(userHeadImage);
            nicknameView.setText(userInfo.getNickname());
            userOutIdView.setText("ID：" + userInfo.outUserId);
        } else {
            // This branch ends by casting the host activity to HomeActivity, so the fragment must
            // be hosted there when logged out.
            goLoginLayout.setVisibility(View.VISIBLE);
            userCenterLayout.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.GONE);
            // Clears the message badge and stores 0 under msgCount, so other readers of the cache
            // see no unread messages.
            updateMessageCount(0);
            PublicCache.getInstance().put("msgCount", Integer.valueOf(0));
            ((HomeActivity) getActivity()).onDragStart();
        }
    }

    public void updateMessageCount(int count) {
        // Example: 0 or -3 hides the badge, 42 shows "42", and 100 or more shows "99+".
        if (count <= 0) {
            messageCountView.setVisibility(View.GONE);
        } else {
            messageCountView.setVisibility(View.VISIBLE);
            if (count < 100)
                messageCountView.setText(count + "");
            else
                messageCountView.setText("99+");
        }
    }

    @Override
    @CallbackMethad(id = "setDownCount")
    public void setUnreadCount(int count) {
        // Also reached through the setDownCount callback while registered. Example: 7 shows "7",
        // 250 shows "99+", and 0 hides the badge.
        if (count > 0) {
            if (count >= 100)
                downloadCountView.setText("99+");
            else
                downloadCountView.setText(count + "");
            downloadCountView.setVisibility(View.VISIBLE);
        } else {
            downloadCountView.setVisibility(View.GONE);
        }

    }
}
