/*
 * newInstance stores the room number and hotel type in the room bundle it uses as arguments.
 * onCreateView prefills the names and request from that bundle, and for types containing "e" it
 * also builds bed and smoking spinners. The confirm button runs rmValidate and then confirmUpdate,
 * which writes the edits into BookingActivity.roomArr at the room number and relabels the host's
 * button for that room.
 */
package com.daltelin.bookhotel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Edits one room's guest details, writes them back into the host's bundle of that room and
 * relabels the room button.
 */
public class BookingRoomDialogFragment extends DialogFragment {

	/**
	 * This dialog's room number and type, kept in its arguments. The button is the host's room
	 * button of that number, found again when a recreated dialog confirms.
	 */
	private int rmorder;
	private String hoteltype;
	
	public static BookingRoomDialogFragment newInstance(Bundle room, final Button btn, final int n, final String type) {
		BookingRoomDialogFragment rtDialogFragment = new BookingRoomDialogFragment();
		// The passed bundle is used as the arguments; confirmUpdate's puts land in the host's
		// bundle of that room.
		room.putInt("rmorder", n);
		room.putString("hoteltype", type);

		rtDialogFragment.setArguments(room);
		return rtDialogFragment;
	}

	private EditText firstname, lastname, requesttxt;
	private Button updatebtn;
	private Spinner bedspin, smokspin;
	RelativeLayout bedspinbar, smokspinbar, requesttxtbar; 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.room_fragment, container, false);
		Log.i("bookroom"," onCreateView");
		firstname = (EditText) v.findViewById(R.id.guestfn);
		lastname = (EditText) v.findViewById(R.id.guestln);
		requesttxt = (EditText) v.findViewById(R.id.guestreq);
		bedspin = (Spinner) v.findViewById(R.id.bedspinner);
		smokspin = (Spinner) v.findViewById(R.id.smokespinner);
		bedspinbar = (RelativeLayout)v.findViewById(R.id.bedspinner_bar);
		smokspinbar = (RelativeLayout)v.findViewById(R.id.smokespinner_bar);
		final Bundle rateData = this.getArguments();
		// Reading both values back from the arguments, not from newInstance's parameters, keeps
		// them available after the dialog is recreated.
		rmorder = rateData.getInt("rmorder");
		hoteltype = rateData.getString("hoteltype");
		firstname.setText(rateData.getString("first_name"));
		lastname.setText(rateData.getString("last_name"));
		requesttxt.setText(rateData.getString("req"));
		Log.i("bookroom"," views done");
		// Only types containing "e" get spinners; for other types the spinner bars keep their
		// layout visibility and confirmUpdate skips the bed and smoking keys.
		if (hoteltype.contains("e")){
			Log.i("bookroom"," type e");
			Log.i("bookroom"," beds : "+rateData.getString("bed_options"));
			JSONArray bedArr = null;
			try {
				// "bed_options" is a JSON array string whose entries each become a bedObj; a parse
				// failure leaves bedArr null.
				bedArr = new JSONArray(rateData.getString("bed_options"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.i("bookroom"," beds : "+bedArr.toString());
			bedObj[] bedspinopt = new bedObj[bedArr.length()];
			for(int i = 0; i <bedArr.length();i++){
				bedspinopt[i] = new bedObj(bedArr.optString(i));
				Log.i("bookroom"," beds : "+bedArr.optString(i));
			}
			String[] smk_options = rateData.getStringArray("smk_options");
			Log.i("bookroom"," smks : "+smk_options[0]);
			smokePref[] smkspinopt = new smokePref[smk_options.length];

			for(int i = 0; i <smk_options.length;i++){
				smkspinopt[i] = new smokePref(smk_options[i]);
				Log.i("bookroom"," smks : "+smkspinopt[i]);
			}
			
						
			ArrayAdapter<bedObj> bedadapter = new ArrayAdapter<bedObj>(getActivity(),
					android.R.layout.simple_spinner_item,bedspinopt);
			
			ArrayAdapter<smokePref> smokeadapter = new ArrayAdapter<smokePref>(getActivity(),
					android.R.layout.simple_spinner_item,smkspinopt);
			

			bedadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			smokeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bedspin.setAdapter(bedadapter);
			smokspin.setAdapter(smokeadapter);
			// Restores the earlier choices by position, defaulting to the first entry (0) when the
			// room has none yet.
			bedspin.setSelection(rateData.getInt("bed", 0));
			smokspin.setSelection(rateData.getInt("smk", 0));
			bedspinbar.setVisibility(RelativeLayout.VISIBLE);
			smokspinbar.setVisibility(RelativeLayout.VISIBLE);
			
		}
		Log.i("bookroom"," spinner done");
		// For room 2 the title reads the room string, "2", then the guest-detail string.
		getDialog().setTitle(getString(R.string.str_room)+" "+rmorder+" "+getString(R.string.bkform_guest_detail));

		updatebtn = (Button) v.findViewById(R.id.rm_confirm_btn);
		updatebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (rmValidate())
					confirmUpdate();
				
			}
		});
		Log.i("bookroom"," onCreateView done");
		return v;
	}
	
	/**
	 * Checks the first name before the last name, so with both blank only the first name field
	 * shows an error.
	 */
	private boolean rmValidate(){
		boolean vali = false; 
		if (firstname.getText().length()<1)
			firstname.setError(getString(R.string.blank_error));
		else if (lastname.getText().length()<1)
			lastname.setError(getString(R.string.blank_error));
		else vali = true;;
			
		return  vali;
			
	}
	
	
	/**
	 * The dialog is dismissed before the widgets are read, but the view fields still hold the
	 * entered values.
	 */
	private void confirmUpdate() {
		getDialog().dismiss();
		Log.i("TEST", "updatebtn clicked");
		if(hoteltype.contains("e")){
			Log.i("TEST", "updatebtn adultspin: "+bedspin.getSelectedItem().toString());
			Log.i("TEST", "updatebtn childspin:: "+smokspin.getSelectedItem().toString());
		}
		Bundle room = ((BookingActivity) getActivity()).roomArr.get(rmorder);
		room.putString("first_name", firstname.getText().toString());
		room.putString("last_name", lastname.getText().toString());
		room.putString("req", requesttxt.getText().toString());
		if(hoteltype.contains("e")){
			// Both the positions, used to restore the spinners next time, and the codes for the
			// selections are stored.
			room.putInt("bed", bedspin.getSelectedItemPosition());
			room.putInt("smk", smokspin.getSelectedItemPosition());
			room.putString("bedtype", ((bedObj)bedspin.getSelectedItem()).toCode());
			room.putString("smkpref", ((smokePref)smokspin.getSelectedItem()).toCode());
		}
		// The button is looked up by resource name, so room 2 resolves to "bk_rm2_btn" in the
		// package; the host layout needs a button with that ID.
		Button rmbtn = (Button) getActivity().findViewById(getResources().getIdentifier("bk_rm" + rmorder + "_btn", "id", "com.daltelin.bookhotel"));
		rmbtn.setText(getString(R.string.str_room)+" "+rmorder+" : "+firstname.getText().toString()+" "+lastname.getText().toString());

	}

	public class bedObj{
		
		public int prefix = 0;
		public String name ="";
		public String code = "";
		
		/**
		 * Splits on a literal "|": "K|King" gives code "K" and the label "King", and toCode then
		 * returns "K|+King". An entry with no "|" throws ArrayIndexOutOfBoundsException.
		 */
		public bedObj(String bedtypeStr) {
			// expects "code|name"
			String[] bedcode = bedtypeStr.split("\\|");
			this.name=bedcode[1];
			this.code=bedcode[0];
		
		}
		
		@Override
		public String toString(){

			return name;
		
		}
		
		public String toCode(){

			return this.code+"|+"+name;
		
		}		

	}
	
	/**
	 * Wraps a raw smoking code: any code containing "NS" is shown with the non-smoking label and
	 * any other code with the smoking label, while toCode returns the raw code unchanged. The
	 * labels are read from resources when the object is built, so this needs an attached fragment.
	 */
	public class smokePref{
		
		public String SMOKERM = getResources().getString(R.string.bk_pref_smoke);
		public String NONSMOKERM= getResources().getString(R.string.bk_pref_nsmoke);
		public String smoke ="";
				
		public smokePref(String smokeStr) {
			
			this.smoke=smokeStr;
		
		}
		
		@Override
		public String toString(){

			if (this.smoke.contains("NS"))
				return NONSMOKERM;
			else
				return SMOKERM;
		
		}
		
		public String toCode(){

			return this.smoke;
		
		}		

	}	

}
