/*
 * Shows three full-screen guide images in a BGABanner; tapping the enter or skip button opens the
 * main screen for a logged-in user, otherwise the login screen, then closes the guide.
 */
package com.smart.community.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.smart.community.R;
import com.smart.community.data.UserData;

/**
 * 欢迎页
 */
public class WelcomeActivity extends FragmentActivity {
	
	private BGABanner mContentBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
	}

	private void initView() {
		mContentBanner = (BGABanner) findViewById(R.id.banner_guide_content);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// The screen's pixel size is used for both size pairs when the local images are decoded,
		// and FIT_XY stretches each image to fill its page.
		BGALocalImageSize localImageSize = new BGALocalImageSize(screenWidth, screenHeight, screenWidth, screenHeight);
		mContentBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.mipmap.screen_01,R.mipmap.screen_02,R.mipmap.screen_03);
		// 设置跳过按钮或立即体验按钮的资源 id 及其点击事件
		mContentBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
					@Override
					public void onClickEnterOrSkip() {

						Intent intent = null;
						if (!UserData.getInstance().isLogin()) {
							intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						} else {
							intent = new Intent(WelcomeActivity.this, MainActivity.class);
						}
						startActivity(intent);
						// finish takes the guide off the back stack, so Back from the next screen
						// does not return here.
						finish();
					}
				});
	}
}
