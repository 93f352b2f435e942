/*
 * Shows a share panel with four targets and a cancel view. A tap on a target dismisses the popup
 * and passes the matching SHARE_ constant to the listener. Cancel only dismisses and does not call
 * the listener.
 */
package popup;

import android.app.Activity;
import android.view.View;

import com.drararia.sy233.R;

/**
 * 分享面板
 */
public class SharePopup extends PopupWindowBase implements View.OnClickListener
{
    /**
     * Target codes start at 1, and no code is sent on cancel.
     */
    public final static int SHARE_WECHAT = 1,
            SHARE_WECHAT_MOMENTS = 2,
            SHARE_QQ = 3,
            SHARE_QZONE = 4;


    /**
     * Used without a null check, so the constructor must receive a listener.
     */
    private ShareListener listener;


    public SharePopup(Activity activity, ShareListener listener)
    {
        super(activity);

        setContentView(R.layout.popu_share_dialog);

        this.listener = listener;
        setAnimStyle(R.style.dialog_anim_style);

        findView(R.id.wx).setOnClickListener(this);
        findView(R.id.wxfrient).setOnClickListener(this);
        findView(R.id.QQ).setOnClickListener(this);
        findView(R.id.QQZone).setOnClickListener(this);
        findView(jiguang.chat.R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();

        switch (viewId)
        {
            case R.id.wx:
                dismiss();
                listener.onShareTarget(this, SHARE_WECHAT);
                break;

            case R.id.wxfrient:
                dismiss();
                listener.onShareTarget(this, SHARE_WECHAT_MOMENTS);
                break;

            case R.id.QQ:
                dismiss();
                listener.onShareTarget(this, SHARE_QQ);
                break;

            case R.id.QQZone:
                dismiss();
                listener.onShareTarget(this, SHARE_QZONE);
                break;

            case jiguang.chat.R.id.tv_cancel:
                dismiss();
                break;

        }
    }


    public interface ShareListener
    {
        public void onShareTarget(SharePopup popupWindow, int shareTarget);
    }


}
