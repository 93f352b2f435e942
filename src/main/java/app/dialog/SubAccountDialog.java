/*
 * Lists the logged-in player's sub-accounts from UserController in a grid. Tapping an available
 * one logs in with it, saves it into the user info and reports its id to UserCenterSdk. The
 * switching flag, set through newInstance, chooses the title and whether a successful login also
 * fires "changeSubAccount". Outside switching, closing without a successful login reports
 * onLoginError(-2). The picked flag is shared by the login callback, onDismissRequested and
 * onDestroy, so that cancellation is reported at most once.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;

import java.util.List;

import app.net.Callback;
import app.net.HttpResponse;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;
import usercenter.UserCenterSdk;
import util.ResourceUtil;

/**
 * The sub-accounts (the game's characters) of the logged-in player: tapping one logs in with it
 * and tells the game; "add" creates another, a long press renames one. With switching set it
 * changes the sub-account of a running game, which then starts again.
 */
public class SubAccountDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Bundle key for the switching flag; onCreateView reads it back with false as the default.
     */
    private static final String ARG_SWITCHING = "data1";
    private boolean switching;
    /**
     * Set by a successful login, or right after a cancellation has been reported, so later close
     * paths report nothing more.
     */
    private boolean picked;
    private List<UserInfo.SubAccount> subAccounts;
    private SubAccountAdapter adapter;

    public static SubAccountDialog newInstance(boolean switching) {
        SubAccountDialog dialog = new SubAccountDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SWITCHING, switching);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233activity_sub_account"), null);
        setContentView(view);
        switching = getArguments().getBoolean(ARG_SWITCHING, false);
        setTitle(switching ? "切换小号" : "选择小号");
        GridView grid = (GridView) findViewByName("gv_sub_account");
        // The adapter reads this field directly, so replacing it and then calling
        // notifyDataSetChanged is enough to refresh the grid.
        subAccounts = UserController.getInstance(activity).getSubAccounts();
        adapter = new SubAccountAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        grid.setOnItemLongClickListener(this);
        findViewByName("ll_add").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true with null opens creation of a new sub-account; the long press passes false
                // with an existing one to rename it.
                CreateSubAccountDialog.newInstance(true, null).show(getFragmentManager(), "CreateSubAccount");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from creating or renaming one
        if (adapter != null) {
            subAccounts = UserController.getInstance(activity).getSubAccounts();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final UserInfo.SubAccount chosen = subAccounts.get(position);
        // An unavailable sub-account stops here with a toast, and no login request is sent.
        if (!chosen.isAvailable()) {
            showToast("该小号不可用");
            return;
        }
        final Dialog loading = DialogFactory.createLoadingDialog(activity, "登录中...");
        loading.show();
        UserController.getInstance(activity).loginSubAccount(chosen, new Callback() {
            @Override
            public void onError(int code, String message) {
                loading.dismiss();
                showToast(message);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                loading.dismiss();
                // Set before anything closes the dialog, so onDismissRequested and onDestroy do
                // not report a cancelled login.
                picked = true;
                UserInfo.SubAccount loggedIn = (UserInfo.SubAccount) response.data;
                UserInfo userInfo = getUserInfo();
                // The logged-in sub-account is stored in the user info and persisted before the
                // SDK is told its id.
                userInfo.saveSubAccount(loggedIn);
                saveUserInfo(userInfo);
                UserCenterSdk.getInstance().onLoginSuccess(loggedIn.id);
                // Only in switching mode does the game get the extra "changeSubAccount" notice.
                if (switching) {
                    CallbackManager.getInstance().invoke("changeSubAccount", true);
                }
                DialogManager.getInstance().dismissAll();
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no onItemClick (and no login) follows it.
        CreateSubAccountDialog.newInstance(false, subAccounts.get(position)).show(getFragmentManager(), "CreateSubAccount");
        return true;
    }

    @Override
    public void onDismissRequested(boolean isBackPressed) {
        // In switching mode, closing is not a login failure, so nothing is reported.
        if (!switching && !picked) {
            UserCenterSdk.getInstance().onLoginError(-2, "取消登录");
            picked = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // closed under another dialog (the close button tells only the top one): no sub-account was picked
        if (!switching && !picked) {
            UserCenterSdk.getInstance().onLoginError(-2, "取消登录");
        }
    }

    @Override
    public String getDialogTag() {
        return "SubAccountDialog";
    }

    private class SubAccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subAccounts.size();
        }

        @Override
        public Object getItem(int position) {
            return subAccounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; the adapter has no other key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                        ResourceUtil.getLayoutId(activity, "sy233item_subaccount"), parent, false);
            }
            UserInfo.SubAccount subAccount = subAccounts.get(position);
            ((TextView) convertView.findViewById(getResId("sy233tv_son_nickname"))).setText(subAccount.nickname);
            convertView.findViewById(getResId("iv_account_state"))
                    .setVisibility(subAccount.isDefault ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
