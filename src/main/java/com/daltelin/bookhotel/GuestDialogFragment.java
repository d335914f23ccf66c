/*
 * Lets the user pick adult and child counts and child ages for one numbered room, and saves the
 * choices back. newInstance stores the room number in the room bundle that becomes the arguments.
 * onCreateView rebuilds the spinners from those arguments and finds the host screen's room button
 * by a built id. It also wires the child-count spinner so that only as many age spinners show as
 * there are children. Update writes into the host OptionActivity's roomArr entry and relabels the
 * room button.
 */
package com.daltelin.bookhotel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

/**
 * Dialog for one room's guest counts. It reads "adults", "childern", "child1_age" and "child2_age"
 * from its arguments, and Update writes the choices back into the host OptionActivity's bundle for
 * that room.
 */
public final class GuestDialogFragment extends DialogFragment {
	private Spinner adultspin;
	private Spinner childspin;
	private Spinner childagespin1;
	private Spinner childagespin2;
	private Button updatebtn;

	/**
	 * This dialog's room number, kept in its arguments, and the room button of the screen it is
	 * shown on, so a dialog restored after a rotation or a restart updates that screen.
	 */
	private int rmorder;
	private Button rmbtn;

	/**
	 * Puts the room number into the given bundle itself, so the caller's bundle also gains the key
	 * "rmorder".
	 */
	public static GuestDialogFragment newInstance(Bundle room, Button btn, int rm_ix) {
		GuestDialogFragment frag = new GuestDialogFragment();
		// The caller's room bundle becomes the arguments, and keeps the room number for a restored
		// dialog.
		room.putInt("rmorder", rm_ix);

		frag.setArguments(room);
		return frag;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.option_fragment, container, false);
		Bundle args = getArguments();
		rmorder = args.getInt("rmorder");
		// Builds the button's id name from the room number, e.g. room 2 looks up "room2_btn". The
		// lookup runs in the host activity's views, not the dialog's.
		rmbtn = (Button) getActivity().findViewById(getResources().getIdentifier("room"+rmorder+"_btn", "id", "com.daltelin.bookhotel"));

		adultspin = (Spinner) v.findViewById(R.id.adultspinner);
		childspin = (Spinner) v.findViewById(R.id.childspinner);
		ArrayAdapter<String> adultadapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, new String[] {
						"1", "2", "3", "4" });
		ArrayAdapter<String> childadapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, new String[] {
						"0", "1", "2" });

		adultadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		childadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adultspin.setAdapter(adultadapter);
		childspin.setAdapter(childadapter);

		// Adults run 1 to 4 and positions start at 0, so "2" selects index 1. Child counts 0 to 2
		// map to the same index. Both keys must hold numeric strings or parseInt throws.
		adultspin.setSelection(Integer.parseInt(args.getString("adults")) - 1);
		childspin.setSelection(Integer.parseInt(args.getString("childern")));
		Log.i("option f", "adults spinner created");

		childagespin1 = (Spinner) v.findViewById(R.id.childage1spinner);
		childagespin2 = (Spinner) v.findViewById(R.id.childage2spinner);
		ArrayAdapter<String> childageadapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, new String[] {
						"1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
						"11" });
		childageadapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		childagespin1.setAdapter(childageadapter);
		childagespin2.setAdapter(childageadapter);
		// Ages 1 to 11 map to positions 0 to 10, e.g. age 5 selects index 4. child1_age must be
		// present; child2_age is applied only when set.
		childagespin1.setSelection(Integer.parseInt(args.getString("child1_age"))-1);
		Log.i("option f", "child 1 spinner created");
		if (args.getString("child2_age") != null)
		{
			childagespin2.setSelection(Integer.parseInt(args.getString("child2_age"))-1);
		}
		Log.i("option f", "child 2 spinner created");
		// After each selection, zero children leaves both age spinners hidden, one child shows
		// only the first, and two show both.
		childspin.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				Log.i("option f", "childspin clicked "+pos);
				
				if (pos==0)
					childagespin1.setVisibility(View.INVISIBLE);
					childagespin2.setVisibility(View.INVISIBLE);

				if (pos>0) {
				
						childagespin1.setVisibility(View.VISIBLE);
				}
				if (pos>1) {
					
						childagespin2.setVisibility(View.VISIBLE);
				}
				else
				{
					childagespin2.setVisibility(View.INVISIBLE);
				}

				}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Log.i("option f", "spinner created");
		getDialog().setTitle(getString(R.string.str_room)+" "+rmorder
				+" "+ getString(R.string.str_guest_ttl));
		updatebtn = (Button) v.findViewById(R.id.update_btn);

		updatebtn.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
				/* send aduults childern info back */
				Log.i("option f", "updatebtn clicked");
				Log.i("option f", "updatebtn adultspin: "+adultspin.getSelectedItem().toString());
				Log.i("option f", "updatebtn childspin:: "+childspin.getSelectedItem().toString());
				// Both ages are read even when hidden. The second becomes null when its spinner is
				// invisible, which happens with fewer than two children; the first is always
				// written.
				String child1=childagespin1.getSelectedItem().toString();
				String child2=childagespin2.getSelectedItem().toString();
				if (childagespin2.getVisibility()==View.INVISIBLE) {
					child2=null;
				}
				Log.i("option f", "updatebtn childagesspin:: "+child1 +"-|-"+child2);

				// Room numbers start at 1 and roomArr at 0, so room 1 edits element 0. The bundle
				// is changed in place, so the activity sees the new values.
				Bundle arg = ((OptionActivity) getActivity()).roomArr.get(rmorder - 1);
				arg.putString("adults", adultspin.getSelectedItem().toString());
				arg.putString("childern", childspin.getSelectedItem().toString());
				arg.putString("child1_age",child1);
				arg.putString("child2_age",child2);

				// For room 1 with 2 adults and 1 child this yields the room label, " 1: ", the
				// adults label, ": 2, ", the children label and ": 1 ".
				rmbtn.setText(getString(R.string.str_room) + " "+ rmorder+ ": "
						+ getString(R.string.str_adults) + ": "
						+ adultspin.getSelectedItem().toString() + ", "
						+ getString(R.string.str_childern) + ": "
						+ childspin.getSelectedItem().toString() + " ");
				// Logs each stored string value; a child2_age set to null is skipped.
				for (String key : arg.keySet()) {
					if (arg.getString(key) != null)
						Log.i("myApplication", arg.getString(key));
				}
			}
		}));

		return v;
	}

}
