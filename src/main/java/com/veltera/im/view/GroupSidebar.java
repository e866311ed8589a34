package com.veltera.im.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter index beside the group screens' contact lists (create a group, forward); it works as Sidebar does.
 */
public class GroupSidebar extends Sidebar {

    public GroupSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
