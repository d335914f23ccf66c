/*
 * Shows a Google map for a location passed in the arguments, then fills it with hotel markers
 * loaded for a city. newInstance stores the location bundle as the arguments. onActivityCreated
 * places a marker for it and starts a worker thread that fetches the city's hotel JSON. The thread
 * hands that JSON to cityhotelHandler, which calls addMarker for each hotel and setCenter for the
 * first. addMarker also records each marker's ID in objectMarkerMap, so an info-window click can
 * look the hotel back up and open it in the host activity.
 */
package com.daltelin.bookhotel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltelin.bookhotel.json.GetJson;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BHOMapFragment extends MapFragment {
	
	GoogleMap mapView;
	/**
	 * Maps a marker ID to the hotel JSON it was built from. It is filled only by addMarker and
	 * read by the info-window listener, and it is created in onCreate, which runs before either of
	 * them.
	 */
	private HashMap<String, JSONObject> objectMarkerMap; 
	/**
	 * The handler is bound to the looper of the thread that builds the fragment, so the worker
	 * thread's result is parsed and drawn there rather than on the worker.
	 */
	private Handler cityhotelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String readFeed = b.getString("json");
			try {
	
				JSONObject Json = new JSONObject(readFeed);
				JSONArray jArray = Json.getJSONArray("hotels");
				
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = (JSONObject) jArray.opt(i);
					addMarker(obj);
					// Only the first hotel (index 0) moves the camera; a parse failure leaves the
					// map without hotel markers.
					if (i ==0)setCenter(obj);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};  
	
	/**
	 * The given bundle itself becomes the arguments; getDouble logs 0.0 for a missing key.
	 */
	public static BHOMapFragment newInstance(Bundle location) {
		BHOMapFragment mapFragment = new BHOMapFragment();
		Log.i("longitude : ", " "+ location.getDouble("lon"));
		Log.i("latitude : ", " "+ location.getDouble("lat"));
		mapFragment.setArguments(location);
		return mapFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		objectMarkerMap = new HashMap<String,JSONObject>();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle locationData = this.getArguments();
		Log.i("on create longitude : ", " "+ locationData.getDouble("lon"));
		Log.i("oncreate latitude : ", " "+ locationData.getDouble("lat"));
		// Only logs; the map view itself comes from MapFragment.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Bundle locationData = this.getArguments();
		Log.i("on act longitude : ", " "+ locationData.getDouble("lon"));
		Log.i("o act latitude : ", " "+ locationData.getDouble("lat"));
		mapView = getMap();
		
		if (mapView!=null){
			
			// Puts a draggable default marker at the position built from the "lon" and "lat"
			// argument values, with the camera there at zoom 13. This marker is not in
			// objectMarkerMap, so clicking its info window does nothing.
			if(locationData.containsKey("lon")){
				MarkerOptions markerOptions = new MarkerOptions();
			    markerOptions.draggable(true);
			    markerOptions.position(new LatLng(locationData.getDouble("lon"), locationData.getDouble("lat")));
			    markerOptions.icon(BitmapDescriptorFactory.defaultMarker());
				
				mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationData.getDouble("lon"), locationData.getDouble("lat")), 13));
				mapView.addMarker(markerOptions);
			}
			
			mapView.setMyLocationEnabled(true);
			mapView.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

				@Override
				public void onInfoWindowClick(Marker marker) {
					Log.i("test","marker id : "+marker.getId());
					Log.i("test","marker title : "+marker.getTitle());
					// A null result (a marker not added by addMarker) is ignored; the host must be
					// an AsyncActivity for the cast below.
					JSONObject obj = objectMarkerMap.get(marker.getId());
					if (obj!=null){
						Log.i("test","marker obj : "+obj.toString());
						// A type containing "e" passes the hotel's "code" to goHotel, any other
						// type passes its "id".
						if (obj.optString("type").contains("e"))
							((AsyncActivity)getActivity()).goHotel(obj.optString("code"),obj.optString("type"),obj.optString("name"));
						else
							((AsyncActivity)getActivity()).goHotel(obj.optString("id"),obj.optString("type"),obj.optString("name"));
						
					}
				}});
		}
		// The hotel feed is fetched only when both "city_id" and "lang" are present, and off the
		// main thread because readFeed does network I/O.
		if(locationData.containsKey("city_id") && locationData.containsKey("lang")){
			new Thread(new Runnable() {
				public void run() {
					String readFeed = GetJson.readFeed("http://www.travelsite.example/ajax/m/newCityMap.html?wimg=0&lang="+locationData.getString("lang")+"&city_id="+locationData.getString("city_id"));
					Log.i(AsyncActivity.class.getName(), "get map json--");
	
					Bundle rsBundle = new Bundle();
					rsBundle.putString("json", readFeed);
					Message msg = new Message();
					msg.setData(rsBundle);
	
					cityhotelHandler.sendMessage(msg);
	
				}
			}).start();
			
		}
		
		Log.i(AsyncActivity.class.getName(), "AutoSearch");	

	}
	
	public void addMarker(JSONObject hotelobj){
		mapView = getMap();
		
		if (mapView!=null){
			MarkerOptions markerOptions = new MarkerOptions();
		    markerOptions.draggable(false);
		    // optDouble yields NaN for a missing coordinate; a "stars" value of "4" gives the
		    // snippet "4star".
		    markerOptions.position(new LatLng(hotelobj.optDouble("latitude"), hotelobj.optDouble("longitude")));
		    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
		    markerOptions.title(hotelobj.optString("name"));
		    markerOptions.snippet(hotelobj.optString("stars")+"star");
		    Marker added = mapView.addMarker(markerOptions);
		    objectMarkerMap.put(added.getId(), hotelobj);
		}
	}
	
	public void setCenter(JSONObject hotelobj){
		mapView = getMap();
		
		if (mapView!=null){
			
			mapView.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(hotelobj.optDouble("latitude"), hotelobj.optDouble("longitude")), 12));
	
		}
	}

}
