/*
 * Hosts a DownloadingFragment in the shared single-fragment layout and turns the shared header
 * text view into a red delete action whose clicks go to a DownloadingDeleteListener built with
 * this activity. The options menu is inflated from menu_main. Its search, delete and filter items
 * are looked up, kept in static fields, and each passed false through the same call.
 */
package com.taltedor.dancing.module.download;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.taltedor.dancing.R;
import com.taltedor.dancing.base.BaseActivity;

public class DownloadingActivity extends BaseActivity {
  
  private static MenuItem searchItem;
  private static MenuItem deleteItem;
  private static MenuItem filterItem;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.public_activity_fragment);
    setAbTitle("正在下载");
    getSupportFragmentManager().a().b(R.id.public_activity_fragment, new DownloadingFragment()).h();
    
    // Runs at the end of onCreate, after the layout is set and the fragment is passed to the
    // fragment manager, so the shared header view it configures already exists.
    setupDeleteAction();
  }
  
  /**
   * The red colour and the visible state are set together with the label so the header text reads
   * as a delete action on this screen.
   */
  private void setupDeleteAction(){
    mTextViewShared.setText(R.string.action_delete);
    mTextViewShared.setVisibility(View.VISIBLE);
    mTextViewShared.setTextColor(getResources().getColor(R.color.default_red));
    mTextViewShared.setOnClickListener(new DownloadingDeleteListener(this));
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
      getSupportMenuInflater().a(R.menu.menu_main, menu);
      searchItem = menu.c(R.id.menu_main_search);
      deleteItem = menu.c(R.id.menu_main_delete);
      filterItem = menu.c(R.id.menu_main_filter);
      filterItem.e(false);
      searchItem.e(false);
      deleteItem.e(false);
      return true;
  }
  
}
