/*
 * Fills a list of room rates from the JSON feed passed in the arguments, using the list adapter
 * and click listener owned by the host HotelViewActivity. onCreateView picks the map of rate plans
 * from the feed, and it runs before onActivityCreated. onActivityCreated resets the shared
 * adapter, then adds each plan in ascending "lowest" order. Each plan gets a separator with its
 * promotion name, followed by its rooms in ascending "total_price" order. When there are no plans,
 * a no-rate item is added instead.
 */
package com.daltelin.bookhotel;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRateFragment extends Fragment {
	boolean mDualPane;
	/**
	 * Only written to the saved state, under "curChoice".
	 */
	int mCurCheckPosition = 0;
	String type;
	HotelViewActivity.ListRateAdapter rateAdapter;
	AdapterView.OnItemClickListener rateClicked;

	JSONObject rateplan_list = null;
	/**
	 * One bundle reused for every room added; its keys are overwritten before each addItem call.
	 */
	Bundle promotionBundle = new Bundle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rateAdapter = ((HotelViewActivity) getActivity()).rateAdapter;
		rateClicked = ((HotelViewActivity) getActivity()).rateClicked;
		Bundle args = getArguments();
		JSONObject info = null;
		type = args.getString("type");
		try {
			// A parse error or a missing room_arr adds a no-rate item and leaves info null. The
			// reset in onActivityCreated clears that item, and the null plan list then adds a
			// fresh one.
			info = (new JSONObject(args.getString("json"))).getJSONObject("room_arr");
		} catch (JSONException e) {
			rateAdapter.addNoRateItem(type);
			e.printStackTrace();
		}

		// For types containing "c", the plans sit under room_arr.promotion. Otherwise room_arr
		// itself is the map of plans (none when the feed had no room_arr).
		if (info != null && type.contains("c"))
		{
			try {
				rateplan_list = info.getJSONObject("promotion");
			} catch (JSONException e) {
				rateAdapter.addNoRateItem(type);

				e.printStackTrace();
			}

		}
		else
		{

			rateplan_list = info;
		}

		    return inflater.inflate(R.layout.hotelrate_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView hotelRateList = (ListView) getView().findViewById(R.id.hotel_rate_list);
		hotelRateList.setAdapter(rateAdapter);
		hotelRateList.setOnItemClickListener(rateClicked);

		Log.i(HotelViewActivity.class.getName(), "getJSONArray  ");
		rateAdapter.reset();
		if (rateplan_list != null) {
			Log.i(HotelViewActivity.class.getName(),"content of entries "+ rateplan_list.toString());

			// Plans come out cheapest first by "lowest", e.g. plans at 120 and 95 are listed 95
			// then 120.
			JSONArray sortedArr = sortPromoArray(rateplan_list);

			for (int i = 0; i < sortedArr.length(); i++) {
				Log.i(HotelViewActivity.class.getName(),"rates = PromoArr ,START LOOP");
				JSONObject promoObject = sortedArr.optJSONObject(i);
				// A plan without rooms stops the fill here, so no later plan is added either.
				if (promoObject.isNull("rooms")) {
					Log.i("test","promoObject rooms is null:");
					return;
				}

				rateAdapter.addSeparatorItem((String) promoObject.opt("promotion_name"));

				JSONObject roomrateObject = promoObject.optJSONObject("rooms");
				if (roomrateObject == null
						|| roomrateObject.names() == null
						|| roomrateObject.length() == 0
						|| roomrateObject == null) {
					return;
				}
				// roomKeys keeps the original keys, which the sorted array no longer carries.
				JSONArray sortedRoomRate = sortRateArray(roomrateObject);
				JSONArray roomKeys = roomrateObject.names();

				for (int j = 0; j < sortedRoomRate.length(); j++) {
					Log.i(HotelViewActivity.class.getName(),"ROOMS = promoObject ,START LOOP");

					JSONObject roomObject = sortedRoomRate.optJSONObject(j);
					String roomKey = null;
					// Recovers each room's key by finding the key under which that same object is
					// stored. With no match, roomKey stays null.
					for (int k = 0; k < roomKeys.length(); k++) {
						if (roomrateObject.optJSONObject(roomKeys.optString(k)) == roomObject) {
							roomKey = roomKeys.optString(k);
						}
					}
					Log.i("booking date","roomrateObject " + roomrateObject.toString());

					// Type "c" plans take the description, cancellation policy and dates from the
					// promotion. Other types take the description from the rooms map and the
					// policy and dates from each room.
					if (type.contains("c")) {
						Log.i("booking date", "type is c  ");
						promotionBundle.putString("promotion_name", promoObject.optString("promotion_name"));
						promotionBundle.putString("promo_desc", promoObject.optString("promo_desc"));
						promotionBundle.putString("cxlp",promoObject.optString("cxlp"));
						promotionBundle.putString("checkin", promoObject.optString("checkin"));
						promotionBundle.putString("checkout",promoObject.optString("checkout"));
					} else {
						promotionBundle.putString("promotion_name", promoObject.optString("promotion_name"));
						promotionBundle.putString("promo_desc",roomrateObject.optString("promo_desc"));
						promotionBundle.putString("cxlp",roomObject.optString("cancellation_policy"));
						promotionBundle.putString("checkin", roomObject.optString("checkin"));
						promotionBundle.putString("checkout",roomObject.optString("checkout"));
					}
Log.i("put book data", "promtion name is : "+promoObject.optString("promotion_name") );
					rateAdapter.addItem(roomKey,roomObject, promotionBundle);
				}
				
			}
		} else {
			rateAdapter.addNoRateItem(type);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	// ############ Tools for sorting JSON
	public static JSONArray sortPromoArray(JSONObject Objs) {
		List<JSONObject> jsons = new ArrayList<JSONObject>();
		JSONArray arrkey = Objs.names();

		for (int i = 0; arrkey != null && i < arrkey.length(); i++) {
			JSONObject tmp = Objs.optJSONObject(arrkey.optString(i));
			jsons.add(tmp);

		}
		Collections.sort(jsons, new Comparator<JSONObject>() {
			public int compare(JSONObject lhs, JSONObject rhs) {
				float lid = Float.parseFloat(lhs.optString("lowest"));
				float rid = Float.parseFloat(rhs.optString("lowest"));
				// Ascending order
				return Float.compare(lid, rid);
			}
		});
		return new JSONArray(jsons);
	}

	/**
	 * Works like sortPromoArray but orders by "total_price". It calls length on Objs.names(), so
	 * Objs needs at least one key.
	 */
	public static JSONArray sortRateArray(JSONObject Objs) {
		List<JSONObject> jsons = new ArrayList<JSONObject>();
		JSONArray arrkey = Objs.names();

		for (int i = 0; i < arrkey.length(); i++) {
			JSONObject tmp = Objs.optJSONObject(arrkey.optString(i));
			jsons.add(tmp);

		}
		Collections.sort(jsons, new Comparator<JSONObject>() {
			public int compare(JSONObject lhs, JSONObject rhs) {
				float lid = Float.parseFloat(lhs.optString("total_price"));
				float rid = Float.parseFloat(rhs.optString("total_price"));
				// Ascending order
				return Float.compare(lid, rid);
			}
		});
		return new JSONArray(jsons);
	}

	private class promoObj {

		public promoObj(String _pid, float _lowest) {
			pid = _pid;
			lowest = _lowest;
		}

		private String pid;
		private float lowest;

		public String getPid() {
			return pid;
		}

		public float getLowest() {
			return lowest;
		}
	}

}
