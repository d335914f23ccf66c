/*
 * Supplies a pager with a fixed three pages, each a new HotelSectionFragment titled "Section n".
 * setData stores a copy of a hotel bundle and asks the pager to refresh.
 */
package com.daltelin.bookhotel.hotel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.daltelin.bookhotel.HotelSectionFragment;

public class HotelPagerAdapter extends FragmentPagerAdapter {
	Bundle hotelinfo =new Bundle();
	public HotelPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
		switch (i) {
		case 0:
			Log.i("pager", "page 1");
			fragment= new HotelSectionFragment(); 
			break;
		default:
			fragment=new HotelSectionFragment(); 			
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * Clones the bundle so that later changes to the caller's bundle do not reach this field, then
	 * notifies the pager that its data changed.
	 */
	public void  setData(Bundle hData){
		hotelinfo = (Bundle) hData.clone();
		Log.i("pager", "set Data");
		notifyDataSetChanged();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions start at zero, so position 0 is titled "Section 1".
		return "Section " + (position + 1);
	}
}
