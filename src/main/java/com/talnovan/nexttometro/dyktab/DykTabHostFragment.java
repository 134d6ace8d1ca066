/*
 * Shows only the favourite cards, read once from DbController.getFabDoYouKnow when the view is
 * built, in a FavouritesDykAdapter that also gets this fragment and MainActivity's stored
 * coordinates.
 */
package com.talnovan.nexttometro.dyktab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.FavouritesDykAdapter;

/**
 * The favourites tab of DoYouKnowActivity; unticking a card in its dialog drops it from the list.
 */
public class DykTabHostFragment extends Fragment {

    private RecyclerView recyclerView;

    public DoYouKnowActivity getHostActivity() {
        // The cast fails if this fragment is hosted by any activity other than DoYouKnowActivity.
        return (DoYouKnowActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dyk_tab_host, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.dykFavRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The list is read only here; a card favourited elsewhere appears after showTab builds
        // this fragment again.
        recyclerView.setAdapter(new FavouritesDykAdapter(new DbController(getHostActivity()).getFabDoYouKnow(), getHostActivity(), this,
                MainActivity.latitude, MainActivity.longitude));
        return view;
    }
}
