/*
 * Inflates the navigation drawer layout and keeps a reference to its list view; it sets up no
 * other state.
 */
package com.talnovan.nexttometro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talnovan.nexttometro.R;

/**
 * Fragment that presents the navigation drawer list.
 */
public class NavigationDrawerFragment extends Fragment {

    private ListView drawerList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Looked up in the freshly inflated layout, since the fragment's view is not yet attached;
        // the field is reassigned on every onCreateView call.
        drawerList = (ListView) layout.findViewById(R.id.left_drawer_list);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
}
