/*
 * Turns image URLs into Drawables and keeps each decoded one in a map keyed by URL, so a repeated
 * request skips the network. fetchDrawable checks the map; on a miss it downloads through fetch,
 * decodes the bytes and caches the result. fetchDrawableOnThread runs fetchDrawable on a new
 * thread and hands the result to a Handler, so the ImageView is only touched on the thread that
 * made the request.
 */
package com.daltelin.bookhotel.img;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Caches decoded drawables by URL in a synchronized HashMap with no eviction: worker threads fill
 * it while the UI thread reads it.
 */
public class DrawableManager {
    private final Map<String, Drawable> drawableMap;

    public DrawableManager() {
        drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());
    }

    /**
     * Returns the cached drawable, or downloads, decodes and caches it. When decoding yields null
     * or an IOException (MalformedURLException included) is thrown, it returns null and caches
     * nothing, so a later call tries again.
     */
    public Drawable fetchDrawable(String urlString) {
    	Drawable drawable=null;
    	if (drawableMap.containsKey(urlString)) {
    		drawable = drawableMap.get(urlString);
        }
    	else{
    	
    		// The rewrite comes after the cache check, so the entry is stored under the rewritten
    		// URL; for example, a URL ending in ehotelphoto/1.jpg is cached as hotels/1.jpg.
    		if(urlString.contains("ehotelphoto")){
    			// load photos from the "hotels" path instead
    			urlString=urlString.replace("ehotelphoto","hotels");
    		}
        
    try {
        Drawable drawableOri = Drawable.createFromStream(this.fetch(urlString), "src");
        if (drawableOri != null) {
        	drawable=drawableOri;
        	drawableMap.put(urlString, drawable);
        	Log.d(this.getClass().getSimpleName(), 
                    "got a thumbnail drawable: " + drawableOri.getBounds() + ", "
                    + drawableOri.getIntrinsicHeight() + "," 
                    + drawableOri.getIntrinsicWidth() + ", " 
                    + drawableOri.getMinimumHeight() + "," 
                    + drawableOri.getMinimumWidth() );
            	
        }else
        	Log.w(this.getClass().getSimpleName(), "could not get thumbnail");
    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }
   
    	}
    	  return drawable;
    }

    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        // A cached image is shown at once, but the thread below still starts and sets the same
        // drawable again from the map.
        if (drawableMap.containsKey(urlString)) {
            imageView.setImageDrawable(drawableMap.get(urlString));
        }

        // A Handler built this way binds to the calling thread's Looper, so this method must be
        // called on a thread that has one, such as the UI thread. When the fetch failed,
        // message.obj is null and the ImageView is cleared.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageView.setImageDrawable((Drawable) message.obj);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = fetchDrawable(urlString);
                Message message = handler.obtainMessage(1, drawable);
                handler.sendMessage(message);
            }
        };
        thread.start();
    }

    /**
     * Network failures surface as exceptions. The status code is not checked, so any body, error
     * pages included, goes to the decoder, which yields null when it cannot decode it.
     */
    private InputStream fetch(String urlString) throws MalformedURLException, IOException {
    	 DefaultHttpClient httpClient = new DefaultHttpClient();
         HttpGet request = new HttpGet(urlString);
         HttpResponse response = httpClient.execute(request);
         // Each call creates its own client: the body is read whole, so the client is shut down
         // here and the returned stream holds no connection.
         InputStream content = new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
         httpClient.getConnectionManager().shutdown();
         return content;
    }
}
