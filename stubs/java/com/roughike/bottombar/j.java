// Stand-in for the BottomBar library's tab-selected listener, as MainActivity names it.
package com.roughike.bottombar;

public interface j {
    void a(int position);
}
