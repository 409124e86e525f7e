/*
 * Shows the user results of a search by giving the list of items it keeps to a UserListAdapter
 * tagged with the search-user schema; refreshData passes the search result's userList to
 * bindVideoData.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.UserListAdapter;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;

/**
 * Search results of type 3 (users); UserListAdapter opens a user and follows them from the row.
 */
public class SearchUserFragment extends SearchBaseListFragment<SummaryModel> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list is made only when none exists yet, so items already held survive a rebuilt
        // view.
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        // Uses the same row layout as the team tab, and no OnItemClickListener is set on the list.
        mAdapter = new UserListAdapter(mActivity, SchemaConts.SCHEMA_SEARCH_USER_TAB, mItemModels, R.layout.item_teamexpert_listview);
        mActualListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    protected void refreshData() {
        bindVideoData(mSearchQueryModel.userList);
    }
}
