/*
 * Holds a title and a message in its arguments, and onCreateDialog builds a plain AlertDialog with
 * no buttons from them, so the text survives the fragment being recreated.
 */
package com.daltelin.bookhotel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DateDialogFragment extends DialogFragment {

	public static DateDialogFragment newInstance(String title, String message) {
		DateDialogFragment dateDialogFragment = new DateDialogFragment();
		Bundle b = new Bundle();
		b.putString("TITLE", title);
		b.putString("MESSAGE", message);
		dateDialogFragment.setArguments(b);
		return dateDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("TITLE"))
				.setMessage(getArguments().getString("MESSAGE")).create();
	}

}
