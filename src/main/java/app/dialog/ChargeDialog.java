/*
 * Lets the user enter or pick a top-up amount, choose one of two payment types and place an order
 * through PayController. PaymentPopupView builds the views, which are then found by the fixed ids
 * 500 to 504. A text watcher keeps vmoney in sync with the amount field, and preset buttons write
 * their amounts into that field, so both paths end in the same value. pay rejects a zero amount,
 * may start an external pay app, then places the order. The result comes back to the handlers
 * named "paySuccess" and "payError".
 */
package app.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import util.ClickGuard;
import util.PayAppChecker;
import util.ResourceUtil;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.ButtonGroup;
import cn.sy233.sdk.view.ColorRes;
import cn.sy233.sdk.view.PaymentPopupView;

import com.drararia.custom_library.callback.CallbackMethad;

public class ChargeDialog extends BaseDialogFragment implements TextWatcher,View.OnClickListener, ButtonGroup.OnCheckedChangeListener {
    private EditText amount_et;
	private Button pay_btn;
	private ButtonGroup type_rg;
	private View weixin,zhifubao;
	/**
	 * Payment type sent with the order: 1 for the view with id 502 and 2 for 503. It starts at 1
	 * to match the selection made in initViews.
	 */
	private int type = 1;
	/**
	 * Whole amount parsed from the input field; pay multiplies it by 100 before sending.
	 */
	private int vmoney;
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 	// Keeps the keyboard hidden when the dialog opens and resizes the window when the
		 	// keyboard appears.
		 	getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        View view = new PaymentPopupView(inflater.getContext());
	        setContentView(view);
	        initViews();
	        return view;
	    }
	@Override
	public String getDialogTag() {
		return "ChargeDialog";
	}
	public void initViews() {
		type_rg   = (ButtonGroup)findViewById(500);
		type_rg.setOnCheckedChangeListener(this);
		amount_et = (EditText)findViewById(501);
		amount_et.addTextChangedListener(this);
		pay_btn   = (Button)findViewById(504);
		pay_btn.setOnClickListener(this);
		weixin    = findViewById(502);
		zhifubao  = findViewById(503);
		weixin.setOnClickListener(this);
		zhifubao.setOnClickListener(this);
		// Selects the first payment type at startup so the highlight matches the initial type.
		activedPayType(true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 502:
			activedPayType(true);
			break;
		case 503:
			activedPayType(false);
			break;
		case 504:
		   // A pay click places an order only when ClickGuard.canClick returns true.
		   if(ClickGuard.canClick())
			pay();
			break;
		default:
			break;
		}
	}
	/**
	 * Moves the highlight background to the chosen view and clears the other with a transparent
	 * color, then records the type.
	 */
	private void activedPayType(boolean isWx) {
		if(isWx){
			weixin.setBackgroundResource(ResourceUtil.getDrawableId(activity, "sy233wxselect_bg"));
			zhifubao.setBackgroundColor(0x00000000);
		}else{
			weixin.setBackgroundColor(0x00000000);
			zhifubao.setBackgroundResource(ResourceUtil.getDrawableId(activity, "sy233wxselect_bg"));
		}
		type = isWx ? 1 : 2;
	}
	private void pay() {
		// vmoney is 0 for an empty or unparsable field, so this check also rejects invalid text.
		if(vmoney == 0){
			showToast("请输入充值金额");
			return;
		}
		// When the pay app is installed, its proxy activity starts in a new task; the order below
		// is placed either way.
		if(PayAppChecker.isPayAppInstalled(activity)){
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName cn = new ComponentName("cn.sy233.pay", "cn.sy233.pay.ProxyActivity");
			intent.setComponent(cn);
			activity.startActivity(intent);
		}
		showLoading("生成订单中...");
		PayController.PayParams payParams = new PayController.PayParams();
		payParams.activity = activity;
		payParams.callbackId = getDialogTag();
		payParams.type = 1;
		payParams.payType = type;
		// Example: an entry of 30 is sent as 3000.
		payParams.txAmount = vmoney*100;
		UserInfo.SubAccount subaccount = getUserInfo().getCurrentSubAccount();
		// A sub-account id is attached only when a current sub-account exists.
		if(subaccount !=null){
			payParams.id = subaccount.id;
		}
		payParams.successEvent = "paySuccess";
		payParams.errorEvent = "payError";
		// PayController receives this dialog's loading dialog before the order is placed.
		PayController.getInstance(activity).setDialog(this.loadingDialog);
		PayController.getInstance(activity).placeOrder(payParams);
	}
	@CallbackMethad(id = "paySuccess")
	private void dismissOnCloseAll(Object... params) {
		dismissLoadingDelayed();
		showToast("支付成功");
		UserInfo userInfo= getUserInfo();
		// Saves the user info with isReflash set to true after a successful payment.
		userInfo.isReflash = true;
		saveUserInfo(userInfo);
		dismiss();
	}
	@CallbackMethad(id = "payError")
	private void onPayError(Object... params) {
		dismissLoadingDelayed();
		showToast((String)params[1]);
		if((Integer) params[0] == 401){
			
		}
	}
	@Override
	public void onCheckedChanged(ButtonGroup group, int checkedId) {
		hideKeyboard(this.amount_et);
		// checkedId indexes ColorRes.AMOUNTS directly. Setting the text runs onTextChanged, which
		// updates vmoney, and the cursor is then moved to the end.
		this.amount_et.setText(ColorRes.AMOUNTS[checkedId]);
		this.amount_et.setSelection(ColorRes.AMOUNTS[checkedId].length());
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An edit that leaves the field empty, such as clearing it, resets the
		// amount to 0.
		if(s.length() == 0){
			vmoney = 0;
		}else{
			try {
				// Text that does not parse as an int resets vmoney to 0.
				vmoney= Integer.parseInt(this.amount_et.getText().toString());
			} catch (Exception e) {
				vmoney = 0;
			}
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
	
}
