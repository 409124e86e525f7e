package lorridor.dancing.hzshupin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Base of the list adapters: keeps the context, the schema of the screen that shows the list and
 * the row layout. The list given is used as the adapter's data, so callers can change it and call
 * notifyDataSetChanged.
 */
public abstract class BaseListAdapter<T> extends ArrayAdapter<T> {

    protected Context mContext;
    /** Schema of the screen showing the list, sent with the statistics of its rows. */
    protected String currentSchema;
    private int mLayoutId;

    public BaseListAdapter(Context context, String currentSchema, List<T> modelList, int layoutId) {
        // The list is not copied into the adapter: it is the adapter's data.
        super(context, layoutId, modelList);
        this.mContext = context;
        this.currentSchema = currentSchema;
        this.mLayoutId = layoutId;
    }

    /**
     * Inflates a new row from the layout given to the constructor.
     */
    protected View inflateLayout() {
        // With a null root, the row's own layout_* attributes are not applied.
        return LayoutInflater.from(mContext).inflate(mLayoutId, null);
    }
}
