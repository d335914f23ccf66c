/*
 * Keeps a stay's check-in and check-out both as "yyyy-MM-dd" strings and as Calendars, holding
 * check-in at today or later and check-out after it. fromPref restores the pair from
 * SharedPreferences, and when the stored check-in is missing, unreadable or past it falls back to
 * initDate's today and tomorrow and saves them with toPref. Setters update both forms and push
 * check-out forward when check-in reaches it. calIn and calOut are null until initDate or fromPref
 * runs, so getNights and the format methods need one of those first.
 */
package com.daltelin.bookhotel.data;

import android.content.SharedPreferences;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class appDate {
	
	/**
	 * Scratch calendar shared by the parsing paths; after any call it holds whatever date was last
	 * parsed or derived.
	 */
	private Calendar mCal = Calendar.getInstance() ;
	private Calendar calIn ;
	private Calendar calOut ;
	/**
	 * Built once at construction and only later stripped of its time of day, so any time on that
	 * day compares as not before today.
	 */
	private Calendar today = Calendar.getInstance() ;
	private String checkIn ;
	private String checkOut ;
	private int mYear ;
	private int mMonth ;
	private int mDay ;
	
	private SimpleDateFormat outputFormat =  new SimpleDateFormat("yyyy MMM d(EEE)"); // human read this
	private SimpleDateFormat sysFormat =  new SimpleDateFormat("yyyy-MM-dd");

	    
	 final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	 final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
	 final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	
	public void initDate() {
		Log.i("inAppDate ", "initDate");
		
    	// mCal keeps the current time of day, so check-in and check-out are exactly one day apart.
    	// On a month's last day, add rolls check-out to the next month's first.
    	mCal = (Calendar) today.clone(); // set default to today
    	mYear = mCal.get(Calendar.YEAR);
    	mMonth = mCal.get(Calendar.MONTH);
    	mDay = mCal.get(Calendar.DAY_OF_MONTH);
    	checkIn = sysFormat.format(mCal.getTime());
    	calIn = (Calendar) mCal.clone(); 
		mCal.add(Calendar.DAY_OF_MONTH, 1);
    	checkOut = sysFormat.format(mCal.getTime());
    	calOut = (Calendar) mCal.clone(); 
    	// Clearing happens after the clone so only today, not the chosen dates, loses its time
    	// fields.
    	today.clear(Calendar.HOUR_OF_DAY);
    	today.clear(Calendar.MINUTE);
    	today.clear(Calendar.SECOND);
    	today.clear(Calendar.MILLISECOND);
    	
    	
	}
	public void fromPref(SharedPreferences prefs) {
		checkIn = prefs.getString("checkInStr", checkIn) ;
		checkOut = prefs.getString("checkOutStr", checkOut) ;
		// AM_PM and HOUR are cleared along with HOUR_OF_DAY because Calendar can rebuild the hour
		// from either set. Only with all of them unset does today fall to midnight.
		today.clear(Calendar.AM_PM);
		today.clear(Calendar.HOUR_OF_DAY);
		today.clear(Calendar.HOUR);
		today.clear(Calendar.MINUTE);
		today.clear(Calendar.SECOND);
		today.clear(Calendar.MILLISECOND);
		
		Log.i("test", "current date " + sysFormat.format(today.getTime()));
		Log.i("inAppDate ", "form prefs" + checkIn + "|" + checkOut );
		if (checkIn !=null ) {
			try {
				Log.i("inAppDate ", "before parse");
				mCal.setTime(sysFormat.parse(checkIn));
			} catch (ParseException e) {
				Log.i("inAppDate ", "ParseException ");
				initDate();
				toPref(prefs);
			}
			Log.i("inAppDate ", "before check ");
			
			Log.i("inAppDate ", "in date before cur :" + mCal.getTimeInMillis()  + " -/- "+ today.getTimeInMillis() ); 
			// Parsed dates are at midnight and today is at midnight, so a stored check-in equal to
			// today is kept and only earlier days are replaced.
			if (mCal.before(today)) {
				Log.i("inAppDate ", "in date before cur :" + mCal.getTimeInMillis()  + "--"+ today.getTimeInMillis() );
				initDate();
				toPref(prefs);
			} else {
				calIn = (Calendar) mCal.clone();
				try {
					// If check-out fails to parse, mCal still holds check-in, so calOut equals
					// calIn and the next check moves check-out to the following day.
					mCal.setTime(sysFormat.parse(checkOut));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calOut = (Calendar) mCal.clone();
				// A check-out on or before check-in becomes check-in plus one day, which restores
				// the ordering invariant.
				if (!calIn.before(calOut)) {
					calOut=  (Calendar) calIn.clone() ;
					calOut.add(Calendar.DAY_OF_MONTH, 1);
					checkOut = sysFormat.format(calOut.getTime());
				}
			}
		}else {
			initDate();
			toPref(prefs);
		}
		// Re-applies the final strings through the setters so that both Calendars match them.
		setDateFromString(checkIn, checkOut);
	
		Log.i("inAppDate ", "form prefs done");
		Log.i("inAppDate ", "date" + this.checkIn  + "|" + this.checkOut );
	}

	public void toPref(SharedPreferences prefs) {
		SharedPreferences.Editor mEditor = prefs.edit();
		mEditor.putString("checkInStr", checkIn);
		mEditor.putString("checkOutStr", checkOut);
		
		// commit writes synchronously and returns a success flag, which is not used here.
		mEditor.commit();
	}
	
	/**
	 * Check-out is applied only when check-in was accepted; otherwise the result is false and
	 * check-out is left alone.
	 */
	public boolean setDateFromString(String strIn, String strOut) {
		boolean result = false ;
		if (setInDate(strIn)){
			result=  setOutDate(strOut);
		}
 		return result;
	}
	
	/**
	 * A null string skips parsing, so the today test runs on mCal's current value.
	 */
	public boolean setInDate(String strIn) {
		boolean result = false;
		if (strIn!= null) {
			try {
				mCal.setTime(sysFormat.parse(strIn));
			} catch (ParseException e) {
				return result;
			}
		} 
		if (!mCal.before(today))  {
			calIn = (Calendar) mCal.clone();
			checkIn = strIn;
			// When the new check-in reaches or passes the current check-out, check-out becomes the
			// day after check-in to keep the stay at least one night.
			if (!mCal.before(calOut)) {
				mCal.add(Calendar.DAY_OF_MONTH, 1);
				calOut = (Calendar) mCal.clone();
				checkOut = sysFormat.format(mCal.getTime());
			}
			result =  true;
		}
		return result ;
	}
	
	public boolean setOutDate(String strOut) {
		boolean result = false;
		if (strOut!= null) {
			try {
				mCal.setTime(sysFormat.parse(strOut));
			} catch (ParseException e) {
				return result;
			}
		} 
		// An equal check-out is accepted here, unlike in setOutDate(Calendar), which needs
		// strictly after; getNights then reports 1.
		if (!mCal.before(getInCal()))  {
			calOut = (Calendar) mCal.clone();
			checkOut = strOut;
			result =  true;
		}
		return result ;
	}
	
	public boolean setInDate(Calendar objIn) {
		boolean result = false;
		Log.i("inAppDate", "setInDate with cal");
		if (objIn.before(today)) {
			result = false;
		}else {
			calIn = (Calendar) objIn.clone();
			checkIn = sysFormat.format(objIn.getTime());
			if (!objIn.before(calOut)) {
				// mCal is replaced by a clone, so adding a day never changes the caller's
				// Calendar.
				mCal = (Calendar) objIn.clone();
				mCal.add(Calendar.DAY_OF_MONTH, 1);
				calOut = (Calendar) mCal.clone();
				checkOut = sysFormat.format(mCal.getTime());
			}
			result = true;
		}
		return result ;
	}
	
	public boolean setOutDate(Calendar objOut) {
		boolean result = false;
		Log.i("inAppDate", "setOutDate with cal");
		// Check-out must fall strictly after check-in; an equal or earlier date is refused and
		// nothing changes.
		if (!objOut.after(calIn)) {
			Log.i("inAppDate", "set Out Date fail");
			result = false;
		}else {
			calOut = (Calendar) objOut.clone();
			checkOut = sysFormat.format(objOut.getTime());
			Log.i("test", "check out in app:" + checkOut );
			result = true;
		}
		
		return result ;
	}
	
	public String getInDate() {
		return checkIn ;
	}
	
	public String getOutDate() {
		return checkOut ;
	}
	
	public Calendar getInCal() {
		return calIn ;
	}
	
	public Calendar getOutCal() {
		return calOut ;
	}
	
	public int getNights() {
		// whole local days between the two dates, whatever their times of day or a daylight saving change
		int nights = (int)((calOut.getTimeInMillis() + calOut.get(Calendar.ZONE_OFFSET) + calOut.get(Calendar.DST_OFFSET)) / (1000*60*60*24)
				- (calIn.getTimeInMillis() + calIn.get(Calendar.ZONE_OFFSET) + calIn.get(Calendar.DST_OFFSET)) / (1000*60*60*24));
		// Adding each zone and daylight offset turns the millisecond values into local day indices
		// before subtracting. Check-in at 23:00 and check-out at 01:00 the next day differ by one
		// index and give 1 night. A same-day or reversed pair yields zero or less and is clamped
		// to 1.
		if (nights <= 0 ){
			nights = 1 ;
		}
		return nights;
	}
	
	public String formatInDateFormat(String format) {
		// The pattern is compiled on every call and uses the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(calIn.getTime());
	}
	
	public String formatOutDateFormat(String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(calOut.getTime());
	}
}
