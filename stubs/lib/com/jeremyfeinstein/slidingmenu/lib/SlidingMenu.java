package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jeremyfeinstein.slidingmenu.lib.actionbar.ActionBarSlideIcon;

/**
 * Stand-in for the sliding menu library, which is not served. It holds the menu layout over the
 * activity's window: toggle shows and hides it. The menu leaves the behind offset of the window
 * uncovered and dimmed; a tap there closes the menu unless the touch mode is TOUCHMODE_NONE.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final View mShadow;
    private int mTouchModeAbove;

    public SlidingMenu(Context context) {
        super(context);

        LinearLayout row = new LinearLayout(context);
        mBehind = new FrameLayout(context);
        // Taps on the menu itself stay in the menu.
        mBehind.setClickable(true);
        row.addView(mBehind, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mShadow = new View(context);
        row.addView(mShadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchModeAbove != TOUCHMODE_NONE) {
                    toggle();
                }
            }
        });
        setVisibility(GONE);
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow.setBackgroundResource(resId);
    }

    public void setBehindOffsetRes(int resId) {
        setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
    }

    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb((int) (255 * degree), 0, 0, 0));
    }

    /**
     * Puts the menu over the whole window, action bar included, whatever the slide style.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
    }

    public void setActionBarSlideIcon(ActionBarSlideIcon icon) {
        icon.attach();
    }

    public void toggle() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
