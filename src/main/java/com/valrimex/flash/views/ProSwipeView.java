package com.valrimex.flash.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Swipe-to-confirm button: a swipe across the set part of its width confirms. */
public class ProSwipeView extends FrameLayout {

    public interface OnSwipeListener {
        void onSwipeConfirm();
    }

    private final TextView textView;
    private float swipeDistance = 0.85f;
    private float startX;
    private OnSwipeListener listener;

    public ProSwipeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSwipeDistance(float swipeDistance) {
        this.swipeDistance = swipeDistance;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void showResultIcon(boolean isSuccess, boolean shouldReset) {
        textView.setTranslationX(shouldReset ? 0 : textView.getTranslationX());
        setEnabled(!isSuccess || shouldReset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                textView.setTranslationX(Math.max(0, event.getX() - startX));
                return true;
            case MotionEvent.ACTION_UP:
                boolean confirmed = event.getX() - startX >= getWidth() * swipeDistance;
                textView.setTranslationX(0);
                if (confirmed && listener != null) listener.onSwipeConfirm();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
