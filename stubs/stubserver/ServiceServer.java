/*
 * Stand-in for the calling service's account server (and its contacts service, ebook-*.php):
 * a small HTTP server that keeps accounts, contacts, favourites, SMS, credit history, virtual
 * numbers (DID) and SIM orders in memory, for tests and local runs. It takes no payment: new
 * accounts hold no credit, what costs money is refused while the balance is short, and only tests
 * give credit, by setting the balance of account(email).
 *
 * Every request is one GET; the answer is plain text in the shape that the app's parser for that
 * request reads. Dispatch is on the last path segment only (the host is ignored).
 * Run: java -cp target/classes stubserver.ServiceServer 8090
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServiceServer {

	/** One customer account. Only tests give credit, by setting balance. */
	public static class Account {
		public final String email;
		public final String sipUser;
		public String password, firstname, lastname, phone, country;
		public String address = "", city = "", state = "", zip = "";
		public double balance;
		/** Call setting flags as last sent: YES or NO. */
		public String sip = "YES", callback = "NO", callthrough = "NO";
		/** Contacts service entries: id -> {first, last, phone, email}. */
		public final Map<Integer, String[]> contacts = new LinkedHashMap<>();
		/** Favourites: id -> {name, number}. */
		public final Map<Integer, String[]> favourites = new LinkedHashMap<>();
		/** Sent SMS: {to, text, date}. */
		public final List<String[]> sms = new ArrayList<>();
		/** Balance movements: {date, note, amount}. */
		public final List<String[]> history = new ArrayList<>();
		/** Invited friends: {email, message}. */
		public final List<String[]> referrals = new ArrayList<>();
		/** SIM orders: {date, package / phone, status}. */
		public final List<String[]> simOrders = new ArrayList<>();
		/** Virtual numbers owned -> their destinations. */
		public final Map<String, List<String>> dids = new LinkedHashMap<>();
		/** Credit express caller ids -> amount moved to each. */
		public final Map<String, Double> callerIds = new LinkedHashMap<>();

		Account(String email, String sipUser) {
			this.email = email;
			this.sipUser = sipUser;
		}

		/** Takes a cost off the balance and records it in the credit history. */
		synchronized void charge(double amount, String note) {
			balance = cents(balance - amount);
			history.add(new String[] { now(), note, "-" + money(amount) });
		}
	}

	// Countries: name, dialling code, call rate per minute, SMS rate, call-through access number.
	static final String[][] COUNTRIES = {
			{ "United States", "1", "0.010", "0.020", "12025550140" },
			{ "United Kingdom", "44", "0.012", "0.040", "442079460140" },
			{ "India", "91", "0.015", "0.030", "912240001400" },
			{ "Pakistan", "92", "0.040", "0.035", "922135001400" },
			{ "Nigeria", "234", "0.090", "0.060", "23412770140" } };
	// Mobile operators: number prefix, name, country code, currency, plans "amount:price USD,...".
	static final String[][] OPERATORS = {
			{ "4477", "O2 UK", "44", "GBP", "5:7.00,10:13.50,20:26.00" },
			{ "4478", "Vodafone UK", "44", "GBP", "5:7.20,10:13.80" },
			{ "919", "Airtel India", "91", "INR", "100:2.00,300:5.50,500:9.00" },
			{ "2348", "MTN Nigeria", "234", "NGN", "1000:3.00,2000:5.80" } };
	// SIM packages: id, name.
	static final String[][] SIM_PACKAGES = { { "1", "Travel SIM" }, { "2", "Home SIM" } };
	// SIM offers (a package with a phone): offer id, package id, phone, price, shipping, tax.
	static final String[][] SIM_OFFERS = {
			{ "101", "1", "SIM only", "5.00", "2.00", "0.50" },
			{ "102", "1", "Basic phone", "25.00", "4.00", "2.90" },
			{ "201", "2", "SIM only", "4.00", "2.00", "0.40" },
			{ "202", "2", "Smartphone", "120.00", "6.00", "12.00" } };
	// Virtual numbers: country code, number, monthly price.
	static final String[][] DID_POOL = {
			{ "44", "442033000101", "3.00" }, { "44", "442033000102", "3.00" },
			{ "1", "12125550101", "2.00" }, { "1", "12125550102", "2.00" },
			{ "91", "912267000101", "4.00" } };

	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Account> didOwners = new HashMap<>();
	private final Map<String, Account> callerIdOwners = new HashMap<>();
	private final List<String> passwordReminders = new ArrayList<>();
	private int nextSip = 100001, nextId = 1;
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		ServiceServer s = new ServiceServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("ServiceServer listening on port " + s.port());
	}

	/** Starts on 127.0.0.1:port (0 = a free port). */
	public ServiceServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The account of this e-mail, or null. */
	public synchronized Account account(String email) {
		return accounts.get(key(email));
	}

	/** Creates an account as register.php does; null if the e-mail is taken. */
	public synchronized Account addAccount(String firstname, String lastname, String email, String phone,
			String country, String password) {
		if (accounts.containsKey(key(email)))
			return null;
		Account a = new Account(email.trim(), String.valueOf(nextSip++));
		a.firstname = firstname.trim();
		a.lastname = lastname.trim();
		a.phone = phone.trim();
		a.country = country.trim();
		a.password = password;
		accounts.put(key(email), a);
		return a;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body;
		int status = 200;
		try {
			synchronized (this) {
				body = answer(name, q);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = "Server error";
		}
		if (body == null) {
			status = 404;
			body = "Unknown request " + name;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type",
				(name.equals("add_credit.php") ? "text/html" : "text/plain") + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer to one request; null for an unknown request. */
	private String answer(String name, Map<String, String> q) {
		if (name.equals("register.php"))
			return register(q);
		if (name.equals("forget_password.php"))
			return forgetPassword(q);
		if (name.equals("refer_share_data.php"))
			return shareData();
		Account a = accounts.get(key(q.get("username")));
		String pass = name.startsWith("ebook-") ? q.get("passwd") : q.get("password");
		if (a == null || !a.password.equals(pass))
			a = null;
		switch (name) {
		case "login.php":
			return a == null ? "FAILURE=Invalid username or password" : "SUCCESS=" + a.sipUser;
		case "ebook-list.php":
		case "ebook-add.php":
		case "ebook-edit.php":
		case "ebook-delete.php":
			// refusals, too, answer 200 with a reason: the app reads the body of a 200 only
			return a == null ? "Wrong username or password" : ebook(name, a, q);
		}
		if (a == null)
			return fail(name, "Wrong username or password");
		switch (name) {
		case "send_sms.php": return sendSms(a, q);
		case "sms_history.php": return smsHistory(a, q);
		case "favourite_list.php": return favouriteList(a);
		case "favourite_add.php": return favouriteAdd(a, q);
		case "favourite_delete.php": return favouriteDelete(a, q);
		case "call_through.php": return callThrough(a);
		case "get_profile.php": return profile(a);
		case "update_profile.php": return updateProfile(a, q);
		case "get_country.php": return countries();
		case "get_rates.php": return rates(q);
		case "change_password.php": return changePassword(a, q);
		case "add_credit_info.php": return "Balance " + money(a.balance) + "#" + a.sipUser;
		case "add_credit.php": return creditPage(a);
		case "credit_history.php": return creditHistory(a);
		case "credit_express.php": return creditExpress(a, q, false);
		case "create_credit_express.php": return creditExpress(a, q, true);
		case "mobile_recharge.php": return mobileRecharge(a, q);
		case "mobile_recharge_rate.php": return mobileRechargeRate(a, q);
		case "call_setting.php": return callSetting(a, q);
		case "refer_friend.php": return referFriend(a, q);
		case "sim_card.php": return simPackages();
		case "sim_card_phones.php": return simPhones(q);
		case "purchase_sim_card.php": return purchaseSim(a, q);
		case "sim_card_history.php": return simHistory(a);
		case "call_forwarding.php": return ownedDids(a);
		case "did_countries.php": return didCountries();
		case "did_numbers.php": return didNumbers(q);
		case "buy_did.php": return buyDid(a, q);
		case "did_destinations.php": return didDestinations(a, q);
		case "update_did.php": return updateDid(a, q);
		case "delete_did_destination.php": return deleteDidDestination(a, q);
		case "release_did.php": return releaseDid(a, q);
		default: return null;
		}
	}

	/** A refusal in the shape that the request's parser shows. */
	private static String fail(String name, String msg) {
		switch (name) {
		case "send_sms.php": return "@@" + msg; // SendMsg shows substring(2)
		case "mobile_recharge.php": return "ERROR==" + msg; // split("==")[1]
		case "mobile_recharge_rate.php": return "ERROR=" + msg; // split("=")[1]
		case "get_country.php": return "FAILURE@" + msg; // row "FAILURE:msg"; a tap keeps working
		case "favourite_add.php": return "ERROR@" + msg; // split("@")[1]
		case "credit_express.php":
		case "create_credit_express.php": return "ERROR@@" + msg; // split("@@")[1]
		case "add_credit.php": return "<html><body><p>" + msg + "</p></body></html>";
		default: return msg;
		}
	}

	// --- setup -------------------------------------------------------------------------------

	private String register(Map<String, String> q) {
		String[] f = { "firstname", "lastname", "email", "phone", "country", "password" };
		for (String k : f)
			if (q.get(k).trim().isEmpty())
				return "Registration failed: " + k + " is missing";
		String email = q.get("email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "Registration failed: invalid email";
		Account a = addAccount(q.get("firstname"), q.get("lastname"), email, q.get("phone"), q.get("country"),
				q.get("password"));
		if (a == null)
			return "Registration failed: " + email + " is already registered";
		return "Registration successful. Your SIP user name is " + a.sipUser;
	}

	private String forgetPassword(Map<String, String> q) {
		Account a = accounts.get(key(q.get("email")));
		if (a == null)
			return "No account found for " + q.get("email").trim();
		passwordReminders.add(a.email);
		return "Your password has been sent to " + a.email;
	}

	// --- contacts service --------------------------------------------------------------------

	private String ebook(String name, Account a, Map<String, String> q) {
		if (name.equals("ebook-list.php")) { // id;first;last;number;email joined by #, all kept
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<Integer, String[]> e : a.contacts.entrySet()) {
				String[] c = e.getValue();
				if (sb.length() > 0)
					sb.append('#');
				// the last field must not be empty, or split(";") drops it and the row is lost
				sb.append(e.getKey()).append(';').append(clean(c[0])).append(';').append(clean(c[1])).append(';')
						.append(clean(c[2])).append(';').append(c[3].isEmpty() ? " " : c[3].replaceAll("[#;]", ""));
			}
			return sb.toString();
		}
		if (name.equals("ebook-delete.php")) {
			if (a.contacts.remove(id(q.get("id"))) == null)
				return "No such contact";
			return "Contact deleted";
		}
		String[] c = { q.get("firstname").trim(), q.get("lastname").trim(), q.get("phone").trim(), q.get("email").trim() };
		if (c[0].isEmpty() || c[2].isEmpty())
			return "First name and number are required";
		if (name.equals("ebook-add.php")) {
			int id = nextId++;
			a.contacts.put(id, c);
			return "SUCCESS;" + id;
		}
		Integer id = id(q.get("id"));
		if (!a.contacts.containsKey(id))
			return "No such contact";
		a.contacts.put(id, c);
		return "SUCCESS;" + id;
	}

	// --- SMS ---------------------------------------------------------------------------------

	private String sendSms(Account a, Map<String, String> q) {
		String to = q.get("to").replaceAll("[^0-9]", "");
		String text = q.get("text");
		if (to.isEmpty() || text.trim().isEmpty())
			return "@@Number and message are required";
		String[] c = countryOf(to);
		// A number with no known country code goes at the highest rate.
		double cost = c == null ? 0.06 : Double.parseDouble(c[3]);
		if (isShort(a, cost))
			return "@@Insufficient balance: an SMS to " + to + " costs " + money(cost) + ", balance "
					+ money(a.balance);
		a.charge(cost, "SMS to " + to);
		a.sms.add(new String[] { to, text, now() });
		return "@@Message sent to " + to;
	}

	/** Rows "number@text@date", newest first, every piece kept; no "@" when empty. */
	private String smsHistory(Account a, Map<String, String> q) {
		String number = q.get("number").replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		for (int i = a.sms.size() - 1; i >= 0; i--) {
			String[] s = a.sms.get(i);
			if (number.isEmpty() || s[0].equals(number)) {
				if (sb.length() > 0)
					sb.append('#');
				sb.append(s[0]).append('@').append(clean(s[1])).append('@').append(s[2]);
			}
		}
		return sb.length() == 0 ? "No SMS sent" : sb.toString();
	}

	// --- favourites --------------------------------------------------------------------------

	/** Rows "id;name;number#", then a closing piece that the parser drops. */
	private String favouriteList(Account a) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String[]> e : a.favourites.entrySet())
			sb.append(e.getKey()).append(';').append(clean(e.getValue()[0])).append(';').append(e.getValue()[1]).append('#');
		return sb.append(a.favourites.size()).append(" favourites").toString();
	}

	private String favouriteAdd(Account a, Map<String, String> q) {
		String name = q.get("name").trim(), number = q.get("number").replaceAll("[^0-9]", "");
		if (number.isEmpty())
			return "ERROR@The number is missing";
		for (String[] f : a.favourites.values())
			if (f[1].equals(number))
				return "ERROR@" + number + " is already a favourite";
		a.favourites.put(nextId++, new String[] { name, number });
		return "SUCCESS@" + (name.isEmpty() ? number : clean(name)) + " added to favourites";
	}

	private String favouriteDelete(Account a, Map<String, String> q) {
		String[] f = a.favourites.remove(id(q.get("id")));
		return f == null ? "No such favourite" : clean(f[0]) + " removed from favourites";
	}

	/** "SUCCESS@<access number of the account's country>", or "SUCCESS@0" for an unknown country. */
	private String callThrough(Account a) {
		for (String[] c : COUNTRIES)
			if (c[0].equalsIgnoreCase(a.country) || c[1].equals(a.country.replace("+", "")))
				return "SUCCESS@" + c[4];
		return "SUCCESS@0";
	}

	// --- profile, rates, password ------------------------------------------------------------

	/** 11 fields joined by "@@": first, email, phone, country, balance, last, address, city, state, zip, sip#. */
	private String profile(Account a) {
		String[] f = { clean(a.firstname), a.email.replace("#", ""), clean(a.phone), clean(a.country),
				money(a.balance), clean(a.lastname), clean(a.address), clean(a.city), clean(a.state), clean(a.zip),
				a.sipUser + "#" };
		return String.join("@@", f);
	}

	private String updateProfile(Account a, Map<String, String> q) {
		a.firstname = field(q, "firstname", a.firstname);
		a.lastname = field(q, "lastname", a.lastname);
		a.phone = field(q, "phone", a.phone);
		a.country = field(q, "country", a.country);
		a.address = field(q, "address", a.address);
		a.city = field(q, "city", a.city);
		a.state = field(q, "state", a.state);
		a.zip = field(q, "zip", a.zip);
		return "Profile updated";
	}

	/** The app sends "None" for a field left empty. */
	private static String field(Map<String, String> q, String k, String old) {
		if (!q.containsKey(k))
			return old;
		String v = q.get(k).trim();
		return v.equals("None") ? "" : v;
	}

	/** "name@code#..." every piece kept (shown as "name:code"). */
	private static String countries() {
		StringBuilder sb = new StringBuilder();
		for (String[] c : COUNTRIES)
			sb.append(sb.length() > 0 ? "#" : "").append(c[0]).append('@').append(c[1]);
		return sb.toString();
	}

	/** Exactly three pieces: "call rate#SMS rate#country". */
	private static String rates(Map<String, String> q) {
		String code = q.get("code").replaceAll("[^0-9]", "");
		for (String[] c : COUNTRIES)
			if (c[1].equals(code))
				return "$" + c[2] + "/min#$" + c[3] + "/SMS#" + c[0];
		return "No rates for code " + code;
	}

	private String changePassword(Account a, Map<String, String> q) {
		String np = q.get("newpassword");
		if (np.trim().isEmpty())
			return "The new password is empty";
		a.password = np;
		return "Password changed";
	}

	// --- credit ------------------------------------------------------------------------------

	private String creditPage(Account a) {
		return "<html><head><title>Add Credit</title></head><body><h3>Add Credit</h3><p>Account: "
				+ html(a.firstname + " " + a.lastname) + " (" + html(a.email) + ")</p><p>Balance: "
				+ money(a.balance) + "</p><p>This test server takes no payment.</p></body></html>";
	}

	/** Rows "date@note@amount#", then a closing piece that the parser drops. */
	private String creditHistory(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int i = a.history.size() - 1; i >= 0; i--) {
			String[] h = a.history.get(i);
			sb.append(h[0]).append('@').append(clean(h[1])).append('@').append(h[2]).append('#');
		}
		return sb.append("Balance ").append(money(a.balance)).toString();
	}

	/** Moves an amount of the balance to a caller id (pinless calls from that phone). */
	private String creditExpress(Account a, Map<String, String> q, boolean create) {
		String name = create ? "create_credit_express.php" : "credit_express.php";
		String cid = q.get("callerid").replaceAll("[^0-9]", "");
		double amount;
		try {
			amount = cents(Double.parseDouble(q.get("amount").trim()));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (cid.isEmpty() || !(amount > 0))
			return fail(name, "Enter a caller id and an amount above zero");
		Account owner = callerIdOwners.get(cid);
		if (owner != null && owner != a)
			return fail(name, "Caller ID " + cid + " belongs to another account");
		if (owner == null && !create)
			return "CallerID not found@@Caller ID " + cid + " is not registered. Register it and move "
					+ money(amount) + " to it?";
		if (isShort(a, amount))
			return fail(name, "Insufficient balance: " + money(a.balance) + " is less than " + money(amount));
		a.charge(amount, "Credit express to " + cid);
		Double held = a.callerIds.get(cid);
		a.callerIds.put(cid, (held == null ? 0 : held) + amount);
		callerIdOwners.put(cid, a);
		return "SUCCESS@@Caller ID " + cid + " now holds " + money(a.callerIds.get(cid));
	}

	// --- mobile recharge ---------------------------------------------------------------------

	private static String[] operatorOf(String number) {
		return longestPrefix(OPERATORS, 0, number);
	}

	/** "<div>..</div>number@operator@code@currency@balance=amount CUR@price USD#..." */
	private String mobileRecharge(Account a, Map<String, String> q) {
		String number = q.get("number").replaceAll("[^0-9]", "");
		String[] o = operatorOf(number);
		if (o == null)
			return "ERROR==No operator found for " + number;
		StringBuilder sb = new StringBuilder("<div>Recharge ").append(number).append("</div>");
		sb.append(number).append('@').append(o[1]).append('@').append(o[2]).append('@').append(o[3]).append('@')
				.append(String.format(Locale.ROOT, "%.2f", a.balance)).append('=');
		String[] plans = o[4].split(",");
		for (int i = 0; i < plans.length; i++) {
			String[] p = plans[i].split(":");
			sb.append(i > 0 ? "#" : "").append(p[0]).append(' ').append(o[3]).append('@').append(p[1]).append(" USD");
		}
		return sb.toString();
	}

	private String mobileRechargeRate(Account a, Map<String, String> q) {
		String number = q.get("number").replaceAll("[^0-9]", "");
		String[] o = operatorOf(number);
		if (o == null)
			return "ERROR=No operator found for " + number;
		String amount = q.get("amount").trim();
		for (String plan : o[4].split(",")) {
			String[] p = plan.split(":");
			if (!p[0].equals(amount))
				continue;
			double price = Double.parseDouble(p[1]);
			if (isShort(a, price))
				return "ERROR=Insufficient balance: the recharge costs " + p[1] + " USD";
			a.charge(price, "Mobile recharge " + number + " " + amount + " " + o[3]);
			return "<div>Recharged " + number + " with " + amount + " " + o[3] + "</div>SUCCESS";
		}
		return "ERROR=No plan of " + amount + " " + o[3] + " for " + o[1];
	}

	// --- call setting, referrals -------------------------------------------------------------

	private String callSetting(Account a, Map<String, String> q) {
		a.sip = yesNo(q.get("sip"));
		a.callback = yesNo(q.get("callback"));
		a.callthrough = yesNo(q.get("callthrough"));
		String mode = a.sip.equals("YES") ? "SIP" : a.callthrough.equals("YES") ? "Call through"
				: a.callback.equals("YES") ? "Callback" : "none";
		return "Call setting saved: " + mode;
	}

	private static String yesNo(String v) {
		return v.trim().equalsIgnoreCase("YES") ? "YES" : "NO";
	}

	/** Four pieces: WhatsApp text, SMS text, e-mail message, Facebook text. The e-mail message is
	 *  sent back unencoded by the app, so it holds no "&", "#", "%" or "+". */
	private static String shareData() {
		String link = "https://www.dialer.example/register";
		return "Call abroad for less with the dialer app. Sign up at " + link
				+ "#Try the dialer app for cheap international calls: " + link
				+ "#Hello, I use the dialer app for cheap international calls. Join me at " + link
				+ "#Cheap international calls with the dialer app: " + link;
	}

	private String referFriend(Account a, Map<String, String> q) {
		String email = q.get("email").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "Invalid email address";
		if (accounts.containsKey(key(email)))
			return email + " already has an account";
		for (String[] r : a.referrals)
			if (r[0].equalsIgnoreCase(email))
				return email + " has already been invited";
		a.referrals.add(new String[] { email, q.get("message") });
		return "Invitation sent to " + email;
	}

	// --- SIM cards ---------------------------------------------------------------------------

	/** Rows "id;name#", then a closing piece that the parser drops. */
	private static String simPackages() {
		StringBuilder sb = new StringBuilder();
		for (String[] p : SIM_PACKAGES)
			sb.append(p[0]).append(';').append(p[1]).append('#');
		return sb.append(SIM_PACKAGES.length).append(" packages").toString();
	}

	/** Rows "offer;total;phone;price;shipping;tax#" + closing piece; an order sends the offer and total back. */
	private static String simPhones(Map<String, String> q) {
		String pkg = q.get("package").trim();
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] p : SIM_PACKAGES) {
			if (!p[0].equals(pkg) && !p[1].equalsIgnoreCase(pkg))
				continue;
			for (String[] o : SIM_OFFERS)
				if (o[1].equals(p[0])) {
					sb.append(o[0]).append(';').append(money(total(o))).append(';').append(o[2]).append(";$")
							.append(o[3]).append(";$").append(o[4]).append(";$").append(o[5]).append('#');
					n++;
				}
		}
		return sb.append(n).append(" offers").toString();
	}

	private static double total(String[] offer) {
		return Double.parseDouble(offer[3]) + Double.parseDouble(offer[4]) + Double.parseDouble(offer[5]);
	}

	private String purchaseSim(Account a, Map<String, String> q) {
		String[] offer = null;
		for (String[] o : SIM_OFFERS)
			if (o[0].equals(q.get("offer").trim()))
				offer = o;
		if (offer == null)
			return "Unknown SIM offer";
		String[] addr = { q.get("address").trim(), q.get("city").trim(), q.get("state").trim(), q.get("zip").trim() };
		for (String s : addr)
			if (s.isEmpty())
				return "Please give the full delivery address";
		double cost = total(offer);
		if (isShort(a, cost))
			return "Insufficient balance: the order costs " + money(cost) + ", balance " + money(a.balance);
		String pkg = SIM_PACKAGES[Integer.parseInt(offer[1]) - 1][1];
		a.charge(cost, "SIM order " + pkg + " / " + offer[2]);
		a.simOrders.add(new String[] { now(), pkg + " / " + offer[2], "Ordered, ship to " + clean(addr[1]) + " " + clean(addr[3]) });
		return "SIM card ordered: " + pkg + " / " + offer[2] + " for " + money(cost);
	}

	/** Rows "date@package / phone@status#", then a closing piece that the parser drops. */
	private static String simHistory(Account a) {
		StringBuilder sb = new StringBuilder();
		for (int i = a.simOrders.size() - 1; i >= 0; i--) {
			String[] o = a.simOrders.get(i);
			sb.append(o[0]).append('@').append(o[1]).append('@').append(o[2]).append('#');
		}
		return sb.append(a.simOrders.size()).append(" orders").toString();
	}

	// --- virtual numbers (call forwarding) ---------------------------------------------------

	/** "No DID", or rows "number#" then a closing piece that the parser drops. */
	private static String ownedDids(Account a) {
		if (a.dids.isEmpty())
			return "No DID";
		StringBuilder sb = new StringBuilder();
		for (String d : a.dids.keySet())
			sb.append(d).append('#');
		return sb.append(a.dids.size()).append(" numbers").toString();
	}

	/** Rows "id;code;country#" (code is sent back), then a closing piece. */
	private static String didCountries() {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (int i = 0; i < COUNTRIES.length; i++) {
			String[] c = COUNTRIES[i];
			for (String[] d : DID_POOL)
				if (d[0].equals(c[1])) {
					sb.append(i + 1).append(';').append(c[1]).append(';').append(c[0]).append('#');
					n++;
					break;
				}
		}
		return sb.append(n).append(" countries").toString();
	}

	/** Free numbers of a country: rows "number;$price/month#", then a closing piece. */
	private String didNumbers(Map<String, String> q) {
		String code = q.get("country").replaceAll("[^0-9]", "");
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String[] d : DID_POOL)
			if (d[0].equals(code) && !didOwners.containsKey(d[1])) {
				sb.append(d[1]).append(";$").append(d[2]).append("/month#");
				n++;
			}
		return sb.append(n).append(" numbers").toString();
	}

	private String buyDid(Account a, Map<String, String> q) {
		String did = q.get("did").trim(), dest = q.get("destination").replaceAll("[^0-9]", "");
		String[] entry = null;
		for (String[] d : DID_POOL)
			if (d[1].equals(did))
				entry = d;
		if (entry == null || didOwners.containsKey(did))
			return "Number " + did + " is not available";
		if (dest.isEmpty())
			return "Please enter destination number";
		double cost = Double.parseDouble(entry[2]);
		if (isShort(a, cost))
			return "Insufficient balance: the number costs " + money(cost) + " a month, balance " + money(a.balance);
		a.charge(cost, "Virtual number " + did);
		didOwners.put(did, a);
		List<String> dests = new ArrayList<>();
		dests.add(dest);
		a.dids.put(did, dests);
		return "Number " + did + " bought; calls go to " + dest;
	}

	/** Destinations of an owned number: rows "destination#", then a closing piece. */
	private static String didDestinations(Account a, Map<String, String> q) {
		List<String> dests = a.dids.get(q.get("did").trim());
		if (dests == null)
			return "Not your number";
		StringBuilder sb = new StringBuilder();
		for (String d : dests)
			sb.append(d).append('#');
		return sb.append(dests.size()).append(" destinations").toString();
	}

	/** update=0 adds destination; update=1 replaces destination by newdestination. */
	private static String updateDid(Account a, Map<String, String> q) {
		String did = q.get("did").trim();
		List<String> dests = a.dids.get(did);
		if (dests == null)
			return "Number " + did + " is not yours";
		String dest = q.get("destination").replaceAll("[^0-9]", "");
		if (q.get("update").trim().equals("1")) {
			String nd = q.get("newdestination").replaceAll("[^0-9]", "");
			int i = dests.indexOf(dest);
			if (i < 0)
				return "No destination " + dest + " on " + did;
			if (nd.isEmpty())
				return "Please enter the new destination";
			dests.set(i, nd);
			return "Destination " + dest + " changed to " + nd;
		}
		if (dest.isEmpty())
			return "Please enter destination number";
		if (dests.contains(dest))
			return dest + " is already a destination of " + did;
		dests.add(dest);
		return "Destination " + dest + " added to " + did;
	}

	private static String deleteDidDestination(Account a, Map<String, String> q) {
		String did = q.get("did").trim();
		List<String> dests = a.dids.get(did);
		if (dests == null)
			return "Number " + did + " is not yours";
		String dest = q.get("destination").replaceAll("[^0-9]", "");
		return dests.remove(dest) ? "Destination " + dest + " removed" : "No destination " + dest + " on " + did;
	}

	private String releaseDid(Account a, Map<String, String> q) {
		String did = q.get("did").trim();
		if (a.dids.remove(did) == null)
			return "Number " + did + " is not yours";
		didOwners.remove(did);
		return "Number " + did + " released";
	}

	// --- helpers -----------------------------------------------------------------------------

	/** Longest dialling-code match of a number. */
	private static String[] countryOf(String number) {
		return longestPrefix(COUNTRIES, 1, number);
	}

	/** The row whose column col is the longest prefix of the number, or null. */
	private static String[] longestPrefix(String[][] table, int col, String number) {
		String[] best = null;
		for (String[] row : table)
			if (number.startsWith(row[col]) && (best == null || row[col].length() > best[col].length()))
				best = row;
		return best;
	}

	/** Missing parameters read as "". */
	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>() {
			@Override
			public String get(Object k) {
				String v = super.get(k);
				return v == null ? "" : v;
			}
		};
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) { // a stray "%" in a value sent unencoded
			return s.replace('+', ' ');
		}
	}

	private static String key(String email) {
		return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
	}

	private static Integer id(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Free text without the answer separators. */
	private static String clean(String s) {
		return s == null ? "" : s.replaceAll("[#@;=]", " ").trim();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** True while the balance does not cover the cost. */
	static boolean isShort(Account a, double cost) {
		return cents(a.balance) < cents(cost);
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "$%.2f", v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}
}
