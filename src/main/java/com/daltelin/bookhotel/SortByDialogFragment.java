/*
 * Offers sort choices in a dialog, and each button sends a fixed code to the host AsyncActivity's
 * reloadSortBy and then dismisses itself. The codes are "b", "p1", "p2", "s1", "s2", "g1" and
 * "g2"; "d" is offered only when the dialog has no city id. newInstance stores the city id in the
 * arguments, where onCreateView reads it.
 */
package com.daltelin.bookhotel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SortByDialogFragment extends DialogFragment {
	/**
	 * This dialog's city id, read from its arguments, which a restored dialog keeps.
	 */
	private String cityId;
	private Button bbbtn,p1btn,p2btn,s1btn,s2btn,g1btn,g2btn,dbtn;
	
	/**
	 * Only cityid goes into the arguments; a null cityid is what turns on the "d" button.
	 */
	public static SortByDialogFragment newInstance(String sortstr,String cityid){
		
		SortByDialogFragment sortByDialogFragment = new SortByDialogFragment();
		Bundle args = new Bundle();
		args.putString("city_id", cityid);
		sortByDialogFragment.setArguments(args);
		return sortByDialogFragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		
		View v = inflater.inflate(R.layout.sort_fragment, container, false);
		// Read from the arguments rather than a field set in newInstance, so a dialog the system
		// recreates keeps its city id.
		cityId = getArguments().getString("city_id");
		getDialog().setTitle(getString(R.string.sortby));
		
		 bbbtn = (Button) v.findViewById(R.id.bbbtn);
		 bbbtn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("b");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		  
		 p1btn = (Button) v.findViewById(R.id.p1btn);
		 p1btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("p1");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 p2btn = (Button) v.findViewById(R.id.p2btn);
		 p2btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("p2");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 s1btn = (Button) v.findViewById(R.id.s1btn);
		 s1btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("s1");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 
		 s2btn = (Button) v.findViewById(R.id.s2btn);
		 s2btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("s2");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 g1btn = (Button) v.findViewById(R.id.g1btn);
		 g1btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("g1");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 g2btn = (Button) v.findViewById(R.id.g2btn);
		 g2btn.setOnClickListener(new View.OnClickListener() {

	  			@Override
	            public void onClick(View v) {
	  				((AsyncActivity)getActivity()).reloadSortBy("g2");
	  				SortByDialogFragment.this.getDialog().dismiss();
	                }
	  				
	            });
		 // Without a city id the "d" choice is wired and shown; with one, dbtn keeps whatever
		 // visibility sort_fragment gives it and has no listener.
		 if (cityId==null){
			 dbtn = (Button) v.findViewById(R.id.dbtn);
			 dbtn.setOnClickListener(new View.OnClickListener() {
	
		  			@Override
		            public void onClick(View v) {
		  				((AsyncActivity)getActivity()).reloadSortBy("d");
		  				SortByDialogFragment.this.getDialog().dismiss();
		                }
		  				
		            });
			 	// Made visible only here, so it appears only in dialogs opened without a city id.
			 	dbtn.setVisibility(View.VISIBLE);
		 }
		 return v;
		
	}

}
