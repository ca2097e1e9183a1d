/*
 * A three-dot progress indicator. The constructor inflates a layout and binds its three step
 * views. beginAnimation starts a background thread that sends a message every 500 ms, and
 * ProgressHandler moves the blue highlight one step per message. stopAnimation clears the
 * animating flag, and the thread leaves its loop after its current sleep.
 */
package com.mivanor.wisepad.sdk.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivanor.wisepad.sdk.R;

public class CustomProgressSDKAnimView extends LinearLayout {
	boolean animating = false;
	View progressStep1, progressStep2, progressStep3;
	/**
	 * Index, 0 to 2, of the step that ProgressHandler will highlight next; it keeps its value
	 * across stop and restart.
	 */
	int stepIndex = 0;

	/**
	 * The handler is created while the view is constructed, so its messages are handled on the
	 * constructing thread's looper, where the step views may be changed.
	 */
	private Handler animationHandler = new ProgressHandler(CustomProgressSDKAnimView.this);

	// ticks the handler every 500 ms while the animation runs
	private class AnimationThread extends Thread {
		@Override
		public void run() {
			try {
				while (CustomProgressSDKAnimView.this.animating) {
					Thread.sleep(500);
					CustomProgressSDKAnimView.this.animationHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void stopAnimation() {
		this.animating = false;
	}

	public CustomProgressSDKAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View rootView = LayoutInflater.from(context).inflate(
				R.layout.ms_creditsale_progress_animatin, null, false);

		bindStepViews(rootView);
		addView(rootView);
	}

	private void bindStepViews(View rootView) {

		progressStep1 = rootView.findViewById(R.id.prog_step1);
		progressStep2 = rootView.findViewById(R.id.prog_step2);
		progressStep3 = rootView.findViewById(R.id.prog_step3);
	}

	public void beginAnimation() {
		this.animating = true;
		new AnimationThread().start();
	}
}
