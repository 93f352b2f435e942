/*
 * Shows one TransactionRecordModel in full: its description, time, trade number and amount.
 * newInstance passes the record as a Serializable argument, and onCreateView reads it back and
 * binds it.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import util.MoneyFormatter;
import util.ResourceUtil;

/**
 * One transaction of the player in full: what, when, its number and amount.
 */
public class TransactionDetailDialog extends BaseDialogFragment {
    /**
     * Bundle key for the record; the record is read only from the arguments, not kept in a field.
     */
    private static final String KEY_RECORD = "record";

    public static TransactionDetailDialog newInstance(TransactionRecordModel record) {
        TransactionDetailDialog dialog = new TransactionDetailDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_RECORD, record);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233transcation_detail_dialog"), null);
        setContentView(view);
        setTitle("交易详情");
        TransactionRecordModel record = (TransactionRecordModel) getArguments().getSerializable(KEY_RECORD);
        ((TextView) findViewByName("tv_transaction_type")).setText(record.getTxDesc());
        ((TextView) findViewByName("tv_transaction_time")).setText(record.getTime());
        ((TextView) findViewByName("tv_transaction_order_number")).setText(record.getTradeNo());
        // Types 3 and 4 show the amount as a count with "个"; every other type goes through
        // MoneyFormatter with "元". For example, type 3 with amount 5 shows "5个".
        boolean counted = record.getTxTypes() == 3 || record.getTxTypes() == 4;
        ((TextView) findViewByName("tv_order_money")).setText(counted ? record.getAmount() + "个"
                : MoneyFormatter.format(record.getAmount()) + "元");
        return view;
    }

    @Override
    public String getDialogTag() {
        return "TransactionDetailDialog";
    }
}
