/*
 * Shows one hotel's details from a JSON string passed in the arguments under "json". onCreateView
 * parses that string into info and inflates the layout. onActivityCreated, which relies on info
 * being parsed, then fills the views. It shows a badge for hotel types containing "c", the address
 * rendered as HTML, and rating and star images picked by resource name. It also builds a photo
 * gallery through ImageAdapter, given the hotel type, id and photo array.
 */
package com.daltelin.bookhotel;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltelin.bookhotel.img.ImageAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelInfoFragment extends Fragment {
	JSONObject info;
	String type;
	String hotelAddressStr;
	String hotelNameStr;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();

		try {
			// If parsing fails, the error is only printed and info stays null for
			// onActivityCreated.
			info = new JSONObject(args.getString("json"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inflater.inflate(R.layout.hotelinfo_fragment, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		type = info.optString("htype");
		Log.i(HotelViewActivity.class.getName(), "bestbuy image");
		if (type.contains("c")) {
			ImageView bestbuy = (ImageView) getView().findViewById(R.id.hotel_bestbuy);
			bestbuy.setImageResource(R.drawable.bestbuy_en_us);
			bestbuy.setVisibility(View.VISIBLE);
		}

		hotelNameStr = info.optString("name");

		hotelAddressStr = info.optString("address");
		String star = null;
		String cmt = null;
		// Missing keys leave star and cmt null, which the checks below treat as no rating.
		if (info.has("star_rating"))
		{
			try {
				star = info.optString("star_rating");
				info.getJSONArray("photos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (info.has("comments_rank"))
		{
			cmt = info.optString("comments_rank");
		}
		TextView addtxt = (TextView) getView().findViewById(R.id.hotel_addresstxt);
		addtxt.setText(Html.fromHtml(info.optString("address")));
		Log.i(HotelViewActivity.class.getName(), "before cmt");

		// Skips absent, empty, literal "null" and zero ratings. Otherwise the dot becomes an
		// underscore to form a drawable name, e.g. comments_rank "4.5" loads "ta4_5".
		if (cmt != null && !cmt.isEmpty() && !"null".equals(cmt) && Float.valueOf(cmt) > 0) {
			Drawable rate_img = getResources().getDrawable(getResources().getIdentifier("ta" + cmt.replace('.', '_'), "drawable",getActivity().getPackageName()));
			ImageView rate = (ImageView) getView().findViewById(R.id.hotel_rate);
			rate.setImageDrawable(rate_img);
			rate.setVisibility(View.VISIBLE);
		}

		// Same naming for stars, e.g. "3.5" loads "star3_5". Unlike the rating image, its
		// visibility is left as the layout sets it.
		if (star != null && !star.isEmpty() && !"null".equals(star) && Float.valueOf(star) > 0) {
			Drawable rate_img = getResources().getDrawable(getResources().getIdentifier("star" + star.replace('.', '_'), "drawable", getActivity().getPackageName()));
			ImageView imgstar = (ImageView) getView().findViewById(R.id.hotel_star);
			imgstar.setImageDrawable(rate_img);

		}
		
		// Stays null when the feed has no photos array, and is passed to the adapter anyway.
		JSONArray photo_list = null;
		try {
			photo_list = info.getJSONArray("photos");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ImageAdapter imageAdapter = new ImageAdapter(getActivity());
		imageAdapter.sethType(type);
		try {
			imageAdapter.sethId(info.getString("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		imageAdapter.setmImageIdsfromJson(photo_list);
		
		// Density up to 1.5 is used as is, and higher densities are lowered by 0.3. For example,
		// 2.0 gives 1.7, so a configured slider height of 200 becomes 340 pixels.
		final float d = getResources().getDisplayMetrics().density;
		float r = d;
		if (r>1.5) {r=(float) (d-0.3);}
		
        imageAdapter.setHeight(Math.round(getResources().getInteger(R.integer.hotel_slider_h)*r));
        imageAdapter.setWidth(Math.round(getResources().getInteger(R.integer.hotel_slider_w)*r));
		Log.i("imageAdapter", "set the size of gallery :"+ Math.round(320*r)+"|"+Math.round(200*r));
		Gallery gallery = (Gallery) getView().findViewById(R.id.hotel_gallery);
		gallery.setAdapter(imageAdapter);
		// Item clicks are accepted but do nothing.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			}
		});// gallery listener
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

}
