// Stand-in for the BottomBar library's fragment tab, as MainActivity names it: the fragment a tab
// shows, its icon and its title.
package com.roughike.bottombar;

import android.support.v4.app.Fragment;

public class c {
    final Fragment fragment;
    final int iconResource;
    final String title;

    public c(Fragment fragment, int iconResource, String title) {
        this.fragment = fragment;
        this.iconResource = iconResource;
        this.title = title;
    }
}
