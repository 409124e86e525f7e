package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.Utils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

	protected static final String		ANALYTICS_TAG	= "AboutActivity";

	@InjectView(R.id.tv_version)
	private TextView					version;

	@InjectView(R.id.tv_banquan)
	TextView							copyRight;


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_about);
		// Text is the version label string followed by the version from Utils.getVersion.
		version.setText(getString(R.string.txt_current_version) + Utils.getVersion(mContext));

		copyRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The same URI is logged and then navigated to, so the event matches the page that
				// opens.
				UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("web.navigate", null, "tv.lorridor://web?url=http://docs.example/static/agreement.html", null));
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.title_use_deal));
				SchemaManager.getInstance().naviActivity(mContext, "tv.lorridor://web?url=http://docs.example/static/agreement.html", bundle);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(AboutActivity.ANALYTICS_TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(AboutActivity.ANALYTICS_TAG);
		MobclickAgent.onPause(this);
	}
}
