/*
 * Inflates the hotelsection layout without attaching it to the container; the fragment manager
 * attaches the returned view.
 */
package com.daltelin.bookhotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of HotelPagerAdapter.
 */
public class HotelSectionFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hotelsection, container, false);
	}
}
