/*
 * Shows one web view whose content is picked by the "view" entry of the arguments bundle given to
 * newInstance: a promo image that opens the host activity's promo when a touch ends, an HTML
 * description, or a comment page loaded by address. onCreateView builds the WebView with
 * JavaScript enabled, and onActivityCreated fills it. The two must stay in step, because the
 * filling step casts getView() back to WebView.
 */
package com.daltelin.bookhotel;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends Fragment  {

	
	
	WebView mWebView ;
	String Url;
	
/**
 * The bundle becomes the fragment arguments, and onActivityCreated calls methods on it directly,
 * so callers must pass a non-null bundle.
 */
public static WebViewFragment newInstance(Bundle infoData) {
	WebViewFragment f = new WebViewFragment();
    f.setArguments(infoData);
    return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The WebView itself is the root view, which is what lets onActivityCreated cast getView()
		// to WebView.
		WebView rootView = new WebView(getActivity());
		
		rootView.getSettings().setJavaScriptEnabled(true);
		return rootView;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 	super.onActivityCreated(savedInstanceState);
		 	Bundle data =  getArguments();
		 	Log.i("webview", "load webview " + data.toString());
		 	mWebView = (WebView) getView();
		 	mWebView.setMinimumHeight(400);
		 	// Each branch needs both its key and a matching "view" value. Since "view" can equal
		 	// only one of "promo", "desc" and "cmt", at most one load runs, and with no match the
		 	// view stays blank.
		 	if (data.containsKey("link") && "promo".equals(data.getString("view")) ) {
		 		// The image address is HTML-escaped before going into the src attribute, and
		 		// String.valueOf turns a missing "img" into the text "null" instead of throwing.
		 		mWebView.loadDataWithBaseURL(null, "<img width='100%' src='" + TextUtils.htmlEncode(String.valueOf(data.getString("img")))  + "'>"           , "text/html", "utf-8", null);
		 		mWebView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Log.i(WebViewFragment.class.getName(), "webView on click " + event.getAction() );
						// Opening only on ACTION_UP makes one tap fire once rather than on every
						// down or move event. Returning false leaves the event to the WebView, and
						// the cast requires the host to be MainActivity.
						if (event.getAction()== MotionEvent.ACTION_UP ) {
							((MainActivity) getActivity()).openPromo();
						}
						return false;
					}
				});
		 	}
		 	if (data.containsKey("desc") && "desc".equals(data.getString("view")) ) {
		 		mWebView.loadDataWithBaseURL(null, data.getString("desc"), "text/html", "utf-8", null);
		 	}
		 	if (data.containsKey("cmtlink") && "cmt".equals(data.getString("view")) ) {
		 		Log.i("test ", "cmtlink: " + data.getString("cmtlink"));
		 		mWebView.loadUrl(data.getString("cmtlink"));
		 	}
		 	Log.i("test ", "webview done");
	}

}
