/*
 * Shows a list of region names, one text view per row, reusing each row's holder from its view
 * tag.
 */
package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import lorridor.dancing.hzshupin.R;

public class AreaAdapter extends BaseListAdapter<String> {


    public AreaAdapter(Context pContext, String strModule, List<String> datas, int pLayoutId) {
        super(pContext, strModule, datas, pLayoutId);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String region = getItem(position);
        View pView = convertView;
        ItemHolder itemHolder;
        // The first use inflates the row and caches its text view; later calls reuse the cached
        // holder, and setText always overwrites the old region of a recycled row.
        if (pView == null) {
            pView = inflateLayout();
            itemHolder = new ItemHolder();
            itemHolder.initView(pView);
            pView.setTag(R.id.convert_view_tag_view, itemHolder);
        } else {
            itemHolder = (ItemHolder) pView.getTag(R.id.convert_view_tag_view);
        }
        itemHolder.area.setText(region);

        return pView;
    }

    /**
     * Holds the single text view of an area row.
     */
    class ItemHolder {

        private TextView area;

        public void initView(View paramView) {
            area = (TextView) paramView.findViewById(R.id.tv_area);
        }
    }
}
