/*
 * Shows a full-screen web page chosen by the starting Intent. An "info" bundle may supply an HTML
 * description or a comment address, and a "type" extra picks fixed site pages built from the
 * "lang" extra or hands a "url" extra to another app. The options menu restarts this same activity
 * for about and policy and passes the stored lang on, so the page language carries across those
 * hops. onCreate reads "type" unconditionally, so every launching Intent must include it.
 */
package com.daltelin.bookhotel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class WebviewActivity extends Activity {

	/**
	 * Set from the Intent and passed on by the menu. After a "reward" launch it holds the mapped
	 * locale rather than the original code.
	 */
	private String lang;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		Bundle data =  intent.getBundleExtra("info");
		lang = intent.getStringExtra("lang");
		WebView mWebView = (WebView) findViewById(R.id.webinfo);
		
		// Cookie acceptance is switched on through the shared CookieManager before any page load
		// below.
		CookieManager.getInstance().setAcceptCookie(true);
		if (data != null ) {
			Log.i("webview", "load webview " + data.toString());
			// These checks use contains rather than equals, so a "view" value holding both "desc"
			// and "cmt" runs both branches, and the later loadUrl replaces the description.
			if (data.containsKey("desc") && data.getString("view").contains("desc") ){
		 		mWebView.loadData( data.getString("desc"), "text/html", null);
		 	}
		 	if (data.containsKey("cmtlink") && data.getString("view").contains("cmt") ) {
		 		Log.i("test ", "cmtlink: " + data.getString("cmtlink"));
		 		mWebView.loadUrl(data.getString("cmtlink"));
		 	}
		}
		// The type checks are independent substring tests, so one type string could match several,
		// and each later load supersedes the earlier one.
		if (intent.getStringExtra("type").contains("about") ) {
			lang = intent.getStringExtra("lang");
			Log.i("test ", "about: " + lang);
			mWebView.loadUrl("http://mobile.travelsite.example/" + lang + "/about_us.html?iphone=1");
		}
		if (intent.getStringExtra("type").contains("policy") ) {
			lang = intent.getStringExtra("lang");
			Log.i("test ", "policy: " + lang);
			mWebView.loadUrl("http://mobile.travelsite.example/" + lang + "/privacy_and_security.html?iphone=1");
		}
		if (intent.getStringExtra("type").contains("tnc") ) {
			lang = intent.getStringExtra("lang");
			Log.i("test ", "tnc: " + lang);
			mWebView.loadUrl("http://mobile.travelsite.example/" + lang + "/booking_conditions.html?iphone=1");
		}
		if (intent.getStringExtra("type").contains("reward") ) {
			lang = intent.getStringExtra("lang");
			// Any lang containing "zh" maps to zh_HK and everything else to en_US, because this
			// address takes a full locale rather than the plain lang code used for the other
			// pages.
			if (lang.contains("zh") )
				lang = "zh_HK";
			else 
				lang = "en_US";
			Log.i("test ", "policy: " + lang);
			mWebView.loadUrl("https://ssl.travelsite.example/" + lang + "/faq/terms_and_conditions#terms_and_conditions?iphone=1");
		}
		if (intent.getStringExtra("type").contains("luck") ) {
			lang = intent.getStringExtra("lang");
			Log.i("test ", "luck: " + lang);
			// "luck" opens the "url" extra in whichever app handles ACTION_VIEW and leaves this
			// activity's WebView untouched.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(intent.getStringExtra("url")));
			startActivity(i);
		}

		
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returned to the menu system: true for the four handled items, otherwise whatever the
        // superclass reports.
        boolean showmsg = true ;
        switch (item.getItemId()) {
        
            case R.id.go_search:  {
                
                Intent intent = new Intent(this, AsyncActivity.class);
                // With CLEAR_TOP, an instance already in the back stack has the activities above
                // it finished instead of a duplicate being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break; }
                 
            case R.id.setting: {
                Intent setting = new Intent(this, SettingsActivity.class);
                setting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(setting);
                break; }
            
            case R.id.about: {
            	// Restarts this activity with type "about". CLEAR_TOP finishes the current
            	// instance rather than stacking a copy, and lang is forwarded so the page keeps
            	// its language.
            	Intent about = new Intent(this, WebviewActivity.class);
            	about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	about.putExtra("type", "about");
            	about.putExtra("lang",lang);
                startActivity(about);
                break; }  
                 
            case R.id.policy: {
            	Intent policy = new Intent(this, WebviewActivity.class);
            	policy.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	policy.putExtra("type", "policy");
            	policy.putExtra("lang",lang);
                startActivity(policy);
                break; }
            
            
                
            default:
                showmsg = super.onOptionsItemSelected(item);
                break;
        }
        return showmsg;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

}
