package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.MapEventHost;

/**
 * Stand-in for the Google Maps fragment (a renderer that needs Google Play services): a support
 * Fragment with a plain view whose getMap() gives the one map object it keeps.
 */
public class SupportMapFragment extends Fragment {
	private final MapEventHost map = new MapEventHost();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	public final MapEventHost getMap() {
		return map;
	}
}
