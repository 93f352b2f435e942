/*
 * Shows the logged-in user's avatar, nickname and introduction inside a pager by reusing the
 * user-information activity layout with its toolbar hidden. bindUserInfo fills the views when the
 * view is created, and again whenever "updataUserInfo" is invoked through CallbackManager while
 * the view exists. Each of the three rows opens UserInformationActivity for editing.
 */
package com.drararia.sy233.home.usercenter.accountmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.UserInformationActivity;

import app.imageload.ImageLoader;

/**
 * 用户信息: the second page of the personal account pager. Shows the logged-in user's avatar,
 * nickname and signature; each row opens the profile editor, and the page follows its changes.
 */
public class AccountSettingsFragment extends BaseFragment {

    private static final String ARG_DATA_KEY = "data";

    @ViewInject(R.id.civ_user_head)
    private ImageView headImage;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;
    @ViewInject(R.id.tv_user_introduce)
    private TextView introduceText;

    public static AccountSettingsFragment newInstance(int data, String f) {
        AccountSettingsFragment fragment = new AccountSettingsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DATA_KEY, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root becomes the page.
        View root = View.inflate(getActivity(), R.layout.activity_user_infomation, null);
        // The pager's own title bar is the page's; the layout's one is not shown inside it.
        View toolbar = root.findViewById(R.id.toolbar);
        // The null check lets the layout work without a toolbar.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        // Views are injected before registering and binding, so they exist when the first update
        // arrives.
        ViewInjector.inject(this, root);
        CallbackManager.getInstance().register(this);
        bindUserInfo();
        return root;
    }

    @CallbackMethad(id = "updataUserInfo")
    private void bindUserInfo() {
        UserInfo userInfo = getUserInfo();
        // With no user, the views keep what the layout gives them.
        if (userInfo == null) {
            return;
        }
        ImageLoader.with(getActivity()).load(userInfo.getUsericon()).into(headImage);
        nicknameText.setText(userInfo.getNickname());
        // An empty introduction shows "未完善".
        introduceText.setText(!TextUtils.isEmpty(userInfo.getIntroduce()) ? userInfo.getIntroduce() : "未完善");
    }

    @ViewClick(values = {R.id.ll_nickname, R.id.ll_user_head, R.id.ll_user_introduce})
    private void onItemClick(View view) {
        // The clicked view's id is not read: every row opens the same editor.
        startActivity(new Intent(getActivity(), UserInformationActivity.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so updates stop once the views are gone.
        CallbackManager.getInstance().unregister(this);
    }
}
