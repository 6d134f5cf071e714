/*
 * Holds the account service's request URL templates. Each is a String.format pattern whose %s
 * placeholders are filled in order, and most start with the username and password query from AUTH.
 * getResponseString sends one GET through the shared client in FetchFromURL and returns the body
 * only for a 200 answer, turning any failure into null. The class also keeps static flags that
 * other code sets, and small helpers for preferences, toasts, connection speed, email checks and
 * calls through the phone's own dialer.
 */
package com.bramelio.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.bramelio.dialer.utils.FetchFromURL;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * The service's request formats (one GET each, answered in plain text) and the helpers every
 * screen shares.
 */
public final class LinphoneUtils {

	/** Shown in place of "$" in the amounts the service sends. */
	public static String currency = "\u00a3";
	/** Set when the GSM line rings. */
	public static boolean isIncoming = false;

	public static final String SIP_SERVER = "sip.dialer.example";

	private static final String API = "https://api.dialer.example/api/";
	/**
	 * AUTH starts the query with "?", so templates built on it add further parameters with "&",
	 * and its two %s take the username and then the password before any other argument.
	 */
	private static final String AUTH = "?username=%s&password=%s";

	private static final String LOGIN = API + "login.php" + AUTH;
	/**
	 * Not built on AUTH: the password is the sixth of six arguments, after firstname, lastname,
	 * email, phone and country.
	 */
	public static final String REGISER = API + "register.php?firstname=%s&lastname=%s&email=%s&phone=%s&country=%s&password=%s";
	public static final String FORGET_PASS = API + "forget_password.php?email=%s";
	public static final String SEND_SMS = API + "send_sms.php" + AUTH + "&to=%s&text=%s";
	public static final String SMS_HISTORY_DETAIL = API + "sms_history.php" + AUTH + "&number=%s";
	public static final String FAVOURITE_LIST = API + "favourite_list.php" + AUTH;
	public static final String FAVOURITE_ADD = API + "favourite_add.php" + AUTH + "&name=%s&number=%s";
	public static final String FAVOURITE_DELETE = API + "favourite_delete.php" + AUTH + "&id=%s";
	/**
	 * The number comes first here, so the arguments run number, username, password, unlike the
	 * AUTH templates.
	 */
	public static final String CALL_THROUGH = API + "call_through.php?number=%s&username=%s&password=%s";
	public static final String GET_PROFILE = API + "get_profile.php" + AUTH;
	/**
	 * Eight placeholders follow the two from AUTH, so String.format needs ten arguments in this
	 * order.
	 */
	public static final String UPDATE_PROFILE = API + "update_profile.php" + AUTH
			+ "&firstname=%s&lastname=%s&phone=%s&country=%s&address=%s&city=%s&state=%s&zip=%s";
	public static final String GET_COUNTRY = API + "get_country.php" + AUTH;
	public static final String GET_RATES = API + "get_rates.php" + AUTH + "&code=%s";
	/**
	 * Takes the username, the current password and then the new one.
	 */
	public static final String CHANGE_PSWD = API + "change_password.php?username=%s&password=%s&newpassword=%s";
	public static final String ADD_CREDIT_INFO = API + "add_credit_info.php" + AUTH;
	public static final String ADD_CREDIT_WEBURL = API + "add_credit.php" + AUTH;
	public static final String CREDIT_HISTORY = API + "credit_history.php" + AUTH;
	public static final String CREDIT_EXPRESS = API + "credit_express.php" + AUTH + "&callerid=%s&amount=%s";
	public static final String CREATE_CREDIT_EXPRESS = API + "create_credit_express.php" + AUTH + "&callerid=%s&amount=%s";
	public static final String MOBILE_RECHG = API + "mobile_recharge.php" + AUTH + "&number=%s";
	/**
	 * Six placeholders after AUTH, eight arguments in all: amount, currency, number, code,
	 * operator, price.
	 */
	public static final String MOBILE_RECHG_RATE = API + "mobile_recharge_rate.php" + AUTH
			+ "&amount=%s&currency=%s&number=%s&code=%s&operator=%s&price=%s";
	public static final String CHANGE_CALL_SETTING = API + "call_setting.php" + AUTH + "&sip=%s&callback=%s&callthrough=%s";
	/**
	 * Has no placeholders, so it is used as it stands.
	 */
	public static final String REFER_A_FRIEND_SHAREDATA = API + "refer_share_data.php";
	public static final String REFER_A_FRND = API + "refer_friend.php" + AUTH + "&email=%s&message=%s";
	public static final String SIM_CARD = API + "sim_card.php" + AUTH;
	public static final String get_phone_by_package = API + "sim_card_phones.php" + AUTH + "&package=%s";
	public static final String PURCHASE_SIM_CARD = API + "purchase_sim_card.php" + AUTH
			+ "&offer=%s&total=%s&address=%s&city=%s&state=%s&zip=%s";
	public static final String SIM_CARD_HISTORY = API + "sim_card_history.php" + AUTH;
	public static final String CALL_FORWORDING = API + "call_forwarding.php" + AUTH;
	public static final String BUY_DID_COUNTRY = API + "did_countries.php" + AUTH;
	public static final String BUY_GET_DID = API + "did_numbers.php" + AUTH + "&country=%s";
	public static final String BUY_BUY_DID = API + "buy_did.php" + AUTH + "&did=%s&destination=%s&update=%s";
	public static final String UPDATE_ASOCIATE_NUMBER = API + "did_destinations.php" + AUTH + "&did=%s";
	public static final String UPDATE_DID_NUMBER = API + "update_did.php" + AUTH + "&did=%s&destination=%s&update=%s";
	/**
	 * Goes to the same update_did.php as UPDATE_DID_NUMBER but also sends newdestination, so it
	 * takes six arguments instead of five.
	 */
	public static final String updateAsociatenumber = API + "update_did.php" + AUTH
			+ "&did=%s&destination=%s&newdestination=%s&update=%s";
	public static final String DELETE_DID_NUMBER = API + "delete_did_destination.php" + AUTH + "&did=%s&destination=%s";
	public static final String RELEASE_DID = API + "release_did.php" + AUTH + "&did=%s";

	private LinphoneUtils() {
	}

	/** GETs the url through the shared client; the body of a 200 answer, else null. */
	public static String getResponseString(String url) {
		try {
			// Only spaces are escaped, for example "a b" becomes "a%20b". Any other reserved
			// character must be encoded by the caller, as getLogin does.
			HttpResponse response = FetchFromURL.httpClient.execute(new HttpGet(url.replace(" ", "%20")));
			// The body is read before the status check, so the entity is consumed for every
			// answer, including non-200 ones.
			String body = EntityUtils.toString(response.getEntity());
			return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? body : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getLogin(String user, String pass) {
		try {
			// URLEncoder form-encodes each value, so a "&" in a password becomes "%26" and can't
			// split the query, and a space becomes "+".
			return getResponseString(String.format(LOGIN, URLEncoder.encode(user, "UTF-8"), URLEncoder.encode(pass, "UTF-8")));
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	public static SharedPreferences getSP(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static SharedPreferences.Editor getSPEditor(Context context) {
		return getSP(context).edit();
	}

	/** The string stored under the key that the resource names. */
	public static String getPrefText(Context context, int keyResId) {
		// An absent key gives "" instead of null.
		return getSP(context).getString(context.getString(keyResId), "");
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_LONG).show();
	}

	/** True when a connection is up and it is not a slow (EDGE, GPRS, iDEN) mobile one. */
	public static boolean isHighBandwidthConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network.
		if (info == null || !info.isConnected()) {
			return false;
		}
		// On mobile, only the EDGE, GPRS and iDEN subtypes count as slow; any other subtype, even
		// an unknown one, passes. Non-mobile connections such as Wi-Fi always pass.
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subType = info.getSubtype();
			return subType != TelephonyManager.NETWORK_TYPE_EDGE && subType != TelephonyManager.NETWORK_TYPE_GPRS
					&& subType != TelephonyManager.NETWORK_TYPE_IDEN;
		}
		return true;
	}

	public static boolean isValidEmail(CharSequence email) {
		// Null or empty input is rejected before the pattern is tried.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** The intent that makes the phone itself call the number. */
	public static Intent callfromDefaultDialer(Context context, String number) {
		// Only surrounding whitespace is trimmed, for example " 0123 " gives tel:0123. ACTION_CALL
		// needs the CALL_PHONE permission when the intent is started.
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.trim()));
	}
}
