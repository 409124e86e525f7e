package lorridor.dancing.hzshupin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorridor.dancing.hzshupin.R;

/**
 * 首页 tab of MainActivity (rb_home): a titled page with no back button; the channel tab is the
 * one the app starts on.
 */
public class IndexFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_index, container, false);
        setTitle(rootView, R.string.title_home);
        return rootView;
    }
}
