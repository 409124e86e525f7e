package com.handmark.pulltorefresh.library.extras.swipemenulistview;

/**
 * Menu revealed by swiping a list row, filled by a {@link SwipeMenuCreator}.
 */
public class SwipeMenu {
}
