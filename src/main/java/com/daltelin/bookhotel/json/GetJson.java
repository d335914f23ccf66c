/*
 * Fetches the body of an HTTP request as one string, using a new Apache DefaultHttpClient per
 * call. The GET and form POST overloads each build a request and pass it to the private readFeed.
 * That method returns the text of a 200 response and an empty string otherwise, so callers can
 * detect failure only by the empty result. The call blocks, so callers such as AsyncActivity run
 * it off the main thread.
 */
package com.daltelin.bookhotel.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetJson {

	/**
	 * Reads the body of a 200 answer; any other status or a network error gives "".
	 */
	public static String readFeed(String url) {
		return readFeed(new HttpGet(url));
	}

	/**
	 * The same for a form posted to url, so that its values (a password) stay out of the address.
	 */
	public static String readFeed(String url, List<NameValuePair> form) {
		HttpPost httpPost = new HttpPost(url);
		try {
			// The form values are URL-encoded as UTF-8 into the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
		return readFeed(httpPost);
	}

	private static String readFeed(HttpUriRequest request) {
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));
				String line;
				// readLine drops line breaks, so a multi-line body is joined without them; a JSON
				// parser ignores that.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} else {
				Log.e(GetJson.class.getName(), "Failed to download " + request.getURI() + ": " + statusCode);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return builder.toString();
	}
}
