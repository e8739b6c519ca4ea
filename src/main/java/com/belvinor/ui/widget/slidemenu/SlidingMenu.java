/*
 * Stacks a left menu, a right menu and the content in one frame. The menus stay in place; opening
 * one animates the content's translationX by the view's width minus the behind offset, positive
 * for the left menu and negative for the right. mShowing takes the target side as soon as a slide
 * starts, and showBehind shows only that side's menu; after a close finishes both are hidden and
 * the closed listener runs. Touches are intercepted for horizontal swipes the touch mode allows
 * and for taps on the content beside an open menu, and onTouchEvent picks the result when the
 * finger lifts. Shadows and menu fading follow the content's translation.
 */
package com.belvinor.ui.widget.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A menu left and right behind the content: showing a menu slides the content aside, leaving
 * the behind offset of it in view; a swipe (by the touch mode) or a tap on that edge moves it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int MARGIN_WIDTH_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	// -1 = content showing, LEFT = menu showing, RIGHT = secondary menu showing
	private int mShowing = -1;
	/**
	 * Pixels of content kept in view beside an open menu; setBehindOffset also uses it as the
	 * menus' margins, so each menu spans the width minus this.
	 */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	/**
	 * At 0 the menus stay opaque; at 1 a menu is fully transparent while the content still covers
	 * it.
	 */
	private float mFadeDegree;

	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;
	private OnClosedListener mClosedListener;

	/**
	 * Where the current gesture went down; swipe distance and direction are measured from here.
	 */
	private float mDownX, mDownY;
	/**
	 * Set once a move counts as a horizontal swipe, and cleared when the finger lifts.
	 */
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		// Added last, so it is drawn over both menus.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A clickable view consumes the touches it gets, so they don't fall through to the menu
		// behind it.
		mContent.setClickable(true);
		setWillNotDraw(false);
		// Both menus start hidden.
		showBehind(-1);
	}

	public void setContent(View view) {
		// Each frame holds one view; a new view replaces the old.
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view);
	}

	public void setSecondaryMenu(View view) {
		mSecondaryMenu.removeAllViews();
		mSecondaryMenu.addView(view);
	}

	public void setSecondaryMenu(int layoutResId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, mSecondaryMenu, false));
	}

	/** LEFT: the menu only, RIGHT: the secondary menu only, LEFT_RIGHT: both. */
	public void setMode(int mode) {
		mMode = mode;
		// A menu that the new mode no longer allows is closed if it is open.
		if ((mShowing == LEFT && mode == RIGHT) || (mShowing == RIGHT && mode == LEFT)) {
			showContent();
		}
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** The width of the content left in view while a menu shows. */
	public void setBehindOffset(int offset) {
		// The right margin narrows the left menu and the left margin narrows the right one, each
		// to the width minus the offset.
		mBehindOffset = offset;
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = offset;
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(Drawable d) {
		mShadow = d;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId, null));
	}

	public void setSecondaryShadowDrawable(Drawable d) {
		mSecondaryShadow = d;
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		setSecondaryShadowDrawable(getResources().getDrawable(resId, null));
	}

	/** How far (0 to 1) a menu is dimmed while it is still behind the content. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mShowing == LEFT || mShowing == RIGHT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == RIGHT;
	}

	public void showMenu() {
		if (mMode != RIGHT) {
			open(LEFT);
		}
	}

	public void showSecondaryMenu() {
		if (mMode != LEFT) {
			open(RIGHT);
		}
	}

	public void showContent() {
		// Does nothing when no menu is open, so the close listener runs once per close.
		if (isMenuShowing()) {
			if (mCloseListener != null) {
				mCloseListener.onClose();
			}
			slideContent(-1);
		}
	}

	public void toggle() {
		// Only the left menu opens from here; in RIGHT mode this does nothing while closed.
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void open(int side) {
		// Re-opening the side already shown skips the listener; opening the other side while one
		// is open slides straight across.
		if (mShowing != side) {
			if (mOpenListener != null) {
				mOpenListener.onOpen();
			}
			slideContent(side);
		}
	}

	private void slideContent(final int side) {
		if (side != -1) {
			// On an open the menu is shown before the slide; on a close it stays visible until the
			// slide ends.
			showBehind(side);
		}
		// Set before the animation, so isMenuShowing already reports the target while the content
		// still moves.
		mShowing = side;
		// For example, a 1080 px wide view with a 180 px offset slides the content 900 px right
		// for LEFT or -900 px for RIGHT.
		int menuWidth = Math.max(getWidth() - mBehindOffset, 0);
		float target = side == LEFT ? menuWidth : side == RIGHT ? -menuWidth : 0;
		Runnable end = new Runnable() {
			@Override
			public void run() {
				// mShowing is checked again so the menus are hidden only if no side has been
				// chosen since this close began.
				if (side == -1 && mShowing == -1) {
					showBehind(-1);
					if (mClosedListener != null) {
						mClosedListener.onClosed();
					}
				}
			}
		};
		// Stops any slide in progress, so the new one starts from the content's current position.
		mContent.animate().cancel();
		if (menuWidth == 0) {// not laid out yet: nothing to slide
			mContent.setTranslationX(0);
			end.run();
			return;
		}
		// Each frame recomputes the menu fade and redraws, so the shadow follows the content.
		mContent.animate().translationX(target).setDuration(250)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						updateFade();
					}
				}).withEndAction(end);
	}

	/** Only the menu on the side being opened lies behind the content. */
	private void showBehind(int side) {
		mMenu.setVisibility(side == LEFT ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(side == RIGHT ? VISIBLE : INVISIBLE);
	}

	private void updateFade() {
		int menuWidth = getWidth() - mBehindOffset;
		// How far open, from 0 to 1: content at 450 of 900 px gives 0.5, and with a fade degree of
		// 0.6 the alpha is 1 - 0.6 × 0.5 = 0.7.
		float open = menuWidth > 0 ? Math.abs(mContent.getTranslationX()) / menuWidth : 1;
		float alpha = 1 - mFadeDegree * (1 - Math.min(open, 1));
		mMenu.setAlpha(alpha);
		mSecondaryMenu.setAlpha(alpha);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The open width changes with the view's size, so the content jumps to the new position
		// instead of animating.
		int menuWidth = Math.max(w - mBehindOffset, 0);
		mContent.animate().cancel();
		mContent.setTranslationX(mShowing == LEFT ? menuWidth : mShowing == RIGHT ? -menuWidth : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls on the menu beside the edge of the content.
		float x = mContent.getTranslationX();
		if (x > 0 && mShadow != null) {
			// With the left menu open, the shadow spans mShadowWidth to the left of the content's
			// left edge.
			mShadow.setBounds((int) x - mShadowWidth, 0, (int) x, getHeight());
			mShadow.draw(canvas);
		} else if (x < 0 && mSecondaryShadow != null) {
			// With the right menu open, the content's right edge sits at width + x, and the shadow
			// starts there.
			int right = getWidth() + (int) x;
			mSecondaryShadow.setBounds(right, 0, right + mShadowWidth, getHeight());
			mSecondaryShadow.draw(canvas);
		}
	}

	/** Takes a horizontal swipe over the content the touch mode allows, or a tap on its edge. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Intercepting the down of a touch on the content beside an open menu keeps it from the
		// content; onTouchEvent then closes the menu when the finger lifts.
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			// A touch on the content in view beside an open menu closes it.
			return isMenuShowing() && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// A drag starts only when horizontal travel passes the system touch slop and exceeds
			// vertical travel, and the gesture began where canSwipeFrom allows.
			if (!mDragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && canSwipeFrom(mDownX)) {
				mDragging = true;
			}
			// Until a drag is recognised, moves stay with the children.
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A lift without a drag is the tap on the content edge taken at ACTION_DOWN, so it
			// closes the menu.
			if (!mDragging) {
				showContent();
			} else if (isMenuShowing()) {
				// An open menu closes only on a swipe back toward its own side; a swipe further
				// open leaves it as is.
				if ((mShowing == LEFT && dx < 0) || (mShowing == RIGHT && dx > 0)) {
					showContent();
				}
			} else if (dx > 0) {
				// From closed, a rightward swipe opens the left menu here and a leftward one opens
				// the right menu below, each only if the mode allows it.
				showMenu();
			} else {
				showSecondaryMenu();
			}
			mDragging = false;
		}
		// Every event is consumed once this view has the gesture.
		return true;
	}

	private boolean isOnContent(float x) {
		// The content's span moved by its translation: at translation 900 with width 1080 it
		// starts at 900, so only the strip from 900 to 1080 is on screen.
		float left = mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x <= left + mContent.getWidth();
	}

	private boolean canSwipeFrom(float x) {
		// With a menu open, the swipe must start on the content. When closed, TOUCHMODE_FULLSCREEN
		// allows any start, TOUCHMODE_MARGIN only within 48 dp of either edge, and TOUCHMODE_NONE
		// none.
		if (isMenuShowing()) {
			return isOnContent(x);
		}
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		// At density 2 the margin is 96 px.
		float margin = MARGIN_WIDTH_DP * getResources().getDisplayMetrics().density;
		return mTouchModeAbove == TOUCHMODE_MARGIN && (x < margin || x > getWidth() - margin);
	}
}
