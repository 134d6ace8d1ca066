// Stand-in for the BottomBar library's bottom tab bar, as MainActivity calls it. The library can't
// be had here; this is a small working bar: attached below a view, one tab per BottomBarFragment,
// and selecting a tab shows its fragment in the container and tells the listener.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBar extends LinearLayout {
    private final LinearLayout tabStrip;
    private BottomBarFragment[] tabs = new BottomBarFragment[0];
    private FragmentManager fragmentManager;
    private int containerId;
    private int currentPosition;
    private int textAppearance;
    private OnTabSelectedListener listener;

    private BottomBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(HORIZONTAL);
        tabStrip.setBackgroundColor(Color.WHITE);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // Puts the view and a bar below it in the view's place. Nothing here saves the bar's state, so
    // savedInstanceState holds none of it.
    public static BottomBar attach(View view, Bundle savedInstanceState) {
        ViewGroup parent = (ViewGroup) view.getParent();
        int index = parent.indexOfChild(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        parent.removeView(view);
        BottomBar bar = new BottomBar(view.getContext());
        bar.addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        parent.addView(bar, index, params);
        return bar;
    }

    // a(), b() and c() are layout options of the original bar (MainActivity calls each once after
    // attaching); this plain bar has no such variants, so they change nothing.
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    // Sets the tabs. The first is marked current; the activity shows the first screen itself.
    public void setFragmentItems(FragmentManager fragmentManager, int containerId, BottomBarFragment... tabs) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.tabs = tabs;
        currentPosition = 0;
        tabStrip.removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i].title);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(0, tabs[i].iconResource, 0, 0);
            if (textAppearance != 0) {
                TextViewCompat.setTextAppearance(tab, textAppearance);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultTabPosition(position);
                }
            });
            tabStrip.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        markCurrent();
    }

    public void setTextAppearance(int resId) {
        textAppearance = resId;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextViewCompat.setTextAppearance((TextView) tabStrip.getChildAt(i), resId);
        }
    }

    public void setOnItemSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    // Selects the tab at position: its fragment replaces what the container shows, and the listener
    // hears of it. The current tab, or a position with no tab, changes nothing.
    public void setDefaultTabPosition(int position) {
        if (position == currentPosition || position < 0 || position >= tabs.length) {
            return;
        }
        currentPosition = position;
        markCurrent();
        fragmentManager.beginTransaction().replace(containerId, tabs[position].fragment).commit();
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    private void markCurrent() {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == currentPosition);
            tab.setAlpha(i == currentPosition ? 1f : 0.6f);
        }
    }
}
