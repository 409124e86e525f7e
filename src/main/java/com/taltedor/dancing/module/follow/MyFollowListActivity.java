/*
 * Hosts the follow list in one fragment container and reloads it each time the activity returns to
 * the foreground after being stopped.
 */
package com.taltedor.dancing.module.follow;

import android.os.Bundle;

import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;

/**
 * 我的关注列表
 *
 */
public class MyFollowListActivity extends BaseActivity {
	private FollowFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_activity_fragment);
		setAbTitle("我的关注");
		addFragment();
	}

	private void addFragment() {
		this.fragment = new FollowFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.b(R.id.public_activity_fragment, this.fragment)
				.h();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs only after onStop, not on first creation, so the list reloads when the
		// user comes back from another screen.
		if (fragment != null) {
			fragment.refreshData();
		}
	}
}
