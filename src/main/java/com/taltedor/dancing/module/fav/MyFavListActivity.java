/*
 * Shows the favourites list in one fragment container and refreshes a single entry when a screen
 * launched from it returns. onCreate sets the layout and title before creating the fragment, which
 * is kept in a field so onActivityResult can reach it.
 */
package com.taltedor.dancing.module.fav;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;

/**
 * 我的收藏列表
 *
 */
public class MyFavListActivity extends BaseActivity {
    private FavFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_activity_fragment);
		setAbTitle("我的收藏");
		addFragment();
	}

	private void addFragment() {
		this.fragment = new FavFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.b(R.id.public_activity_fragment, this.fragment)
				.h();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked: any returning screen with result code 200, non-null
		// data and "fresh" set to true triggers a refresh.
		if (resultCode == 200 && data != null) {
			if (data.getBooleanExtra("fresh", false)) {
				String id = data.getStringExtra("videoId");
				if (!TextUtils.isEmpty(id)) {
					// The id travels as a string and is parsed here, so "12" refreshes item 12.
					fragment.refreshItem(Integer.parseInt(id));
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
