/*
 * Runs the search screen: a hot/history fragment at start, a hint fragment while typing, and a
 * radio group of result tabs (all, video, team, user, album) once a query runs. Text changes from
 * ClearEditText switch between the hot and hint fragments. The keyboard search action, or a
 * StartQueryListener callback from a fragment, runs a query: it shows the tab group, selects or
 * refreshes the "all" tab, and stores the keyword in search history. mContent tracks the visible
 * fragment, and switchContent hides it and adds or shows the target. Each tab change logs enter
 * and exit events, with idFragment as the previous tab. The history store is released in
 * onDestroy.
 */
package lorridor.dancing.hzshupin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.impl.StartQueryListener;
import lorridor.dancing.hzshupin.db.bean.SearchHistoryDB;
import lorridor.dancing.hzshupin.db.bean.SearchHistoryISqlImpl;
import lorridor.dancing.hzshupin.fragment.SearchAlbumFragment;
import lorridor.dancing.hzshupin.fragment.SearchAllFragment;
import lorridor.dancing.hzshupin.fragment.SearchHintFragment;
import lorridor.dancing.hzshupin.fragment.SearchHotFragment;
import lorridor.dancing.hzshupin.fragment.SearchItemFragment;
import lorridor.dancing.hzshupin.fragment.SearchTeamFragment;
import lorridor.dancing.hzshupin.fragment.SearchUserFragment;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.statistics.StatisticsParamMap;
import lorridor.dancing.hzshupin.statistics.UserEventAgent;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.view.ClearEditText;
import lorridor.dancing.hzshupin.view.NestRadioGroup;

public class SearchActivity extends BaseActivity implements StartQueryListener {
    /** umengsdk 统计tag定义 */
    protected static final String ANALYTICS_TAG = "SearchActivity";
    /**
     * Checked before each insert: when 6 entries are stored, the last entry returned by
     * queryAllSearchHistory is deleted first, so the add brings the count back to 6.
     */
    private static int MAX_HISTORY_COUNT = 6; //最多存储6条历史记录
    private ClearEditText mClearEditText;
    private NestRadioGroup mRadioGroup;
    private SearchHintFragment mSearchHintFragment;
    private SearchItemFragment mSearchItemFragment;
    private SearchUserFragment mSearchUserFragment;
    private SearchTeamFragment mSearchTeamFragment;
    private SearchAlbumFragment mSearchAlbumFragment;
    private SearchAllFragment mSearchAllFragment;
    private SearchHotFragment mSearchHotFragment;
    private Button mSearchBtn;

    /**
     * Shared with SearchHotFragment, so it is created in onCreate before initContent passes it on.
     * It is released and set to null in onDestroy.
     */
    protected SearchHistoryISqlImpl mSearchHistoryISql;
    /**
     * Id of the last selected tab button. It starts at 0, which matches no case in eventStatistic,
     * so the first tab change logs no exit event.
     */
    private int idFragment = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSearchHistoryISql = new SearchHistoryISqlImpl(this);

        setContentView(R.layout.activity_search);

        mClearEditText = (ClearEditText) findViewById(R.id.et_search);
        mClearEditText.setTextWatcherClearEditText(mTextWatcherClearEditText);
        mClearEditText.setOnEditorActionListener(mOnEditorActionListener);

        mSearchBtn = (Button)findViewById(R.id.btn_search);
        // This button leaves the screen through onBackPressed rather than starting a search.
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRadioGroup = (NestRadioGroup) findViewById(R.id.rg_search);
        mRadioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // The tabs stay hidden until a query runs, and any later edit hides them again.
        mRadioGroup.setVisibility(View.GONE);

        initContent();
    }

    private void initContent() {
        // The hot fragment is added only when nothing is shown yet, and it is recorded as mContent
        // so switchContent knows what to hide.
        if (mContent == null) {
            mSearchHotFragment = new SearchHotFragment();
            mSearchHotFragment.setStartQueryListener(this);
            mSearchHotFragment.setSearchHistoryISql(mSearchHistoryISql);
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.add(R.id.framelayout_content, mSearchHotFragment);
            transaction.commit();
            mContent = mSearchHotFragment;
        } else {
            FragmentTransaction transaction = mFragmentMan.beginTransaction();
            transaction.commit();
        }
    }

    /**
     * 开启搜索
     */
    private void startSearch() {
        // Empty text skips the tab switch and the history write, but the keyboard is still hidden
        // below.
        if (!mClearEditText.getText().toString().isEmpty()) {
            mRadioGroup.setVisibility(View.VISIBLE);
            // If "all" is already checked, no check change fires, so the fragment is shown or
            // refreshed here. Otherwise toggling rb_all checks it and leaves the work to the group
            // listener's rb_all case.
            if(mRadioGroup.getCheckedRadioButtonId() == R.id.rb_all){
                if(mSearchAllFragment == null){
                    // A new fragment is shown and then given the listener and keywords. A reused
                    // one gets the new keywords and is reloaded with initSearchAllLoader.
                    mSearchAllFragment = new SearchAllFragment();
                    switchContent(mContent, mSearchAllFragment);
                    mSearchAllFragment.setStartQueryListener(SearchActivity.this);
                    mSearchAllFragment.setKeywords(mClearEditText.getText().toString());
                }else{
                    switchContent(mContent, mSearchAllFragment);
                    mSearchAllFragment.setKeywords(mClearEditText.getText().toString());
                    mSearchAllFragment.initSearchAllLoader();
                }

            }else{
                RadioButton rb = (RadioButton)findViewById(R.id.rb_all);
                rb.toggle();
            }

            //插入新的搜索历史
            SearchHistoryDB searchHistoryDB = new SearchHistoryDB();
            searchHistoryDB.setKeyword(mClearEditText.getText().toString());
            // Same capping rule as in OnStartQuery: with the list at MAX_HISTORY_COUNT, its last
            // element is deleted before the new keyword is added.
            List<SearchHistoryDB> list = mSearchHistoryISql.queryAllSearchHistory();
            if(list != null && list.size() >= MAX_HISTORY_COUNT){
                //历史记录已满，删除最后一条记录
                mSearchHistoryISql.deleteSearchHistory(list.get(list.size() - 1));
            }

            mSearchHistoryISql.addSearchHistory(searchHistoryDB);
        }

        //隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Token 0 passes no hide flags; this runs whether or not a search started.
        imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
    }


    ClearEditText.TextWatcherClearEditText mTextWatcherClearEditText = new ClearEditText.TextWatcherClearEditText() {

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            LorriDorLog.d("onTextChanged", "text = " + text.toString());
            // Any edit makes the current tab results stale, so the tab bar is hidden until the
            // next query.
            if(mRadioGroup.getVisibility() == View.VISIBLE){
                mRadioGroup.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //若无网络，直接返回
            if(!checkNetwork()){
                showNetwrokErrorToast();
                return;
            }

            LorriDorLog.d("afterTextChanged", "text = " + mClearEditText.getText().toString());
            String text = mClearEditText.getText().toString();
            // Non-empty text shows the hint fragment, creating it once and reloading it on later
            // edits with initSearchListLoader(0). Cleared text reloads the hot fragment and shows
            // it again.
            if(text.length() > 0){
                if (mSearchHintFragment == null) {
                    mSearchHintFragment = new SearchHintFragment();
                    switchContent(mContent, mSearchHintFragment);
                    mSearchHintFragment.setStartQueryListener(SearchActivity.this);
                    mSearchHintFragment.setKeywords(text.toString());
                } else {
                    switchContent(mContent, mSearchHintFragment);
                    mSearchHintFragment.setKeywords(text.toString());
                    mSearchHintFragment.initSearchListLoader(0);
                }
            }else{
                mSearchHotFragment.initSearchHotLoader();
                switchContent(mContent, mSearchHotFragment);
            }
        }
    };

    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

       @Override
       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
           // Returns true only when a search started, so the event counts as handled; otherwise
           // false. && binds tighter than ||, so Enter is checked only for a non-null event,
           // because IME actions may arrive with a null event.
           boolean flag = false;
           if (!checkNetwork()) {
               showNetwrokErrorToast();
           } else if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
               startSearch();
               flag = true;
           }
           return flag;
       }
   };

    NestRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new  NestRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(NestRadioGroup group,int checkedId) {
            // Each tab case works the same way. With text present, it creates the tab fragment
            // with a type code or updates and reloads it with initSearchListLoader(0). It then
            // shows the fragment, logs the change, and records the tab. The type codes are 1
            // video, 2 team, 3 user and 4 album, the same values NaviSearchType maps to tabs.
            switch(checkedId){
            case R.id.rb_album:
                if(!mClearEditText.getText().toString().isEmpty()){
                    if(mSearchAlbumFragment == null){
                        mSearchAlbumFragment = new SearchAlbumFragment();
                        mSearchAlbumFragment.setType(4);
                        mSearchAlbumFragment.setKeywords(mClearEditText.getText().toString());
                    }else{
                        mSearchAlbumFragment.setType(4);
                        mSearchAlbumFragment.setKeywords(mClearEditText.getText().toString());
                        mSearchAlbumFragment.initSearchListLoader(0);
                    }
                }
                switchContent(mContent, mSearchAlbumFragment);
                // Logged before idFragment is updated, so the old value is reported as the exit
                // tab. For example, moving from all to album logs enter for the album tab and exit
                // for the all tab, then stores rb_album.
                eventStatistic(R.id.rb_album, idFragment);
                idFragment = R.id.rb_album;
                break;
            case R.id.rb_all:
                if(!mClearEditText.getText().toString().isEmpty()){
                    if(mSearchAllFragment == null){
                        mSearchAllFragment = new SearchAllFragment();
                        mSearchAllFragment.setStartQueryListener(SearchActivity.this);
                        mSearchAllFragment.setKeywords(mClearEditText.getText().toString());
                    }else{
                        mSearchAllFragment.setKeywords(mClearEditText.getText().toString());
                        mSearchAllFragment.initSearchAllLoader();
                    }
                }
                // The all fragment gets the query listener but no type code, and it is reloaded
                // through initSearchAllLoader instead of initSearchListLoader.
                switchContent(mContent, mSearchAllFragment);
                eventStatistic(R.id.rb_all, idFragment);
                idFragment = R.id.rb_all;
                break;
            case R.id.rb_team:
                if(!mClearEditText.getText().toString().isEmpty()){
                    if(mSearchTeamFragment == null){
                        mSearchTeamFragment = new SearchTeamFragment();
                        mSearchTeamFragment.setType(2);
                        mSearchTeamFragment.setKeywords(mClearEditText.getText().toString());
                    }else{
                        mSearchTeamFragment.setType(2);
                        mSearchTeamFragment.setKeywords(mClearEditText.getText().toString());
                        mSearchTeamFragment.initSearchListLoader(0);
                    }
                }
                switchContent(mContent, mSearchTeamFragment);
                eventStatistic(R.id.rb_team, idFragment);
                idFragment = R.id.rb_team;
                break;

            case R.id.rb_user:
                if(!mClearEditText.getText().toString().isEmpty()){
                    if(mSearchUserFragment == null){
                        mSearchUserFragment = new SearchUserFragment();
                        mSearchUserFragment.setType(3);
                        mSearchUserFragment.setKeywords(mClearEditText.getText().toString());
                    }else{
                        mSearchUserFragment.setType(3);
                        mSearchUserFragment.setKeywords(mClearEditText.getText().toString());
                        mSearchUserFragment.initSearchListLoader(0);
                    }
                }
                switchContent(mContent, mSearchUserFragment);
                eventStatistic(R.id.rb_user, idFragment);
                idFragment = R.id.rb_user;
                break;

            case R.id.rb_video:
                if(!mClearEditText.getText().toString().isEmpty()){
                    if(mSearchItemFragment == null){

                        mSearchItemFragment = new SearchItemFragment();
                        mSearchItemFragment.setType(1);
                        mSearchItemFragment.setKeywords(mClearEditText.getText().toString());
                    }else{
                        mSearchItemFragment.setType(1);
                        mSearchItemFragment.setKeywords(mClearEditText.getText().toString());
                        mSearchItemFragment.initSearchListLoader(0);
                    }
                }
                switchContent(mContent, mSearchItemFragment);
                eventStatistic(R.id.rb_video, idFragment);
                idFragment = R.id.rb_video;
                break;
            default:
                break;
            }
        }
    };

    /**
     * enterId and exitId are matched separately against the five tab ids; an id with no match,
     * such as the initial 0, logs nothing for that half.
     */
    private void eventStatistic(int enterId, int exitId){
        switch(enterId){
        case R.id.rb_album:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_SEARCH_ALBUM_TAB, null ));
            break;
        case R.id.rb_all:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_SEARCH_ALL_TAB, null ));
            break;
        case R.id.rb_team:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_SEARCH_TEAM_TAB, null ));
            break;
        case R.id.rb_user:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_SEARCH_USER_TAB, null ));
            break;
        case R.id.rb_video:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("enter", null, SchemaConts.SCHEMA_SEARCH_ITEM_TAB, null ));
            break;
        default:
            break;
        }

        // Each exit event uses the same schema constant as the enter event for that tab.
        switch(exitId){
        case R.id.rb_album:
            UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_SEARCH_ALBUM_TAB, null ));
                break;
            case R.id.rb_all:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_SEARCH_ALL_TAB, null ));
                break;
            case R.id.rb_team:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_SEARCH_TEAM_TAB, null ));
                break;
            case R.id.rb_user:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_SEARCH_USER_TAB, null ));
                break;
            case R.id.rb_video:
                UserEventAgent.onEvent(StatisticsParamMap.getInstance().getStatisticMap("exit", null, SchemaConts.SCHEMA_SEARCH_ITEM_TAB, null ));
                break;
            default:
                break;
        }
    }

    /**
     * Nothing happens when the target is already current. Fragments are only hidden, never
     * removed, so each tab fragment stays in the container after its first add and is shown again
     * later, with fade animations.
     */
    protected void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
           mContent = to;
           FragmentTransaction transaction = mFragmentMan.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
           if (!to.isAdded()) {
              transaction.hide(from).add(R.id.framelayout_content, to).commit();
           } else {
              transaction.hide(from).show(to).commit();
           }
        }
    }

    @Override
    public void OnStartQuery(String keywords) {
        // Null or empty keywords are ignored entirely, and the keyboard is left as it is.
        if(keywords != null && !keywords.isEmpty()){

            mClearEditText.setText(keywords);
            // Puts the cursor at the end of the inserted keywords, e.g. index 4 for a 4-character
            // keyword.
            mClearEditText.setSelection(keywords.length());
            mRadioGroup.setVisibility(View.VISIBLE);
            // Same selection logic as startSearch, except the all fragment is shown after its
            // keywords are set rather than before.
            if(mRadioGroup.getCheckedRadioButtonId() == R.id.rb_all){
                if(mSearchAllFragment == null){
                    mSearchAllFragment = new SearchAllFragment();
                    mSearchAllFragment.setStartQueryListener(SearchActivity.this);
                    mSearchAllFragment.setKeywords(keywords);
                }else{
                    mSearchAllFragment.setKeywords(keywords);
                    mSearchAllFragment.initSearchAllLoader();
                }
                switchContent(mContent, mSearchAllFragment);
            }else{
                RadioButton rb = (RadioButton)findViewById(R.id.rb_all);
                rb.toggle();
            }

            //插入新的搜索历史
            SearchHistoryDB searchHistoryDB = new SearchHistoryDB();
            searchHistoryDB.setKeyword(keywords);
            List<SearchHistoryDB> list = mSearchHistoryISql.queryAllSearchHistory();
            if(list != null && list.size() >= MAX_HISTORY_COUNT){
                //历史记录已满，删除最后一条记录
                mSearchHistoryISql.deleteSearchHistory(list.get(list.size() - 1));
            }

            mSearchHistoryISql.addSearchHistory(searchHistoryDB);

            //隐藏虚拟键盘
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void NaviSearchType(int type) {
        //跳转到对应的searchtype的tab
        switch(type){
        case 0:
            //全部
            RadioButton rb = (RadioButton)findViewById(R.id.rb_all);
            rb.toggle();
            break;
        case 1:
            rb = (RadioButton)findViewById(R.id.rb_video);
            rb.toggle();
            break;
        case 2:
            rb = (RadioButton)findViewById(R.id.rb_team);
            rb.toggle();
            break;
        case 3:
            rb = (RadioButton)findViewById(R.id.rb_user);
            rb.toggle();
            break;
        case 4:
            rb = (RadioButton)findViewById(R.id.rb_album);
            rb.toggle();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and reset keep Release from running twice on the same store.
        if (mSearchHistoryISql != null) {
            mSearchHistoryISql.Release();
            mSearchHistoryISql = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(ANALYTICS_TAG); // 统计Activity页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG); // 保证 onPageEnd 在onPause之前调用
        MobclickAgent.onPause(this);
    }
}
