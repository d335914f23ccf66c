/*
 * Shows the home screen: it applies a stored or device-derived locale, then fetches a promo feed
 * for that language on a background thread. A main-thread handler turns the feed into a list of
 * city banners, a ViewFlipper of hotel slides and, when present, a promo overlay. Flings on the
 * activity move the slides, and a tap opens the hotel at the displayed index. Tapping a city opens
 * AsyncActivity for that city. loadLocale must run before getBanners, because the feed URL is
 * built from lang. hotellist stays null until the feed parses, and the tap handler reads it at the
 * flipper's displayed-child index.
 */
package com.daltelin.bookhotel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daltelin.bookhotel.img.DrawableManager;
import com.daltelin.bookhotel.json.GetJson;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Holds one child view per hotel slide, appended by addSlider in feed order.
	 */
	ViewFlipper viewFlipper;
	DrawableManager dm = new DrawableManager();
	
	/**
	 * Null until a feed parses; the tap handler checks for this.
	 */
	private JSONArray hotellist;
	private RelativeLayout promoView;
	
	/**
	 * A language tag such as "zh_HK", set by loadLocale or initLocale. It is used in the feed URL
	 * and passed to the web pages.
	 */
	private String lang;
	/**
	 * Set from the feed; openPromo opens this link.
	 */
	private String pLink; 
	private String pImg;
	
	private CustomBannerAdapter bannersAdapter;


	/**
	 * This detector only sees the touches that reach the activity's onTouchEvent, that is, touches
	 * no child view consumed.
	 */
	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					
					Log.i("","onFling");
					
					// The threshold is 50 pixels of horizontal travel. For example, a fling from
					// x=400 to x=300 moves 100 leftward and shows the next slide, while a 30-pixel
					// fling only stops automatic flipping.
					if (e1.getX() - e2.getX() > 50) {
						

						SwipeLeft();
					} else if (e2.getX() - e1.getX() > 50) {
						
						SwipeRight();
					} else
					{
						viewFlipper.stopFlipping();
						
					}
					
					return true;
				}
				
				 @Override
			      public boolean onSingleTapConfirmed(MotionEvent e) {
					 Log.i("","onSingleTapConfirmed id:"+viewFlipper.getDisplayedChild());
					 // before the feed has come (or when it failed) there is no hotel to open
					 JSONObject tmp = hotellist == null ? null : (JSONObject)hotellist.opt(viewFlipper.getDisplayedChild());
					 
					if (tmp != null) goSearchHotel(tmp);
			         return true;
			      }
			});
	/**
	 * Reapplies the stored language to the resources each time state is saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	 loadLocale();

	  super.onSaveInstanceState(outState);
	}
	
	/**
	 * Reads "lang_list" from default preferences. "default" or an empty value goes through
	 * initLocale; any other value is split at its first '_', so "zh_HK" gives language "zh" and
	 * country "HK". A stored value must contain '_', otherwise the substring call throws.
	 */
	public void loadLocale() {
	 
		Log.i("initLocale","lang "+Locale.getDefault().getLanguage());
		Log.i("initLocale","country "+Locale.getDefault().getCountry());
		
	
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	  lang = prefs.getString("lang_list", "default");
	
	  
	  Configuration config = getResources().getConfiguration();

	
	  if (lang.equals("default") || lang.isEmpty()) {
	        initLocale(config);
		}else
		{
			// stored value has the form "ll_CC", or "ll_" when the device locale has no country
			config.locale = new Locale(lang.substring(0,lang.indexOf('_')),lang.substring(lang.indexOf('_')+1));
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
			
			
		}
	}

	/**
	 * Builds lang from the device locale, for example language "en" and country "GB" give "en_GB".
	 * It stores the result so later loadLocale calls take the split branch instead.
	 */
	public void initLocale(Configuration config) {
	  
	    lang = Locale.getDefault().getLanguage()+"_"+Locale.getDefault().getCountry();
	    
	    SharedPreferences.Editor edits  = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    
	    Log.i("initLocale","getDefault "+lang);
	    
	    if (lang.equalsIgnoreCase("zh")) {
	        config.locale = new Locale("zh","HK");
	        lang = "zh_HK";
	    }else if (lang.equalsIgnoreCase("zh-rCN")) {
	        config.locale = new Locale("zh","CN");
	        lang = "zh_CN";
	    }else if (lang.equalsIgnoreCase("en")) {
	        config.locale = new Locale("en","US");
	        lang = "en_US";
	    }
	    
	    // The currency preference is written only for HK and TW (both HKD) or CN (CNY). Every
	    // other country leaves "cur_list" unchanged.
	    String country = Locale.getDefault().getCountry();
	    if (country.contains("HK")) {
	    	edits.putString("cur_list", "HKD");	
	    	
	    }
	    
	    if (country.contains("TW")) {
	    	edits.putString("cur_list", "HKD");	
	    }
	    
	    if (country.contains("CN")) {
	    	edits.putString("cur_list", "CNY");	
	    	
	    }
	   
	    Log.i("initLocale","after  "+lang);

	    edits.putString("lang_list", lang);
	    // commit writes synchronously, so the stored language is in place before the configuration
	    // update below.
	    edits.commit();
	    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_main);
		
		ActionBar actionBar = getActionBar();
	 	actionBar.setDisplayShowTitleEnabled(false);
 		Log.i("","Launch");
		
		// Must precede getBanners, which reads lang for the feed URL.
		loadLocale();
		
			
		viewFlipper = (ViewFlipper) this.findViewById(R.id.front_flipper);
		Log.i("","set Gallery done");

		// The starting animations are the pair SwipeLeft uses.
		viewFlipper.setInAnimation(this, R.animator.backward_in);
		viewFlipper.setOutAnimation(this, R.animator.backward_out);
		viewFlipper.setDisplayedChild(0);
		
		bannersAdapter = new CustomBannerAdapter();
	   
		ListView banners = (ListView) findViewById(R.id.FrontScroll);
		
		banners.setAdapter(bannersAdapter);
		
		banners.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView adapterView , View view , int position, long id){
	    		
	        	// getItemAtPosition returns the adapter's getItem, which is a city object.
	        	JSONObject tmp = (JSONObject) adapterView.getItemAtPosition(position);
	        	
	        	goSearch(tmp);
	    	}
		});
		
		getBanners(); 

		Log.i("","set Banner done");

		
	}

	/**
	 * Stopping and restarting the flipper around showPrevious makes automatic flipping resume from
	 * the newly shown slide. The forward animation pair gives a swipe-right look.
	 */
	private void SwipeRight() {
		viewFlipper.setInAnimation(this, R.animator.forward_in);
		viewFlipper.setOutAnimation(this, R.animator.forward_out);

		if (viewFlipper.isFlipping() == true) {

			viewFlipper.stopFlipping();
		}
		viewFlipper.showPrevious();
		viewFlipper.startFlipping();
	}

	private void SwipeLeft() {
		
		viewFlipper.setInAnimation(this, R.animator.backward_in);
		viewFlipper.setOutAnimation(this, R.animator.backward_out);

		if (viewFlipper.isFlipping() == true) {
			viewFlipper.stopFlipping();
		} 
		viewFlipper.showNext();
		viewFlipper.startFlipping();
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  // Pairs with onRestart, which starts flipping again after loading the locale, so a language
	  // changed in settings while the activity was stopped takes effect.
	  viewFlipper.stopFlipping();
	}
	@Override
	protected void onRestart() {
		super.onRestart();

		loadLocale();
			
		viewFlipper.startFlipping();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {

		return gestureDetector.onTouchEvent(touchevent);
		
	}
	
	public void goSearch() {

		Intent intent = new Intent(MainActivity.this, AsyncActivity.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		
	}
	
	/**
	 * optString returns "" for a missing key, so a city without "city_id" still starts the search,
	 * with empty extras.
	 */
	public void goSearch(JSONObject obj) {

		Log.i("","get city :"+obj.optString("city_id"));
		Log.i("","get city info :"+obj.toString());
		Intent intent = new Intent(MainActivity.this, AsyncActivity.class);
		intent.putExtra("city_id", obj.optString("city_id"));
		intent.putExtra("city_name", obj.optString("city_name"));
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
		
	}
	
	/**
	 * Maps the feed's "hotel_id" to the "hotelid" extra; "type" and "name" keep their keys.
	 */
	public void goSearchHotel(JSONObject obj) {

		Log.i("","get hotel :"+obj.optString("name"));
		Log.i("","goSearchHotel hotel :"+obj.toString());
		
		Intent intent = new Intent(MainActivity.this, HotelViewActivity.class);
		intent.putExtra("type", obj.optString("type"));
		intent.putExtra("hotelid", obj.optString("hotel_id"));
		intent.putExtra("name", obj.optString("name"));

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Log.i("","go hotel :"+obj.optString("hotel_id")+"|"+obj.optString("type")+"|"+obj.optString("name"));
		
		startActivity(intent); 
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.go_search:
			Intent intent = new Intent(MainActivity.this, AsyncActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			
			return true;
		case R.id.setting:
			Intent setting = new Intent(MainActivity.this, SettingsActivity.class);
			setting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(setting);
			
			return true;
		case R.id.about:
			Intent about = new Intent(MainActivity.this,
					WebviewActivity.class);
			about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			about.putExtra("type", "about");
			about.putExtra("lang", lang);
			startActivity(about);
		
			return true;
		case R.id.policy:
			Intent policy = new Intent(MainActivity.this,
					WebviewActivity.class);
			policy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			policy.putExtra("type", "policy");
			policy.putExtra("lang", lang);
			startActivity(policy);
		
			return true;
		case R.id.call:

			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:+85200000000")); 
			startActivity(callIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);  
		
		// The search item uses an action view, so its taps go to this listener. The listener opens
		// the same screen as the go_search case in onOptionsItemSelected.
		MenuItem search = menu.findItem(R.id.go_search);
		
		View view = search.getActionView();
		
		view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			
    			goSearch();
    			
    		}
		});
		return true;
	}
	
	
	
	/**
	 * Clears the city list first, so a repeat call does not append duplicates. The feed is read
	 * off the main thread and its text is posted to bannerHandler, which does all view work on the
	 * main thread.
	 */
	public void getBanners() {
		Log.i("","getBanners");
		bannersAdapter.reset();
		
		new Thread(new Runnable() {
			public void run() {
				String url = "http://www.hotelapp.example/"+lang+"/appPromo/";
				String readFeed = GetJson.readFeed(url);
				
				Bundle rsBundle = new Bundle();
				
				rsBundle.putString("json", readFeed);
				
				Message msg = new Message();
				msg.setData(rsBundle);
				bannerHandler.sendMessage(msg);
			}
		}).start();
		
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages there.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			String readFeed = msg.getData().getString("json");
			
			// Any failure, from an unreadable feed to a missing key, ends processing at that step.
			// Cities and slides not yet added are then skipped.
			try {
				
				JSONObject rs = new JSONObject(readFeed);
				// "hotels" and "cities" are read as text with optString and parsed again as
				// arrays.
				hotellist = new JSONArray(rs.optString("hotels"));
				JSONArray cities = new JSONArray(rs.optString("cities"));
				
				pLink = rs.optString("p_link");
				pImg = rs.optString("p_img");
				
				// The promo overlay appears only when the feed gives a non-empty image. It
				// replaces whatever fragment is in main_view.
				if (!pImg.isEmpty()) {
					final FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
					final WebViewFragment promoFragment = new WebViewFragment();
					
					Bundle promoMsg = new Bundle();
					promoMsg.putString("img", pImg);
					promoMsg.putString("link", pLink);
					promoMsg.putString("view", "promo");
					
					promoFragment.setArguments(promoMsg);
					
					mTransaction.replace(R.id.main_view, promoFragment);
					mTransaction.show(promoFragment);
					mTransaction.commit();
					
					Log.i(MainActivity.class.getName(),"Transaction commit");

					promoView = (RelativeLayout)MainActivity.this.findViewById(R.id.main_view);
					
					// swallow clicks so they do not reach the views below the promo
					promoView.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
						}
						
					});
				
					MainActivity.this.findViewById(R.id.main_cross).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Closing removes the fragment and hides both the container and the
							// close control. promoView stays set, so openPromo can still reference
							// it.
							getFragmentManager().beginTransaction().remove(promoFragment).commit();
							promoView.setVisibility(View.GONE);
							MainActivity.this.findViewById(R.id.main_cross).setVisibility(View.GONE);
						}
					});
					
				}
				
				Log.i(MainActivity.class.getName(),"Number of hotels "+hotellist.length());
				Log.i(MainActivity.class.getName(),"Number of cities "+cities.length());
				
				Log.i(AsyncActivity.class.getName(),"before loop");
				
				for (int i = 0;i<cities.length();i++) {
					JSONObject jsonObj = (JSONObject) cities.opt(i);
 							
					Log.i(AsyncActivity.class.getName(),"additem");
	    	    		
	    			// Each add notifies the list, so rows appear as the cities are added.
	    			bannersAdapter.addItem(jsonObj);
	    			Log.i(AsyncActivity.class.getName(),"add done");
				}
				
				// Runs after the cities, so a failing slide never blocks the city list.
				addSlider(hotellist);
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	

	
	
    /**
     * Expects a promo to have been shown, since promoView is only set in the handler's promo
     * branch.
     */
    public void openPromo() {
    	
    	promoView.setVisibility(View.GONE);
    	
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	i.setData(Uri.parse(pLink));
    	startActivity(i);
    	
    }
		
	
	/**
	 * Each hotel must have "img", "h_name", "offer", "title" and "stars". getString throws
	 * JSONException on a missing key, which stops the loop; slides already added stay in the
	 * flipper.
	 */
	public void addSlider(JSONArray hotels) throws JSONException {
	
		LayoutInflater Inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i<hotels.length();i++) {
			
			JSONObject jsonObj = (JSONObject) hotels.opt(i);
			
			Log.i(MainActivity.class.getName(),"addimg"+jsonObj.getString("img"));
			
			View view = Inflater.inflate(R.layout.frontbar_item, null); 
			ImageView imageView = (ImageView)view.findViewById(R.id.fbitem_image);
			// The image loads asynchronously into imageView; the slide is added before it arrives.
			dm.fetchDrawableOnThread(jsonObj.getString("img"), imageView);
			imageView.setMinimumWidth(300);
			imageView.setMinimumHeight(100);
			TextView titleText = (TextView)view.findViewById(R.id.fbitem_title);
			titleText.setText(jsonObj.getString("h_name"));
	   
			TextView FBrateTxt = (TextView)view.findViewById(R.id.fbitem_rate);
			FBrateTxt.setText(jsonObj.getString("offer")+" "+getString(R.string.str_up));
			
			TextView FBpromoTxt = (TextView)view.findViewById(R.id.fbitem_promo);
			FBpromoTxt.setText(jsonObj.getString("title"));

			// star rating "3.5" maps to drawable "star3_5"
			Drawable rate_img = getResources().getDrawable(getResources().getIdentifier("star"+jsonObj.getString("stars").replace('.', '_'), "drawable", getPackageName()));

			ImageView imgstar = (ImageView) view.findViewById(R.id.topstar);
			imgstar.setImageDrawable(rate_img);
			
			
			
			viewFlipper.addView(view);
			
			Log.i(MainActivity.class.getName(),"addimg done");
		}
		
		// The first slide appears without its in-animation, and then automatic flipping starts.
		viewFlipper.setAnimateFirstView(false);
		viewFlipper.startFlipping();
		
	}
	
	public static class BannerHolder{
	
		public TextView title;
		public TextView addtxt;
		public TextView promtxt;
	
	}
	
    /**
     * Backs the city ListView; mData holds the city objects in feed order.
     */
    private class CustomBannerAdapter extends BaseAdapter {
        private ArrayList mData = new ArrayList();
        private ArrayList hotelID = new ArrayList();
        private LayoutInflater mInflater;

        public CustomBannerAdapter() {
            mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(JSONObject obj) {
        	Log.i(AsyncActivity.class.getName(),"beforeadded");
            mData.add(obj);
            Log.i(AsyncActivity.class.getName(),"added");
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
        public JSONObject getItem(int position) {
            // Since getCount is the list size, every position the list asks for is in range, and
            // the modulo returns it unchanged. For example, with size 4, position 3 gives 3.
            return (JSONObject)mData.get(position%mData.size());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {

            // A row is inflated fresh when no view is recycled, and always for position 0.
            if (itemView == null ||position == 0){
                itemView = mInflater.inflate(R.layout.banner_item, null);
            }
            JSONObject tmp = getItem(position);
		           
            try {
            	
                TextView title = (TextView)itemView.findViewById(R.id.cityname);
                title.setText(tmp.getString("city_name"));
	                
                TextView price = (TextView)itemView.findViewById(R.id.ref_price);
                // Shows the feed's "best" value followed by the localized suffix string.
                price.setText(tmp.getString("best")+getString(R.string.str_up));
	                
                Log.i("type:","type: " + tmp.getString("city_id"));
                ImageView image = (ImageView)itemView.findViewById(R.id.cityimage);
            
                // Starts a new asynchronous fetch each time a row is bound, including rows that
                // are recycled.
                dm.fetchDrawableOnThread(tmp.getString("img"), image);
                	
                Log.i("imf","oj :"+tmp.getString("img"));
            } catch (JSONException e) {
		            e.printStackTrace();
		        }
	        
            return itemView;
        }    
     
    }


	
}
