package lorridor.dancing.hzshupin.activity.impl;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.listener.OnBackPressListener;

/**
 * Back handling of a fragment that shows child fragments in its fragment_mainLayout container:
 * the shown child handles the back press first, otherwise the child back stack is popped.
 */
public class BackPressImpl implements OnBackPressListener {

	private Fragment mParentFragment;

	public BackPressImpl(Fragment parentFragment) {
		this.mParentFragment = parentFragment;
	}

	/**
	 * Returns false when the fragment has no child on its back stack.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentManager childFragmentManager = mParentFragment.getChildFragmentManager();
		if (childFragmentManager.getBackStackEntryCount() == 0) {
			return false;
		}
		Fragment child = childFragmentManager.findFragmentById(R.id.fragment_mainLayout);
		// If the child is not an OnBackPressListener, or it declines, the child back stack is
		// popped. Either way the press counts as handled.
		if (!(child instanceof OnBackPressListener) || !((OnBackPressListener) child).onBackPressed()) {
			childFragmentManager.popBackStack();
		}
		return true;
	}
}
