/*
 * Image view that draws its drawable clipped to a circle or a rounded rectangle. The constructor
 * reads styled attributes into fields: a source bitmap used only by onMeasure for non-exact
 * sizing, the shape type, the corner radius and which corners to round. onMeasure stores the final
 * size in measuredWidth and measuredHeight, and onDraw relies on those fields, so it needs a
 * measure pass first. onDraw turns getDrawable() into a bitmap, masks it through SRC_IN with a
 * circle or a rounded-rect path, and draws the result at the top-left without calling ImageView's
 * own drawing.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.drararia.commonui.R;

public class CustomImageView extends ImageView {
    //圆角半径
    private int borderRadius;
    //图片绘制的类型
    private int shapeType;
    //圆形
    private static final int TYPE_CIRCLE = 0;
    //圆角
    private static final int TYPE_ROUND_RECT = 1;
    //圆角的种类。0代表全圆角，1代表顶部圆角，2代表底部圆角
    private int roundMode = 0;
    /**
     * ROUND_TOP fills cornerRadii indices 0 to 3, ROUND_BOTTOM fills 4 to 7, and ROUND_ALL fills
     * both.
     */
    private static final int ROUND_ALL = 0;
    private static final int ROUND_TOP = 1;
    private static final int ROUND_BOTTOM = 2;
    //中心图片
    private Bitmap sourceBitmap;
    /**
     * Written by onMeasure and read by onDraw and cropRoundRect to size the output bitmaps.
     */
    private int measuredWidth;
    private int measuredHeight;
    //圆角
    private float[] cornerRadii = {0, 0, 0, 0, 0, 0, 0, 0,};

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化属性值
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyleAttr, 0);
        // getIndexCount and getIndex visit only attributes that were set, so an absent
        // borderRadius leaves the field at 0 rather than the 30dp fallback passed to
        // getDimensionPixelSize.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.CustomImageView_src) {

                Drawable drawable = getResources().getDrawable(typedArray.getResourceId(attr, 0));
                // A null drawable falls back to the bmp_error mipmap, so sourceBitmap is non-null
                // whenever src is given.
                if (drawable != null)
                    sourceBitmap = drawableToBitmap(drawable);

                else {
                    sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.bmp_error);
                }
            }
            if (attr == R.styleable.CustomImageView_type) {
                shapeType = typedArray.getInt(attr, TYPE_CIRCLE);
            }
            if (attr == R.styleable.CustomImageView_borderRadius) {
                borderRadius = typedArray.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
            }
            if (attr == R.styleable.CustomImageView_round) {
                roundMode = typedArray.getInt(attr, 0);
            }
        }
        // Recycled only after the loop; no value may be read from typedArray afterwards.
        typedArray.recycle();
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //算出绘制的View的宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //设置宽度
        if (widthMode == MeasureSpec.EXACTLY) {
            //width为精确数值
            measuredWidth = widthSize;
        } else {
            // sourceBitmap comes only from the src attribute, so this branch and the height one
            // need src whenever a dimension is not EXACTLY. Example: padding 8 and 8 with a 100px
            // bitmap under AT_MOST 90 gives min(116, 90) = 90.
            int desireByImg = getPaddingLeft() + getPaddingRight() + sourceBitmap.getWidth();
            if (widthMode == MeasureSpec.AT_MOST) { // wrap_content
                measuredWidth = Math.min(desireByImg, widthSize);
            } else {
                measuredWidth = desireByImg;
            }
        }
        //设置高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //设置高度和设置宽度一样的逻辑
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            int desire = getPaddingTop() + getPaddingBottom() + sourceBitmap.getHeight();
            if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(desire, heightSize);
            } else {
                measuredHeight = desire;
            }
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable yields its own bitmap directly; any other drawable is rendered into a
        // new ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size, such as a ColorDrawable, report -1, so the
            // view's current width and height are used instead.
            int width = drawable.getIntrinsicWidth() <= 0 ? getWidth() : drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() <= 0 ? getHeight() : drawable.getIntrinsicHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //直接重绘
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            return bitmap;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called in either branch, so nothing is drawn when there is no
        // drawable.
        if (getDrawable() == null) {
            return;
        } else {
            //获取背景图
            Bitmap bitmap = toBitmap(getDrawable());
            //获取圆形中心和大小
            Bitmap resultBitmap;
            // A shapeType other than 0 or 1 matches no case and nothing is drawn.
            switch (shapeType) {
                case TYPE_CIRCLE:
                    // A 200x100 view gives min 100; the drawable is scaled to 100x100 whatever its
                    // aspect ratio, and since it is drawn at 0,0 the circle occupies the left
                    // 100px.
                    int min = Math.min(measuredWidth, measuredHeight);
                    resultBitmap = Bitmap.createScaledBitmap(bitmap, min, min, false);
                    //修剪成圆形
                    canvas.drawBitmap(cropCircle(resultBitmap, min), 0, 0, null);
                    break;
                case TYPE_ROUND_RECT:
                    canvas.drawBitmap(cropRoundRect(bitmap),
                            0, 0, null);
                    break;
            }
        }
    }

    // 实现圆形图片
    private Bitmap cropCircle(Bitmap bitmap, int roundSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // For an odd size such as 101, roundSize / 2 is integer division, so the circle's centre
        // and radius both become 50.
        Bitmap target = Bitmap.createBitmap(roundSize,
                roundSize, Bitmap.Config.ARGB_8888);// 创建一个指定大小的新位图
        Canvas canvas = new Canvas(target);// 创建画布对象
        // 画一个圆形，形成 mask
        canvas.drawCircle(roundSize / 2, roundSize / 2, roundSize / 2, paint);
        // 取两层绘制交集部分
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);// 绘制Bitmap对象
        return target;
    }

    private Bitmap cropRoundRect(Bitmap bitmap) {
        //初始化边框角度

        if (roundMode == ROUND_ALL || roundMode == ROUND_TOP) {
            // cornerRadii is a field that is never reset, and each corner takes an x and a y
            // radius; with ROUND_TOP and borderRadius 30 it is {30,30,30,30,0,0,0,0}, so the
            // bottom corners stay square.
            cornerRadii[0] = cornerRadii[1] = cornerRadii[2] = cornerRadii[3] = borderRadius;
        }
        if (roundMode == ROUND_ALL || roundMode == ROUND_BOTTOM) {
            cornerRadii[4] = cornerRadii[5] = cornerRadii[6] = cornerRadii[7] = borderRadius;
        }
        // 创建一个圆角矩形路径
        Path path = new Path();
        //源图片的整个矩形区域
        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //目标区域为控件的测量大小
        Rect rectDes = new Rect(0, 0, measuredWidth, measuredHeight);
        //float[8] 数组依次为左上、右上、右下、左下四个角的半径
        path.addRoundRect(new RectF(0, 0, measuredWidth, measuredHeight), cornerRadii, Path.Direction.CW);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // 创建一个空白位图作为画布
        Bitmap result = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // 先画出圆角矩形作为遮罩
        canvas.drawPath(path, paint);

        /*
            SRC_IN：只在遮罩区域内绘制后续图层，从而实现圆角
         */
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Mapping rectSrc onto rectDes stretches the whole drawable to the measured size, so its
        // aspect ratio is not kept.
        canvas.drawBitmap(bitmap, rectSrc, rectDes, paint);
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Unlike toBitmap there is no fallback to the view size, so the drawable must report a
        // positive intrinsic width and height.
        int width = drawable.getIntrinsicWidth();    //取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565, which has no alpha and uses half the bytes per pixel of
        // ARGB_8888; anything with transparency keeps ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);   //建立对应bitmap
        Canvas canvas = new Canvas(bitmap);        //建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
