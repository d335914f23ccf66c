/*
 * Shows one room's name, description and amenities in a dialog, and its book button dismisses it
 * and asks the host HotelViewActivity to book the room's "position". The room Bundle is copied
 * into the fragment's arguments in newInstance and read back in onCreateView.
 */
package com.daltelin.bookhotel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RoomDetailFragment extends DialogFragment {
	/**
	 * This dialog's room, kept in its arguments.
	 */
	private Bundle rmInfoBundle ;
	
	public static RoomDetailFragment newInstance(Bundle tmpRm){
	
		RoomDetailFragment roomDetailFragment = new RoomDetailFragment();
		// Bundle.clone copies the mappings, so later changes to the caller's Bundle do not reach
		// this dialog.
		roomDetailFragment.setArguments((Bundle) tmpRm.clone());
		return roomDetailFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.rm_detail_fragment, container, false);
		rmInfoBundle = getArguments();
		
		TextView roomDesc = (TextView) v.findViewById(R.id.rm_desc);
		TextView roomAmen = (TextView) v.findViewById(R.id.rm_amen);
		String amenity_name=rmInfoBundle.getString("amenities");
		
		getDialog().setTitle(rmInfoBundle.getString("rmName"));
	  	roomDesc.setText(Html.fromHtml( rmInfoBundle.getString("rmDesc")));
	  	// Amenities such as "\"Wifi\", \"TV\"" become "Wifi<br>-TV", one amenity per line with
	  	// quotes removed.
	  	roomAmen.setText(Html.fromHtml(rmInfoBundle.getString("amenities").replace(", ","<br>-").replace("\"","")));
		 Button BookNow = (Button) v.findViewById(R.id.booknow_btn);
		 BookNow.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 RoomDetailFragment.this.getDialog().dismiss();
				 ((HotelViewActivity)getActivity()).gobooking( rmInfoBundle.getInt("position",0));
				 
			 }
		 });
		
		 return v;
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	   super.onSaveInstanceState(savedInstanceState);   
	  }

}
