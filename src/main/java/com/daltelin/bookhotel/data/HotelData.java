/*
 * Holds one hotel record that fromJson fills from a JSON object and plain getters then expose.
 * Coordinates stay 0.0 and the strings stay null until a successful parse.
 */
package com.daltelin.bookhotel.data;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelData {
    
    private String mHotelID;
    private String mHotelCode;
    private String mHotelType;
    private String mHotelStar;
    private String mHotelName;
    private String mHotelAddress;
    private double mLatitude;
    private double mLongitude;
    
    /**
     * Stops at the first missing or unconvertible key and returns false. Fields read before that
     * point keep their new values while later ones keep their old values, so a false result can
     * leave a mix. getString turns numbers into text, and getDouble accepts numeric strings.
     */
    public boolean fromJson(JSONObject obj) {
        try {
            mHotelID = obj.getString("id");
            mHotelCode =  obj.getString("hotelcode");
            mHotelType =  obj.getString("htype");
            mHotelStar =  obj.getString("stars");
            mHotelName =  obj.getString("name");
            mHotelAddress =  obj.getString("address");
            mLatitude = obj.getDouble("latitude");
            mLongitude = obj.getDouble("longitude");
        }catch(JSONException e) {
        	Log.e("HotelDestination fromJson fail" , e.toString() );
            return false;
        }
        return true;
    }
    
    public String getId() {
        return mHotelID;
    }
    
    public String getCode() {
        return mHotelCode;
    }
    
    public String getType() {
        return mHotelType;
    }
    
    public String getStar() {
        return mHotelStar;
    }
    
    public String getName() {
        return mHotelName;
    }
    
    public String getAddress() {
        return mHotelAddress;
    }
    
    public double getLatitude() {
        return mLatitude;
    }
    
    public double getLongitude() {
        return mLongitude;
    }
}
