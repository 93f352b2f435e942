/*
 * Shows a purchase result popup whose icon and texts are chosen once in the constructor from
 * isSuccess. Tapping the confirm view dismisses it. The dismissal hook then asks the shared
 * "setCurrentPager" callback to select a home tab and starts HomeActivity, whichever result was
 * shown.
 */
package popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;

public class PayResultPopup extends PopupWindowBase implements View.OnClickListener
{

    private TextView confirmButton;
    /**
     * Kept so the dismissal hook can start HomeActivity from the activity passed in.
     */
    private Activity activity2;

    public PayResultPopup(Activity act, boolean isSuccess)
    {
        super(act);
        activity2 = act;
        setContentView(R.layout.popu_pay_result);

        ImageView iconImageView = (ImageView) findView(R.id.iv_success);
        TextView tvPaySuccess = (TextView) findView(R.id.tv_pay_success);
        TextView tvPayTips = (TextView) findView(R.id.tv_pay_tips);

        if (isSuccess)
        {
            iconImageView.setImageResource(R.mipmap.pay_success);
            tvPaySuccess.setText("小号购买成功");
            tvPayTips.setText("下载并进入游戏，可在小号管理中切换至该小号");
        } else
        {
            iconImageView.setImageResource(R.mipmap.pay_error);
            tvPaySuccess.setText("小号购买失败");
            tvPayTips.setText("因网络出现波动，小号购买失败。若您已付款成功，请联系客服为您处理退款，感谢您的理解与支持");
        }
    }

    @Override
    public void onContentReady()
    {
        confirmButton = (TextView) findView(R.id.tv_sure);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.tv_sure:
                dismiss();
                break;
        }
    }

    @Override
    public void onPopupDismissed()
    {
        //跳转到首页指定页面
        HomeActivity.TabSelection bean = new HomeActivity.TabSelection();
        // Tab index 3 and extra 0 go to the "setCurrentPager" callback, which is invoked before
        // HomeActivity is started.
        bean.index = 3;
        bean.extra = 0;

        CallbackManager.getInstance().invoke("setCurrentPager", true, bean);
        Intent mainJump = new Intent(activity2, HomeActivity.class);
        activity2.startActivity(mainJump);
    }
}
