// Stand-in for the BottomBar library's fragment tab, as MainActivity creates it: the fragment a
// tab shows, its icon and its title.
package com.roughike.bottombar;

import android.support.v4.app.Fragment;

public class BottomBarFragment {
    final Fragment fragment;
    final int iconResource;
    final String title;

    public BottomBarFragment(Fragment fragment, int iconResource, String title) {
        this.fragment = fragment;
        this.iconResource = iconResource;
        this.title = title;
    }
}
