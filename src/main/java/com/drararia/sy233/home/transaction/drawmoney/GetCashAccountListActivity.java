/*
 * Lists the user's withdrawal account so it can be picked or edited. onCreate reads the currently
 * chosen account from the launching intent and the cached UserInfo, then asks
 * AccountManager.withdraw to load, naming the "success" and "error" callback methods by id. A
 * loaded account becomes one row: tapping the row hands its model back to the caller as a
 * RESULT_OK extra, while the edit icon or the empty-state button opens the editor, but only when a
 * phone is bound. The callback registration in onCreate is paired with the unregistration in
 * onDestroy.
 */
package com.drararia.sy233.home.transaction.drawmoney;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.transaction.model.GetCashAccountModel;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import app.account.AccountManager;

/**
 * 提现账户列表界面(可添加账户)
 */
@ContentView(R.layout.activity_get_cash_account)
public class GetCashAccountListActivity extends RefreshLimitActivity {
    /**
     * Request code for the editor; a RESULT_OK coming back under it closes this list without
     * setting a result of its own.
     */
    private static final int REQUEST_EDIT_ACCOUNT = 1110;// 添加/编辑账户的请求码
    @ViewInject(R.id.ll_add_account)
    private LinearLayout rootView;// 账户项容器
    private Intent intent;// 账户管理界面跳转意图
    /**
     * Compared with each row's account to pre-check its box; it stays null when the caller sent no
     * "account" extra, so then no row is checked.
     */
    private String curAccount;// 当前选择的账户
    private UserInfo userInfo;// 用户基本信息
    /**
     * Built on the first tap that needs it in startEditAccount and reused for later taps.
     */
    private Dialog bindPhoneDialog;

    @Override
    public String getPageTitle() {
        return "提现账户界面";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("提现账户", 1);
        initStateHelper();
        curAccount = getIntent().getStringExtra("account");
        // Read before loading so startEditAccount can check the phone; refreshUserInfo replaces it
        // when "updateAccountUI" fires.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        setSpinnerVisible(true);
        loadAccounts();
    }

    private void loadAccounts() {
        // Same request and callback ids as GetCashActivity's config load; the model delivered to
        // "success" carries the single account shown here.
        AccountManager.getInstance(this).withdraw(this, "", "", "", 1, 0,
                "success", "error");
    }

    /**
     * 添加账户处理
     */
    @CallbackMethad(id = "addAccount")
    private void addAccount() {
        // A null model selects add mode in startEditAccount.
        startEditAccount(null);
    }

    /**
     * 开启账户编辑页面
     *
     * @param model 账户模型
     */
    private void startEditAccount(GetCashAccountModel model) {
        // Adding or editing needs a bound phone: with no phone the hint dialog offers binding
        // instead of opening the editor.
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            if (bindPhoneDialog == null) {
                bindPhoneDialog = DialogUtils.createHintDialog(this, "请绑定手机后再添加提现账户!", true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only button index 0 leads to binding; other buttons do nothing
                                // here.
                                if (which == 0) {
                                    intent = new Intent(GetCashAccountListActivity.this, BindPhoneActivity.class);
                                    intent.putExtra("type", 21);
                                    // Passes 0 when isLoginPwd is true and 1 otherwise.
                                    intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
                                    startActivity(intent);
                                }
                            }
                        });

            }
            bindPhoneDialog.show();
        } else {
            intent = new Intent(this, EditGetCashActivity.class);
            // Add mode sends action 1 with its title; edit mode sends action 2, its title and the
            // model as "accountModel".
            if (model == null) {
                intent.putExtra("action", 1);
                intent.putExtra("title", "添加提现账户");
            } else {
                intent.putExtra("action", 2);
                intent.putExtra("title", "编辑提现账户");
                intent.putExtra("accountModel", model);
            }
            startActivityForResult(intent, REQUEST_EDIT_ACCOUNT);
        }
    }

    /**
     * 更新用户数据UI
     */
    @CallbackMethad(id = "updateAccountUI")
    private void refreshUserInfo() {
        // Re-reading the cache lets a phone bound elsewhere pass the check in startEditAccount on
        // the next tap.
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful add or edit the list closes; any other request code or result leaves
        // it open.
        if (requestCode == REQUEST_EDIT_ACCOUNT && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 显示提现账户列表
     *
     * @param cashCountModel 提现账户数据
     */
    @CallbackMethad(id = "success")
    private void showAccounts(GetCashAccountModel cashCountModel) {
        setSpinnerVisible(false);
        // A null model or blank account means nothing is set up; the empty state's button carries
        // the "addAccount" id, which reaches addAccount.
        if (cashCountModel == null || TextUtils.isEmpty(cashCountModel.account)) {
            showStateDetail(R.mipmap.add_cash, "您还没有添加提现账户哦", true, "立即添加", "addAccount");
        } else {
            // Clearing first keeps a repeated load from stacking duplicate rows; the lone row gets
            // isEnd true, so it has no divider.
            rootView.removeAllViews();
            View view = createAccountView(cashCountModel, true);
            rootView.addView(view);
        }
    }

    /**
     * 根据账户数据模型创建账户项
     *
     * @param model 账户数据模型
     * @param isEnd 是否为最后一项
     * @return 账户项视图
     */
    private View createAccountView(GetCashAccountModel model, boolean isEnd) {
        View itemView = View.inflate(this, R.layout.item_get_cash_account, null);
        RelativeLayout layoutContent = (RelativeLayout) itemView.findViewById(R.id.rl_item);
        ImageView img_pay_img = (ImageView) itemView.findViewById(R.id.iv_pay_img);
        ImageView mIvEdit = (ImageView) itemView.findViewById(R.id.iv_edit);
        TextView tv_pay_name = (TextView) itemView.findViewById(R.id.tv_pay_name);
        TextView tv_real_name = (TextView) itemView.findViewById(R.id.real_name);
        TextView tv_account_name = (TextView) itemView.findViewById(R.id.account_name);
        View line = itemView.findViewById(R.id.line);
        CheckBox mCbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
        // 初始化复选框选择状态
        mCbSelect.setChecked(model.account.equals(curAccount) ? true : false);
        line.setVisibility(isEnd ? View.GONE : View.VISIBLE);
        tv_real_name.setText(model.realName);
        tv_account_name.setText(" | " + model.account);
        // Types 1 and 2 pick the label and icon; other types keep the layout's defaults.
        switch (model.accountType) {
            case 1:
                tv_pay_name.setText("支付宝");
                img_pay_img.setImageResource(R.mipmap.ali_pay);
                break;
            case 2:
                tv_pay_name.setText("微信");
                img_pay_img.setImageResource(R.mipmap.wx_pay);
                break;
            default:
                break;
        }
        // The model rides on both views' tags, so each listener reads it back from the clicked
        // view.
        mIvEdit.setTag(model);
        layoutContent.setTag(model);
        mIvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetCashAccountModel model = (GetCashAccountModel) v.getTag();
                GetCashAccountListActivity.this.startEditAccount(model);
            }
        });
        layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a row returns its model under "accountModel" with RESULT_OK, which
                // GetCashActivity copies into its config.
                GetCashAccountModel model = (GetCashAccountModel) v.getTag();
                Intent intent = new Intent();
                intent.putExtra("accountModel", model);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return itemView;
    }

    /**
     * 加载数据错误
     *
     * @param objs 回调参数
     */
    @CallbackMethad(id = "error")
    private void onLoadError(Object... objs) {
        setSpinnerVisible(false);
        // objs[1] is taken as the message; the list stays as it was.
        showToast(objs[1].toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

}
