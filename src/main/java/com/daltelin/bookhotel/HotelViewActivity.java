/*
 * Shows one hotel's details and its bookable room rates, and sends the guest on to booking, room
 * options or a room-detail dialog. onCreate reads the hotel id and type from the intent, the
 * search (dates, rooms, guests) from the "search" preferences, and language and currency from the
 * default preferences. It then starts two background requests: hotel info and rates. Each request
 * posts its JSON to a Handler created on the main thread, which builds the fragments and tabs
 * there. hotelDataHandler fills hotelNameStr, hotelAddressStr and rmInfoArr, and rateListHandler
 * sets ratio; booking and room lookups read these fields, so until the matching reply arrives they
 * hold null or an empty array.
 */
package com.daltelin.bookhotel;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.daltelin.bookhotel.data.appDate;
import com.daltelin.bookhotel.json.GetJson;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelViewActivity extends FragmentActivity {

	private String hotelid;
	/**
	 * Hotel type string from the intent; whether it contains "c" or "e" picks the rate query
	 * format and the room matching key in getRmDesc.
	 */
	private String type;
	private String checkin;
	private String checkout;
	private int roomNumber;
	private String adultStr;
	private String childStr;
	/**
	 * Exchange rate for the chosen currency, as text, set only by rateListHandler and passed on to
	 * booking.
	 */
	private String ratio;
	private int totalAdult;
	private int totalChildern;
	private TabHost hoteltabs;
	private String age1Str;
	private String age2Str;
	private Bundle shotelmsg;
	private Bundle chotelmsg;
	/**
	 * Starts empty, so getRmDesc finds nothing until hotel info has been parsed.
	 */
	private JSONArray rmInfoArr = new JSONArray();
	private String hotelNameStr;
	private String hotelAddressStr;
	private String lang; 
	private String currency;
 
	ViewPager mViewPager;
	ListView ratelist;
	ListRateAdapter rateAdapter;
	JSONArray jsonArray;
	AdapterView.OnItemClickListener rateClicked;


	/**
	 * Reapplies the stored language to the resources before the state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		loadLocale();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Applies the "lang_list" preference as the resource locale unless it is "default" or empty.
	 */
	public void loadLocale(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String language = prefs.getString("lang_list", "default"); 
		Configuration config = getResources().getConfiguration();

		if (!language.equals("default") && !language.isEmpty())
		{
			// Splits the value at the first underscore into language and country, for example
			// "zh_TW" gives language "zh", country "TW"; a value without '_' makes indexOf return
			// -1 and substring throws.
			Locale locale = new Locale(language.substring(0,language.indexOf('_')),language.substring(language.indexOf('_')+1));
			config.locale = locale;
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_hotel_view);

		// Maps must be initialized before the map fragment is used; if Play services are missing
		// the error is only logged and setup goes on.
		try {
			MapsInitializer.initialize(getApplicationContext());
		} catch (GooglePlayServicesNotAvailableException e1) {
			e1.printStackTrace();
		}

		Log.i(HotelViewActivity.class.getName(),"on create");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		appDate inAppDate = new appDate();

		Log.i(HotelViewActivity.class.getName(),"after action bar");

		Intent intent = getIntent();
		hotelid = intent.getStringExtra("hotelid");
		type = intent.getStringExtra("type");

		String HotelName = intent.getStringExtra("name");
		Log.i("test","get hotel info "+hotelid+"|"+type+"|"+HotelName);

		// Search parameters come from the private "search" preferences; the defaults below mean
		// one room, one adult, no children.
		SharedPreferences prefs = getSharedPreferences("search",Context.MODE_PRIVATE);
		inAppDate.fromPref(prefs);
		checkin = inAppDate.getInDate();
		checkout = inAppDate.getOutDate();

		roomNumber =prefs.getInt("roomNumber", 1);
		adultStr = prefs.getString("adultStr","1");
		childStr = prefs.getString("childStr","0");
		age1Str = prefs.getString("age1Str","0");
		age2Str = prefs.getString("age2Str","0");
		totalAdult = prefs.getInt("ttladult", 1);
		totalChildern = prefs.getInt("ttlchild",0); 
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to "en_US" here, while loadLocale treats a missing value as "default".
		lang = settings.getString("lang_list","en_US");
		currency = settings.getString("cur_list", "USD");

		
		actionBar.setTitle(HotelName);

		hoteltabs = (TabHost)findViewById(R.id.hoteltab);
		// A TabHost found by id must have setup() called before any tab is added.
		hoteltabs.setup();
		TabHost.TabSpec tab1 = hoteltabs.newTabSpec("rate");
		tab1.setContent(R.id.hotel_rateHolder);
		tab1.setIndicator(HotelViewActivity.customTabView(this,getString(R.string.bkform_room_rates)));

		hoteltabs.addTab(tab1);

		TabHost.TabSpec tab2 = hoteltabs.newTabSpec("desc");
		tab2.setContent(R.id.hotel_descHolder);
		tab2.setIndicator(HotelViewActivity.customTabView(this,getString(R.string.hotel_details)));

		hoteltabs.addTab(tab2);

		rateAdapter = new ListRateAdapter();

		// Row 0 opens the guest options screen; higher rows go to gobooking, which ignores
		// separator rows. For example, a click on row 3 that is a rate row opens booking for that
		// rate.
		rateClicked = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				Log.i("hotetl","go booking @"+position);	    			
				if(position > 0){
					gobooking(position);
				}
				else{
					goOption();
				}
			}
		};

		Log.i(HotelViewActivity.class.getName(),"Pre runnable");
		// Network work runs off the main thread; the result is handed to hotelDataHandler, whose
		// handleMessage runs on the main thread. Its arrival order relative to the rate reply is
		// not fixed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(HotelViewActivity.class.getName(),"ID:"+hotelid+"| type:"+type);
				Log.i(HotelViewActivity.class.getName(),"http://www.roomfinder.example/ajax/m/hotelInfo.html?hotelID="+hotelid+"&hType="+type+"&lang="+lang);
				String readFeed = GetJson.readFeed("http://www.roomfinder.example/ajax/m/hotelInfo.html?hotelID="+hotelid+"&hType="+type+"&lang="+lang);

				Bundle rsBundle = new Bundle();
				rsBundle.putString("json", readFeed);

				Message msg = new Message();
				msg.setData(rsBundle);
				hotelDataHandler.sendMessage(msg);
			}

		}).start();

		// Starts the second request, for rates, in parallel with hotel info.
		updateRate();

		RelativeLayout statusBar = (RelativeLayout)findViewById(R.id.hotel_statusHolder);
		statusBar.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goOption();
			}
			   
		});
		   
	}


	/**
	 * Opens the guest and room options screen for this hotel.
	 */
	private void goOption() {

		Intent InOption = new Intent(this, OptionActivity.class);
		InOption.putExtra("hotelid", hotelid);
		InOption.putExtra("htype",type);
		startActivity(InOption);
	}

	/**
	 * Shows the room-detail dialog for a rate row: parses the row's rate JSON, looks up that
	 * room's "code" in the hotel info and gives up quietly when no room matches, as happens before
	 * hotel info arrives.
	 */
	private void goRoomView(int position){
		if(rateAdapter.getItemViewType(position) == ListRateAdapter.TYPE_ITEM){
			String tmp = rateAdapter.getRateData(position); //get selected rate data
			JSONObject rmObj = null;
			try {
				rmObj = new JSONObject(tmp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("pre booking 1","test"+rateAdapter.getRateData(position));
			Log.i("pre booking 2","rm code :"+rmObj.optString("code"));
			Bundle tmpRm = getRmDesc(rmObj.optString("code"));
			if(tmpRm == null){
				return;
			}
			// Row position is carried into the dialog arguments.
			tmpRm.putInt("position", position);
			if(!tmpRm.isEmpty()){
				Log.i("pre booking 3","test"+tmpRm.toString());
				RoomDetailFragment.newInstance(tmpRm).show(getFragmentManager(),"Guest Dialog");
			}

		}    		
	}
	/**
	 * Starts booking for a rate row only. Rate JSON, the row's promotion bundle, guest counts,
	 * hotel name and address, type, language and exchange ratio all go in one "room" bundle; name,
	 * address and ratio are null if their replies have not yet arrived.
	 */
	public void gobooking(int position){
		if(rateAdapter.getItemViewType(position) == ListRateAdapter.TYPE_ITEM){
			Intent intent = new Intent(this,BookingActivity.class);
			Bundle roombundle = new Bundle();
			roombundle.putString("roomdata", rateAdapter.getRateData(position));
			roombundle.putBundle("promdata",rateAdapter.getPromData(position));
			roombundle.putInt("roomNumber", roomNumber);
			roombundle.putString("adultStr", adultStr);
			roombundle.putString("childStr", childStr);
			roombundle.putString("hid", hotelid);
			roombundle.putString("hotelName", hotelNameStr);
			roombundle.putString("hotelAddress", hotelAddressStr);
			roombundle.putString("htype", type);
			roombundle.putString("lang", lang);
			roombundle.putString("ratio", ratio);

			intent.putExtra("room",roombundle);

			Log.i("pre booking", "test"+rateAdapter.getRateData(position));
			Log.i("pre booking2", "roomdata is "+roombundle.getString("roomdata"));
			Log.i("pre booking2", "promdata is "+roombundle.getString("promdata"));
			Log.i("pre booking", "date : "+hotelNameStr+"|"+hotelAddressStr+"|"+roomNumber);
			startActivity(intent);
		}
	}
    
	/**
	 * Rows are kept in three parallel lists indexed by position: titles, rate objects and
	 * promotion bundles. promotionBarSet holds the positions of separator rows.
	 */
	public class ListRateAdapter extends BaseAdapter{


		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		private ArrayList mData = new ArrayList();
		private ArrayList rmData = new ArrayList();
		private ArrayList promData = new ArrayList();
		private TreeSet promotionBarSet = new TreeSet();

		private LayoutInflater mInflater;

		public ListRateAdapter(){
			mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}

		/**
		 * Empties all three lists and the separator set together so indexes stay aligned.
		 */
		public void reset(){
			mData.clear();
			rmData.clear();
			promData.clear();
			promotionBarSet.clear();
			notifyDataSetChanged();
		}

		public void addItem(final String name, final JSONObject rateobj,final Bundle supdata){
			mData.add(name);
			rmData.add(rateobj);
			// Stores a copy of the bundle, so later changes to the caller's bundle mapping do not
			// alter this row.
			promData.add(supdata.clone());
			notifyDataSetChanged();
		}

		/**
		 * Puts the same string into all three lists so positions stay aligned, and records its
		 * index. After three rows, for example, the separator is at index 3.
		 */
		public void addSeparatorItem(final String item){
			mData.add(item);
			rmData.add(item);
			promData.add(item);
			promotionBarSet.add(mData.size() - 1);
			notifyDataSetChanged();
		}
		/**
		 * Clears only the titles list and leaves a single row; with a count below 2, getView shows
		 * the no-room layout.
		 */
		public void addNoRateItem(final String item){
			mData.clear();
			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position){
			return promotionBarSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM; 
		}

		@Override
		public int getViewTypeCount()
		{
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public String getItem(int position) {
			return (String) mData.get(position);
		}

		public String getRateData(int position) {
			// Only valid for rate rows; separator positions hold a String here, so callers check
			// the view type first.
			JSONObject rmratedate = (JSONObject) rmData.get(position);
			return rmratedate.toString();
		}
		public Bundle getPromData(int position) {
			return (Bundle)promData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		/**
		 * Inflates a fresh view on every call and does not reuse convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// With fewer than two rows the list is taken to have no rates, and every row shows the
			// no-room layout.
			if(getCount() < 2){
				convertView = mInflater.inflate(R.layout.rate_noroom, null);
				convertView.setClickable(false);
				convertView.setTag(holder);

			}


			else if(getItemViewType(position) == TYPE_SEPARATOR){
				convertView = mInflater.inflate(R.layout.rate_promo, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.rate_promo_title);
				holder.name.setText((String)mData.get(position));
				convertView.setClickable(false);
				convertView.setFocusable(false);
				convertView.setTag(holder);
			}

			else if(getItemViewType(position) == TYPE_ITEM){
				convertView = mInflater.inflate(R.layout.rate_room, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.rate_room_name);
				holder.price = (TextView)convertView.findViewById(R.id.rate_room_price);
				holder.bprice = (TextView)convertView.findViewById(R.id.rate_room_bprice);
				holder.bbreak = (ImageView)convertView.findViewById(R.id.bprice_breakline);
				holder.valueadds = (TextView)convertView.findViewById(R.id.rate_room_va);
				JSONObject RMarr = (JSONObject)rmData.get(position);

				try {
					// A missing old_price_total reads as 0, so the struck-out price shows only
					// when a higher previous total exists. For example, old 120 and new 100 shows
					// the old price and the break line, while old 0 shows neither.
					float ttlprice = Float.parseFloat(RMarr.getString("total_price"));
					float ttlbprice = Float.parseFloat(RMarr.optString("old_price_total","0"));

					holder.name.setText(Html.fromHtml(RMarr.getString("title")));
					holder.price.setText(
						RMarr.getString("currency")+" "+
							getString(R.string.price_float, ttlprice)
							);
					if(ttlbprice > ttlprice && ttlbprice > 0){
						holder.bprice.setText(RMarr.getString("currency")+" "+
								getString(R.string.price_float,ttlbprice));
						holder.bbreak.setVisibility(View.VISIBLE);
					}
					// JSONArray.join quotes string elements, so quotes are removed afterward;
					// ["Free WiFi","Breakfast"] becomes two lines without quotes.
					JSONArray valaddArr = RMarr.optJSONArray("value_adds");
					if(valaddArr != null && valaddArr.length() > 0){
						holder.valueadds.setText(valaddArr.join("\n").replaceAll("\"", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


				convertView.setTag(holder);

				// room detail button
				ImageButton overflow = (ImageButton)convertView.findViewById(R.id.rmDetailBtn);
				// A focusable button inside a list row would take the row's clicks, so it is made
				// non-focusable.
				overflow.setFocusable(false);
				// Final copy of the position for the click listener below.
				final int index = position;

				overflow.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goRoomView(index);
					}
				});//end onclick

			}

			return convertView;
		}
	}

	public static class ViewHolder {
		public ImageView bbreak;
		public TextView valueadds;
		public TextView name;
		public TextView price;
		public TextView bprice;
	}
	/**
	 * Runs on the main thread with the hotel-info JSON and builds the guest status, info,
	 * description, reviews and map fragments in one transaction.
	 */
	private Handler hotelDataHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String readFeed = msg.getData().getString("json");

			Log.i("hotelDataHandler", "readFeed is : "+readFeed);
			try{
				FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
				GuestDateStatusFragment gdFragment = new GuestDateStatusFragment();
				Bundle gdInfo = new Bundle();
				gdInfo.putInt("rooms", roomNumber);
				// The keys "adultStr" and "childStr" carry the total counts as ints here, not the
				// per-room strings.
				gdInfo.putInt("adultStr", totalAdult);
				gdInfo.putInt("childStr", totalChildern);
				gdInfo.putString("lang", lang);
				gdFragment.setArguments(gdInfo);
				mTransaction.replace(R.id.hotel_statusHolder,gdFragment);

				HotelInfoFragment InfoFragment = new HotelInfoFragment();
				Bundle hotelmsg = new Bundle();
				hotelmsg.putString("json", readFeed);
				InfoFragment.setArguments(hotelmsg);
				mTransaction.replace(R.id.hotel_infoHolder, InfoFragment);

				// If the JSON does not parse, the exception is caught before commit, so none of
				// the fragments built above are shown.
				JSONObject info = new JSONObject(readFeed);

				WebViewFragment DescFragment = new WebViewFragment();
				shotelmsg = new Bundle();
				shotelmsg.putString("desc", info.optString("description"));
				shotelmsg.putString("view", "desc");
				DescFragment.setArguments(shotelmsg);
				mTransaction.replace(R.id.hotel_descHolder, DescFragment);
				// A reviews tab is added only when comments_details is longer than five
				// characters.
				if(info.has("comments_details") && info.optString("comments_details").length() > 5 ){
					WebViewFragment CmtFragment = new WebViewFragment();
					chotelmsg = new Bundle();
					// Drops the first character, then swaps "en_UK" for the current language and
					// "zh_HK" for "zh_TW". With lang "zh_HK", "en_UK" becomes "zh_HK" and then
					// "zh_TW".
					chotelmsg.putString("cmtlink",info.optString("comments_details").substring(1).replace("en_UK", lang).replace("zh_HK", "zh_TW"));
					chotelmsg.putString("view", "cmt");
					CmtFragment.setArguments(chotelmsg);
					mTransaction.replace(R.id.hotel_cmtHolder, CmtFragment);
					
					TabHost.TabSpec tab3 = hoteltabs.newTabSpec("cmt");
					tab3.setContent(R.id.hotel_cmtHolder);
					tab3.setIndicator(HotelViewActivity.customTabView(HotelViewActivity.this,getString(R.string.guest_reviews)));
					
					hoteltabs.addTab(tab3);
				}
				else{
					// The reviews holder is hidden when there is no reviews link.
					findViewById(R.id.hotel_cmtHolder).setVisibility(View.GONE);
				}

				// The map tab needs both coordinates; otherwise its holder is hidden.
				if(info.has("latitude") && info.has("longitude")){
					BHOMapFragment mapFragment = new BHOMapFragment();
					Bundle tmplocation = new Bundle();
					tmplocation.putDouble("lon",info.getDouble("latitude"));
					tmplocation.putDouble("lat",info.getDouble("longitude"));
					tmplocation.putString("address",info.optString("address"));
					tmplocation.putString("lang",lang);
					mapFragment.setArguments(tmplocation);
					mTransaction.replace(R.id.hotel_mapHolder, mapFragment);
					
					TabHost.TabSpec tab3 = hoteltabs.newTabSpec("cmt");
					tab3.setContent(R.id.hotel_mapHolder);
					tab3.setIndicator(HotelViewActivity.customTabView(HotelViewActivity.this,getString(R.string.location)));
					
					hoteltabs.addTab(tab3);
				}
				else{
					findViewById(R.id.hotel_mapHolder).setVisibility(View.GONE);
				}
				// All fragment replacements above take effect together in this one commit.
				mTransaction.commit();

				// Stored for gobooking and getRmDesc, which may run only after this point to see
				// real values.
				hotelNameStr = info.optString("name");
				hotelAddressStr = info.optString("address");
				rmInfoArr = info.getJSONArray("rooms");
				getActionBar().setTitle(hotelNameStr);
				getActionBar().setSubtitle(hotelAddressStr);


			}catch(Exception e){
				e.printStackTrace();
			}
		}

	};
	
	// "e" hotels match rooms by code, the others by room_id
	public Bundle getRmDesc(String id){
		// Returns the first room whose key appears anywhere inside id, so a rate code "DBL-2"
		// matches a room code "DBL". It returns null when nothing matches or the room list is
		// still empty.
		for(int i=0;i<rmInfoArr.length();i++){
			JSONObject rminfo = rmInfoArr.optJSONObject(i);
			Bundle rmInfoBundle = new Bundle();
			// Any type containing "e" uses "code"; all others use "room_id".
			if(type.contains("e")){
				if(id.contains(rminfo.optString("code"))){
					rmInfoBundle.putString("rmName", rminfo.optString("title"));
					rmInfoBundle.putString("rmDesc", rminfo.optString("description"));
					try {
						JSONArray tmp = rminfo.optJSONArray("amenities");
						if(tmp != null){
							// Amenities become one comma-separated string, or "n/a" when the array
							// is absent.
							rmInfoBundle.putString("amenities", tmp.join(", "));
						}else{
							rmInfoBundle.putString("amenities", "n/a");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return rmInfoBundle;
				}
			}
			else{
				if(id.contains(rminfo.optString("room_id"))){
					rmInfoBundle.putString("rmName", rminfo.optString("title"));
					rmInfoBundle.putString("rmDesc", rminfo.optString("description"));
					try {
						JSONArray amenities = rminfo.optJSONArray("amenities");
						if(amenities != null){
							rmInfoBundle.putString("amenities", amenities.join(", "));
						}else{
							rmInfoBundle.putString("amenities", "n/a");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return rmInfoBundle;
				}
			}
		}
		return null;
	}

	/**
	 * Runs on the main thread with the rate JSON, reads the exchange rate for the chosen currency,
	 * then installs the rate fragment.
	 */
	private Handler rateListHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String readFeed = msg.getData().getString("json");
			Log.w("rateListHandler ", " Json "+readFeed);
			try{
				
				Log.i(HotelViewActivity.class.getName(),"START  ");
				JSONObject exchange = new JSONObject(readFeed).getJSONObject("exchange");
				// If "exchange" or the currency key is missing, ratio keeps its earlier value and
				// the rate fragment is still built from the raw JSON.
				ratio = exchange.getString(currency);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			HotelRateFragment rateFragment = new HotelRateFragment();
			Bundle hotelmsg = new Bundle();
			hotelmsg.putString("json", readFeed);
			hotelmsg.putString("type",type);
			rateFragment.setArguments(hotelmsg);
			FragmentTransaction mTransaction2 = getFragmentManager().beginTransaction();
			mTransaction2.replace(R.id.hotel_rateHolder, rateFragment);
			mTransaction2.commit();
		}};
		
		/**
		 * Fetches rates on a background thread and hands the JSON to rateListHandler.
		 */
		public void updateRate(){
			Log.i("updateRate", " pre ");
			new Thread(new Runnable() {

				private String api = null;

				@Override
				public void run() {
					// Types containing "c" send per-room strings, total adult and child counts,
					// and htype=c. All other types send htype=e and the first child age only.
					if(type.contains("c")){
						api = "?ver=android&checkin="+checkin+"&checkout="+checkout+"&currency="+currency+"&hotel_id="+hotelid+"&room_num="+roomNumber+"&adult="+adultStr+"&children="+childStr+"&adult_num="+totalAdult+"&children_num="+totalChildern+"&htype=c&lang="+lang;
					}
					else{
						api = "?&lang="+lang+"&checkin="+checkin+"&checkout="+checkout+"&currency="+currency+"&hotel_id="+hotelid+"&room_num="+roomNumber+"&adult="+adultStr+",&children="+childStr+",&htype=e&age_child="+age1Str+"&";
					}
					Log.i(HotelViewActivity.class.getName(),"get rate API: "+api );
					Log.i(HotelViewActivity.class.getName(),"rooms: "+roomNumber+"| adult="+adultStr+"|children="+childStr);

					String readFeed = GetJson.readFeed("http://www.roomfinder.example/ajax/m/rmTypeApp.html"+api);
					Log.i("updateRate", "Json: http://www.roomfinder.example/ajax/m/rmTypeApp.html"+api);

					Log.i("updateRate", "Json:"+readFeed);
					// An empty reply is only logged; it is still posted, and the handler's parse
					// then fails into its catch.
					if(readFeed.isEmpty()){
						Log.w("updateRate fail", "Empty Json" );
					}
					Bundle rsBundle = new Bundle();
					rsBundle.putString("json", readFeed);

					Message msg = new Message();
					msg.setData(rsBundle);

					rateListHandler.sendMessage(msg);
				}
			}
			).start();
		}

		/**
		 * Builds a tab indicator view from the tab item layout with the given label.
		 */
		public static View customTabView(Context context,String string) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.bho_tabitem, null);
			TextView tv = (TextView)view.findViewById(R.id.tabIndicatorTextView);
			tv.setText(string);
			return view;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			switch(item.getItemId()){
			// Up navigation returns to MainActivity; CLEAR_TOP finishes the activities above it if
			// it is already in the stack.
			case android.R.id.home:
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.hotel_guest:
				goOption();
				break;
			default:break;
			}
			// Reports every item as handled, including ones with no case above.
			return true;
		}


		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.hotel_view, menu);
			return true;
		}
}
