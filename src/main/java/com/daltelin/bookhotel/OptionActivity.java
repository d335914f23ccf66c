/*
 * Lets the user edit the stay dates and up to six rooms of guests, then saves them to the "search"
 * preferences and returns to the hotel or city results. onCreate loads the dates through appDate
 * and the room lists from comma-separated preference strings into roomArr, one Bundle per room,
 * and shows a bar for each saved room. The add, minus and close buttons move roomNumber up and
 * down while showing or hiding the matching room bars. confirmChange joins roomArr back into comma
 * lists and commits them, so the room count and the list lengths stay in step for the next load.
 */
package com.daltelin.bookhotel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltelin.bookhotel.data.appDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OptionActivity extends Activity {


	private TextView nightTxt;
	private Button inButton, outButton,confirmButton;
	private ImageButton addBtn,minusBtn;
	/**
	 * Holds the check-in and check-out dates; the date buttons, the night count and the
	 * checkin/checkout strings are all read from it.
	 */
	private appDate inAppDate;
	private  DatePickerDialog datePickerDialog;
	/**
	 * roomNumber is the count of rooms shown, so it is also the zero-based index of the next room
	 * bar to show.
	 */
	private int mYear, mMonth, mDay, roomNumber;
	private Calendar calendar;
	private String  cityid, cityname, checkin, checkout, hotelid, type;
	/**
	 * One Bundle per room slot, six slots, each holding the string values "adults", "childern",
	 * "child1_age" and "child2_age".
	 */
	ArrayList<Bundle> roomArr;
    /**
     * Reused by every date picker callback; only year, month and day are set on it before it is
     * passed to appDate.
     */
    private Calendar cal = Calendar.getInstance();
    private SharedPreferences prefs;
    /**
     * Used only to format the picked date for the log.
     */
    private SimpleDateFormat sysFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_option);
		ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        // A non-empty "hotelid" makes confirm and Up return to that hotel; otherwise they return
        // to the city search given by "city_id" and "city_name".
        Intent intent = getIntent();
        this.cityid = intent.getStringExtra("city_id");
        this.cityname = intent.getStringExtra("city_name");
        this.hotelid = intent.getStringExtra("hotelid");
        this.type =  intent.getStringExtra("htype");
        this.calendar = Calendar.getInstance();
		this.mYear = calendar.get(Calendar.YEAR);
		this.mMonth = calendar.get(Calendar.MONTH);
		this.mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		prefs = getSharedPreferences("search",
				Context.MODE_PRIVATE);
		inAppDate = new appDate();
        inAppDate.fromPref(prefs);
		
		// Cached as strings so confirmChange can save them without asking appDate again.
		checkin=inAppDate.getInDate();
		checkout=inAppDate.getOutDate();

		inButton = (Button)  findViewById(R.id.chkin_btn);
		inButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dialog id 0 picks the check-in date and id 1 the check-out date, as onCreateDialog
			// tells them apart.
			showDialog(0);
			}
		});
		
		outButton = (Button)   findViewById(R.id.chkout_btn);
		outButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View view) {
			showDialog(1);
			}
		});
		
	
		
		nightTxt=(TextView) findViewById(R.id.nighttxt);
		// Must run after inButton, outButton and nightTxt are found, because it writes into all
		// three.
		updateDateBtns();

	   LinearLayout roombar;
	   roombar=(LinearLayout)findViewById(R.id.room_list);
	   addBtn =(ImageButton) roombar.findViewById(R.id.addroom_btn);
	   addBtn.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				OptionActivity.this.showRm();
				
				OptionActivity.this.addRmButton();
	
			}
		});
	  
	   // minusBtn and addBtn must be assigned before the room loop below, since prepareRmButton
	   // changes their visibility.
	   minusBtn=(ImageButton) roombar.findViewById(R.id.minusroom_btn);
	   
	   minusBtn.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				OptionActivity.this.removeRmButton();
	
			}
		});

	  	confirmButton =(Button)findViewById(R.id.comfirm_btn);
	  	confirmButton.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
		  		
		        
		        OptionActivity.this.confirmChange();

			}
		});
	  	roomNumber=1;
	  	roomArr=new ArrayList<Bundle>();
	    // Fills all six slots with one adult and no children, so rooms added later start from
	    // these values rather than from an empty Bundle.
	    for (int i=0; i<6; i++) {
	    	Bundle rmBundle = new Bundle();
			rmBundle.putString("adults", "1");
			rmBundle.putString("childern", "0");
			rmBundle.putString("child1_age", "0");
			rmBundle.putString("child2_age", "0");
			Log.i("option", "Bundle create done");
			roomArr.add(rmBundle);
			}
	  
		roomNumber=prefs.getInt("roomNumber", 1);
		
		Log.i("option", "child 1 ages str :"+prefs.getString("age1Str", "1"));
		Log.i("option", "child 2 ages str :"+prefs.getString("age2Str", "1"));
	
		// Saved values are comma lists with one entry per room, for example "2,1" for two rooms;
		// with nothing saved each list is a single default entry.
		String[] adultarr=prefs.getString("adultStr", "1").split(",");
		String[] childarr=prefs.getString("childStr", "0").split(",");
		String[] age1arr=prefs.getString("age1Str", "1").split(",");
		String[] age2arr=prefs.getString("age2Str", "1").split(",");
	    
		// Each list must hold at least roomNumber entries, or the index below fails.
		for (int i=0; i<roomNumber; i++) {
	    	Bundle tmpBundle = new Bundle();
			tmpBundle.putString("adults", adultarr[i]);
			tmpBundle.putString("childern", childarr[i]);
			
			// confirmChange writes a missing age as the text "null", so those entries are skipped
			// here and the key is left unset in the new Bundle.
			if(!age1arr[i].contains("null"))
				tmpBundle.putString("child1_age", age1arr[i]);
			if(!age2arr[i].contains("null"))
				tmpBundle.putString("child2_age", age2arr[i]);
			roomArr.set(i,tmpBundle);
			prepareRmButton(i);
			}
	  
	    Log.i("option", "loop Bundle done");
		
	}
	/**
	 * Logs the adult count of the second slot (index 1); it never changes any state.
	 */
	private  void showRm() {
		Log.i("option", "show rm arr");
		int i=1;
		Bundle rm1 = roomArr.get(i);
		
		Log.i("option", "show rm arr"+rm1.getString("adults"));

	}
	/**
	 * Shows the bar for an already saved room and labels its button with the adult and child
	 * counts, for example "Room 2: Adults: 1, Childern: 0" in the app's strings. Views are found
	 * by name: rmOrder 1 uses room2_bar, room2_btn and room2_close. Only the newest room keeps a
	 * visible close button, so the previous room's close is hidden. The add button is removed once
	 * the fifth room (index 4) is shown.
	 */
	@SuppressWarnings("deprecation")
	private void prepareRmButton(final int rmOrder) {
		final LinearLayout rmbar;
		final Button roomButton;
		Log.i("option", "prepareRmButton"+(rmOrder+1));
		
		if(rmOrder<6){		
			int resID = getResources().getIdentifier("room"+(rmOrder+1)+"_bar" , "id", "com.daltelin.bookhotel");
		    rmbar = (LinearLayout) findViewById(resID);
		    int rmbtnID = getResources().getIdentifier("room"+(rmOrder+1)+"_btn" , "id", "com.daltelin.bookhotel");
		    roomButton = (Button) findViewById(rmbtnID);
		    roomButton.setText(getString(R.string.str_room)+" "+(rmOrder+1)+": "+getString(R.string.str_adults)+": "+
		    		roomArr.get(rmOrder).getString("adults")+", "+getString(R.string.str_childern)+": "+
		    		roomArr.get(rmOrder).getString("childern"));
		    roomButton.setOnClickListener(new OnClickListener() {
		       @Override
		       public void onClick(View view) {
		    	   // rmOrder is final and captured, so each button always opens the dialog for its
		    	   // own slot in roomArr.
		    	   onRoomBtnClicked(roomArr.get(rmOrder),roomButton,rmOrder);
		       }
		    });		 
					 		
		   if(rmOrder>0){
			    Button closeButton = (Button) findViewById(getResources().getIdentifier("room"+(rmOrder+1)+"_close" , "id", "com.daltelin.bookhotel")); 
				closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeRmButton();
					}
				});
			}
			if(rmOrder>0){
			    Button prevcloseButton = (Button) findViewById(getResources().getIdentifier("room"+(rmOrder+1-1)+"_close" , "id", "com.daltelin.bookhotel")); 
				prevcloseButton.setVisibility(View.INVISIBLE);
			}
			rmbar.setVisibility(View.VISIBLE);
			Log.i("", "rmbar show");
		
			if(rmOrder>0)minusBtn.setVisibility(View.VISIBLE);
					
			if(rmOrder==4)	addBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the next room bar after the add button and at once opens its guest dialog. Rooms with
	 * index 5 or more are ignored, so at most five bars are reached this way, and the add button
	 * is hidden when index 4 appears.
	 */
	@SuppressWarnings("deprecation")
	private void showRmButton(final int rmOrder) {
		final LinearLayout rmbar;
		final Button roomButton;
		Log.i("", "pre add rm ");
		if(rmOrder<5){		
			int resID = getResources().getIdentifier("room"+(rmOrder+1)+"_bar" , "id", "com.daltelin.bookhotel");
		    rmbar = (LinearLayout) findViewById(resID);
		    int rmbtnID = getResources().getIdentifier("room"+(rmOrder+1)+"_btn" , "id", "com.daltelin.bookhotel");
		    roomButton = (Button) findViewById(rmbtnID);
		    roomButton.setText(getString(R.string.str_room)+" "+(rmOrder+1));
		    roomButton.setOnClickListener(new OnClickListener() {
			        	
		        @Override
		        public void onClick(View view) {
			        	 onRoomBtnClicked(roomArr.get(rmOrder),roomButton,rmOrder);
			        }
		        
			    });		 
					 		
			Button closeButton = (Button) findViewById(getResources().getIdentifier("room"+(rmOrder+1)+"_close" , "id", "com.daltelin.bookhotel")); 
			   closeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeRmButton();
					}
				});
				Log.i("", "closeButton set");
				
				if(rmOrder>0){
				    // rmOrder here is one-based for the previous room: showing index 2 (room3)
				    // hides room2_close.
				    Button prevcloseButton = (Button) findViewById(getResources().getIdentifier("room"+(rmOrder)+"_close" , "id", "com.daltelin.bookhotel")); 
					prevcloseButton.setVisibility(View.INVISIBLE);
					Log.i("", "prev closeButton hidden");
					minusBtn.setVisibility(View.VISIBLE);
				}
				rmbar.setVisibility(View.VISIBLE);
				Log.i("", "rmbar show");
			
				if(rmOrder==4)	addBtn.setVisibility(View.INVISIBLE);
			
	
		    onRoomBtnClicked(roomArr.get(rmOrder),roomButton,rmOrder);
		}
	}
	/**
	 * Takes the one-based number of the last shown room and hides its bar; room 1 is never hidden,
	 * because only values above 1 pass. For example, closing room 3 makes room2_close visible
	 * again, and closing room 2 hides the minus button since one room is left.
	 */
	@SuppressWarnings("deprecation")
	private void closeRmButton(final int rmOrder) {
		final LinearLayout rmbar;
		Log.i("", "pre add rm ");
		if(rmOrder>1){		
			int resID = getResources().getIdentifier("room"+(rmOrder)+"_bar" , "id", "com.daltelin.bookhotel");
		    rmbar = (LinearLayout) findViewById(resID);
								 		
			if(rmOrder>2){
			    findViewById(getResources().getIdentifier("room"+(rmOrder-1)+"_close" , "id", "com.daltelin.bookhotel")).setVisibility(View.VISIBLE); 
				Log.i("", "prev closeButton show");
			}
			rmbar.setVisibility(View.GONE);
			Log.i("", "rmbar hidden");
		
			if(rmOrder==2)minusBtn.setVisibility(View.INVISIBLE);
			// Closing room 5 frees a slot, so the add button comes back.
			if(rmOrder>4)	addBtn.setVisibility(View.VISIBLE);
			
	
		    
		}
	}
	
	
/**
 * Passes the current count as the index of the next bar, so with two rooms shown it reveals room3,
 * then counts three.
 */
private void addRmButton() {
	  Log.i("", "add rm btn");
	  showRmButton(roomNumber);
	  roomNumber++;
		
	}
/**
 * Passes the current count, which is the one-based number of the last room, then lowers the count.
 */
private void removeRmButton() {
	  Log.i("", "add rm btn");
	  closeRmButton(roomNumber);
	  roomNumber--;
		
	}	
	
	/**
	 * Joins the first roomNumber slots of roomArr into comma lists, sums adults and children,
	 * commits everything to prefs, and opens the screen it came from with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void confirmChange(){
		SharedPreferences.Editor editor = prefs.edit();
		 Log.i("option", " done"+checkin+checkout);

			 Bundle tmpBundle = roomArr.get(0);
			   String adultStr=tmpBundle.getString("adults");
			   String childStr=tmpBundle.getString("childern");
			   String age1Str=tmpBundle.getString("child1_age");
			   String age2Str=tmpBundle.getString("child2_age");
			   int totalAdult=Integer.parseInt(adultStr);
			   int totalChildern=Integer.parseInt(childStr);
			   // ageStr is one flat list of every child age, taking child2_age only when it is
			   // present, unlike age1Str and age2Str, which keep one entry per room.
			   String ageStr=age1Str;
				if (age2Str!=null) ageStr+=","+age2Str;
				
				 
				   
			   
			 // Example with two rooms, {2 adults, 1 child, ages "5","0"} and {1, 0, "0","0"}:
			 // adultStr "2,1", childStr "1,0", age1Str "5,0", age2Str "0,0", ageStr "5,0,0,0",
			 // totalAdult 3, totalChildern 1. A missing key adds the text "null".
			 for (int rmo=1; rmo<roomNumber; rmo++) {
				   tmpBundle = roomArr.get(rmo);
				   adultStr+=","+tmpBundle.getString("adults");
				   childStr+=","+tmpBundle.getString("childern");
				   age1Str+=","+tmpBundle.getString("child1_age");
				   age2Str+=","+tmpBundle.getString("child2_age");
				   ageStr+=","+tmpBundle.getString("child1_age");
					if (tmpBundle.getString("child2_age")!=null) ageStr+=","+tmpBundle.getString("child2_age");
					
					
				   totalAdult+=Integer.parseInt(tmpBundle.getString("adults"));
				   totalChildern+=Integer.parseInt(tmpBundle.getString("childern"));
			
			 }
	     
	    editor.putString("checkInStr", checkin);
	    editor.putString("checkOutStr", checkout);
	    editor.putInt("roomNumber", roomNumber);
	    editor.putInt("ttladult", totalAdult);
	    editor.putInt("ttlchild", totalChildern);
	    editor.putString("adultStr", adultStr);
	    editor.putString("childStr",childStr );
	    editor.putString("age1Str", age1Str);
	    editor.putString("age2Str", age2Str);
	    editor.putString("agesStr", ageStr);
	    editor.commit();
		Log.i("option", "commit:"+editor.commit());
		
		Log.i("option", "put checkInOut form prefs:"+checkin+checkout);
		Log.i("option", "put guests form prefs:"+adultStr+"|"+childStr+"|"+age1Str);
		Intent intent;
		 // The same routing as the Up button, but a city search also gets its city id and name
		 // here.
		 if (hotelid!=null && !hotelid.isEmpty()){
			 Log.i("option", "go hotel hotelid "+hotelid+" |type"+type);
			 intent = new Intent(this, HotelViewActivity.class);
			 intent.putExtra("hotelid",hotelid);
			 intent.putExtra("type",type);
		 }
		 else{
			 Log.i("option", "go asyn hotelid "+hotelid+" |type"+type);
			 intent = new Intent(this, AsyncActivity.class);
			 intent.putExtra("city_id",cityid);
			 intent.putExtra("city_name",cityname);
		 }
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
		
	}
	/**
	 * Labels each date button with its date and shows the night count from appDate; it is called
	 * after any date change.
	 */
	private void updateDateBtns() {
		inButton.setText(inAppDate.formatInDateFormat("yyyy MMM d(EEE)"));
		outButton.setText(inAppDate.formatOutDateFormat("yyyy MMM d(EEE)"));
		nightTxt.setText(""+inAppDate.getNights());
		
		}
	  
	/**
	 * Up goes back the same way confirm does but saves nothing and sends no city extras; callo
	 * opens the dialer with a fixed number. Every item, handled or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	    	 Intent intent;
			    if (hotelid!=null && !hotelid.isEmpty()){
					 Log.i("option", "go hotel hotelid "+hotelid+" |type"+type);
					 intent = new Intent(this, HotelViewActivity.class);
					 intent.putExtra("hotelid",hotelid);
					 intent.putExtra("type",type);
				 }
				 else{
					 Log.i("option", "go asyn hotelid "+hotelid+" |type"+type);
					 intent = new Intent(this, AsyncActivity.class);
				 }
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		 startActivity(intent);
	            break;
	        case R.id.callo:
	        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    		callIntent.setData(Uri.parse("tel:+85200000000"));
	    		startActivity(callIntent);
	    		break;
	        default:
	            break;
	      			            
	      		 
	    }

	    return true;
	}	
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.option, menu);
       
        return true;
        
    }		

	
/**
 * The Activity creates a managed dialog once per id and reuses it, so the picker starts on the
 * date held when that id was first shown.
 */
@Override
protected Dialog onCreateDialog(int id) {
	Log.i("option", "on Create dislog 1");
	Calendar thisday=Calendar.getInstance();
	if (id ==0 ){
		thisday = inAppDate.getInCal();		
		}
	if (id ==1 ){
		thisday = inAppDate.getOutCal();		
		}

// initialise the date picker dialog
	mYear =  thisday.get(Calendar.YEAR);
	mMonth = thisday.get(Calendar.MONTH);
	mDay =   thisday.get(Calendar.DAY_OF_MONTH);
	
	// The listener captures id, so one picker only ever updates check-in or check-out, never both.
	datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
				int month, int day) {
		    cal.set(Calendar.YEAR, year);
		    cal.set(Calendar.MONTH, month);
		    cal.set(Calendar.DAY_OF_MONTH, day);
		    Log.i("Date Dialog", "set Date :"+ sysFormat.format(cal.getTime()));
			// After a new check-in, both strings are read again so checkout matches whatever
			// appDate now holds.
			if (id ==0 ){
				inAppDate.setInDate(cal);
		    	checkin = inAppDate.getInDate();
		    	checkout = inAppDate.getOutDate();
			}
			if (id ==1 ){
				inAppDate.setOutDate(cal);
				checkout = inAppDate.getOutDate();
				Log.i("option", "check out:"+checkout);
		    }
		    updateDateBtns();
			
		}
	}, mYear, mMonth, mDay);

	return datePickerDialog;
}
/**
 * Passes the room's number from one, rmOrder + 1, together with its Bundle and button.
 */
public void onRoomBtnClicked(Bundle bundle,Button roomButton,int rmOrder)  {
	Log.i("option", "btn clicked "+(rmOrder+1));
	GuestDialogFragment dialog = GuestDialogFragment.newInstance(bundle,roomButton,(rmOrder+1));
	dialog.show(getFragmentManager(), "Guest Dialog");
}
}
