/*
 * Sends a hotel booking to the portal as a URL-encoded form and returns the response body as a
 * string. doBooking picks the endpoint from the type and language. It builds the form from a fixed
 * app field, the room hash taken from rmData's JSON, and every key of bookData and hotelInfo, then
 * reads the body whatever the status code. On a protocol or I/O error it returns a fixed error
 * string instead of throwing.
 */
package com.daltelin.bookhotel.json;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostBooking {

	private static final String reservationSand = "http://staging.portal.example/en_US/sandBox";
	private static final String reservationDirectUrl = "/directPay";
	private static final String reservationExpUrl = "/prePaid";
	public static void main(String[] args) {
		
	}

	public static void putDate(Bundle rmData,Bundle bookData){
		
	}
	
	public static  String doBooking(String type,Bundle hotelInfo,Bundle rmData,
			Bundle bookData,String lang){
	    StringBuilder builder = new StringBuilder();  
	    HttpClient client = new DefaultHttpClient(); 
	    HttpPost httppost ;
	    String bookingPortal="https://ssl.portal.example/";
	    bookingPortal+=lang;
	    // Any type containing the letter c anywhere selects the directPay endpoint; every other
	    // type goes to prePaid.
	    if (type.contains("c")){
	    	httppost  = new HttpPost(bookingPortal+reservationDirectUrl);	
	    }
	    else{ 
	    	httppost  = new HttpPost(bookingPortal+reservationExpUrl);
	    }
	    Log.i("booking", "pre post");

	    try {  
	        // 40 is only the initial capacity; the list grows if the bundles hold more keys.
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(40);  
	        nameValuePairs.add(new BasicNameValuePair("app", "androidApp"));
	        
	        // add book param
	        addroomParam(nameValuePairs,rmData);
	        Log.i("booking", "pre addBookingParam");	        
	        // Fields are appended in the order app, room, booking, hotel, so a key present in both
	        // bookData and hotelInfo is sent twice, once from each.
	        addBookingParam(nameValuePairs,bookData);
	        addHotelParam(nameValuePairs,hotelInfo);
	        Log.i("booking", " add hotelinfo :"+hotelInfo.toString());
	        // Values are percent-encoded as UTF-8 so that non-ASCII names and addresses survive
	        // the form encoding.
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8")); 
	        HttpResponse response = client.execute(httppost);
	        Log.i("booking", "after execute");
	        
	        StatusLine statusLine = response.getStatusLine();  
	        int statusCode = statusLine.getStatusCode();  
	        Log.i("booking", "statusCode"+statusCode);
			HttpEntity entity;
			InputStream content;
			BufferedReader reader;
			String line;
	        // Both branches read the body the same way, so for an error status the caller still
	        // gets the server's body and must tell success from failure by its content. readLine
	        // drops the line breaks, so the lines are joined without separators.
	        if (statusCode == HttpStatus.SC_OK) {
				entity = response.getEntity();
				content = entity.getContent();

				reader = new BufferedReader(new InputStreamReader(content));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
	        }else{
				entity = response.getEntity();
				content = entity.getContent();

				reader = new BufferedReader(new InputStreamReader(content));
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				
	        }
	      
	    } catch (ClientProtocolException e) {  
	        e.printStackTrace();  
	        // The caller receives this string in place of a response body whenever the request
	        // fails.
	        return "{'error':'Network Issue'}";
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        return "{'error':'Network Issue'}";
	    } finally {
	        // closes the connection and the stream read above
	        client.getConnectionManager().shutdown();
	    }

		return builder.toString();  
	}
	
	
	/**
	 * Parses the "roomdata" string as JSON and sends its "hash" (an empty string when the key is
	 * absent) plus a fixed native_ratio. If parsing fails, neither field is added and the booking
	 * is still posted.
	 */
	private static void  addroomParam(List<NameValuePair> namePair,Bundle rmData){
		try {
			JSONObject roomDetail = new JSONObject(rmData.getString("roomdata"));
			namePair.add(new BasicNameValuePair("room_hash", roomDetail.optString("hash")));
			namePair.add(new BasicNameValuePair("native_ratio","7.75"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Bundle.getString returns null for values that are not strings, so only string values reach
     * the form intact.
     */
    private static void addBookingParam(List<NameValuePair> namePair,Bundle bookData){
    	for (String key : bookData.keySet()){
    		namePair.add(new BasicNameValuePair(key, bookData.getString(key)));
        }	
    }
    
    /**
     * Receives hotelInfo from doBooking and copies each of its keys into the form just as
     * addBookingParam does.
     */
    private static void addHotelParam(List<NameValuePair> namePair,Bundle bookData){
    	for (String key : bookData.keySet()){
    		namePair.add(new BasicNameValuePair(key, bookData.getString(key)));
        }	
    }

}
