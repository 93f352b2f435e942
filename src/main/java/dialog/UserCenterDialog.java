/*
 * Inflates the user-centre layout by resource name, hooks up the menu and the logout and
 * sub-account buttons, and fills in the current user, again on each resume once the view exists.
 * Menu entries open other dialog fragments through the fragment manager, except the wallet, which
 * is a drop-down popup anchored under the menu. One click handler serves both the dialog's buttons
 * and the wallet's entries by comparing view ids. Wallet clicks close the popup before opening the
 * next dialog, and destroying the fragment closes it too.
 */
package dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.AccountSecurityDialog;
import app.dialog.BaseDialogFragment;
import app.dialog.ChargeDialog;
import app.dialog.CouponDialog;
import app.dialog.DialogManager;
import app.dialog.GiftPackageDialog;
import app.dialog.InformationDialog;
import app.dialog.SubAccountDialog;
import app.dialog.TransactionRecordDialog;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.UserCenterMenuView;
import usercenter.UserCenterSdk;
import util.MoneyFormatter;
import util.ResourceUtil;

/**
 * The in-game user centre: who is playing (player and sub-account), the menu (news, wallet,
 * gifts, settings and the server's own entries), switching the sub-account and logging out. The
 * wallet opens over it with the money and its charge, record and coupon entries.
 */
public class UserCenterDialog extends BaseDialogFragment implements UserCenterMenuView.MenuClickListener,
        View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233user_center_popu"), null);
        setContentView(view);
        UserCenterMenuView menu = (UserCenterMenuView) findViewByName("sy233ll_menu_layout");
        menu.setOnMenuClick(this);
        findViewByName("sy233bt_logout").setOnClickListener(this);
        findViewByName("sy233bt_son_manager").setOnClickListener(this);
        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the names and ids each time the screen comes back, but only once rootView is
        // set.
        if (rootView != null) {
            showUser();
        }
    }

    /**
     * Leaves the fields as they are when there is no user. The user id is shown prefixed with "ID:
     * ", and a missing sub-account shows as empty text.
     */
    private void showUser() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return;
        }
        ((TextView) findViewByName("sy233tv_nickname")).setText(userInfo.nickname);
        ((TextView) findViewByName("sy233tv_userid")).setText("ID: " + userInfo.outUserId);
        UserInfo.SubAccount subAccount = userInfo.getCurrentSubAccount();
        ((TextView) findViewByName("sy233tv_son_nickname")).setText(subAccount == null ? "" : subAccount.nickname);
    }

    @Override
    public void onMenuItemClick(MenuItem item) {
        // An entry whose isorgmenu flag is false is switched on 0 rather than its id, so its id is
        // never used to pick a built-in case.
        switch (item.isorgmenu ? item.id : 0) {
            case UserCenterMenuView.MENU_INFORMATION:
                InformationDialog.newInstance(item.name, item.url).show(getFragmentManager(), "InformationDialog");
                break;
            case UserCenterMenuView.MENU_WALLET:
                showWallet();
                break;
            case UserCenterMenuView.MENU_GIFT:
                new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
                break;
            case UserCenterMenuView.MENU_SETTINGS:
                new AccountSecurityDialog().show(getFragmentManager(), "AccountSecurityDialog");
                break;
            // This entry is matched here so that it does nothing instead of falling into default.
            case UserCenterMenuView.MENU_ACCELERATE:
                break;
            default:
                // the server's own entries open their page
                InformationDialog.newInstance(item.name, item.url).show(getFragmentManager(), "InformationDialog");
                break;
        }
    }

    private void showWallet() {
        View wallet = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "sy233wallet_popu"), null);
        UserInfo userInfo = getUserInfo();
        ((TextView) wallet.findViewById(getResId("tv_vmoney"))).setText(MoneyFormatter.format(userInfo.balance) + "元");
        ((TextView) wallet.findViewById(getResId("tv_pmoney"))).setText(MoneyFormatter.format(userInfo.platformMoney) + "元");
        ((TextView) wallet.findViewById(getResId("tv_private_money"))).setText(MoneyFormatter.format(userInfo.pGameMoney) + "元");
        wallet.findViewById(getResId("tv_charge")).setOnClickListener(this);
        wallet.findViewById(getResId("bt_record")).setOnClickListener(this);
        wallet.findViewById(getResId("sy233ll_coupon")).setOnClickListener(this);
        // Focusable, full width and as tall as its content; shown just below the menu layout.
        popupWindow = new PopupWindow(wallet, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // ColorDrawable(0) is a fully transparent background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(findViewByName("sy233ll_menu_layout"));
    }

    @Override
    public void onClick(View v) {
        // All clicks come here: the dialog's own two buttons and the wallet's three entries.
        int id = v.getId();
        // The dialog's own two buttons return before the wallet popup is touched.
        if (id == getResId("sy233bt_logout")) {
            UserCenterSdk.getInstance().logout();
            DialogManager.getInstance().dismissAll();
            return;
        }
        if (id == getResId("sy233bt_son_manager")) {
            SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
            return;
        }
        // Any other click came from the wallet, so its popup is closed before the next dialog
        // opens.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (id == getResId("tv_charge")) {
            new ChargeDialog().show(getFragmentManager(), "ChargeDialog");
        } else if (id == getResId("bt_record")) {
            new TransactionRecordDialog().show(getFragmentManager(), "RecordDialog");
        } else if (id == getResId("sy233ll_coupon")) {
            new CouponDialog().show(getFragmentManager(), "CouponDialog");
        }
    }

    @Override
    public void onDestroy() {
        // Closes a wallet popup that is still up so it does not outlive the fragment.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public String getDialogTag() {
        return "UserCenterDialog";
    }
}
