package com.veltera.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.veltera.im.R;

/**
 * Circular progress indicator: a filled outer disc, a filled inner disc inset by circleWidth, and
 * an arc for progress from the top.
 */
public class RoundnessView extends View{
	private static final String TAG = "CircleProgressView";
	private int maxColor;// 最外围圆
	private int minColor;// 内圆
	private int circleWidth = 12;// 进度圆的宽度
	private int progressColor;// 进度圆颜色
	/** 进度 */
	private int mMaxProgress = 100;
	private int mProgress = 0;
	private int progressWidth = 12;// 画笔大小
	private Context mContext;
	private Paint mPaint;
	private volatile boolean start = false;
	/** The one worker that animates; an earlier worker ends when a later call replaces it. */
	private volatile Thread worker;
	public RoundnessView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attributes = context.obtainStyledAttributes(attrs,	R.styleable.RoundLoadView);
		int attributeCount = attributes.getIndexCount();
		for (int i = 0; i < attributeCount; i++) {
			int attr = attributes.getIndex(i);

			if (attr == R.styleable.RoundLoadView_maxcolor) {
				maxColor = attributes.getColor(attr, Color.GREEN);// 默认颜色为绿色
			}else if(attr == R.styleable.RoundLoadView_mincolor){
				minColor = attributes.getColor(attr, Color.GREEN);
			}else if (attr == R.styleable.RoundLoadView_circleWidth) {
				// Default is 20 px whatever the density, as the PX unit applies no scaling.
				circleWidth = attributes.getDimensionPixelSize(attr,           // (int)TypedValue.applyDimension将px转换为固定的px
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20,getResources().getDisplayMetrics()));
			}else if (attr == R.styleable.RoundLoadView_progressColor) {
				progressColor = attributes.getColor(attr, Color.GREEN);
			} else if (attr == R.styleable.RoundLoadView_progressWidth) {
				progressWidth = attributes.getDimensionPixelSize(attr,           // (int)TypedValue.applyDimension将px转换为固定的px
						(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 20,getResources().getDisplayMetrics()));
			}
		}
		attributes.recycle();
		mContext = context;
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// The circles fit the shorter side, drawn from the top left corner.
		int minWidth = width > height ? height : width;
		int centre = minWidth/2; //获取圆心的x坐标
		int innerRadius = centre-circleWidth;
		// Half the stroke is subtracted so the arc's outer edge meets the view edge: width 200 and
		// stroke 12 give radius 94.
		int arcRadius = centre-progressWidth/2;
		//首先绘制最外围的圆
		mPaint.setAntiAlias(true); //消除锯齿
		mPaint.setColor(maxColor); //设置颜色
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		canvas.drawCircle(centre, centre, centre, mPaint);
		//绘制内圆
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(minColor);
		canvas.drawCircle(centre, centre, innerRadius, mPaint);
		//绘制进度条
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(progressWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(progressColor);
		RectF rectf = new RectF(centre-arcRadius, centre-arcRadius, centre+arcRadius, centre+arcRadius);
		// Progress 25 of 100 gives a 90 degree sweep; past 100 the arc covers the full circle.
		float angle = (float)mProgress/(float)mMaxProgress * 360;
		// -90 starts the arc at twelve o'clock and sweeps clockwise.
		canvas.drawArc(rectf, -90, angle, false, mPaint);
	}

	/**
	 * 设置圆环宽度并启动或停止进度动画
	 */
	public void setProgress(int ringWidth,boolean start){
		this.start = start;
		// The argument sets the ring inset rather than progress; the worker below overwrites it
		// with 60 or 30.
		this.circleWidth = ringWidth;
		// A new thread starts on every call; a loop from an earlier call stops once start turns
		// false or a later call's thread takes over, so one loop counts at a time.
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if(RoundnessView.this.start){
					while (RoundnessView.this.start && worker == Thread.currentThread()) { // 这里改变start的值就能结束这个线程
						try {
							circleWidth = 60;
							// Grows by 1 every 100 ms, so the circle fills after 10 seconds and
							// keeps counting past it.
							mProgress += 1;
							Thread.sleep(100);
							// postInvalidate because this runs off the main thread, where
							// invalidate may not be called.
							postInvalidate();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}else{
					// Stopping resets progress to 0 and the ring inset to 30.
					circleWidth = 30;
					mProgress = 0;
					postInvalidate();
				}
			}
		});
		worker.start();

	}

}
