/*
 * Ring progress indicator: on top of its normal drawing it paints an arc from the top whose sweep
 * is progress out of ringMax times 360 degrees, and it can spin with a linear rotate animation.
 * Color, stroke width and maximum come from styled attributes, wrap_content gives 30dp, and layout
 * derives the circle's center and radius from the view size.
 */
package com.garvilix.delta.workbench.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.garvilix.delta.workbench.R;

public class ProgressView extends View{

    //画笔对象
    private Paint mPaint;

    //圆环的宽度
    private float ringWidth;
    //圆环颜色
    private int ringProgressColor;
    //中间圆半径
    private int radius;
    //中心x
    private int centerX;
    //中心y
    private int centerY;
    //View宽
    private int width;
    //View高
    private int height;
    //当前进度值
    private int progress;
    //最大值
    private int ringMax;

    private RotateAnimation refreshingAnimation;
    //定义三个构造方法
    public ProgressView(Context context) {
        this(context,null);
    }
    public ProgressView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ProgressView);
        // Attributes are read by styleable index, with defaults of gray, a 5-pixel stroke and a
        // maximum of 50.
        ringProgressColor = array.getColor(1, Color.GRAY);
        ringWidth = array.getDimension(2, 5);
        ringMax = array.getInteger(3, 50);
        array.recycle();
        init(context);
    }

    private void init(Context context) {
        mPaint = new Paint();
        // The rotating resource must define a rotate animation or the cast fails; the linear
        // interpolator keeps the spin at a constant speed.
        refreshingAnimation = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.rotating);
        LinearInterpolator linearInterpolator = new LinearInterpolator();//匀速旋转
        refreshingAnimation.setInterpolator(linearInterpolator );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, as with wrap_content, uses 30dp; EXACTLY and UNSPECIFIED take the spec size as
        // given, which can be 0 for UNSPECIFIED.
        if(widthMode == MeasureSpec.AT_MOST){
            width = dp2px(30);
        }else{
            width = widthSize;
        }

        if(heightMode == MeasureSpec.AT_MOST){
            height = dp2px(30);
        }else{
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The radius uses the width alone and subtracts half the stroke so the ring stays inside
        // horizontally: width 60 and stroke 5 give center 30 and radius (int) 27.5 = 27.
        radius = (int) (centerX - ringWidth / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        //先画进度
        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setColor(ringProgressColor); //设置进度的颜色
        mPaint.setStrokeWidth(ringWidth); //设置圆环的宽度
        mPaint.setStyle(Paint.Style.STROKE);  //设置空心
        RectF oval = new RectF(centerX - radius,
                centerY - radius, centerX
                + radius, centerY + radius);  //用于定义的圆弧的形状和大小的界限

        // Integer math: progress 45 out of a maximum of 50 gives 45 * 360 / 50 = 324 degrees.
        int current = progress * 360 / ringMax;
        // A start angle of -90 puts the arc's start at the top, and it sweeps clockwise.
        canvas.drawArc(oval, -90, current, false, mPaint);  //根据进度画圆弧
    }

    //设备像素密度转化
    public int dp2px(int dp){
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 30dp at density 2.75 gives 82.5 + 0.5 = 83.
        return (int) (dp * density + 0.5f);
    }

    //加载进度条
    public synchronized void setProgress(int progress) {
        // Clamps to 0..ringMax, so -3 becomes 0 and 90 with a maximum of 50 becomes 50, a full
        // ring; postInvalidate allows calls from threads other than the UI thread.
        if (progress < 0) {
            progress = 0;
        }
        this.progress = progress<ringMax ? progress : ringMax;
        postInvalidate();
    }

    public void startAnimation() {
        // Runs the shared rotate animation; callers stop it with clearAnimation.
        startAnimation(refreshingAnimation);
    }
}
