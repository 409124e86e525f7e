/*
 * Shows a one-page introduction in a ViewPager and leaves for MainDrawerActivity in two ways. One
 * is a tap on the enter button; the other is a leftward fling on the last page longer than a third
 * of the screen width. The page change listener keeps currentPage current, and the gesture
 * listener compares it with the size of pageViews, so a fling only counts on the final page. Each
 * touch passes through dispatchTouchEvent, which feeds the GestureDetector before the pager sees
 * the event.
 */
package com.taltedor.dancing.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.taltedor.dancing.R;

import java.util.ArrayList;

public class WelcomeActivity extends Activity {
	private GestureDetector gestureDetector;// 手势识别
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private int currentPage = 0;
	private int swipeThreshold;// 滑动距离，大于1/3屏幕宽度时直接进入主界面
	private double swipeRatio = 0.195;// 滑动比例
	private ImageView enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_welcome);
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		gestureDetector = new GestureDetector(new SwipeGestureListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives a threshold of 360 pixels.
		swipeThreshold = dm.widthPixels / 3;

		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		View view;

		// Only this page is added, so pageViews has one entry and index 0 is both the first and
		// the last page.
		view = inflater.inflate(R.layout.main_welcome_page5, null);
		enterButton = (ImageView) view.findViewById(R.id.main_welcome_page5_enterbtn);
		enterButton.setOnClickListener(new EnterClickListener());
		pageViews.add(view);

		viewPager = (ViewPager) findViewById(R.id.main_welcome_pager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 触摸手势识别
		if (gestureDetector.onTouchEvent(event)) {
			// Once a fling is recognised, the pager and button receive the event as a cancel, so
			// they do not also act on the release that ended the gesture.
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 进入主页面
	 */
	private void enterMainScreen() {
		startActivity(new Intent(WelcomeActivity.this, MainDrawerActivity.class));
		WelcomeActivity.this.finish();
		// Called right after finish so the slide-in-from-right and slide-out-to-left animations
		// replace the default transition.
		overridePendingTransition(R.anim.pushin_fromright, R.anim.pushout_toleft);
	}

	// 触屏手势识别
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		// 向左滑动
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// 只在最后一页时才做处理
			if (currentPage != pageViews.size() - 1) {
				return result;
			}

			float dx = Math.abs(e1.getX() - e2.getX());
			float dy = Math.abs(e1.getY() - e2.getY());
			// 只考虑左右滑动
			if (dx <= dy)
				return result;

			// 如果滑动距离太短，就不理会
			float distance = e1.getX() - e2.getX();
			// distance is start x minus end x, so it is positive when the finger moves left. From
			// x 900 to x 500 gives 400, which passes a 360 threshold and enters; the same swipe to
			// the right gives -400 and returns false.
			if (distance <= -swipeThreshold || distance >= swipeThreshold) {
				if (distance >= swipeThreshold) {
					// 向左, 最后一页
					enterMainScreen();
					result = true;
				}
			}
			return result;
		}

	}

	// 适配器
	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison
			// matches each key to its view.
			return arg0 == arg1;
		}

		@Override
		public void a(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void b(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void a(View arg0) {
		}

	}

	// 引导页进入事件侦听
	class EnterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			enterMainScreen();
		}
	}

	// 页面变化侦听
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void c_(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void b_(int arg0) {
			// Stores the selected index that onFling compares with the last page index.
			currentPage = arg0;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same page label is passed here and in onPause.
		MobclickAgent.a("引导页");
		MobclickAgent.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.b("引导页");
		MobclickAgent.a(this);
	}
}
