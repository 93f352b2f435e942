/*
 * A popup confirming a rebate application. The constructor inflates the layout and shows a titled
 * toolbar with a back button. It also fills five text views with the apply time, rebate name, game
 * name, role and server zone. The back button and the confirm button both dismiss, and every
 * dismissal is passed on to an optional listener.
 */
package popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.sy233.R;
import com.drararia.sy233.utils.DateUtils;

public class RebateSuccessPopup extends PopupWindowBase {
    private TextView applyTimeView;//申请时间
    private TextView rebateNameView;//返利名称
    private TextView gameNameView;//游戏名称
    private TextView roleNameView;//游戏角色名称
    private TextView serverZoneView;//游戏区服名称
    /**
     * Optional; while it is null, dismissals are not reported.
     */
    private PopupWindow.OnDismissListener dismissListener;

    /**
     * 固定顶部 标题与返回按钮
     *
     * @param context
     */
    public RebateSuccessPopup(Activity context, long applyTime, String reabateName, String gameName,
                              String roleName, String serverZone) {
        super(context);
        setContentView(R.layout.popu_apply_rebate_success);
        setAnimStyle(R.style.dialog_anim_style);
        View backView = findView(R.id.toolbar_back2);
        TextView titleView = (TextView) findView(R.id.toolbar_title);
        titleView.setText("申请返利");
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        // Closes the popup the same way as the confirm button below; both go through the base
        // dismiss.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        applyTimeView = (TextView) findView(R.id.tv_apply_time);
        // This view's id comes from the cn.sy233.pay R class, unlike the other views in this
        // popup.
        gameNameView = (TextView) findView(cn.sy233.pay.R.id.tv_game_name);
        rebateNameView = (TextView) findView(R.id.tv_reabate_name);
        roleNameView = (TextView) findView(R.id.tv_role_name);
        serverZoneView = (TextView) findView(R.id.tv_server_zone);

        applyTimeView.setText(DateUtils.formatDateMinute(applyTime));
        rebateNameView.setText(reabateName);
        gameNameView.setText(gameName);
        roleNameView.setText(roleName);
        serverZoneView.setText(serverZone);

        findView(R.id.tv_true).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The listener is called from onPopupDismissed, which the base class hooks to the PopupWindow, so it
     * only fires for a popup that has been shown with show.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onPopupDismissed() {
        // The base hook runs for every dismissal, so the listener hears the buttons, outside
        // touches and the back key alike.
        super.onPopupDismissed();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }
}
