/*
 * Shows a discount event's game list with an event header that reports whether the event is
 * upcoming, running or over, and counts down to its next boundary. Binding the header reads the
 * begin and end times of the current DiscountEventInfo, picks a state, and starts a one-second
 * EventCountdownTimer that writes the remaining time into that same header. There is only one
 * timer field, so each rebind cancels the previous timer and recycling the header stops it. When a
 * countdown finishes, the registered EventEndListener is called.
 */
package app.welfare;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.welfare.model.DiscountEventInfo;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.goods.GameListAdapter;
import app.util.DensityUtils;
import app.util.Logger;

import app.imageload.RequestBuilder;

import java.util.List;

public class DiscountEventAdapter extends GameListAdapter {

    /**
     * The only live countdown; it is replaced on each header bind and cleared when the header view
     * is recycled.
     */
    private EventCountdownTimer countDownTimer;
    private EventEndListener endListener;
    private final RequestBuilder<Drawable> imageLoader;

    public DiscountEventAdapter(Context context, CustomRecycler recycler, List<GameInfo> gameInfos, DiscountEventInfo eventInfo, LinearLayout searchLayout, int paneStyle) {
        super(context, recycler, gameInfos, null);
        this.flags = paneStyle;
        this.eventInfo = eventInfo;
        // Event pictures load through a request that shows a colour placeholder while loading.
        imageLoader = ImageLoader.getColorPlaceholderRequest(context);
    }

    private DiscountEventInfo eventInfo;

    public void setEventInfo(DiscountEventInfo eventInfo){
        this.eventInfo = eventInfo;
    }

    public void setEndListener(EventEndListener endListener){
        this.endListener = endListener;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup group, int headerType) {
        // Every footer type gets the event header layout; bindFooterViewHolder fills in only
        // section 0.
        View view = View.inflate(context, R.layout.item_discount_header, null);
        return new EventHeaderViewHolder(view);
    }


    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem position) {
        super.bindFooterViewHolder(holder, position);
        // Only the first section's footer is treated as the event header; other footers keep
        // whatever the base class bound.
        if(position.section == 0 && holder instanceof EventHeaderViewHolder) {
            bindEventHeader((EventHeaderViewHolder)holder);
        }
    }

    private void bindEventHeader(EventHeaderViewHolder holder) {
        updateEventState(holder);
        // A null or empty picture URL falls back to the bundled event background.
        if(!TextUtils.isEmpty(eventInfo.getPic())){
            imageLoader.load(eventInfo.getPic()).into(holder.imageView);
        }else {
            holder.imageView.setImageResource(R.mipmap.event_bg);
        }

        holder.descText.setText(eventInfo.getDesc());
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder p1) {
        super.onViewRecycled(p1);
        // The timer holds this header holder, so it is stopped once the header view is recycled.
        if(p1 instanceof EventHeaderViewHolder){
            if(countDownTimer != null){
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }
    }

    private void updateEventState(EventHeaderViewHolder holder) {
        // Cancelling first keeps two timers from writing into the header at once.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        long startTimeMillis = eventInfo.getBeginDate();
        long endTimeMillis = eventInfo.getEndDate();
        long currentTimeMillis = System.currentTimeMillis();
        Logger.log("startTimeMillis:"+ startTimeMillis + ",endTimeMillis:" + endTimeMillis + ",currentTimeMillis:" + currentTimeMillis);
        // Example: begin 10:00, end 12:00 and now 11:00 fall through to the running branch with a
        // two-hour countdown. A time exactly equal to begin or end also counts as running.
        if(currentTimeMillis < startTimeMillis){
            holder.stateText.setText("未开始");
            holder.stateText.setBackgroundResource(R.drawable.event_state_no_start_bg);
            startTimer(startTimeMillis - currentTimeMillis, false, holder);
        }else if(currentTimeMillis > endTimeMillis){
            // A finished event starts no timer, so the time text stays fixed.
            holder.timeText.setText("本次活动已结束，请关注下期活动");
            holder.stateText.setText("已结束");
            holder.stateText.setBackgroundResource(R.drawable.event_state_no_start_bg);
        }else {
            holder.stateText.setText("进行中");
            holder.stateText.setBackgroundResource(R.drawable.event_state_start_bg);
            startTimer(endTimeMillis - currentTimeMillis, true, holder);
        }
    }

    private void startTimer(long milliseconds, boolean isOngoing, EventHeaderViewHolder holder){
        // Ticks every 1000 ms; the new timer overwrites the field so later cancels reach it.
        countDownTimer = new EventCountdownTimer(milliseconds, 1000, isOngoing, holder);
        countDownTimer.start();
    }

    /**
     * Notified from onFinish of either countdown, so it also fires when an upcoming event reaches
     * its start time.
     */
    public interface EventEndListener{
        void onEventEnded();
    }

    /**
     * Non-static inner class so onFinish can reach the adapter's endListener; isOngoing only picks
     * the label shown on each tick.
     */
    public class EventCountdownTimer extends CountDownTimer{

        private EventHeaderViewHolder holder;
        private boolean isOngoing;
        public EventCountdownTimer(long millisInFuture, long countDownInterval, boolean isOngoing, EventHeaderViewHolder holder) {
            super(millisInFuture, countDownInterval);
            this.isOngoing = isOngoing;
            this.holder = holder;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished is the time left until the start or the end, depending on which
            // countdown this is.
            String strCountdownTime = DateUtils.formatDuration(millisUntilFinished);
            if(isOngoing) {
                holder.timeText.setText("距离活动结束：" + strCountdownTime);
            }else {
                holder.timeText.setText("距离活动开始：" + strCountdownTime);
            }

        }

        @Override
        public void onFinish() {
            if(endListener != null){
                endListener.onEventEnded();
            }
        }

    }

    public class EventHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView stateText;
        private ImageView imageView;
        private TextView descText;

        /**
         * Inner class so it can read the adapter's context to get the screen width.
         */
        public EventHeaderViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_event_time);
            stateText = (TextView) itemView.findViewById(R.id.tv_event_state);
            descText = (TextView) itemView.findViewById(R.id.tv_event_desc);
            imageView = (ImageView) itemView.findViewById(R.id.iv_event_image);

            // Image height is two thirds of the screen width
            int screenWidth = DensityUtils.getScreenWidth(context);
            // -1 is a match-parent width; for example, a 1080 px wide screen gives a 720 px tall
            // image.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)(screenWidth * 2.0f / 3.0f)));
        }


    }

}
