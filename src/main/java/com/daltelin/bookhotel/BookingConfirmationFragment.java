/*
 * Shows a finished booking: onActivityCreated puts the transaction ID from the arguments into the
 * layout and, only when a non-empty "lucky" value is present, shows a button that calls the host
 * BookingActivity's openDraw.
 */
package com.daltelin.bookhotel;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daltelin.bookhotel.data.appDate;

public class BookingConfirmationFragment extends Fragment {
	appDate inAppDate = new appDate();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("checkpoint","onCreateView point A");
		return inflater.inflate(R.layout.confirmation_fragment,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle bkInfo = this.getArguments();
		final TextView transInfo = (TextView) this.getView().findViewById(R.id.trans_id);
		// With no "trancation_id" in the arguments, the empty-string concatenation displays the
		// text "null".
		transInfo.setText(""+bkInfo.getString("trancation_id"));
		Button lucky = (Button)this.getView().findViewById(R.id.lucky_btn);
		String tmp = bkInfo.getString("lucky");
		// When "lucky" is missing or empty, the button keeps whatever visibility the layout gives
		// it.
		if(tmp != null && !tmp.isEmpty()){
			lucky.setVisibility(Button.VISIBLE);
			lucky.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					((BookingActivity)getActivity()).openDraw();
					
				}});
			
		}

				
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}

}
