/*
 * Lists every do-you-know card from DbController.getDoYouKnowWithFab in a DidYouKnowAdapter. The
 * adapter is given this fragment, so it can report a favourite change through onFavouriteChanged.
 * That method offers an UNDO, which writes the old flag back and reloads the adapter with the same
 * query used to fill it.
 */
package com.talnovan.nexttometro.dyktab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.MainActivity;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.DidYouKnowAdapter;

/**
 * The "all cards" tab of DoYouKnowActivity; a card's favourite flag is changed from its dialog.
 */
public class DykTabFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Kept so the UNDO action can hand fresh cards to the adapter already on screen.
     */
    private DidYouKnowAdapter adapter;

    public DoYouKnowActivity getHostActivity() {
        return (DoYouKnowActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dyk_tab, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.dykRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new DidYouKnowAdapter(new DbController(getHostActivity()).getDoYouKnowWithFab(), getHostActivity(), this,
                MainActivity.latitude, MainActivity.longitude);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Called after a card's favourite flag changed; UNDO puts back previousFlag on that card
     * (DidYouKnowAdapter.selectedId) and shows the cards again.
     */
    public void onFavouriteChanged(String message, final String previousFlag) {
        // The snackbar is anchored on the list, so onCreateView must have run first.
        Snackbar snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DbController dbController = new DbController(getHostActivity());
                        // DidYouKnowAdapter.selectedId is static and read when UNDO is tapped, so
                        // the card restored is the one selected at that moment.
                        dbController.setDoYouKnowFab(DidYouKnowAdapter.selectedId, previousFlag);
                        adapter.setItems(dbController.getDoYouKnowWithFab());
                    }
                }).setDuration(8000);
        snackbar.setActionTextColor(Color.RED);
        snackbar.show();
    }
}
