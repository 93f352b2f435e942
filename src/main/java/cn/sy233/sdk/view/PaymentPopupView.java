/*
 * Builds a top-up popup entirely in code, with no layout XML. A centered card holds a title and a
 * scrolling body. The body holds, from top to bottom, an amount label, a block with a
 * preset-amount ButtonGroup and a numeric input, a payment-method row with two icon buttons, and a
 * pay button. The view attaches no pay logic. The fixed ids in PaymentViewIds let the owner find
 * the group, input and buttons with findViewById to read values and set click handlers.
 */
package cn.sy233.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import util.DensityUtil;
import util.ResourceUtil;

public class PaymentPopupView extends LinearLayout {

    /**
     * Fixed ids the owner uses with findViewById to reach the group, input and buttons; nothing in
     * this class reads them back.
     */
    public static class PaymentViewIds {
        public final static int GROUP_ID = 500;
        public final static int AMOUNT_INPUT_ID = 501;
        public final static int WX_PAY_ID = 502;
        public final static int ALIPAY_ID = 503;
        public final static int PAY_BUTTON_ID = 504;
    }

    public PaymentPopupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout container = new LinearLayout(getContext());
        container.setId(3333);
        container.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bg"));
        // The card gets LinearLayout params because its parent is this LinearLayout; 20dp margins
        // on every side keep it off the screen edges.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dpToPx(getContext(), 20f);
        params.setMargins(margin, margin, margin, margin);
        container.setLayoutParams(params);
        container.setOrientation(VERTICAL);
        this.addView(container);
        TextView titleView = TextViewFactory.createTitle(getContext(), "充值");
        container.addView(titleView);
        // The title is added before the body so it sits at the top of the vertical card.
        buildPopupBody(container);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    /**
     * Fills the card below the title with a ScrollView, so the label, amount block, payment
     * methods and pay button can still be reached on short screens.
     */
    private void buildPopupBody(ViewGroup container) {
        int margin = DensityUtil.dpToPx(getContext(), 10f);

        LinearLayout bodyContainer = new LinearLayout(getContext());
        bodyContainer.setOrientation(LinearLayout.VERTICAL);
        ScrollView bodyScroller = new ScrollView(getContext());
        // The ScrollView takes LinearLayout params because the card is a LinearLayout, while
        // bodyContainer below takes FrameLayout params because ScrollView is a FrameLayout; each
        // child must carry its parent's params type.
        LayoutParams scrollerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        bodyScroller.setBackgroundResource(ResourceUtil.getDrawableId(getContext(), "sy233popup_bottom_bg"));

        bodyScroller.setLayoutParams(scrollerParams);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Horizontal margins only (10dp each side), so the content is inset without a gap at the
        // top or bottom of the scroll area.
        contentParams.setMargins(margin, 0, margin, 0);
        contentParams.gravity = Gravity.CENTER_HORIZONTAL;
        bodyContainer.setLayoutParams(contentParams);

        bodyScroller.addView(bodyContainer);
        container.addView(bodyScroller);
        TextView titleLabel = TextViewFactory.createTextView(getContext(), "充值金额（单位：元）", 16);
        titleLabel.setTextColor(ColorRes.text);
        titleLabel.setPadding(margin, margin, 0, 0);
        bodyContainer.addView(titleLabel);
        // Children stack in the order they are added: label, amount block, payment methods, then
        // the pay button.
        bodyContainer.addView(buildAmountInput());
        bodyContainer.addView(buildPayMethods());
        Button payBtn = new Button(getContext());
        payBtn.setId(PaymentViewIds.PAY_BUTTON_ID);
        // 45dp tall and full width, minus 40dp side margins, 5dp above and 20dp below.
        LayoutParams payBtnParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 45f));
        payBtnParams.setMargins(DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 5f), DensityUtil.dpToPx(getContext(), 40f), DensityUtil.dpToPx(getContext(), 20f));
        payBtn.setTextColor(ColorRes.light);
        payBtn.setTextSize(16f);
        payBtn.setText("立即支付");
        payBtn.setLayoutParams(payBtnParams);
        // Filled and stroked in the primary color with 6dp corners; the amount input further down
        // uses only a primary stroke, so it stays unfilled.
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setStroke(DensityUtil.dpToPx(getContext(), 1f), ColorRes.primary);
        drawable1.setColor(ColorRes.primary);
        drawable1.setCornerRadius(DensityUtil.dpToPx(getContext(), 6f));
        payBtn.setBackgroundDrawable(drawable1);
        bodyContainer.addView(payBtn);
    }

    /**
     * Returns a vertical block holding the preset-amount ButtonGroup above the custom-amount
     * EditText; both are final so the listeners below can capture them.
     */
    private View buildAmountInput() {
        int margin = DensityUtil.dpToPx(getContext(), 10f);

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);

        final ButtonGroup buttonGroup = new ButtonGroup(getContext());
        buttonGroup.setId(PaymentViewIds.GROUP_ID);
        LayoutParams buttonGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonGroupParams.setMargins(0, margin, 0, margin);
        buttonGroup.setLayoutParams(buttonGroupParams);
        container.addView(buttonGroup);

        final EditText amountInput = new EditText(getContext());
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard on the IME action; returning false lets the default editor
                // action still run.
                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                return false;
            }
        });
        amountInput.setId(PaymentViewIds.AMOUNT_INPUT_ID);
        LayoutParams amountInputParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(getContext(), 40f));
        amountInputParams.setMargins(margin, 0, margin, margin / 2);
        amountInput.setLayoutParams(amountInputParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(DensityUtil.dpToPx(getContext(), 1f), ColorRes.primary);
        drawable.setCornerRadius(DensityUtil.dpToPx(getContext(), 3f));
        amountInput.setBackgroundDrawable(drawable);
        amountInput.setGravity(Gravity.CENTER);
        amountInput.setTextSize(18f);
        // Together, the four-character limit and the number-only input type cap the entered value
        // at 9999, the top of the range shown in the hint.
        amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setHint("自定义金额(1～9999)");
        amountInput.setHintTextColor(ColorRes.primary);
        amountInput.setTextColor(ColorRes.primary);
        amountInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 输入自定义金额时取消预设金额的选中
                buttonGroup.clearSelection();
                // Returning false lets the EditText still handle the touch itself, so it gains
                // focus and places the cursor.
                return false;
            }
        });
        container.addView(amountInput);
        return container;
    }
    /**
     * Returns one horizontal row: the label followed by the WeChat Pay and Alipay icon buttons,
     * with the ids that the owner looks up.
     */
    private View buildPayMethods() {
        int margin = DensityUtil.dpToPx(getContext(), 10f);
        TextView titleLabel = TextViewFactory.createTextView(getContext(), "支付方式", 16);
        titleLabel.setTextColor(ColorRes.text);
        titleLabel.setPadding(margin, 0, 0, 0);
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(ColorRes.light);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.addView(titleLabel);
        container.addView(TextViewFactory.createIconButton(getContext(), ResourceUtil.getImageId(getContext(), "sy233wx"), PaymentViewIds.WX_PAY_ID));
        container.addView(TextViewFactory.createIconButton(getContext(), ResourceUtil.getImageId(getContext(), "sy233alipay"), PaymentViewIds.ALIPAY_ID));
        return container;
    }

}
