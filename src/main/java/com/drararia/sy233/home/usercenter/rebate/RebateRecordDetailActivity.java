/*
 * Shows the details of one rebate application, which was put in PublicCache under DATA_KEY before
 * the activity started. onCreate reads that model and finishes if it is absent; otherwise it calls
 * onDragStart. onDragStart builds the four-step TimelineView, sets one TimelineItemState per step
 * from the model's status, binds them with refresh, and fills the text fields, picking the charge
 * labels by the model's type. Clicks either open RebateDetailActivity for the same rebate or copy
 * the order id to the clipboard, and the cached model is removed once the activity finishes.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

@ContentView(R.layout.activity_rebate_record_detail)
public class RebateRecordDetailActivity extends BaseActivity {
    /**
     * Shared with RebateRecordAdapter, which puts the tapped model under this key; onDestroy
     * removes it.
     */
    public static final String DATA_KEY = "RebateRecordDetailActivity_data";

    @ViewInject(R.id.tv_error_tip)
    private TextView errorTipView;
    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIconView;
    @ViewInject(R.id.tv_rebate_name)
    private TextView rebateNameView;
    @ViewInject(R.id.tv_game_name)
    private TextView gameNameView;
    @ViewInject(R.id.tv_status)
    private TextView statusView;
    @ViewInject(R.id.tv_order_number)
    private TextView orderNumberView;
    @ViewInject(R.id.tv_apply_time)
    private TextView applyTimeView;
    @ViewInject(R.id.tv_role_name)
    private TextView roleNameView;
    @ViewInject(R.id.tv_server_zone)
    private TextView serverZoneView;
    @ViewInject(R.id.tv_charge_time)
    private TextView chargeTimeView;
    @ViewInject(R.id.tv_price_or_no)
    private TextView priceOrNoView;
    @ViewInject(R.id.tv_charge_price)
    private TextView chargePriceView;
    @ViewInject(R.id.tv_prize)
    private TextView prizeView;
    /**
     * Built in onDragStart rather than injected; it wraps the ll_time_line view and fills
     * timelineSteps.
     */
    private TimelineView timeLine;
    @ViewInject(R.id.ll_header_layout)
    private View headerLayout;
    @ViewInject(R.id.fl_error_layout)
    private View errorLayout;

    /**
     * Display state of one timeline step: active chooses between the step's active and inactive
     * icon resources in TimelineStep.bind, and visibility defaults to VISIBLE.
     */
    class TimelineItemState {
        public boolean active;
        public int visibility = View.VISIBLE;
        public String text;
    }

    /**
     * Index i describes timelineSteps[i]. All four slots stay null until onDragStart fills them,
     * so refresh must not run before that.
     */
    private TimelineItemState itemStates[] = new TimelineItemState[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null if nothing was put under DATA_KEY; the toast and finish below handle that case.
        model = (RebateModel) PublicCache.getInstance().get(DATA_KEY);
        showStatus("", 1);
        if (model == null) {
            showToast("");
            finish();
        } else {
            onDragStart();
        }
    }

    /**
     * Order matters here: the TimelineView is built first, then every state slot, and refresh runs
     * only after the status switch has set them, because TimelineStep.bind dereferences each
     * state.
     */
    private void onDragStart() {
        timeLine = new TimelineView(findViewById(R.id.ll_time_line));
        itemStates[0] = new TimelineItemState();
        itemStates[1] = new TimelineItemState();
        itemStates[2] = new TimelineItemState();
        itemStates[3] = new TimelineItemState();
        // Step 0 starts active and steps 1 to 3 inactive, so status 0, status 6 and any status
        // with no case light only the first step.
        itemStates[0].active = true;
        itemStates[0].visibility = View.VISIBLE;
        itemStates[0].text = "";
        itemStates[1].active = false;
        itemStates[1].visibility = View.VISIBLE;
        itemStates[1].text = "";
        itemStates[2].active = false;
        itemStates[2].visibility = View.VISIBLE;
        itemStates[2].text = "";
        itemStates[3].active = false;
        itemStates[3].visibility = View.VISIBLE;
        itemStates[3].text = "";
        // Each later status lights more steps. For example, status 2 makes steps 0, 1 and 2 active
        // and leaves step 3 inactive. Status 4 lights steps 0, 1 and 3, hides step 2 with
        // View.GONE and shows the error layout.
        switch (model.status) {
            case 0:
                statusView.setText("");
                break;
            case 1:
                statusView.setText("");
                itemStates[1].active = true;
                break;
            case 2:
                statusView.setText("");
                itemStates[1].active = true;
                itemStates[2].active = true;
                break;
            case 3:
                statusView.setText("");
                // Only status 3 shows the error tip; its text is set from model.desc below for
                // every status.
                errorTipView.setVisibility(View.VISIBLE);
                itemStates[1].active = true;
                itemStates[2].active = true;
                itemStates[3].active = true;
                break;
            case 4:
                statusView.setText("");
                errorLayout.setVisibility(View.VISIBLE);
                itemStates[1].active = true;
                itemStates[3].active = true;
                itemStates[2].visibility = View.GONE;
                itemStates[3].text = "";
                break;
            case 5:
                statusView.setText("");
                errorLayout.setVisibility(View.VISIBLE);
                itemStates[1].active = true;
                itemStates[2].active = true;
                itemStates[3].active = true;
                itemStates[3].text = "";
                break;
            case 6:
                statusView.setText("");
                headerLayout.setVisibility(View.GONE);
                break;
        }
        timeLine.refresh();
        errorTipView.setText(model.desc);
        // A new default request is built here for the single icon, instead of a shared one as in
        // the adapter.
        ImageLoader.getDefaultRequest(this).load(model.gameIcon).into(gameIconView);
        rebateNameView.setText(model.title);
        gameNameView.setText(model.gameName);
        orderNumberView.setText(model.orderId);
        applyTimeView.setText(DateUtils.formatDateMinute(model.createTime));
        roleNameView.setText(model.nickname);
        serverZoneView.setText(model.txService);
        // Shows the start date by default; type 2 overwrites it below with a start-to-end range.
        chargeTimeView.setText(DateUtils.formatDate(model.startTime));
        // Type 0 puts the order id in the price field, and types 1 and 2 show the formatted money;
        // any other type leaves priceOrNoView and chargePriceView as the layout has them.
        switch (model.type) {
            case 0:
                chargePriceView.setText(model.orderId);
                priceOrNoView.setText("满足要求的订单号");
                break;
            case 2:
                chargeTimeView.setText(DateUtils.formatDate(model.startTime) + "" + DateUtils.formatDate(model.endTime));
                // falls through: a time range also shows the charged amount
            case 1:
                priceOrNoView.setText("");
                chargePriceView.setText("" + NumberFormatter.formatDecimal(model.money));
                break;
        }
        prizeView.setText(model.giftContent);
    }

    /**
     * Holds the views of one timeline step, plus the two icon resources that bind chooses between
     * by state.active.
     */
    class TimelineStep {
        public View container;
        public TextView textView;
        public ImageView iconView;
        public int activeIconRes;
        public int inactiveIconRes;

        public TimelineStep(View line, TextView text, ImageView icon, int activeIcon, int inactiveIcon) {
            container = line;
            textView = text;
            iconView = icon;
            activeIconRes = activeIcon;
            inactiveIconRes = inactiveIcon;
        }

        public void bind(TimelineItemState state) {
            container.setVisibility(state.visibility);
            textView.setText(state.text);
            iconView.setImageResource(state.active ? activeIconRes : inactiveIconRes);
        }
    }

    /**
     * Filled by the TimelineView constructor, which writes into this outer array; refresh pairs it
     * index by index with itemStates.
     */
    private TimelineStep[] timelineSteps = new TimelineStep[4];

    /**
     * Looks up the line, text and icon views of the four steps under the given root, in the order
     * start, center1, center2, end.
     */
    class TimelineView {
        public TimelineView(View root) {
            this.root = root;
            lineStart = root.findViewById(R.id.ll_line_start);
            lineCenter1 = root.findViewById(R.id.ll_line_center1);
            lineCenter2 = root.findViewById(R.id.ll_line_center2);
            lineEnd = root.findViewById(R.id.ll_line_end);
            textStart = (TextView) root.findViewById(R.id.tv_line_start);
            textCenter1 = (TextView) root.findViewById(R.id.tv_line_center1);
            textCenter2 = (TextView) root.findViewById(R.id.tv_line_center2);
            textEnd = (TextView) root.findViewById(R.id.tv_line_end);
            iconStart = (ImageView) root.findViewById(R.id.iv_line_start);
            iconCenter1 = (ImageView) root.findViewById(R.id.iv_line_center1);
            iconCenter2 = (ImageView) root.findViewById(R.id.iv_line_center2);
            iconEnd = (ImageView) root.findViewById(R.id.iv_line_end);
            timelineSteps[0] = new TimelineStep(lineStart, textStart, iconStart, R.mipmap.time_line_start, R.mipmap.time_line_start_un);
            timelineSteps[1] = new TimelineStep(lineCenter1, textCenter1, iconCenter1, R.mipmap.time_line_center, R.mipmap.time_line_center_un);
            timelineSteps[2] = new TimelineStep(lineCenter2, textCenter2, iconCenter2, R.mipmap.time_line_center, R.mipmap.time_line_center_un);
            timelineSteps[3] = new TimelineStep(lineEnd, textEnd, iconEnd, R.mipmap.time_line_end, R.mipmap.time_line_end_un);
        }

        private View root;
        private View lineStart;
        private View lineCenter1;
        private View lineCenter2;
        private View lineEnd;
        private TextView textStart;
        private TextView textCenter1;
        private TextView textCenter2;
        private TextView textEnd;
        private ImageView iconStart;
        private ImageView iconCenter1;
        private ImageView iconCenter2;
        private ImageView iconEnd;

        public void refresh() {
            // Both arrays have length 4, so step i always receives itemStates[i].
            for (int i = 0; i < timelineSteps.length; i++)
                timelineSteps[i].bind(itemStates[i]);
        }
    }

    private RebateModel model;

    @ViewClick(values = {R.id.ll_game, R.id.bt_copy})
    private void onViewClicked(View view) {
        if (view.getId() == R.id.ll_game) {
            // a rebate that an open detail page left in the cache would be shown in place of this one
            PublicCache.getInstance().remove(RebateDetailActivity.REBATE_DATA_KEY);
            // RebateDetailActivity receives only the rebate id, under the literal key
            // "Rebate_data2", not the whole model.
            PublicCache.getInstance().put("Rebate_data2", model.rebateId);
            startActivity(new Intent(this, RebateDetailActivity.class));
        } else if (view.getId() == R.id.bt_copy) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the order id as plain text, replacing the clipboard's current primary clip.
            cmb.setPrimaryClip(ClipData.newPlainText("", model.orderId));
            showToast("");
        }
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the model only when finishing keeps it cached across a recreation such as a
        // rotation, so onCreate finds it again; a real exit clears it.
        if (isFinishing()) PublicCache.getInstance().remove(DATA_KEY);
    }
}
