/*
 * Shows the album results of a search. onCreateView lets the base fragment build its views, keeps
 * any list of items it already has, and gives that same list object to an AlbumListAdapter tagged
 * with the search-album schema, so the adapter and the click handler read the same models.
 * refreshData passes the search result's albumList to bindVideoData.
 */
package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.adapter.AlbumListAdapter;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;

/**
 * Search results of type 4 (albums) as album cards; a tap opens the album with its name as the title.
 */
public class SearchAlbumFragment extends SearchBaseListFragment<SummaryModel> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list is made only when none exists yet, so items already held are not lost when the
        // view is rebuilt.
        if (mItemModels == null) {
            mItemModels = new ArrayList<SummaryModel>();
        }
        // The adapter holds this exact list, so whatever fills mItemModels is what the rows show.
        mAdapter = new AlbumListAdapter(mActivity, SchemaConts.SCHEMA_SEARCH_ALBUM_TAB, mItemModels, R.layout.item_ablum_recommended);
        mActualListView.setAdapter(mAdapter);
        mActualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header, items start at 1
                if (position > 0 && position - 1 < mItemModels.size()) {
                    // A row past the end of the list, such as a footer, fails the check above and
                    // does nothing; a tap at position 3 opens mItemModels.get(2).
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mItemModels.get(position - 1).name);
                    SchemaManager.getInstance().naviActivity(mActivity,
                            mItemModels.get(position - 1).get__url(), bundle);
                }
            }
        });
        return view;
    }

    @Override
    protected void refreshData() {
        // Only the album group of the search result goes to this tab.
        bindVideoData(mSearchQueryModel.albumList);
    }
}
