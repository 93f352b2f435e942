/*
 * Runs a draggable floating button that lives in the activity's own layout and is placed by the
 * top and left margins of its ConstraintLayout parameters. A touch listener drags it, treats a
 * short touch as a tap that opens or closes a side panel by animating its width, and hides it when
 * it is dropped on a hide box. One Handler carries all delayed work: showing, snapping to the
 * nearest screen edge, fading and placing a dot, and switching the dot on or off. The last snapped
 * position is kept in PublicCache under "Point" so that showFloat can put the button back there.
 * The views must already be in the activity's layout before construction, because the constructor
 * looks them up at once.
 */
package com.drararia.sy233.h5game;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import util.DensityUtil;
import app.util.Logger;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;

import java.io.Serializable;

public class FloatingButtonHelper {
    /**
     * Not assigned anywhere in this class.
     */
    public static FloatingButtonHelper instance;
    private Activity activity;

    private FrameLayout floatingLayout;
    private View transLayout, floatingButton;
    private View dot;
    private FrameLayout dotLayout;
    private ImageView hideBox;
    /**
     * Size of the content view, read on each touch down; computeSnapPoint fills them in if they
     * are still zero.
     */
    int screenWidth, screenHeight;
    private int buttonSize;
    private int expandedWidth;

    public FloatingButtonHelper(Activity activity){
        this.activity = activity;
        CallbackManager.getInstance().register("FloatingButtonHelper",this);
        initViews();
    }

    /**
     * Mutable x/y pair; moveTo stores it in PublicCache, and showFloat reads it back from there.
     */
    public static class IntPoint implements Serializable{
        public IntPoint(){

        }
        public IntPoint(int x, int y){
            this.x = x;
            this.y = y;
        }
        public IntPoint(Point p){
            x = p.x;
            y = p.y;
        }
        public int x,y;
        public void set(int x,int y){
            this.x = x;
            this.y = y;
        }
    }

    public final int typeCode = 7824;
    public static final String SHOW_DOT_KEY = "showDot";
    private final int MSG_DELAY_SHOW = 1;
    private final int MSG_ANIMATE_DOT = 2;
    private final int MSG_SNAP_EDGE = 3;

    private final int MSG_SHOW_DOT = 4;
    private final int MSG_HIDE_DOT = 5;

    private boolean dotShown = false;

    /**
     * True while the button is hidden. It starts true so that the first showFloat call places the
     * button.
     */
    boolean removed = true;
    private boolean expanded = false;



    @CallbackMethad(id = SHOW_DOT_KEY)
    public void onShowDot(Object... params){
        dotShown = Boolean.parseBoolean((String) params[0]);
        if (dotShown){
            handler.sendEmptyMessageDelayed(MSG_SHOW_DOT,400);
        }else{
            handler.sendEmptyMessageDelayed(MSG_HIDE_DOT,400);
        }
    }

    /**
     * 延迟显示浮窗
     */
    public void scheduleShow(){
        handler.sendEmptyMessageDelayed(MSG_DELAY_SHOW,400);
    }

    /**
     * 删除浮窗
     */
    public void dismiss(){
        if(!removed){
            handler.removeMessages(MSG_ANIMATE_DOT);
            handler.removeMessages(MSG_SNAP_EDGE);
            floatingLayout.setVisibility(View.GONE);
            cancelPending();

            hideBox = null;
            removed = true;
        }
    }

    public void showFloat(){
        Log.e("delayShowFloat","isRemove="+removed
                +"  isFinishing"+activity.isFinishing());
        // Does nothing when the button is already shown or the activity is finishing, so repeated
        // scheduleShow calls are harmless.
        if(removed&&!activity.isFinishing()){
            String showDot = (String) PublicCache.getInstance().get(SHOW_DOT_KEY,"false");

            // With no saved point, the button sits on the left edge at 1/1.6 of the screen height,
            // e.g. y = 1200 on a 1920 px screen.
            IntPoint point = (IntPoint)PublicCache.getInstance().get("Point",new IntPoint(0, (int) (DensityUtil.getScreenHeight(activity) / 1.6)));
            ((ConstraintLayout.LayoutParams) floatingLayout.getLayoutParams()).setMargins(point.x,point.y,0,0);

            floatingLayout.setVisibility(View.VISIBLE);
            floatingLayout.requestLayout();
            // dismiss clears hideBox, so it is looked up again here.
            if (hideBox == null) hideBox = (ImageView) activity.findViewById(R.id.iv_hide_box);
            hideBox.setVisibility(View.INVISIBLE);
            removed = false;
        }
    }


    /**
     * 初始化view
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Panel width and button size in pixels; every clamp and snap below is measured in these
        // pixels.
        expandedWidth = DensityUtil.dpToPx(activity,225f);
        buttonSize = DensityUtil.dpToPx(activity, 50f);
        floatingLayout = (FrameLayout) activity.findViewById(R.id.fl_floating);
        transLayout = activity.findViewById(R.id.ll_trans_layout);
        floatingButton = activity.findViewById(R.id.iv_floatingButton);
        dotLayout = (FrameLayout) activity.findViewById(R.id.fl_dot_layout);
        hideBox = (ImageView) activity.findViewById(R.id.iv_hide_box);
        dot = activity.findViewById(R.id.v_dot);

        final View content = activity.findViewById(android.R.id.content);
        floatingButton.setOnTouchListener(new View.OnTouchListener() {
            // This flag stays true only while the pointer has not moved more than 20 px, so at
            // ACTION_UP true means a tap.
            boolean moved = false;
            int downX, downY;
            int curX, curY;
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = true;
                        // Stops any pending snap or dot fade and resets the dot layer, so a drag
                        // starts from a fully visible button.
                        cancelPending();
                        floatingLayout.setAlpha(1f);
                        dotLayout.setAlpha(1f);
                        dotLayout.setX(0);
                        dotLayout.setY(0);
                        screenWidth = content.getWidth();
                        screenHeight = content.getHeight();
                        downX =(curX = (int) motionEvent.getRawX());
                        downY =( curY = (int) motionEvent.getRawY());
                        break;

                    case MotionEvent.ACTION_UP:
                        hideBox.setVisibility(View.GONE);
                        cancelPending();

                        // A tap toggles the panel. After a drag, the button is hidden if it
                        // overlaps the hide box; otherwise, while the panel is closed, it snaps to
                        // an edge after 500 ms.
                        if (moved) {
                            toggleExpanded();
                        }
                        else if (isOverlapping(floatingLayout,hideBox)) { floatingLayout.setVisibility(View.GONE); removed = true; }
                        else if (!expanded) handler.sendEmptyMessageDelayed(MSG_SNAP_EDGE,500);

                        if ((Math.abs(downX - curX) <= 20)&& ( Math.abs(downY - curY) > 20)) {
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        dotLayout.clearAnimation();
                        curX = (int) motionEvent.getRawX();
                        curY = (int) motionEvent.getRawY();
                        if ((Math.abs(downX - curX)> 20 )|| Math.abs(downY - curY) > 20) {
                            moved = false;
                            // While expanded, the right limit also leaves room for the panel.
                            // Example with buttonSize 150 and screenWidth 1080, collapsed: curX
                            // above 930 becomes 1005, giving left margin 930; curX below 150
                            // becomes 75, giving margin 0.
                            int localWidth = expanded ? (int)(buttonSize*0.5) + expandedWidth : buttonSize;
                            if (curX < buttonSize) curX = buttonSize/2;
                            if (curX > screenWidth - localWidth) curX = expanded ? (screenWidth - localWidth + buttonSize/2) : (screenWidth - buttonSize/2);
                            if (curY < buttonSize) curY = buttonSize/2;
                            if (curY > screenHeight - buttonSize) curY = (screenHeight - buttonSize/2);
                            ((ConstraintLayout.LayoutParams) floatingLayout.getLayoutParams()).setMargins(curX - buttonSize / 2, curY - buttonSize / 2, 0, 0);
                            hideBox.setVisibility(View.VISIBLE);
                            floatingLayout.requestLayout();
                        }
                        // The hide box icon changes to its selected image while the button is over
                        // it.
                        if (isOverlapping(floatingLayout,hideBox)){
                                    hideBox.setImageResource(R.mipmap.hidefloating_sele);
                        }else {
                            hideBox.setImageResource(R.mipmap.hidefloating);
                        }
                        break;
                }
                return true;
            }
        });

        // First snap to an edge two seconds after setup, before any touch has set the screen size.
        handler.sendEmptyMessageDelayed(MSG_SNAP_EDGE,2000);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what){
                    case MSG_DELAY_SHOW:
                        showFloat();
                        break;
                    case MSG_ANIMATE_DOT:
                        updateDot();
                        break;
                    case MSG_SNAP_EDGE:
                        moveTo(computeSnapPoint(0),false);
                        break;
                    case MSG_SHOW_DOT:
                        if (dot!=null) dot.setVisibility(View.VISIBLE);
                        break;
                    case MSG_HIDE_DOT:
                        if (dot!=null) dot.setVisibility(View.GONE);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };


    /**
     * 目标点算法 ， 规定边界 ， 取两者最小
     */
    private IntPoint computeSnapPoint(int margin){
        if (screenWidth == 0 || screenHeight == 0){
            View content = activity.findViewById(android.R.id.content);
            screenWidth = content.getWidth();
            screenHeight = content.getHeight();
        }
        IntPoint localPoint = new IntPoint((int) floatingLayout.getX() , (int) floatingLayout.getY());
        // A coordinate of exactly zero means the button is already on the left or top edge; that
        // coordinate is set to margin, and the left edge is checked first.
        if (localPoint.x == 0 || localPoint.y == 0){
            if (localPoint.x == 0){
                localPoint.set(margin, localPoint.y);
            }else {
                localPoint.set(localPoint.x , margin);
            }
            return localPoint;
        }

        int halfSize = buttonSize/2;
        int edgeX = localPoint.x;
        int edgeY = localPoint.y;

        // 距左右边缘距离
        if (edgeX > screenWidth /2 - halfSize){
            edgeX = -(screenWidth - localPoint.x - halfSize);
        }else {
            edgeX = localPoint.x + halfSize;
        }

        // 距上下边缘距离
        if (edgeY > screenHeight /2 - halfSize){
            edgeY = -(screenHeight - localPoint.y - halfSize);
        }else {
            edgeY = localPoint.y + halfSize;
        }

        // The larger horizontal distance means the top or bottom edge is nearer, so only y
        // changes.
        if (Math.abs(edgeX) > Math.abs(edgeY)){
            localPoint.set(localPoint.x , edgeY > 0 ? 0 : screenHeight  - buttonSize + margin);
        }else {
            localPoint.set(edgeX > 0 ? 0 : screenWidth  - buttonSize + margin, localPoint.y);
        }

        return localPoint;
    }

    /**
     * Fades the dot layer from 1 to 0.4 over 800 ms, then offsets it by half a button and sets the
     * dot's gravity by the same edge test as computeSnapPoint. For example, on the left edge it
     * shifts left by halfSize and the dot goes top-right.
     */
    private void updateDot(){

        ObjectAnimator animator = ObjectAnimator.ofFloat(dotLayout , "alpha" , 1f , 0.4f);
        animator.setDuration(800);
        animator.start();
        FrameLayout.LayoutParams reLayoutParams = (FrameLayout.LayoutParams) dot.getLayoutParams();
        int x = (int) floatingLayout.getX();
        int y = (int) floatingLayout.getY();
        int newX = x;
        int newY = y;
        int halfSize = buttonSize/2;
        Logger.log("x="+x+"  y="+y+" ");

        if (x == 0 || y == 0){
            if (x == 0){
                dotLayout.setTranslationX(-halfSize);
                reLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
            }else {
                dotLayout.setTranslationY(-halfSize);
                reLayoutParams.gravity = Gravity.BOTTOM|Gravity.RIGHT;
            }
            dot.setLayoutParams(reLayoutParams);
            return;
        }

        // 距左右边缘距离
        if (newX > screenWidth /2 - halfSize){
            newX = -(screenWidth - x - halfSize);
        }else {
            newX = x + halfSize;
        }

        // 距上下边缘距离
        if (newY > screenHeight /2 - halfSize){
            newY = -(screenHeight - y - halfSize);
        }else {
            newY = y + halfSize;
        }

        // The dot is placed to match the edge the button snapped to: a top or bottom edge shifts
        // it down, a side edge shifts it right.
        if (Math.abs(newX) > Math.abs(newY)){
            dotLayout.setTranslationY(halfSize);
            reLayoutParams.gravity = Gravity.TOP|Gravity.RIGHT;
        }else {
            dotLayout.setTranslationX(halfSize);
            reLayoutParams.gravity = Gravity.TOP|Gravity.LEFT;
        }

        dot.setLayoutParams(reLayoutParams);
    }


    private void cancelPending(){
        // Codes 3 and 2 are MSG_SNAP_EDGE and MSG_ANIMATE_DOT.
        handler.removeMessages(3);
        handler.removeMessages(2);
        if(floatingLayout!=null)floatingLayout.clearAnimation();
        if(dotLayout!=null)dotLayout.clearAnimation();
    }

    /**
     * b is true when called from toggleExpanded, which skips the later dot fade.
     */
    private void moveTo(final IntPoint point , boolean b){
        final ConstraintLayout.LayoutParams reLayoutParams =(ConstraintLayout.LayoutParams)
                floatingLayout.getLayoutParams();
        final int startX = (int) floatingLayout.getX();
        final int startY = (int) floatingLayout.getY();
        ObjectAnimator animator = ObjectAnimator.
                ofFloat(floatingLayout ,"xy",floatingLayout.getX() , point.x).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if(!removed){
                    float x = startX + (point.x - startX) * valueAnimator.getAnimatedFraction();
                    float y = startY + (point.y - startY) * valueAnimator.getAnimatedFraction();
                    reLayoutParams.setMargins((int) x,(int) y,0,0);
                    floatingLayout.requestLayout();
                }
            }
        });
        animator.start();

        // The target is saved right away, before the animation ends, so a later showFloat restores
        // the final spot.
        PublicCache.getInstance().put("Point",point);
        // Pending snap or dot messages from before the move are dropped; a new dot fade is then
        // scheduled for 2 s, unless b is true.
        cancelPending();
        if (!b)handler.sendEmptyMessageDelayed(MSG_ANIMATE_DOT,2000);
    }

    private boolean isOverlapping(View v1, View v2){
        // Both rectangles use getX/getY, which are relative to each view's parent.
        return (new RectF(v1.getX(),v1.getY(),v1.getX() + v1.getWidth(),v1.getY() +v1.getHeight()))
                .intersect(new RectF(v2.getX(),v2.getY(),v2.getX() + v2.getWidth(),v2.getY() +v2.getHeight()));
    }

    public void toggleExpanded(){
        expanded = !expanded;
        transLayout.setVisibility(View.VISIBLE);
        if (expanded){
            // Shifts the button left when the open panel would run past the right edge. Example:
            // width 1080, x 900, buttonSize 150, panel 675: localRight = 1080-900-750 = -570, so x
            // moves to 330. screenWidth comes from the last touch down or snap.
            int localRight = screenWidth - (int)floatingLayout.getX() - ((int)(buttonSize*0.5) + expandedWidth);
            if (localRight < 0){
                IntPoint localPoint = new IntPoint();
                localPoint.y = (int) floatingLayout.getY();
                localPoint.x = localRight + (int) floatingLayout.getX();
                moveTo(localPoint,true);
            }
        }
        final ViewGroup.LayoutParams params = transLayout.getLayoutParams();
        // The listener copies each animated value into the panel's layout width, growing it from 0
        // or shrinking it back to 0.
        ObjectAnimator animator =  ObjectAnimator.ofFloat(transLayout, "width",
                expanded ? 0 : expandedWidth, expanded ? expandedWidth : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float width = (Float)valueAnimator.getAnimatedValue();
                params.width = (int) width;
                transLayout.requestLayout();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(250);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After closing, the panel is hidden and the button snaps to an edge 500 ms later;
                // after opening, nothing is scheduled, so the button stays put.
                if (!expanded){
                    transLayout.setVisibility(View.GONE);
                    handler.sendEmptyMessageDelayed(MSG_SNAP_EDGE,500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }
}
