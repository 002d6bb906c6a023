/*
 * A full-screen, non-cancelable loading dialog that shows a progress bar with a tip. It can switch
 * to a finish image and then close itself after a delay. onCreate builds the views, and each
 * finish overload hides the bar, shows the image and posts dismiss to the main looper. dismiss
 * restores the views to the beginTip state, so the same instance can be shown again.
 */
package com.smart.community.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.community.R;

/**
 * 动画加载框(带勾勾)
 */
public class MyProgressDialog extends Dialog {
	/**
	 * This is the tip shown while loading. reset restores it after each dismiss.
	 */
	private String beginTip;
	/**
	 * 提示语
	 */
	private TextView titleTip;
	/**
	 * 读条
	 */
	private ProgressBar progressBar;
	/**
	 * 完成标记
	 */
	private ImageView loadingFinish;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme, String beginTip) {
		super(context, theme);
		this.beginTip = beginTip;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getContext());
	}
	private void init(Context context) {
		View view=LayoutInflater.from(context).inflate(R.layout.load_dialog, null);
		progressBar=(ProgressBar)view.findViewById(R.id.pb_load);
		loadingFinish=(ImageView)view.findViewById(R.id.pb_ok);
		titleTip=(TextView)view.findViewById(R.id.tv_load_dialog);
		loadingFinish.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(beginTip))
			titleTip.setText(beginTip);
		// Back and outside touches cannot close the dialog, so only finish or an explicit dismiss
		// ends it.
		setCancelable(false);// 不可取消
		Window window=getWindow();
		// This must run before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// The window is stretched to fill the screen after the content is set, so the layout's own
		// background covers the whole display.
		WindowManager.LayoutParams params=window.getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}

	/**
	 * 隐藏进度条 显示完成图片
	 * 
	 * @param endTxt
	 *            完成提示语
	 */
	public void finish(String endTxt) {
		// The views exist only after onCreate, so calling finish before the dialog is created does
		// nothing.
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.GONE);
		loadingFinish.setVisibility(View.VISIBLE);
		titleTip.setText(endTxt);
		Handler handler = new Handler(Looper.getMainLooper());
		// dismiss runs 500 ms later on the main thread, which keeps the finish text and image
		// visible for that time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 500);
	}

	/**
	 * 隐藏进度条 显示完成图片
	 * 
	 * @param endTxt
	 *            完成提示语
	 */
	public void finish(String endTxt, long delayMillis) {
		if (progressBar == null)
			return;
		progressBar.setVisibility(View.GONE);
		loadingFinish.setVisibility(View.VISIBLE);
		titleTip.setText(endTxt);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, delayMillis);
	}

	public void show() {
		super.show();

	}

	public void dismiss() {
		// Any exception from dismissing or resetting is swallowed. If super.dismiss throws, reset
		// is skipped.
		try {
			super.dismiss();
			reset();
		} catch (Exception e) {
		}
	}

	private void reset() {
		progressBar.setVisibility(View.VISIBLE);
		loadingFinish.setVisibility(View.GONE);
		// When beginTip is null, TextView shows empty text.
		titleTip.setText(beginTip);
	}

	/**
	 * 更新提示文字
	 * @param tip
	 */
	public void setTitle(String tip) {
		// The views are created in onCreate, so this must only be called after the dialog has been
		// created.
		titleTip.setText(tip);
	}
}
