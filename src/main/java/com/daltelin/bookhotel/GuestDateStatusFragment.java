/*
 * Shows the current search's dates and guest counts. onCreateView loads the dates from the
 * "search" shared preferences into inAppDate before onActivityCreated formats them.
 * onActivityCreated picks the date pattern by the "lang" argument and fills the room, adult and
 * child counts from the arguments.
 */
package com.daltelin.bookhotel;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltelin.bookhotel.data.appDate;

public class GuestDateStatusFragment extends Fragment {
	appDate inAppDate = new appDate();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SharedPreferences pre;
		pre = getActivity().getSharedPreferences("search", Context.MODE_PRIVATE);

		inAppDate.fromPref(pre);
		Log.i("checkpoint","onCreateView point A");
		return inflater.inflate(R.layout.guestdate_fragment_txt,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle gdInfo = this.getArguments();
		final TextView searchInfoIn = (TextView) this.getView().findViewById(R.id.date_in);
		final TextView searchInfoOut = (TextView) this.getView().findViewById(R.id.date_out);
		String lang = gdInfo.getString("lang");
		Log.i("test "," in out date label ready ");
		// A "lang" containing "zh" uses the "M月d日" pattern; a null or any other language uses "MMM
		// dd".
		if (lang!= null && lang.contains("zh")){
			searchInfoIn.setText(inAppDate.formatInDateFormat("M月d日"));
			searchInfoOut.setText(inAppDate.formatOutDateFormat("M月d日"));
		}
		else
		{
			searchInfoIn.setText(inAppDate.formatInDateFormat("MMM dd"));
			searchInfoOut.setText(inAppDate.formatOutDateFormat("MMM dd"));
		}
		
		final TextView roomInfo = (TextView) this.getView().findViewById(R.id.guest_room_num);
		final TextView adultInfo = (TextView) this.getView().findViewById(R.id.guest_adult_num);
		final TextView childInfo = (TextView) this.getView().findViewById(R.id.guest_child_num);
		// getInt shows 0 when "rooms" is missing.
		roomInfo.setText(""+gdInfo.getInt("rooms"));
		// The presence of "adultStr" decides whether the adult and child rows are filled or
		// hidden; "childStr" is read as an int and shows 0 if it is absent.
		if (gdInfo.containsKey("adultStr")){
			adultInfo.setText(""+gdInfo.getInt("adultStr"));
			childInfo.setText(""+gdInfo.getInt("childStr"));
		}
		else
		{
			this.getView().findViewById(R.id.guest_adult_box).setVisibility(View.GONE);
			this.getView().findViewById(R.id.guest_child_box).setVisibility(View.GONE);
		}
				
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
