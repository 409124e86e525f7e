/*
 * Callback that receives a SwipeMenu to fill in before the menu is used.
 */
package com.handmark.pulltorefresh.library.extras.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
