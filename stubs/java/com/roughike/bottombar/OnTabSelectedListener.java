// Stand-in for the BottomBar library's tab-selected listener, as MainActivity implements it.
package com.roughike.bottombar;

public interface OnTabSelectedListener {
    void onItemSelected(int position);
}
