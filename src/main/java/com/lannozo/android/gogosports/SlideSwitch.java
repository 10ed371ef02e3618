/*
 * A horizontal three-part control built in code: a left image with text over it, a middle knob
 * view, and a right image. Taps on a side go to that side's click listener. A horizontal drag is
 * intercepted from the children and moves the knob, and releasing it far enough selects a side.
 * Both paths end in select, which pins the knob to that side and reports to the listener. The
 * stored checked flag is passed on but is never changed by touch.
 */
package com.lannozo.android.gogosports;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The main screen's two-sided control: a knob between a left and a right side. Sliding the knob
 * to a side, or tapping a side, reports that side; setButtonInitIndex puts the knob back in the
 * middle.
 */
public class SlideSwitch extends LinearLayout {
	public interface OnCheckedChangeListener {
		void onCheckedChanged(SlideSwitch view, boolean checked, boolean selLeft);
	}

	private final ImageView mLeftImage;
	private final TextView mLeftText;
	private final ImageView mRightImage;
	private final View mKnob;
	private OnCheckedChangeListener mListener;
	/**
	 * Only setChecked changes this; select forwards it unchanged to the listener.
	 */
	private boolean mChecked;
	/**
	 * Recorded on ACTION_DOWN in onInterceptTouchEvent. Intercept sees every down event, so
	 * onTouchEvent always has a start point.
	 */
	private float mDownX;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		FrameLayout left = new FrameLayout(context);
		mLeftImage = new ImageView(context);
		mLeftText = new TextView(context);
		mLeftText.setGravity(Gravity.CENTER);
		mLeftText.setTextColor(Color.WHITE);
		mLeftText.setTextSize(24);
		left.addView(mLeftImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		left.addView(mLeftText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mKnob = new View(context);
		mKnob.setBackgroundColor(0xFF607D8B);
		mRightImage = new ImageView(context);
		mRightImage.setImageResource(R.drawable.start);
		// The equal weights make the three parts the same width, so the knob's own width is also
		// the distance from the middle to either side.
		addView(left, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(mKnob, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(mRightImage, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { select(true); }
		});
		mRightImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { select(false); }
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// For example, with a 200 px knob, a move of more than 50 px from the down point takes the
		// gesture away from the side views.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		}
		// A drag is this control's own; a tap goes on to the side that was touched.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mKnob.getWidth() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - mDownX;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The knob follows the finger but is clamped to one knob width either way, so it never
			// leaves the middle third's neighbours.
			mKnob.setTranslationX(Math.max(-mKnob.getWidth(), Math.min(mKnob.getWidth(), dx)));
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// More than half a knob width (100 px for a 200 px knob) selects the side dragged
			// towards; a shorter drag springs the knob back to the middle.
			if (Math.abs(dx) > mKnob.getWidth() / 2f) {
				select(dx < 0);
			} else {
				setButtonInitIndex();
			}
		}
		// Consuming every event keeps the rest of the gesture coming here, including when the down
		// event landed on the knob, which has no click handler.
		return true;
	}

	private void select(boolean selLeft) {
		mKnob.setTranslationX(selLeft ? -mKnob.getWidth() : mKnob.getWidth());
		if (mListener != null) {
			// The listener is called on every selection, even when the same side is chosen again.
			mListener.onCheckedChanged(this, mChecked, selLeft);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) { mListener = listener; }
	public void setChecked(boolean checked) { mChecked = checked; }
	public void setButtonInitIndex() { mKnob.setTranslationX(0); }

	public void updateLeftView(int drawable, String text) {
		mLeftImage.setImageResource(drawable);
		mLeftText.setText(text);
	}

	public void updateRightView(int drawable) {
		mRightImage.setImageResource(drawable);
	}
}
