/*
 * Callback that fills a SwipeMenu through its single create method.
 */
package com.zenvivik.xmschool.views.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
