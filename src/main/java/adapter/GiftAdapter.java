/*
 * Backs a list of gifts, showing for each row its name, detail text, a styled remaining and
 * received count, and a receive button. getView and bindGiftView both fill a row through
 * GiftViewHolder and attach a click handler that reports the gift and its position to the
 * OnGiftClickListener given to setOnGiftClickListener. The row's position is stored in the
 * button's tag and read back when the button is clicked, so a recycled row reports the position it
 * was last bound to.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import util.ResourceUtil;

import image.ImageLoader;

import cn.sy233.sdk.usercenter.model.GiftModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
  * 礼包列表适配器
  */
public class GiftAdapter extends BaseAdapter {
    private Context context;
    private List<GiftModel> gifts;
    private ImageLoader imageLoader;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnGiftClickListener listener;
    
    // 定义点击监听接口
    public interface OnGiftClickListener {
        void onGiftClick(GiftModel gift, int position);
    }
    
    public GiftAdapter(Context context, List<GiftModel> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.imageLoader = ImageLoader.create(1, ImageLoader.TaskOrder.LIFO);
    }
    
    // 设置点击监听器的方法
    public void setOnGiftClickListener(OnGiftClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }
    
    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtil.layout(context, "sy233item_gift"), null);
            holder = new GiftViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        
        GiftModel gift = gifts.get(position);
        holder.bind(gift);
        // The tag is refreshed on every bind because convertView may be a recycled row that last
        // showed another position.
        holder.btnReceive.setTag(position);
        holder.btnReceive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Unboxes the Integer tag set above; the gift is fetched from the list when
                    // the click happens, so it reflects whatever the list holds at that index
                    // then.
                    int index = (int) v.getTag();
                    listener.onGiftClick(gifts.get(index), index);
                }
            }
        });
        return convertView;
    }
    
    // 绑定礼包视图数据的方法
    public void bindGiftView(View convertView, int position) {
        // Rebinds a row already created by getView, for example to refresh one item, without
        // inflating; the view's tag must hold a GiftViewHolder, and a null view is ignored.
        if (convertView != null) {
            GiftViewHolder holder = (GiftViewHolder) convertView.getTag();
            GiftModel gift = gifts.get(position);
            holder.bind(gift);
            holder.btnReceive.setTag(position);
            holder.btnReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int index = (int) v.getTag();
                        listener.onGiftClick(gifts.get(index), index);
                    }
                }
            });
        }
    }
    
    /**
     * Static, so it resolves ids with the row view's own context instead of the adapter's.
     */
    public static class GiftViewHolder {
        public TextView tvTitle;
        public TextView tvCount;
        public TextView tvSummary;
        public TextView btnReceive;
        
        public GiftViewHolder(View view) {
            this.tvTitle = (TextView) view.findViewById(ResourceUtil.id(view.getContext(), "sy233tv_title"));
            this.tvCount = (TextView) view.findViewById(ResourceUtil.id(view.getContext(), "sy233tv_count"));
            this.tvSummary = (TextView) view.findViewById(ResourceUtil.id(view.getContext(), "sy233tv_gift_summary"));
            this.btnReceive = (TextView) view.findViewById(ResourceUtil.id(view.getContext(), "sy233bt_receive"));
        }
        
        public void bind(GiftModel gift) {
            tvTitle.setText(gift.giftName);
            
            // 剩余份数与已领取份数
            String formattedRemain = gift.giftRemain + "";
            // giftCount minus giftRemain is the received count; giftCount 100 and giftRemain 30
            // give the text 剩余30份  已领取70份.
            String formattedTotal = (gift.giftCount - gift.giftRemain) + "";
            
            // 设置礼包简介
            tvSummary.setVisibility(View.VISIBLE);
            tvSummary.setText(gift.giftDetail);
            
            // 构建SpannableStringBuilder，确保格式正确
            SpannableStringBuilder ssb = buildRemainText(formattedRemain, formattedTotal);
            
            tvCount.setText(ssb);
            btnReceive.setText(gift.isReceive ? "复制" : "领取");
            // Re-enabled on each bind so that a recycled row disabled for an exhausted gift does
            // not stay disabled.
            btnReceive.setEnabled(true);
            
            // An exhausted gift overrides the label chosen above, even when isReceive is true.
            if(gift.giftRemain == 0){
                btnReceive.setEnabled(false);
                btnReceive.setText("已领完");
            }


        }
    }
    
    /**
     * 构建带样式的剩余份数文本
     * 
     * @param formattedRemain 剩余份数
     * @param formattedTotal 已领取份数
     * @return 带样式的SpannableStringBuilder
     */
    public static SpannableStringBuilder buildRemainText(String formattedRemain, String formattedTotal){
        // 构建SpannableStringBuilder，确保格式正确
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        
        // 完整文本
        String fullText = "剩余" + formattedRemain + "份  已领取" + formattedTotal + "份";
        ssb.append(fullText);
        
        // 设置加粗样式
        int remainStart = 2; // "剩余"之后的位置
        // remainStart is the length of the two-character prefix 剩余, so for formattedRemain "30"
        // the span covers indices 2 to 4, exactly the digits.
        int remainEnd = remainStart + formattedRemain.length();
        // SPAN_EXCLUSIVE_INCLUSIVE lets text later inserted right after the digits take the same
        // style, while text inserted right before them does not.
        ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), remainStart, remainEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        
        // 设置颜色
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDC554")), remainStart, remainEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_INCLUSIVE);
        
        return ssb;
    }
    
    /**
     * 格式化时间为指定格式
     * 
     * @param timestamp 时间戳
     * @return 格式化后的时间字符串
     */
    public static String formatTime(long timestamp) {
        // Built per call because SimpleDateFormat is not thread-safe; uses the default time zone
        // and a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return sdf.format(new Date(timestamp));
    }
}
