/*
 * Inflates the title_bar layout into itself and exposes its title text and back image button. A
 * tap on back calls onBackPressed on the hosting activity until setBackListener swaps in another
 * handler.
 */
package com.quaveren.edit.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaveren.edit.R;

public class TitleBar extends FrameLayout {
    private ImageView btnBack;
    private TextView tvTitle;
    private Activity mActivity;
    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view must be created with an Activity as its context, or this cast throws
        // ClassCastException.
        mActivity = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        tvTitle = findViewById(R.id.title);
        btnBack = findViewById(R.id.back);
        btnBack.setOnClickListener(view -> {
            mActivity.onBackPressed();
        });
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setTitle(String text) {
        tvTitle.setText(text);
    }

    public void showBackButton(boolean isShow) {
        btnBack.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setBackButtonIcon(int resId) {
        btnBack.setImageResource(resId);
    }

    /**
     * Replaces the constructor's handler, so onBackPressed is no longer called unless the new
     * listener calls it.
     */
    public void setBackListener(OnClickListener listener) {
        btnBack.setOnClickListener(listener);
    }
}
