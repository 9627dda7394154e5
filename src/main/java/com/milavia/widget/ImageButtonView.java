package com.milavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qualatec.j2me.R;

/**
 * Clickable view drawing an image (src, any drawable, state lists included) with an optional
 * caption under it (text, textColor); while pressed its content moves by paddingPress.
 */
public class ImageButtonView extends View
{
	Drawable	mDrawable;
	String		mText;
	int			mPaddingPress;
	Paint		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageButtonView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonView);
		mText = a.getString(R.styleable.ImageButtonView_text);
		mPaint.setColor(a.getColor(R.styleable.ImageButtonView_textColor, Color.WHITE));
		mPaddingPress = a.getDimensionPixelSize(R.styleable.ImageButtonView_paddingPress, 0);
		int src = a.getResourceId(R.styleable.ImageButtonView_src, 0);
		a.recycle();
		mPaint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);
		if (src != 0)
		{
			setBitmap(src);
		}
	}

	public void setBitmap(int resId)
	{
		if (mDrawable != null)
		{
			mDrawable.setCallback(null);
		}
		mDrawable = getResources().getDrawable(resId);
		mDrawable.setCallback(this);
		mDrawable.setState(getDrawableState());
		requestLayout();
		invalidate();
	}

	public void setTextSize(float size)
	{
		mPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if (mDrawable != null && mDrawable.setState(getDrawableState()))
		{
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who)
	{
		return who == mDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = 0;
		int h = 0;
		if (mDrawable != null)
		{
			w = Math.max(0, mDrawable.getIntrinsicWidth());
			h = Math.max(0, mDrawable.getIntrinsicHeight());
		}
		if (mText != null)
		{
			w = Math.max(w, (int)Math.ceil(mPaint.measureText(mText)));
			h += (int)Math.ceil(mPaint.descent() - mPaint.ascent());
		}
		w += getPaddingLeft() + getPaddingRight() + mPaddingPress;
		h += getPaddingTop() + getPaddingBottom() + mPaddingPress;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int shift = isPressed() ? mPaddingPress : 0;
		int cw = getWidth() - getPaddingLeft() - getPaddingRight() - mPaddingPress;
		int x = getPaddingLeft() + shift;
		int y = getPaddingTop() + shift;
		if (mDrawable != null)
		{
			int dw = mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : cw;
			int dh = mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : dw;
			int left = x + (cw - dw) / 2;
			mDrawable.setBounds(left, y, left + dw, y + dh);
			mDrawable.draw(canvas);
			y += dh;
		}
		if (mText != null)
		{
			canvas.drawText(mText, x + cw / 2f, y - mPaint.ascent(), mPaint);
		}
	}
}
