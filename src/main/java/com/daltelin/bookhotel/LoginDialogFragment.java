/*
 * Shows a dialog that either signs a member in with an email and password or logs them out, and
 * hands the action to the hosting BookingActivity. The arguments bundle from newInstance steers
 * it: an "email" entry pre-fills the email field, and a non-null "member" entry hides both fields
 * and turns the button into a logout button. onCreateView reads the bundle without a null check,
 * so the fragment must be created with arguments. Either click calls the activity first and then
 * dismisses the dialog, so the host must be a BookingActivity.
 */
package com.daltelin.bookhotel;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class LoginDialogFragment extends DialogFragment      
{  
	private EditText loginEmail;
	private EditText loginPw;
	private Button confirmbtn;
	
	
	
	/**
	 * Storing the bundle as fragment arguments, instead of in fields, lets it survive when the
	 * framework recreates the fragment.
	 */
	public static LoginDialogFragment newInstance(Bundle memData) {
		LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        loginDialogFragment.setArguments(memData);
        return loginDialogFragment;
    }
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		

       
		 View v = inflater.inflate(R.layout.login_fragment, container, false);
		 getDialog().setTitle(R.string.txt_rewards_member);

        Bundle args = getArguments();
        loginEmail = (EditText) v.findViewById(R.id.login_email);
        loginPw = (EditText) v.findViewById(R.id.login_pw);
        
        
		// With no "email" key the field keeps its layout default.
		if (args.containsKey("email"))
            loginEmail.setText(args.getString("email"));
		
		this.confirmbtn = (Button)v.findViewById(R.id.login_confirm_btn);
		
		// The sign-in listener is always installed first. A view holds one click listener, so the
		// member branch below can replace it.
		confirmbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// The raw text is read at click time and may be empty; the fields are not checked
            	// here.
            	String loginstr = loginEmail.getText().toString();
            	String pwstr = loginPw.getText().toString();
            	
            	((BookingActivity)getActivity()).signIn(loginstr, pwstr);
            	LoginDialogFragment.this.getDialog().dismiss();
            }
        });
		
		// A logged-in member sees the same button as a logout button
		if (args.containsKey("member") && args.getString("member")!=null) {
			loginEmail.setVisibility(View.GONE);
			loginPw.setVisibility(View.GONE);
			// This is the same view as confirmbtn, found again by the same id, so the new listener
			// replaces the sign-in one.
			Button logoutbtn = (Button)v.findViewById(R.id.login_confirm_btn);
			
			logoutbtn.setText(this.getString(R.string.txt_logout));
			logoutbtn.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	
	            	Log.i("Test", "logOut ");
	            	((BookingActivity)getActivity()).logOut();
	            	LoginDialogFragment.this.getDialog().dismiss();
	            }
	        });
		}
		
        return v;
    }

}
