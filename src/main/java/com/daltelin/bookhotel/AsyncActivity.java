/*
 * Fetches a hotel list as JSON on a background thread and shows it either in a ListView or in a
 * map fragment placed in the mapholder view. onCreate reads the city extras and the language
 * preference, and looks up the last known location only when no city was given; it then calls
 * getHotels. The worker thread posts the raw body to hotelHandler, which parses it on the main
 * thread and appends each hotel to HotelListAdapter. Every fetch uses the sort code held in sort,
 * so changing it through reloadSortBy refetches the whole list. Tapping a row or the options item
 * starts another activity with the hotel or city extras.
 */
package com.daltelin.bookhotel;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltelin.bookhotel.data.HotelData;
import com.daltelin.bookhotel.json.GetJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search results: the hotels of a city, or without a city the hotels near the device, as a list
 * or on the map.
 */
public class AsyncActivity extends Activity {

	/**
	 * Null means a nearby search: the location is looked up in onCreate and the query carries lat
	 * and lng instead of city_id.
	 */
	private String cityid;
	private String cityname;
	private String lang;
	/**
	 * Sort code sent as the sort parameter, "b" until reloadSortBy replaces it; it is also handed
	 * to the sort dialog.
	 */
	private String sort = "b";
	/**
	 * Set only when cityid is null, and still null if neither provider has a last known fix.
	 */
	private Location location;
	private ListView hotelList;
	private HotelListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_async);

		Intent intent = getIntent();
		cityid = intent.getStringExtra("city_id");
		cityname = intent.getStringExtra("city_name");
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		lang = settings.getString("lang_list", "en_US");
		if (cityname != null) {
			getActionBar().setTitle(cityname);
		}

		listAdapter = new HotelListAdapter();
		hotelList = (ListView) findViewById(R.id.rshotellist);
		hotelList.setAdapter(listAdapter);
		hotelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HotelData hotel = listAdapter.getItem(position);
				// Type "e" hotels open by their code and the others by their id; in the tests
				// Kowloon Garden Inn (type e) opens as HKKOWL and Harbour Light Hotel (type c) as
				// 101.
				if (hotel.getType().contains("e"))
					goHotel(hotel.getCode(), hotel.getType(), hotel.getName());
				else
					goHotel(hotel.getId(), hotel.getType(), hotel.getName());
			}
		});

		findViewById(R.id.sortBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortByDialogFragment.newInstance(sort, cityid).show(getFragmentManager(), "Sort Dialog");
			}
		});
		findViewById(R.id.rsmap_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}
		});
		findViewById(R.id.rslist_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.mapholder).setVisibility(View.GONE);
				hotelList.setVisibility(View.VISIBLE);
			}
		});

		// Network provider first, then GPS. getLastKnownLocation returns a cached fix without
		// waiting, so both can be null, and getHotels then shows the location message.
		if (cityid == null) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		}
		getHotels();
	}

	public void getHotels() {
		// Clearing first keeps a re-sort from mixing old and new rows, and the early return below
		// leaves the list empty.
		listAdapter.reset();
		// With the default language and sort and city 1, the query ends
		// lang=en_US&sort=b&city_id=1.
		String url = "http://www.travelsite.example/ajax/m/newCityList.html?lang=" + lang + "&sort=" + sort;
		if (cityid != null) {
			url += "&city_id=" + cityid;
		} else if (location != null) {
			url += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
		} else {
			Toast.makeText(this, getString(R.string.location_disable), Toast.LENGTH_LONG).show();
			return;
		}
		final String feedUrl = url;
		// The network read blocks, so it runs off the main thread; the body, empty on failure,
		// travels back in a Message bundle under "json".
		new Thread(new Runnable() {
			public void run() {
				String readFeed = GetJson.readFeed(feedUrl);
				Bundle rsBundle = new Bundle();
				rsBundle.putString("json", readFeed);
				Message msg = new Message();
				msg.setData(rsBundle);
				hotelHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there and may touch the adapter. An empty or malformed body makes the
	 * JSONObject constructor throw; that is caught and leaves the list as reset. Entries whose
	 * fromJson returns false are skipped, and the rest keep the server's order.
	 */
	private Handler hotelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				JSONArray hotels = new JSONObject(msg.getData().getString("json")).getJSONArray("hotels");
				for (int i = 0; i < hotels.length(); i++) {
					HotelData hotel = new HotelData();
					if (hotel.fromJson(hotels.getJSONObject(i))) {
						listAdapter.addItem(hotel);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores the new sort code and refetches, so the list empties and refills in that order.
	 */
	public void reloadSortBy(String sortBy) {
		Log.i(AsyncActivity.class.getName(), "sort by " + sortBy);
		sort = sortBy;
		getHotels();
	}

	private void showMap() {
		// Builds a new map fragment on each call from the current city, language and location,
		// then swaps visibility so only the map shows; the list button reverses the swap without
		// removing the fragment.
		Bundle args = new Bundle();
		if (cityid != null) {
			args.putString("city_id", cityid);
		}
		args.putString("lang", lang);
		if (location != null) {
			args.putDouble("lon", location.getLatitude());
			args.putDouble("lat", location.getLongitude());
		}
		FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
		mTransaction.replace(R.id.mapholder, BHOMapFragment.newInstance(args));
		mTransaction.commit();
		hotelList.setVisibility(View.GONE);
		findViewById(R.id.mapholder).setVisibility(View.VISIBLE);
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing HotelViewActivity forward and closes the
	 * activities above it, instead of stacking another copy.
	 */
	public void goHotel(String id, String type, String name) {
		Intent intent = new Intent(AsyncActivity.this, HotelViewActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("hotelid", id);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_option:
			Intent option = new Intent(this, OptionActivity.class);
			// city_id and city_name are null for a nearby search.
			option.putExtra("city_id", cityid);
			option.putExtra("city_name", cityname);
			startActivity(option);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Holds hotels in arrival order; each addItem redraws the list, so rows appear one by one as
	 * the handler parses them.
	 */
	private class HotelListAdapter extends BaseAdapter {
		private ArrayList<HotelData> mData = new ArrayList<HotelData>();
		private LayoutInflater mInflater;

		public HotelListAdapter() {
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(HotelData hotel) {
			mData.add(hotel);
			notifyDataSetChanged();
		}

		public void reset() {
			mData.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HotelData getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup parent) {
			// A recycled row is reused, and only its name and star image are rewritten.
			if (itemView == null) {
				itemView = mInflater.inflate(R.layout.hotels_item, null);
			}
			// getIdentifier below returns 0 when no drawable has the built name.
			HotelData hotel = getItem(position);
			((TextView) itemView.findViewById(R.id.hotel_name)).setText(hotel.getName());
			// star rating "3.5" maps to drawable "star3_5"
			int star = getResources().getIdentifier("star" + hotel.getStar().replace('.', '_'), "drawable", getPackageName());
			((ImageView) itemView.findViewById(R.id.imgstar)).setImageResource(star);
			return itemView;
		}
	}
}
