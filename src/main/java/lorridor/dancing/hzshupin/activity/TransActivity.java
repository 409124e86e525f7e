/*
 * Opens the expert home page through SchemaManager with a fixed schema, then finishes at once so
 * this screen never stays open.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;

import lorridor.dancing.hzshupin.schema.SchemaManager;

public class TransActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SchemaManager.getInstance().naviActivity(this, "tv.lorridor://nsvideo/expert/home?id=A60S82", null);
        finish();
    }
}
