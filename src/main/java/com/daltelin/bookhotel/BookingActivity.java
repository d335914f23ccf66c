/*
 * Runs a hotel booking screen. onCreate reads the chosen room, rate and promotion from the
 * launching intent's "room" bundle, fills the summary and charge dialogs, and builds the guest,
 * phone-country and card-expiry inputs. It also wires per-room buttons that open a dialog editing
 * one Bundle in roomArr. Edits to the email and promo fields start worker threads that query
 * remote endpoints through GetJson and post results to memberHandler or promoHandler, which update
 * memberId, validPromo and reward points on the UI thread. Confirming runs validateForm and
 * validateRm, flattens everything into bookForm, posts it through PostBooking.doBooking off the
 * main thread, and bookingResponseHandler shows a BookingConfirmationFragment or an error.
 */
package com.daltelin.bookhotel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltelin.bookhotel.json.GetJson;
import com.daltelin.bookhotel.json.PostBooking;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends Activity {

	/**
	 * Holds bed_options as the raw JSON text of bedTypes and smk_options as the comma-split
	 * smokingPreferences; every room bundle in roomArr copies both values, so a missing key here
	 * leaves them null in all rooms.
	 */
	Bundle roomUrl;
	/**
	 * The whole "room" extra from the intent; besides supplying the fields below, it is passed
	 * unchanged to PostBooking.doBooking when the booking is sent.
	 */
	Bundle roomRate;
	Bundle bookForm;
	Bundle promDetail;
	/**
	 * Six per-room bundles built in onCreate. Room buttons and confirmBooking address them by
	 * 1-based room order, so room 1 is index 1 and room rm (0-based in the form keys) is index
	 * rm+1.
	 */
	ArrayList<Bundle> roomArr;
	/**
	 * Comma-separated per-room guest counts, indexed by rmOrder - 1 in prepareRmSection; for
	 * example an adultStr of "2,1" gives room 1 two adults and room 2 one adult.
	 */
	String[] adultStr;
	String[] childStr;
	/**
	 * Flag string tested with contains: "c" enables the hotel-currency charge view and rejects one
	 * card type, while "e" enables the terms links, the security code, and bed and smoking fields
	 * in the posted form.
	 */
	String htype;
	String hotelid;
	String hotelName;
	String hotelAddress;
	int roomNumber;
	/**
	 * Set from the "lucky" value of a successful booking response and handed to openDraw; it stays
	 * null until a booking succeeds.
	 */
	String url;
	/**
	 * Parsed room data; prices are read with optDouble, which yields NaN for a missing key, so the
	 * displayed totals depend on these keys being present.
	 */
	JSONObject roomDetail;
	Animation shakeAnimation;
	Animation blinkAnimation;
	Button confirmBook;
	/**
	 * Zero-based Calendar month (January is 0), which is why validateForm compares the chosen
	 * expiry month against currenctMonth + 1.
	 */
	int currenctMonth;
	int currenctYear;
	/**
	 * Cleared on every promo edit and set from PromoCode's worker thread to the code only when the
	 * server accepts it; it is sent as discount_code, and a non-empty value also adds doublecheck.
	 */
	String validPromo;
	String cxlp;
	String lang;
	/**
	 * Loaded from the member_id preference, replaced by memberHandler after a sign-in, and cleared
	 * by logOut; a non-null value also stops memberCheck results from reopening the login dialog.
	 */
	String memberId;
	String expDateM;
	String expDateY;
	SharedPreferences systemPref;
	SharedPreferences.Editor editor;
	TextView bkbhopoint;
	/**
	 * Displayed reward points: five times HKDnet, or ten times HKDnet when an accepted promotion
	 * returns the point value "*2".
	 */
	int bhopoints;
	int HKDnet;
	String ratio;
	/**
	 * Null on create; filled from the "bid" field of an error response and sent back as "bid" on
	 * the next confirm so the retry carries that value.
	 */
	String bidref;
	
	//input section
	Button memberBtn;
	TextView memberIdtxt;
	private Spinner salutspinner;
	EditText bkFirstName;
	EditText bkLastName;
	private Spinner countryspinner;
	EditText phoneNumber;
	EditText email;
	TextView CCTyptxt;
	EditText creditCardNo;
	Spinner creditCardDateM;
	Spinner  creditCardDateY;
	EditText securityNo;
	EditText Promocode;
	Button creditCardDate;
	EditText rmFirstName;
	EditText rmLastName;
	EditText rmRequest;
	
	
	/**
	 * Spinner entry pairing a dialing prefix with a two-letter abbreviation and a name; toString
	 * supplies the label the ArrayAdapter shows and toCode supplies the value posted as
	 * booking[country].
	 */
	public class countryCode{
		public int prefix = 0;
		public String name = "";
		public String abbrev= "";
		
		public countryCode(int _prefix,String _abbrev,String _name)
		{
			prefix=_prefix;
			name = _name;
			abbrev = _abbrev;
		}
		
		@Override
		public String toString()
		{

				// For example, prefix 852 with name "Hong Kong" shows as "(+852) Hong Kong".
				return "(+"+prefix+") "+name;
			
			
		}
		
		public String toCode()
		{
			
				
				// The same entry encodes as "HK|+852"; entries sharing prefix 1 still differ here
				// by their abbreviation.
				return abbrev+"|+"+prefix;
			      
		}
	}
	

	/**
	 * Builds the whole form in one pass; the room buttons, watchers and adapters set up here are
	 * the only entry points into validation and posting.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		Log.i("book","start");

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		Intent intent = getIntent();
		// All room data is read inside this check, but code after it reads htype and roomUrl, so
		// callers must start this activity with a "room" extra.
		if (intent.hasExtra("room")) {
			Log.i("book","hasExtra");
			bidref = null;
			Calendar calendar = Calendar.getInstance();
			currenctYear = calendar.get(Calendar.YEAR);
			currenctMonth = calendar.get(Calendar.MONTH);
			Log.i("book","currenctYear "+currenctYear);
			Log.i("book","currenctMonth "+currenctMonth);
			roomRate = intent.getBundleExtra("room");
			roomNumber = roomRate.getInt("roomNumber");
			adultStr= roomRate.getString("adultStr").split(",");
			childStr= roomRate.getString("childStr").split(",");
			htype = roomRate.getString("htype");
			hotelid = roomRate.getString("hid");
			lang = roomRate.getString("lang");
			ratio = roomRate.getString("ratio");
			
			systemPref = PreferenceManager.getDefaultSharedPreferences(this);      
	        // memberId is still null on a fresh create, so this restores a login remembered from
	        // an earlier session.
	        if(memberId==null && systemPref.contains("member_id"))
	        {
	        	memberId=systemPref.getString("member_id", null);
	        }
			// One shared editor is kept because memberHandler and logOut both write the member
			// keys through it and commit.
			editor = systemPref.edit();
			hotelName = roomRate.getString("hotelName");
			hotelAddress = roomRate.getString("hotelAddress");
			Log.i("book","Hotel name , address , room number "+hotelName+"|"+hotelAddress+"|"+roomNumber);
			Log.i("book","roomdata : "+roomRate.getString("roomdata"));
			// The empty object keeps roomDetail non-null if roomdata fails to parse, so the later
			// opt* reads return defaults instead of throwing.
			roomDetail = new JSONObject();
			try {
				roomDetail = new JSONObject(roomRate.getString("roomdata"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.i("test","rate data "+roomDetail.toString());
			roomUrl = new Bundle(); 
			// If bedTypes is missing, the exception skips both puts; if only smokingPreferences is
			// missing, bed_options is already stored. A smokingPreferences of "A,B" becomes the
			// array {"A","B"}.
			try {
				//retrieve room call back parameters
				String tmpbedstr = roomDetail.getJSONArray("bedTypes").toString();
				String tmpsmokestr = roomDetail.getString("smokingPreferences");
				Log.i("test bed and smoke",tmpbedstr+tmpsmokestr);
				roomUrl.putString("bed_options", tmpbedstr);
				roomUrl.putStringArray("smk_options", tmpsmokestr.split(","));
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			shakeAnimation = AnimationUtils.loadAnimation(this, R.animator.shake);
			// A repeat count of 4 plays each animation five times in total, counting the first
			// run.
			shakeAnimation.setRepeatCount(4);
			blinkAnimation = AnimationUtils.loadAnimation(this, R.animator.blink);
			blinkAnimation.setRepeatCount(4);
			// The promotion bundle supplies the promotion name, the cancellation policy, and the
			// check-in and check-out strings shown below.
			Bundle promDetail = roomRate.getBundle("promdata");
			Log.i("Booking","promDetail :"+promDetail.toString());
			
			TextView hotelnametxt = (TextView) findViewById(R.id.book_hotel_name);
			hotelnametxt.setText(hotelName);

			//set Hotel address
			TextView hoteladdtxt = (TextView) findViewById(R.id.book_hotel_add);
			hoteladdtxt.setText(hotelAddress);

			//set Prom name
			TextView promnametxt = (TextView) findViewById(R.id.book_prom_name);
			promnametxt.setText(promDetail.getString("promotion_name"));
			
			//set CXLP
			TextView cxlptxt = (TextView) findViewById(R.id.book_cxlp);
			cxlptxt.setText(promDetail.getString("cxlp"));
			// Kept so confirmBooking can send it as hotelinfo[cancellation_policy].
			cxlp = promDetail.getString("cxlp");
			
			
			
			//set roomname
			TextView rmname = (TextView) findViewById(R.id.book_room_name);
			// The title may contain HTML markup, so it is rendered through Html.fromHtml rather
			// than shown as raw text.
			rmname.setText(Html.fromHtml(roomDetail.optString("title")));
			
			//set checkin
			TextView checkintxt = (TextView) findViewById(R.id.book_checkin);
			checkintxt.setText(promDetail.getString("checkin"));
			
			//set checkout
			TextView checkouttxt = (TextView) findViewById(R.id.book_checkout);
			checkouttxt.setText(promDetail.getString("checkout"));
			
			//set total of single room rate
			TextView rmratetxt = (TextView) findViewById(R.id.book_net_room_rate);
			rmratetxt.setText(roomDetail.optString("currency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price")));
			
			//total
			TextView totaltxt = (TextView) findViewById(R.id.book_room_total);
			totaltxt.setText(roomDetail.optString("currency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price_sum")));
			
			// The charge dialog derives tax as total_price_sum minus total_price; for example 1150
			// and 1000 show a tax line of 150, all in the display currency.
			findViewById(R.id.book_charge_detail).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.i("dialog_charge_detail" ," pre");
					final Dialog dialog = new Dialog(v.getContext());
		            
					dialog.setContentView(R.layout.dialog_charge_detail);
		            
					dialog.setTitle(R.string.str_charge_detail);
					Log.i("dialog_charge_detail" ," A");
					
					TextView room = (TextView)dialog.findViewById(R.id.charge_rooms);
					room.setText(roomDetail.optString("currency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price")));
					Log.i("dialog_charge_detail" ," B");
					TextView tax = (TextView)dialog.findViewById(R.id.charge_tax);
					Double tmptax = roomDetail.optDouble("total_price_sum")-roomDetail.optDouble("total_price");
					tax.setText(roomDetail.optString("currency")+" "+getString(R.string.price_float,tmptax));
					
					TextView total = (TextView)dialog.findViewById(R.id.charge_total);
					total.setText(roomDetail.optString("currency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price_sum")));

					Log.i("dialog_charge_detail" ," C");
					dialog.show();
				}
				
			});
			
			// Shown only when htype contains "c" and the display currency differs from hcurrency.
			// Every amount is divided by display_ratio; for example a total_price_sum of 7800 with
			// a ratio of 7.8 shows 1000 in hcurrency.
			if(htype.contains("c") && !roomDetail.optString("currency").equals(roomDetail.optString("hcurrency")))
			{
				double sumtotal = roomDetail.optDouble("total_price_sum")/roomDetail.optDouble("display_ratio");
				//set total
				TextView hoteltotal = (TextView) findViewById(R.id.book_hotel_total);
				hoteltotal.setText(roomDetail.optString("hcurrency")+" "+getString(R.string.price_float,sumtotal));
				findViewById(R.id.book_charge_hotel).setVisibility(View.VISIBLE);
				findViewById(R.id.book_charge_hotel).setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						
						final Dialog dialog = new Dialog(v.getContext());
			            
						dialog.setContentView(R.layout.dialog_charge_detail);
			            
						dialog.setTitle(R.string.str_charge_detail);
						
						
						TextView room = (TextView)dialog.findViewById(R.id.charge_rooms);
						room.setText(roomDetail.optString("hcurrency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price")/roomDetail.optDouble("display_ratio")));
						
						TextView tax = (TextView)dialog.findViewById(R.id.charge_tax);
						Double tmptax = roomDetail.optDouble("total_price_sum")-roomDetail.optDouble("total_price");
						tax.setText(roomDetail.optString("hcurrency")+" "+getString(R.string.price_float,tmptax/roomDetail.optDouble("display_ratio")));
						
						TextView total = (TextView)dialog.findViewById(R.id.charge_total);
						total.setText(roomDetail.optString("hcurrency")+" "+getString(R.string.price_float,roomDetail.optDouble("total_price_sum")/roomDetail.optDouble("display_ratio")));

						// Only this hotel-currency version of the dialog reveals the notice row.
						dialog.findViewById(R.id.charge_notice).setVisibility(View.VISIBLE);
						dialog.show();
					}
					
				});
				
			}
			
			// set bho point
			
			HKDnet = roomDetail.optInt("HK_net");
			// optInt returns 0 when HK_net is absent, giving 0 points; an HK_net of 200 shows 1000
			// points. promoHandler later recomputes from the same HKDnet.
			bhopoints = HKDnet*5;
			bkbhopoint = (TextView) findViewById(R.id.bk_bho_rewards_points);
			bkbhopoint.setText(Integer.toString(bhopoints));

		}
		
		
		TextView creditCardNotice = (TextView) findViewById(R.id.bkform_credit_card_notice);
		// Hotels flagged "e" get an HTML notice that opens the terms page and a second notice that
		// opens the privacy page; all others get a plain text notice.
		if(htype.contains("e"))
		{
			creditCardNotice.setText(Html.fromHtml(getString(R.string.txt_credit_card_notice_e_tc)));
			creditCardNotice.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//when pressed show the agreement
					openTnC();
				}
			});
			
			TextView creditCardNoticePs = (TextView) findViewById(R.id.bkform_credit_card_notice_ps);
			creditCardNoticePs.setText(Html.fromHtml(getString(R.string.txt_credit_card_notice_e_ps)));
			creditCardNoticePs.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//when pressed show the privacy statement
					openPS();
				}
			});
			creditCardNoticePs.setVisibility(View.VISIBLE);
		}else{
			creditCardNotice.setText(getString(R.string.txt_credit_card_notice_c));
		}
		// LinkMovementMethod makes any link spans in the notice text respond to touch.
		creditCardNotice.setMovementMethod(LinkMovementMethod.getInstance());
		
		// prepare room info to display
		roomArr = new ArrayList<Bundle>();
		
		// Six bundles are always built, whatever roomNumber is. Names start null so validateRm can
		// tell that a room dialog has not filled them yet, and bed and smoke start at index 0.
		for (int i = 0; i < 6; i++) {
			Bundle rmBundle = new Bundle();
			rmBundle.putString("first_name", null);
			rmBundle.putString("last_name", null);
			rmBundle.putString("req", "");
			rmBundle.putInt("bed", 0);
			rmBundle.putInt("smk", 0);
			rmBundle.putString("bed_options", roomUrl.getString("bed_options"));
			rmBundle.putStringArray("smk_options", roomUrl.getStringArray("smk_options"));
			roomArr.add(rmBundle);
		}

		
		memberBtn = (Button) findViewById(R.id.bk_mem_btn);
		// Opens the login dialog and also rechecks the current promo code. The last argument is
		// round(total_price / HK_ratio), then hotelid and htype joined by slashes; for example
		// 7800 / 7.8 with hotel 12 and type "e" gives "1000/12/e".
		memberBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoginBtnClicked();
				PromoCode(Promocode.getText().toString(),email.getText().toString(),""+Math.round(roomDetail.optDouble("total_price")/roomDetail.optDouble("HK_ratio"))+"/"+hotelid+"/"+htype);
			}
			
		});
		
		memberIdtxt = (TextView) findViewById(R.id.bk_member_id);
		
		

		salutspinner = (Spinner) findViewById(R.id.salutspinner);

		bkFirstName = (EditText) findViewById(R.id.bk_first_name);

		bkLastName = (EditText) findViewById(R.id.bk_last_name);

		countryspinner = (Spinner) findViewById(R.id.countryspin);
		
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		
		email = (EditText) findViewById(R.id.email_address);
		
		CCTyptxt = (TextView) findViewById(R.id.cctype);

		creditCardNo = (EditText) findViewById(R.id.card_no);
		
		creditCardDateM = (Spinner) findViewById(R.id.card_date_spinm);
		
		creditCardDateY = (Spinner) findViewById(R.id.card_date_spiny);

		securityNo = (EditText) findViewById(R.id.secure_no);
		
		Promocode = (EditText) findViewById(R.id.promo_code);
		
		
		// A remembered member shows the id on the button and pre-fills the email with the stored
		// member_email.
		if(memberId!=null)
		{
			memberBtn.setText(getString(R.string.txt_member_id)+": "+memberId);
			
			email.setText(systemPref.getString("member_email", null));
		}
		
		// The security code is hidden unless htype contains "e"; validateForm requires it under
		// the same condition.
		if(!htype.contains("e"))
		{
			findViewById(R.id.secure_bar).setVisibility(View.GONE);
		}
		
		ArrayAdapter<String> salutadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item ,new String[] { "Mr", "Mrs", "Ms" });
		salutadapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		salutspinner.setAdapter(salutadapter);
		
		
		// The spinner preselects position 0, so the first entry is the default country until the
		// guest picks another.
		ArrayAdapter<countryCode> telcodadapter = new ArrayAdapter<countryCode>(this,
				android.R.layout.simple_spinner_item ,new countryCode[] { 
				new countryCode(852,"HK","Hong Kong")
				,new countryCode(93,"AF","Afghanistan")
				,new countryCode(355,"AL","Albania")
				,new countryCode(213,"DZ","Algeria")
				,new countryCode(1,"AS","American Samoa")
				,new countryCode(376,"AD","Andorra")
				,new countryCode(244,"AO","Angola")
				,new countryCode(1,"AI","Anguilla")
				,new countryCode(1,"AG","Antigua and Barbuda")
				,new countryCode(54,"AR","Argentina")
				,new countryCode(374,"AM","Armenia")
				,new countryCode(297,"AW","Aruba")
				,new countryCode(61,"AU","Australia")
				,new countryCode(43,"AT","Austria")
				,new countryCode(994,"AZ","Azerbaijan")
				,new countryCode(1,"BS","Bahamas")
				,new countryCode(973,"BH","Bahrain")
				,new countryCode(880,"BD","Bangladesh")
				,new countryCode(1,"BB","Barbados")
				,new countryCode(375,"BY","Belarus")
				,new countryCode(32,"BE","Belgium")
				,new countryCode(501,"BZ","Belize")
				,new countryCode(229,"BJ","Benin")
				,new countryCode(1,"BM","Bermuda")
				,new countryCode(975,"BT","Bhutan")
				,new countryCode(591,"BO","Bolivia")
				,new countryCode(599,"BQ","Bonaire, Sint Eustatius and Saba")
				,new countryCode(387,"BA","Bosnia and Herzegowina")
				,new countryCode(267,"BW","Botswana")
				,new countryCode(47,"BV","Bouvet Island")
				,new countryCode(55,"BR","Brazil")
				,new countryCode(246,"IO","British Indian Ocean Territory")
				,new countryCode(673,"BN","Brunei Darussalam")
				,new countryCode(359,"BG","Bulgaria")
				,new countryCode(226,"BF","Burkina faso")
				,new countryCode(257,"BI","Burundi")
				,new countryCode(855,"KH","Cambodia")
				,new countryCode(237,"CM","Cameroon")
				,new countryCode(1,"CA","Canada")
				,new countryCode(238,"CV","Cape Verde")
				,new countryCode(1,"KY","Cayman Islands")
				,new countryCode(236,"CF","Central african republic")
				,new countryCode(235,"TD","Chad")
				,new countryCode(56,"CL","Chile")
				,new countryCode(86,"CN","China")
				,new countryCode(53,"CX","Christmas Island")
				,new countryCode(61,"CC","Cocos")
				,new countryCode(57,"CO","Colombia")
				,new countryCode(269,"KM","Comoros")
				,new countryCode(243,"CD","Congo, Democratic Republic of the")
				,new countryCode(242,"CG","Congo, Republic of the")
				,new countryCode(682,"CK","Cook Islands")
				,new countryCode(506,"CR","Costa Rica")
				,new countryCode(385,"HR","Croatia")
				,new countryCode(53,"CU","Cuba")
				,new countryCode(599,"CW","Curacao")
				,new countryCode(357,"CY","Cyprus")
				,new countryCode(420,"CZ","Czech Republic")
				,new countryCode(45,"DK","Denmark")
				,new countryCode(253,"DJ","Djibouti")
				,new countryCode(1,"DM","Dominica")
				,new countryCode(1,"DO","Dominican Republic")
				,new countryCode(670,"TL","East Timor")
				,new countryCode(593,"EC","Ecuador")
				,new countryCode(20,"EG","Egypt")
				,new countryCode(503,"SV","El Salvador")
				,new countryCode(240,"GQ","Equatorial Guinea")
				,new countryCode(291,"ER","Eritrea")
				,new countryCode(372,"EE","Estonia")
				,new countryCode(251,"ET","Ethiopia")
				,new countryCode(500,"FK","Falkland Islands")
				,new countryCode(298,"FO","Faroe Islands")
				,new countryCode(679,"FJ","Fiji")
				,new countryCode(358,"FI","Finland")
				,new countryCode(33,"FR","France")
				,new countryCode(594,"GF","French Guiana")
				,new countryCode(689,"PF","French Polynesia")
				,new countryCode(33,"TF","French Southern Territories")
				,new countryCode(241,"GA","Gabon")
				,new countryCode(220,"GM","Gambia")
				,new countryCode(995,"GE","Georgia")
				,new countryCode(49,"DE","Germany")
				,new countryCode(233,"GH","Ghana")
				,new countryCode(350,"GI","Gibraltar")
				,new countryCode(30,"GR","Greece")
				,new countryCode(299,"GL","Greenland")
				,new countryCode(1,"GD","Grenada")
				,new countryCode(590,"GP","Guadeloupe")
				,new countryCode(1,"GU","Guam")
				,new countryCode(502,"GT","Guatemala")
				,new countryCode(224,"GN","Guinea")
				,new countryCode(245,"GW","Guinea-Bissau")
				,new countryCode(592,"GY","Guyana")
				,new countryCode(509,"HT","Haiti")
				,new countryCode(504,"HN","Honduras")
				,new countryCode(36,"HU","Hungary")
				,new countryCode(354,"IS","Iceland")
				,new countryCode(91,"IN","India")
				,new countryCode(62,"ID","Indonesia")
				,new countryCode(98,"IR","Iran")
				,new countryCode(964,"IQ","Iraq")
				,new countryCode(353,"IE","Ireland")
				,new countryCode(972,"IL","Israel")
				,new countryCode(39,"IT","Italy")
				,new countryCode(225,"CI","Ivory Coast")
				,new countryCode(1,"JM","Jamaica")
				,new countryCode(81,"JP","Japan")
				,new countryCode(962,"JO","Jordan")
				,new countryCode(7,"KZ","Kazakhstan")
				,new countryCode(254,"KE","Kenya")
				,new countryCode(686,"KI","Kiribati")
				,new countryCode(965,"KW","Kuwait")
				,new countryCode(996,"KG","Kyrgyzstan")
				,new countryCode(856,"LA","Laos")
				,new countryCode(371,"LV","Latvia")
				,new countryCode(961,"LB","Lebanon")
				,new countryCode(266,"LS","Lesotho")
				,new countryCode(231,"LR","Liberia")
				,new countryCode(218,"LY","Libyan Arab Jamahiriya")
				,new countryCode(423,"LI","Liechtenstein")
				,new countryCode(370,"LT","Lithuania")
				,new countryCode(352,"LU","Luxembourg")
				,new countryCode(853,"MO","Macau")
				,new countryCode(389,"MK","Macedonia, The former Yugoslav Republic of")
				,new countryCode(261,"MG","Madagascar")
				,new countryCode(265,"MW","Malawi")
				,new countryCode(60,"MY","Malaysia")
				,new countryCode(960,"MV","Maldives")
				,new countryCode(223,"ML","Mali")
				,new countryCode(356,"MT","Malta")
				,new countryCode(692,"MH","Marshall Islands")
				,new countryCode(596,"MQ","Martinique")
				,new countryCode(222,"MR","Mauritania")
				,new countryCode(230,"MU","Mauritius")
				,new countryCode(269,"YT","Mayotte")
				,new countryCode(52,"MX","Mexico")
				,new countryCode(691,"FM","Micronesia, Federated States of")
				,new countryCode(373,"MD","Moldova, Republic of")
				,new countryCode(377,"MC","Monaco")
				,new countryCode(976,"MN","Mongolia")
				,new countryCode(382,"ME","Montenegro")
				,new countryCode(1,"MS","Montserrat")
				,new countryCode(212,"MA","Morocco")
				,new countryCode(258,"MZ","Mozambique")
				,new countryCode(95,"MM","Myanmar")
				,new countryCode(264,"NA","Namibia")
				,new countryCode(674,"NR","Nauru")
				,new countryCode(977,"NP","Nepal")
				,new countryCode(31,"NL","Netherlands")
				,new countryCode(599,"AN","Netherlands Antilles")
				,new countryCode(687,"NC","New Caledonia")
				,new countryCode(64,"NZ","New Zealand")
				,new countryCode(505,"NI","Nicaragua")
				,new countryCode(227,"NE","Niger")
				,new countryCode(234,"NG","Nigeria")
				,new countryCode(683,"NU","Niue")
				,new countryCode(672,"NF","Norfolk Island")
				,new countryCode(1,"MP","Northern Mariana Islands")
				,new countryCode(850,"KP","North Korea")
				,new countryCode(47,"NO","Norway")
				,new countryCode(968,"OM","Oman")
				,new countryCode(92,"PK","Pakistan")
				,new countryCode(680,"PW","Palau")
				,new countryCode(970,"PS","Palestine")
				,new countryCode(507,"PA","Panama")
				,new countryCode(675,"PG","Papua New Guinea")
				,new countryCode(595,"PY","Paraguay")
				,new countryCode(51,"PE","Peru")
				,new countryCode(63,"PH","Philippines")
				,new countryCode(872,"PN","Pitcairn")
				,new countryCode(48,"PL","Poland")
				,new countryCode(351,"PT","Portugal")
				,new countryCode(1,"PR","Puerto Rico")
				,new countryCode(974,"QA","Qatar")
				,new countryCode(262,"RE","Reunion")
				,new countryCode(40,"RO","Romania")
				,new countryCode(7,"RU","Russian Federation")
				,new countryCode(250,"RW","Rwanda")
				,new countryCode(1,"KN","Saint Kitts and Nevis")
				,new countryCode(1,"LC","Saint Lucia")
				,new countryCode(590,"MF","Saint Martin")
				,new countryCode(1,"VC","Saint Vincent and The Grenadines")
				,new countryCode(685,"WS","Samoa")
				,new countryCode(378,"SM","San Marino")
				,new countryCode(239,"ST","Sao Tome and Principe")
				,new countryCode(966,"SA","Saudi Arabia")
				,new countryCode(221,"SN","Senegal")
				,new countryCode(381,"RS","Serbia")
				,new countryCode(248,"SC","Seychelles")
				,new countryCode(232,"SL","Sierra Leone")
				,new countryCode(65,"SG","Singapore")
				,new countryCode(599,"SX","Sint Maarten")
				,new countryCode(421,"SK","Slovakia")
				,new countryCode(386,"SI","Slovenia")
				,new countryCode(677,"SB","Solomon Islands")
				,new countryCode(252,"SO","Somalia")
				,new countryCode(27,"ZA","South Africa")
				,new countryCode(500,"GS","South Georgia and The South Sandwich Islands")
				,new countryCode(82,"KR","South Korea")
				,new countryCode(34,"ES","Spain")
				,new countryCode(94,"LK","Sri Lanka")
				,new countryCode(590,"BL","St. Barthelemy")
				,new countryCode(290,"SH","St. Helena")
				,new countryCode(508,"PM","St. Pierre and Miquelon")
				,new countryCode(249,"SD","Sudan")
				,new countryCode(597,"SR","Suriname")
				,new countryCode(47,"SJ","Svalbard and Jan Mayen Islands")
				,new countryCode(268,"SZ","Swaziland")
				,new countryCode(46,"SE","Sweden")
				,new countryCode(41,"CH","Switzerland")
				,new countryCode(963,"SY","Syrian Arab Republic")
				,new countryCode(886,"TW","Taiwan")
				,new countryCode(992,"TJ","Tajikistan")
				,new countryCode(255,"TZ","Tanzania, United Republic of")
				,new countryCode(66,"TH","Thailand")
				,new countryCode(228,"TG","Togo")
				,new countryCode(690,"TK","Tokelau")
				,new countryCode(676,"TO","Tonga")
				,new countryCode(1,"TT","Trinidad and Tobago")
				,new countryCode(216,"TN","Tunisia")
				,new countryCode(90,"TR","Turkey")
				,new countryCode(993,"TM","Turkmenistan")
				,new countryCode(1,"TC","Turks and Caicos Islands")
				,new countryCode(688,"TV","Tuvalu")
				,new countryCode(256,"UG","Uganda")
				,new countryCode(380,"UA","Ukraine")
				,new countryCode(971,"AE","United Arab Emirates")
				,new countryCode(44,"GB","United Kingdom")
				,new countryCode(1,"US","United States")
				,new countryCode(1,"UM","United States Minor Outlying Islands")
				,new countryCode(598,"UY","Uruguay")
				,new countryCode(998,"UZ","Uzbekistan")
				,new countryCode(678,"VU","Vanuatu")
				,new countryCode(39,"VA","Vatican City")
				,new countryCode(58,"VE","Venezuela")
				,new countryCode(84,"VN","Vietnam")
				,new countryCode(1,"VG","Virgin Islands UK")
				,new countryCode(1,"VI","Virgin Islands US")
				,new countryCode(681,"WF","Wallis and futuna islands")
				,new countryCode(212,"EH","Western sahara")
				,new countryCode(967,"YE","Yemen")
				,new countryCode(260,"ZM","Zambia")
				,new countryCode(263,"ZW","Zimbabwe")
		
		} );
		telcodadapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		countryspinner.setAdapter(telcodadapter);
		
		// Position 0 is a placeholder label from resources; validateForm treats it as no month
		// chosen.
		ArrayAdapter<String> monthadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item ,new String[] {getString(R.string.str_month), "01", "02", 
																	"03", "04", "05",   
																	"06", "07", "08",   
																	"09", "10", "11", "12" });
		monthadapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		creditCardDateM.setAdapter(monthadapter);
		
		
		// The placeholder is followed by the current year and the next seven, eight years in all;
		// validateForm compares against currenctYear to reject past months.
		ArrayAdapter<String> yearadapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item ,new String[] { getString(R.string.str_year), Integer.toString(currenctYear),Integer.toString(currenctYear+1), 
																	Integer.toString(currenctYear+2),Integer.toString(currenctYear+3), Integer.toString(currenctYear+4),
																	Integer.toString(currenctYear+5), Integer.toString(currenctYear+6),Integer.toString(currenctYear+7), });
		yearadapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		creditCardDateY.setAdapter(yearadapter);
		

		// Rooms are numbered 1 through roomNumber, matching the 1-based indexes used with roomArr.
		for (int r = 1; r < roomNumber + 1; r++) {
			prepareRmSection(r);
		}
		
		confirmBook = (Button) findViewById(R.id.confirm_booking_btn);
		confirmBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmBooking();
				return;
			}
		});
		
		TextWatcher watchName = new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	
	    	}

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	        	
	        }
	    };
	    
	    	// When an editor action fires on an empty field, it refocuses the field and marks it.
	    	// Returning false lets the default action still run, so this warns but does not block.
	    	TextView.OnEditorActionListener notNull = new TextView.OnEditorActionListener(){
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        	    
		    	if(v.getText().length()<1)
        	    {
        	    	v.requestFocus();
        	    	v.setError("cannot be null");
        	    }
     
        	    return false;
		    }
	    };
	    
	    bkFirstName.setOnEditorActionListener(notNull);
	    bkLastName.setOnEditorActionListener(notNull);
	    phoneNumber.setOnEditorActionListener(notNull);
	    securityNo.setOnEditorActionListener(notNull);
	    
	    
	    email.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	
	        	if (!email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
	        	    email.setError("invalid Email");
	        	}
	        	else{
	        		memberCheck(email.getText().toString());
	        	}       	

	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	        	
	        	
	        	
	        }
	    });
	    
	    
	    creditCardNo.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	CreditCardValidator ccv = new CreditCardValidator();
	        	// Checking starts only past 12 characters. A valid card sets the type label that
	        	// is posted as credit_card_type, except that one card type on "c" hotels is marked
	        	// unsupported. An invalid number gets a message chosen by htype.
	        	if(s.length()>12)
	        	{
	        		if(ccv.CreditCardValidate(s.toString()))
	        		{
	        			Log.i("test","this card type is "+ccv.getType());
	        			
	        			if((ccv.getType()==CreditCardValidator.DINERS)&&(htype.contains("c"))) 
	        			{
	        				creditCardNo.setError(getString(R.string.txt_card_support));
	        			}else
	        			{
	        				CCTyptxt.setText(ccv.getType());
	        			}
	        			
	        		}
	        		else{
	        			if(htype.contains("c"))
	        			{
	        				creditCardNo.setError(getString(R.string.txt_card_support));
	        			}else
	        			{
	        				creditCardNo.setError(getString(R.string.txt_card_support_e));
	        			}
	        		}	
	        	}
	        	
	        	
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	        	
	        	
	        	
	        }
	    });
	    
	    
	    Promocode.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	
	        	// Clearing first means an edited code is never sent unless the server accepts the
	        	// new text. A check is requested only with a non-empty email and more than 3
	        	// characters.
	        	validPromo = "";
	        	
	        	if(!Promocode.getText().toString().isEmpty() ){
	        		if(!email.getText().toString().isEmpty())
		        	{
		        		if(s.length()>3)
		        		{
		        			PromoCode(s.toString(),email.getText().toString(),""+Math.round(roomDetail.optDouble("total_price")/roomDetail.optDouble("HK_ratio"))+"/"+hotelid+"/"+htype);
		        		}
		        		
		        	}

	        	}     	

	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }

	        @Override
	        public void onTextChanged(CharSequence s, int start,
	                int before, int count) {
	        	
	        	
	        	
	        }
	    });
	    
	    // Tapping the agreement view opens the rewards page in WebviewActivity.
	    findViewById(R.id.agreement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//when pressed show the rewards page
				openReward();
			}
	    });
		      
		
	}

	
	//void prepare the room section
	private void prepareRmSection(int rmOrder) {

		Log.i("", "prepareRmButton" + rmOrder);
		// Only room orders 1 to 5 are wired here. View ids are looked up by name, so order 2 needs
		// "bk_rm2_btn" and "bk_rm2_text" in the layout, and its label reads adultStr[1] and
		// childStr[1].
		if (rmOrder < 6) {
			int rmbtnID=getResources().getIdentifier("bk_rm" + rmOrder + "_btn", "id", "com.daltelin.bookhotel");
			final Button roomButton = (Button) findViewById(rmbtnID);

			TextView rmSupText = (TextView) findViewById(getResources().getIdentifier("bk_rm" + rmOrder + "_text", "id", "com.daltelin.bookhotel"));
			rmSupText.setText("(" + getString(R.string.str_adults) + ":"
					+ adultStr[rmOrder - 1] + " "
					+ getString(R.string.str_childern) + ":"
					+ childStr[rmOrder - 1] + ")");
			rmSupText.setVisibility(View.VISIBLE);

			roomButton.setText(getString(R.string.str_room) + " " + rmOrder);
			Log.i("", " add onclick RmButton");
			roomButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// roomArr.get(rmOrder) hands room n the bundle at index n, the same bundle
					// confirmBooking later reads as index rm+1.
					onRoomSectionClicked(roomArr.get(rmOrder), roomButton,
							rmOrder, htype);

				}
			});

			roomButton.setVisibility(View.VISIBLE);

		}
	}

	// validate booking Form and room section
	private void confirmBooking() {

		Log.i("booking", "comfirm Booking");
		
		// Stops at the first invalid form field, before any bundle is built or any request is
		// made.
		if (!validateForm())
			return;
		
		
		// Rebuilt on every confirm using the bracketed field names of the booking post, so a retry
		// never carries fields from an earlier attempt.
		bookForm = new Bundle();
		bookForm.putString("booking[salutation]", salutspinner
				.getSelectedItem().toString());
		bookForm.putString("booking[first_name]", bkFirstName.getText()
				.toString());
		bookForm.putString("booking[family]", bkLastName.getText().toString());
		bookForm.putString("booking[worktelephone]", phoneNumber.getText()
				.toString());
		bookForm.putString("booking[email]", email.getText().toString());
		
		bookForm.putString("member_id", memberId);
		bookForm.putString("discount_code", validPromo);
		
		// doublecheck is added only when PromoCode stored an accepted code.
		if((validPromo!=null)&&!validPromo.isEmpty() )bookForm.putString("doublecheck", "1");
		
		bookForm.putString("native_ratio", ratio);
		
		bookForm.putString("booking[credit_card_type]", CCTyptxt.getText()
				.toString());
		bookForm.putString("booking[credit_card_no]", creditCardNo.getText()
				.toString());
		bookForm.putString("booking[security_code]", securityNo.getText()
				.toString());
		// validateForm has already rejected the placeholder rows, so these are two-digit months
		// and four-digit years.
		bookForm.putString("booking[expiry_month]", creditCardDateM.getSelectedItem().toString());
		bookForm.putString("booking[expiry_year]", creditCardDateY.getSelectedItem().toString());
		
		
		bookForm.putString("booking[country]",((countryCode) countryspinner.getSelectedItem()).toCode());
		
		// For example, lang "en" gives "en|1|android".
		bookForm.putString("lang-info", lang+"|1|android");
		
		// Carries the bid returned with an earlier error back to the server on the retry.
		if(bidref!=null)
		{
			bookForm.putString("bid", bidref);
		}
		
		Log.i("booking","  pre room");

		// Form keys are 0-based ("room0[...]") while the bundles are read from index rm+1. The
		// first room without both names shows an alert and returns before posting, with the
		// confirm button still visible.
		for (int rm = 0; rm < roomNumber; rm++) {
			Bundle tmprm = roomArr.get(rm + 1);

			if (!validateRm(tmprm,rm)) 
			{
				
				return;
				
			}
				

			bookForm.putString("room" + rm + "[first_name]",
					tmprm.getString("first_name"));
			bookForm.putString("room" + rm + "[last_name]",
					tmprm.getString("last_name"));
			bookForm.putString("room" + rm + "[booking_special_request]",
					tmprm.getString("req"));
			// Bed and smoking fields are posted only for "e" hotels, from the bundle's bedtype and
			// smkpref values; other hotels send names and the special request only.
			if (tmprm.containsKey("bed_options")&&htype.contains("e")) {
				Log.i("booking","  has bed_options room, bookForm = "+tmprm.toString());
				bookForm.putString("room" + rm + "[bed_type]",
						tmprm.getString("bedtype"));
				bookForm.putString("room" + rm + "[smoking_preferences]",
						tmprm.getString("smkpref"));
			}
		}
		
		final Bundle hotelInfo = new Bundle();
		hotelInfo.putString("hotelinfo[hotel_id]", hotelid);
		hotelInfo.putString("hotelinfo[hotel_name]", hotelName);
		hotelInfo.putString("hotelinfo[hotel_address]", hotelAddress);
		hotelInfo.putString("hotelinfo[cancellation_policy]", cxlp);
		Log.i("booking","  hotelInfo = "+hotelInfo.toString());
		
		
		// full booking process
		confirmBook.setVisibility(View.INVISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("booking", "pre book");
				// doBooking blocks this worker thread. The reply text travels in a Message because
				// only the UI thread may touch the views the handler changes.
				String readFeed = PostBooking.doBooking(
						htype,hotelInfo, roomRate, bookForm,lang);
				
				Log.i("response", readFeed);
				Bundle rsBundle = new Bundle();
				rsBundle.putString("json", readFeed);
				Message msg = new Message();
				msg.setData(rsBundle);
				bookingResponseHandler.sendMessage(msg);

			}

		}).start(); // end load info

	}

	// handles the booking response
	private Handler bookingResponseHandler = new Handler() {
	    // The Handler is created with the activity on the main thread, so this runs on the UI
	    // thread.
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        
	        // load json string
			String readFeed = msg.getData().getString("json");
			try {
				JSONObject rs = new JSONObject(readFeed);
				// Success is recognised by either "trancation_id" or "booking_result". Both paths
				// pass the id and the "lucky" value to the confirmation fragment, keep "lucky" in
				// url for openDraw, and hide the spinner and the form.
				if (rs.has("trancation_id")) {
					Toast.makeText(BookingActivity.this, "Booking Success "+rs.optString("trancation_id"), Toast.LENGTH_SHORT).show();
									
					BookingConfirmationFragment confirmFragment = new BookingConfirmationFragment();
					Bundle bkInfo = new Bundle();
					bkInfo.putString("trancation_id",rs.optString("trancation_id"));
					bkInfo.putString("lucky",rs.optString("lucky"));
					url = rs.optString("lucky");
					confirmFragment.setArguments(bkInfo);
					
					getFragmentManager().beginTransaction()
							.replace(R.id.confirmation_section, confirmFragment).commit();
					
					findViewById(R.id.loading_spinner).setVisibility(View.GONE);
					findViewById(R.id.bk_form).setVisibility(View.GONE);
				}else if(rs.has("booking_result"))
				{
					BookingConfirmationFragment confirmFragment = new BookingConfirmationFragment();
					Bundle bkInfo = new Bundle();
					bkInfo.putString("trancation_id",rs.optString("booking_result"));
					bkInfo.putString("lucky",rs.optString("lucky"));
					url = rs.optString("lucky");
					confirmFragment.setArguments(bkInfo);
					
					getFragmentManager().beginTransaction()
							.replace(R.id.confirmation_section, confirmFragment).commit();
					
					findViewById(R.id.loading_spinner).setVisibility(View.GONE);
					findViewById(R.id.bk_form).setVisibility(View.GONE);
				} else {
					// When neither success key is present, the button comes back. Only a reply
					// containing "error" shows a message, and its "bid" is kept for the next
					// attempt.
					confirmBook.setVisibility(View.VISIBLE);
					if (rs.has("error")) {
						showErrorMsg(rs.optString("error"));
						
						if(rs.has("bid"))
						{
							bidref = rs.optString("bid");
						}

					}

				}

			} catch (JSONException e) {
				// A reply that is not a JSON object counts as failure: the button returns and a
				// generic booking error is shown.
				e.printStackTrace();
				confirmBook.setVisibility(View.VISIBLE);
				showErrorMsg(getString(R.string.str_booking_error));
			}

	    }
	};
	
	// validate form input
	private boolean validateForm() {
		// Only the first empty or short field is marked. A card number already carrying an error
		// blocks submission. True is returned only after the expiry checks, and a current-year
		// expiry needs a month of at least currenctMonth + 1; for example currenctMonth 4 accepts
		// "05" but not "04".
		if (bkFirstName.getText().toString().isEmpty()) {
			bkFirstName.setError(getString(R.string.blank_error));
		} else if (bkLastName.getText().toString().isEmpty()) {
			bkLastName.setError(getString(R.string.blank_error));
		} else if (phoneNumber.getText().toString().isEmpty()) {
			phoneNumber.setError(getString(R.string.blank_error));
		} else if (email.getText().toString().isEmpty()) {
			email.setError(getString(R.string.blank_error));
		} else if (creditCardNo.getText().toString().isEmpty()) {
			creditCardNo.setError(getString(R.string.blank_error));
		} else if (creditCardNo.getText().toString().length()<12) {
			creditCardNo.setError(getString(R.string.txt_invalid_card_no));
		} else if (creditCardNo.getError()==null) {
	
			if (htype.contains("e")&&securityNo.getText().toString().isEmpty()) {
				securityNo.setError(getString(R.string.blank_error));
			}else if(creditCardDateM.getSelectedItem().toString().matches(getString(R.string.str_month)))
			{
				creditCardDateM.startAnimation(blinkAnimation);
				showAlertDialog(this, getString(R.string.info_missing),getString(R.string.txt_invalid_card_date), false);
			}else if(creditCardDateY.getSelectedItem().toString().matches(getString(R.string.str_year)))
			{
				creditCardDateY.startAnimation(blinkAnimation);
				showAlertDialog(this, getString(R.string.info_missing),getString(R.string.txt_invalid_card_date), false);
			}else if(creditCardDateY.getSelectedItem().toString().matches(Integer.toString(currenctYear)))
			{
				if(Integer.parseInt(creditCardDateM.getSelectedItem().toString())< currenctMonth + 1)
				{
					creditCardDateM.startAnimation(blinkAnimation);
					creditCardDateY.startAnimation(blinkAnimation);
					showAlertDialog(this, getString(R.string.info_missing),getString(R.string.txt_invalid_card_date), false);
				}else{
					return true;
				}
				
				
			} else {
				return true;
			}

		}
		return false;
	}

	// every room needs a guest first and last name
	private boolean validateRm(Bundle rmBundle, int index) {
		// Only null names fail, which means a room dialog never stored them; index + 1 makes the
		// alert name rooms from 1.
		boolean valid = true;
		if (rmBundle.get("first_name") == null || rmBundle.get("last_name") == null) {
			Log.i("test:", "first name and last name cannot be blank ");
			showAlertDialog(this, getString(R.string.info_missing),
					getString(R.string.room_invalid, index + 1), false);
			valid = false;
		}
		return valid;
	}

	// click handler for room button
	public void onRoomSectionClicked(final Bundle bundle, final Button roomButton,
			int rmOrder, String hoteltype) {
		// The dialog receives the room's bundle and its button so the guest details it collects
		// are written into the same bundle confirmBooking reads.
		Log.i("TEST", "btn clicked " + rmOrder);
		Log.i("TEST", " bundle: " + bundle.toString());
		BookingRoomDialogFragment.newInstance(bundle, roomButton, rmOrder, htype).show(
				getFragmentManager(), "Guest Dialog");
	}

	//handle when login button is clicked
	public void onLoginBtnClicked() {
		// Pre-fills the login dialog with the typed email and the stored member_name, which may be
		// null.
		Log.i("Booking", "LoginBtnClicked ");

		final Bundle memData = new Bundle();
		memData.putCharSequence("email", email.getText().toString());
		memData.putCharSequence("member", systemPref.getString("member_name", null));

		LoginDialogFragment.newInstance(memData)
				.show(getFragmentManager(), "Login Dialog");

		return;
	}

	@Override
	public void onBackPressed() {
		// Adds nothing to the default back handling.
		super.onBackPressed();

	}

	// getter setter for fragment
	public boolean isBooking()
	{
		// Always reports that no booking is in progress.
		return false;
	}
	
	public void onBookingResponse(){}
	
	public void showErrorMsg(String msg) {

		// Failed bookings and server error texts share one titled alert through showAlertDialog.
		showAlertDialog(BookingActivity.this, getString(R.string.str_booking_error), msg, false);

		return;
	}
	
	public void showChargeDetail(String msg) {

		showAlertDialog(BookingActivity.this, getString(R.string.str_charge_detail), msg, false);

		return;
	}
	
	public boolean logOut()
    {
		// Clears the in-memory id and all three member preference keys, commits them, and restores
		// the login label and button style; it always returns true.
		memberId = null;	
		Log.i("test","logout in Activity");
		editor.remove("member_id");
		editor.remove("member_email");
		editor.remove("member_name");
		editor.commit();
		memberBtn.setText(getString(R.string.login_as_bho_rewards_member));
		memberBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bho_green_button_seletor));
		return true;
    }
	
	public void openTnC()
	{
		// CLEAR_TOP reuses an existing WebviewActivity on the back stack, which receives the page
		// type and language as extras.
		Intent about = new Intent(this, WebviewActivity.class);
		about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		about.putExtra("type", "tnc");
		about.putExtra("lang", lang);
		startActivity(about);
	}
	
	public void openPS()
	{
		Intent about = new Intent(this, WebviewActivity.class);
		about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		about.putExtra("type", "policy");
		about.putExtra("lang", lang);
		startActivity(about);
	}
	
	public void openReward()
	{
		Intent about = new Intent(this, WebviewActivity.class);
		about.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		about.putExtra("type", "reward");
		about.putExtra("lang", lang);
		startActivity(about);
	}
	
		public void openDraw()
		{
			// Passes url from the last successful booking, which is null if no booking has
			// succeeded yet.
			Intent luck = new Intent(this, WebviewActivity.class);
			luck.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			luck.putExtra("type", "luck");
			luck.putExtra("lang", lang);
			luck.putExtra("url", url);
			startActivity(luck);
			
		}
	
	
	 //check member discount( user, hotel checkin , code )
	public boolean PromoCode(String code,String user,String hash) {
		// Returns true at once; the result arrives later through promoHandler. The code and email
		// are URL-encoded but the hash is appended as given, and validPromo is written from the
		// worker thread.
		final String dcode = code;
		final String login = user;
		final String check = hash;
		new Thread(new Runnable() {
			@Override
			public void run() {

				String readFeed = GetJson.readFeed("https://ssl.hotelbooking.example/en_US/reservation/checkCode/"+Uri.encode(dcode)+"/"+Uri.encode(login)+"/"+check);

				Log.i("discount Fragment", "check "+dcode+"/"+login+"/"+check);
				Log.i("discount Fragment", "get " + readFeed.toString());
				JSONArray obj;
				Bundle promoBundle = new Bundle();
				try 
					{
					if(!readFeed.isEmpty())
					{
						obj = new JSONArray(readFeed);
						Log.i("discount result", " message1 "+obj.optInt(0));
						Log.i("discount result", " message2 "+obj.optString(1));
						// The reply is an array whose first element is 1 for an accepted code,
						// followed by a name and an object holding "point". On rejection the
						// bundle stays empty, so promoHandler resets the points; an empty reply
						// sends no message at all.
						if(obj.optInt(0)==1)
						{
							promoBundle.putString("name", obj.optString(1));
							promoBundle.putString("point", obj.optJSONObject(2).getString("point"));
							
							validPromo = dcode;
						}
						else{
							validPromo = "";
						}
						
						Message msg = new Message();
						msg.setData(promoBundle);
						promoHandler.sendMessage(msg);
					}
					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			
			}

		}).start(); // end load info
		
		return true;

	}//end promo code
	
	
	
	// sign in
		public boolean signIn(String user, String pws) {
			// Posts login, password and json=1 on a worker thread and returns true at once; the
			// outcome reaches memberHandler only through a Message.
			final String login = user;
			final String pw = pws;
			new Thread(new Runnable() {
				final Bundle rsBundle = new Bundle();
				
				@Override
				public void run() {
					List<NameValuePair> form = new ArrayList<NameValuePair>();
					form.add(new BasicNameValuePair("login", login));
					form.add(new BasicNameValuePair("password", pw));
					form.add(new BasicNameValuePair("json", "1"));
					String readFeed = GetJson.readFeed("https://ssl.hotelbooking.example/en_US/reservation/memberGetPoint", form);

					Log.i("login Fragment", "get " + readFeed.toString());
					JSONObject obj;
					try {
						obj = new JSONObject(readFeed);
						// A reply object with more than one key counts as a sign-in; a reply with
						// a single key sends no message, so the screen stays unchanged.
						if(obj.names().length()>1)
						{
							rsBundle.putString("userId", (String) obj.opt("userId"));
							rsBundle.putString("userName", (String) obj.opt("userName"));
							rsBundle.putString("userCode", (String) obj.opt("userCode"));
							rsBundle.putString("emailAddress", (String) obj.opt("emailAddress"));
							Log.i("login Fragment","prepare message");
							Message msg = new Message();
							msg.setData(rsBundle);
							memberHandler.sendMessage(msg);
						}
						
						Log.i("login Fragment"," message done");
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}).start(); // end load info
			

			return true;

		}

	 
	
	public void onSignInDone(Bundle userData)
	{
		// Only logs the user data; it changes no state.
		Log.i("Booking Activity","onSignInDone get "+userData.toString());
		
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		// The action-bar login item opens the same dialog as the member button; every item is
		// reported as handled.
		case R.id.action_login:
			onLoginBtnClicked();
			break;
		

		default:
			break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.booking, menu);
		return true;
	}
	
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// The OK button's listener does nothing, so tapping it only closes the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	//handles the result of the member login and member check
	private Handler memberHandler = new Handler() {
	    // Handles two kinds of message. A sign-in reply with "emailAddress" stores the member,
	    // shows userCode and fills the email only if it is blank. A memberCheck reply whose
	    // "isMember" is "1" opens the login dialog while no one is logged in.
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        Bundle rsBundle = msg.getData();
	        Log.i("Booking Activity", "handler get "+msg.getData().toString());                                
	        	
	          if(rsBundle.containsKey("emailAddress"))
	          {
	        	  if(email.getText().toString().isEmpty())
	        	  {
	        		  email.setText(rsBundle.getString("emailAddress"));  
	        	  }
	        	  
	        	  memberId = rsBundle.getString("userId");
	        	  memberBtn.setText(getString(R.string.txt_member_id)+": "+rsBundle.getString("userCode"));
	        	  editor.putString("member_id", memberId);
		          editor.putString("member_email", rsBundle.getString("emailAddress"));
		          editor.putString("member_name", rsBundle.getString("userName"));
		          editor.commit();
	          }else if((memberId==null)&&(rsBundle.getString("isMember").equalsIgnoreCase("1")))
	          {
	        	  isMember();
	          }
	           
    }
	};
	
	
	
			 //check whether the email belongs to a member
				private boolean memberCheck(String email) {
					// The email is appended to the request path without encoding. A non-empty
					// reply array posts its first element as "isMember"; an empty array posts
					// nothing.
					final String login = email;
					new Thread(new Runnable() {
						final Bundle rsBundle = new Bundle();
						@Override
						public void run() {
							String readFeed = GetJson.readFeed("https://ssl.hotelbooking.example/validate/checkUnloginEmail/"+login);

							Log.i("checkUnloginEmail ", "get json from :https://ssl.hotelbooking.example/validate/checkUnloginEmail/"+login);
							Log.i("checkUnloginEmail ", "get " + readFeed.toString());
							JSONArray obj;
							try 
								{
									obj = new JSONArray(readFeed);
									if(obj.length()>0)
									{
										rsBundle.putString("isMember", (String) obj.opt(0));
										Log.i("member check","prepare message");
										Message msg = new Message();
										msg.setData(rsBundle);
										memberHandler.sendMessage(msg);
									}
									
									Log.i("login Fragment"," message done");
								  
									
							} catch (JSONException e) {
									e.printStackTrace();
							}

						}

					}).start(); // end load info
					
					return true;

				}
				
				/**
				 * A typed email that belongs to a member leads straight to the login dialog.
				 */
				private void isMember()
				{
					onLoginBtnClicked();
				}
				
				
				// handles the result of the promotion code check
				private Handler promoHandler = new Handler() {
						    // A reply with "name" means the code was accepted. A point value of
						    // "*2" doubles the points, so an HKDnet of 200 shows 2000 instead of
						    // 1000; any other reply restores the base five times HKDnet.
						    @Override
						    public void handleMessage(Message msg) {
						        super.handleMessage(msg);
						        Bundle rsBundle = msg.getData();
						        Log.i("Booking Activity", "handler get "+msg.getData().toString());                                
						        	
						          if(rsBundle.containsKey("name"))
						          {
						        	  Log.i("Booking Activity", "promotion valid "+rsBundle.getString("name"));   
						        	  Log.i("Booking Activity", "point will be"+rsBundle.getString("point"));   
						        	  
						        	  if(rsBundle.getString("point").equals("*2"))
						        	  {
						        		  bhopoints = HKDnet*5*2;		  
						        	  }
						        	  else bhopoints = HKDnet*5;
						        	  bkbhopoint.setText(Integer.toString(bhopoints));
						        	  
						          }else{
						        	  
						        	  bhopoints = HKDnet*5;
						        	  bkbhopoint.setText(Integer.toString(bhopoints));

						        	
						          }
						           
					}
				};
}
