/*
 * Puts a full-size FrameLayout filled with the actionbar1 color over the map by adding it as the
 * last child of the map's root view, then returns that root.
 */
package com.talnovan.nexttometro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class TransparentSupportMapFragment extends SupportMapFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The cast below requires the map's root view to be a ViewGroup.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(getContext());
		
		frameLayout.setBackgroundColor(getResources().getColor(R.color.actionbar1));
		
		((ViewGroup)view).addView(
				frameLayout,
		        new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, 
		                ViewGroup.LayoutParams.MATCH_PARENT));
		
		return view;
		
	}

}
