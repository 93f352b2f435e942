/*
 * Backs a list of transaction records, drawing each row with a RecyclerItems view whose
 * RecordViewHolder is created once and kept in the view tag. Each row shows the model's
 * description and time, plus an amount whose sign, unit and color depend on getTxTypes.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import util.MoneyFormatter;

import cn.sy233.sdk.usercenter.model.TransactionRecordModel;
import cn.sy233.sdk.view.RecyclerItems;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter{

    private Context context;
    /**
     * Held by reference, so later changes to the caller's list appear after the list view redraws.
     */
    private List<TransactionRecordModel> records;

    public TransactionRecordAdapter(Context context, List<TransactionRecordModel> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder tag is set only when the view is created; a recycled view reuses the holder
        // it already carries.
        if (convertView == null) {
            convertView = new RecyclerItems(context);
            convertView.setTag(new RecyclerItems.RecordViewHolder(convertView));
        }
        RecyclerItems.RecordViewHolder holder = (RecyclerItems.RecordViewHolder) convertView.getTag();
        
        TransactionRecordModel model = records.get(position);
        holder.descView.setText(model.getTxDesc());
        
        // 根据交易类型设置不同的样式
        switch (model.getTxTypes()) {
            case 1:
                holder.amountView.setText("+" + MoneyFormatter.format((long)model.getAmount()) + "元");
                holder.amountView.setTextColor(android.graphics.Color.parseColor("#20c2cc"));
                break;
            case 2:
                holder.amountView.setTextColor(android.graphics.Color.parseColor("#FF903E"));
                holder.amountView.setText("-" + MoneyFormatter.format((long)model.getAmount()) + "元");
                break;
            case 3:
                holder.amountView.setTextColor(android.graphics.Color.parseColor("#20c2cc"));
                holder.amountView.setText("+" + model.getAmount() + "个");
                break;
            case 4:
                holder.amountView.setTextColor(android.graphics.Color.parseColor("#20c2cc"));
                holder.amountView.setText("+" + model.getAmount() + "个");
                break;
            default:
                // An unknown type still prints a plus sign with the money unit, but in the color
                // used for type 2.
                holder.amountView.setTextColor(android.graphics.Color.parseColor("#FF903E"));
                holder.amountView.setText("+" + MoneyFormatter.format((long)model.getAmount()) + "元");
                break;
        }
        holder.timeView.setText(model.getTime());
        
        return convertView;
    }

    /**
     * Formats a millisecond timestamp as yyyy-MM-dd in the default time zone, with a new formatter
     * per call because SimpleDateFormat is not thread-safe.
     */
    public String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }
    

}
