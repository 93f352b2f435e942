/*
 * Shows a recharge receipt: payment type, amount and an optional account row, filled in once the
 * content is ready from values the constructor saved. Confirming dismisses the popup. The
 * dismissal hook then finishes the host activity and invokes the shared "updateBalance" callback.
 */
package popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.R;
import com.drararia.sy233.utils.NumberFormatter;

public class RechargeDetailPopup extends PopupWindowBase implements View.OnClickListener
{
    private TextView payTypeText;
    private TextView amountText;
    private TextView accountText;
    private TextView confirmButton;
    private Activity activity3;
    /**
     * Values 1 and 2 select one of two payment labels in onContentReady; any other value leaves
     * the label as laid out.
     */
    private int payType;
    private int amount;
    private String accountName;

    public RechargeDetailPopup(Activity activity, int payType, int amount, String accountName)
    {
        super(activity);
        activity3 = activity;
        this.payType = payType;
        this.amount = amount;
        this.accountName = accountName;
        setContentView(R.layout.popu_recharge_detail);
    }

    @Override
    public void onContentReady()
    {
        payTypeText = (TextView) findView(cn.sy233.pay.R.id.tv_pay_type);
        amountText = (TextView) findView(cn.sy233.pay.R.id.tv_amount);
        accountText = (TextView) findView(R.id.tv_account);
        confirmButton = (TextView) findView(R.id.tv_sure);

        confirmButton.setOnClickListener(this);

        View accountView = findView(R.id.ll_account);
        View lineView = findView(R.id.line);
        // A null or empty accountName hides both the account row and its divider line.
        accountView.setVisibility(TextUtils.isEmpty(accountName) ? View.GONE : View.VISIBLE);
        lineView.setVisibility(TextUtils.isEmpty(accountName) ? View.GONE : View.VISIBLE);
        accountText.setText(accountName);
        // The int amount is widened to double before formatting, so 30 is passed as 30.0 and the
        // result is prefixed with ¥.
        amountText.setText("¥" + NumberFormatter.formatPrice((double) Integer.valueOf(amount).intValue()));

        if (payType == 1)
        {
            payTypeText.setText("微信支付");
        } else if (payType == 2)
        {
            payTypeText.setText("支付宝支付");
        }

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
        // The host activity is finished before the balance callback runs.
        activity3.finish();
        CallbackManager.getInstance().invoke("updateBalance", true);
    }
}
