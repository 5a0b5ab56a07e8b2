package com.zenvivik.xmschool.views.swipemenulistview;

/**
 * 滑动菜单，由 SwipeMenuCreator 添加菜单项
 */
public class SwipeMenu {
}
