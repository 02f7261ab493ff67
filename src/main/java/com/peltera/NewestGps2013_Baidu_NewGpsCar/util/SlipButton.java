/*
 * The view's whole state is switchOn. setSwitchState changes it and redraws without telling the
 * listener, while a tap goes through performClick, which flips it and then reports the new value.
 * onDraw only reads switchOn and the three drawables taken from the SlipButton styleable
 * attributes; a drawable missing from XML is skipped when drawing.
 */
package com.peltera.NewestGps2013_Baidu_NewGpsCar.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peltera.NewestGps2014_Baidu_XiaoShouZaiXian.R;

/**
 * On/off switch: the off background (bg) or the on background (slipOn) with the knob (slipImg) at
 * the left or the right end. A tap flips the state and tells the listener.
 */
public class SlipButton extends View {
	private Drawable bg, slipOn, slipImg;
	private boolean switchOn;
	private OnSwitchListener onSwitchListener;

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray has to be recycled once the three drawables are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlipButton);
		bg = a.getDrawable(R.styleable.SlipButton_bg);
		slipOn = a.getDrawable(R.styleable.SlipButton_slipOn);
		slipImg = a.getDrawable(R.styleable.SlipButton_slipImg);
		a.recycle();
	}

	public void setSwitchState(boolean switchOn) {
		this.switchOn = switchOn;
		invalidate();
	}

	public boolean getSwitchState() {
		return switchOn;
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift acts. Returning true for every event, including ACTION_DOWN, keeps
		// the gesture coming to this view so the ACTION_UP arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		// The state is flipped before the listener call, so the listener receives the new value.
		setSwitchState(!switchOn);
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(switchOn);
		}
		// super.performClick also runs any OnClickListener and the accessibility click event.
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		Drawable back = switchOn ? slipOn : bg;
		if (back != null) {
			back.setBounds(0, 0, w, h);
			back.draw(canvas);
		}
		if (slipImg != null) {
			// The knob is a square as wide as the view's height, at the left end when off and the
			// right end when on. For example, a 120×40 view draws it over 0–40 when off and 80–120
			// when on.
			int left = switchOn ? w - h : 0;
			slipImg.setBounds(left, 0, left + h, h);
			slipImg.draw(canvas);
		}
	}
}
