/*
 * Drives the main menu, its account popup, Settings' QR scanner and the choice between stored
 * servers through Robolectric, against the company server the base class starts. Each test seeds
 * the server's JSON data or the app's static login fields and preferences, brings up a screen,
 * acts on its views and then idles the main looper until the expected screen, toast or grid
 * appears. The grid is read back as a short string of row numbers with badge counts, so one
 * assertion checks role filtering, rights and counts together. Scanning runs end to end: a real QR
 * image is rendered and written to the file named in the scanner's camera request.
 */
package velmerex.mobileorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import Common.AppGlobal;
import Custom.CustomUitls;
import cn.jpush.android.api.JPushInterface;
import companyserver.CompanyServer;

/** Issue 3: the main menu and account actions, Settings' scanner and the pick among several servers. */
public class MainMenuTest extends ServerTestCase {
	/**
	 * Row numbers in assertions are indexes into this array. The empty entry at 0 makes the first
	 * real title row 1, and a cell whose title is not listed reads as -1.
	 */
	static final String[] TITLES = {"", "创建订单", "产品定制", "跟踪订单", "收货确认", "库存查询", "欠货查询", "付款申报",
			"对账查询", "定制确认", "定制跟踪", "套餐下单", "新建投诉", "我的投诉"};

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the base class stores the server address in, so saved login fields
	 * and AutoLogin can be seeded and checked here.
	 */
	final SharedPreferences prefs = app.getSharedPreferences(AppGlobal.URL, 0);

	@Test
	public void mainShowsTheUsersDataAndGrantedRowsLessWhatTheirRoleHides() {
		MainActivity main = login("C001", "123456");
		assertEquals("张三", text(main, R.id.txtfUserName));
		assertEquals("华东贸易公司", text(main, R.id.txtfCompany));
		assertEquals("12580.50元", text(main, R.id.txtfAmt));
		// Each number is a row; "9(2)" means row 9 shows a badge of 2. Rows 4 and 6 are expected
		// to be absent for this user.
		assertRows("1 2 3 5 7 8 9(2) 10(1) 11 12 13", main);
		// usrtype 0, custflag "yc", no suit orders, no stock query
		main = login("C002", "654321");
		assertEquals("3260.00元", text(main, R.id.txtfAmt));
		assertRows("1 3 4 6", main);
	}

	@Test
	public void rightsFallBackAndThePaymentSwitchDropsRow7() {
		JsonObject menu = server.data.getAsJsonObject("menu");
		// Turning the payment switch off is expected to drop only row 7.
		menu.getAsJsonObject("params").addProperty("ifusegthmst", "0");
		assertRows("1 2 3 5 8 9(2) 10(1) 11 12 13", openMain(1, 1, "", "1"));
		menu.getAsJsonObject("params").addProperty("ifusegthmst", "1");
		JsonObject c001 = menu.getAsJsonObject("users").getAsJsonObject("C001");
		for (Object right : c001.getAsJsonArray("rights")) ((JsonObject) right).addProperty("ifShow", "0");
		assertRows("1 2 3 4 5 7 8 9(2) 10(1) 11 12 13", openMain(1, 1, "", "1")); // none shown: all it names
		// With no rights array at all, the expected rows match the failed-request case, row 6
		// included.
		c001.remove("rights");
		assertRows("1 2 3 4 5 6 7 8 9(2) 10(1) 11 12 13", openMain(1, 1, "", "1")); // success false: all
		// The rights request now gets a not-found answer instead of data.
		server.on("/Web/MOB/CommonApi.ashx", null, request -> CompanyServer.Answer.notFound());
		assertRows("1 2 3 4 5 6 7 8 9(2) 10(1) 11 12 13", openMain(1, 1, "", "1")); // no answer: all
	}

	@Test
	public void roleFilterBranches() {
		// Compared with the full role, rows 2, 8, 9 and 10 also drop, so no badges show.
		assertRows("1 3 5 7 11 12 13", openMain(1, 0, "", "0")); // customer, not normal, no account check
	}

	@Test
	public void badgesShowTheServersCountsAndFollowThemBackOnMain() {
		loggedIn(1, 1, "", "1");
		// The controller is kept so the same activity can be cycled through its lifecycle below.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertRows("1 2 3 5 7 8 9(2) 10(1) 11 12 13", main);
		// the refused order goes back to the customer for confirmation
		server.data.getAsJsonObject("menu").getAsJsonArray("customOrders").get(2).getAsJsonObject().addProperty("state", "define");
		// Pausing and resuming again mimics coming back to Main from another screen. After that,
		// row 9's count is expected to rise from 2 to 3 and row 10's badge to go.
		controller.pause().stop().restart().start().resume();
		assertRows("1 2 3 5 7 8 9(3) 10 11 12 13", main);
		// all orders finished: no badge stays
		for (Object order : server.data.getAsJsonObject("menu").getAsJsonArray("customOrders")) {
			((JsonObject) order).addProperty("state", "done");
		}
		controller.pause().stop().restart().start().resume();
		// With every order done, no row carries brackets: a badge is hidden rather than showing 0.
		assertRows("1 2 3 5 7 8 9 10 11 12 13", main);
	}

	@Test
	public void countsThatComeBeforeTheRightsWaitForTheGrid() throws Exception {
		Field icons = MainActivity.class.getDeclaredField("IconLst"); // a new process: no menu list yet
		icons.setAccessible(true);
		// Clearing the static list through reflection leaves the grid with nothing to show until
		// the rights arrive.
		icons.set(null, null);
		loggedIn(1, 0, "", "0"); // a role the filter drops rows for
		ActivityController<MainActivity> controller;
		// the rights are slow: their request goes to a server that takes it and does not answer yet
		try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			useServer("127.0.0.1:" + slow.getLocalPort());
			controller = Robolectric.buildActivity(MainActivity.class).setup();
			// Switching back before the restart lets the resumed screen's count requests reach the
			// working server.
			useServer(server.address());
			controller.pause().stop().restart().start().resume(); // back on Main: the counts come first
			// Idles the looper for a fixed second so the counts have surely come back before the
			// check.
			long end = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > end);
		}
		// Even though the counts arrived first, the filtered rows with no badges are expected.
		assertRows("1 3 5 7 11 12 13", controller.get());
	}

	@Test
	public void mainSendsThePushIdToTheServer() {
		JPushInterface.init(app);
		openMain(1, 1, "", "1");
		String id = JPushInterface.getRegistrationID(app);
		// The id must be non-empty, so its match with the server's record for C001 shows that Main
		// posted it.
		assertFalse(id.isEmpty());
		assertEquals(id, server.data.getAsJsonObject("menu").getAsJsonObject("registrations").get("C001").getAsString());
	}

	@Test
	public void changePasswordIsCheckedByTheAppAndTheServer() {
		// Seeds the fields the password screen reads: the user it shows and the old password it
		// checks.
		prefs.edit().putString("update_user", "C001").putString("pwd_update", "123456").putString("uid", "C001").commit();
		popup(openMain(1, 1, "", "1"), 0);
		UpdatePwd screen = next(UpdatePwd.class);
		assertEquals("C001", text(screen, R.id.txt_user));
		changePassword(screen, "111111", "abc123", "abc123");
		// A wrong old password is refused by the app itself, so the toast is present at once, with
		// no waiting.
		assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
		changePassword(screen, "123456", "abc123", "abc124");
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
		// Changing the server's password lets the app's own check pass while the server refuses.
		// That answer arrives asynchronously, hence the waitFor.
		JsonObject c001 = server.data.getAsJsonArray("users").get(0).getAsJsonObject();
		c001.addProperty("password", "999999");
		changePassword(screen, "123456", "abc123", "abc123");
		waitFor(() -> "对不起，修改失败".equals(ShadowToast.getTextOfLatestToast()));
		c001.addProperty("password", "123456");
		// A new password with an ampersand and a space must arrive intact. The server record and
		// the saved preference must both equal it afterwards.
		changePassword(screen, "123456", "ab&c 123", "ab&c 123");
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals("ab&c 123", c001.get("password").getAsString());
		assertEquals("ab&c 123", prefs.getString("pwd_update", ""));
	}

	@Test
	public void logOutAsksThenClearsTheSavedLoginAndQuitAsksThenCloses() {
		// The saved login, remembered password and auto login that logging out must undo.
		prefs.edit().putString("uid", "C001").putString("upwd", "123456").putString("AutoRemember", "1")
				.putString("AutoLogin", "1").commit();
		MainActivity main = openMain(1, 1, "", "1");
		// Popup item 1 is log out; item 2 further down is quit.
		popup(main, 1);
		confirm(R.string.tip_zx);
		LoginActivity login = next(LoginActivity.class);
		assertTrue(main.isFinishing());
		// Login opens with an empty password field, and auto login is off both on screen and in
		// preferences.
		assertEquals("", text(login, R.id.txtfPassword));
		assertFalse(((CheckBox) login.findViewById(R.id.chk_autologins)).isChecked());
		assertEquals("0", prefs.getString("AutoLogin", ""));

		main = openMain(1, 1, "", "1");
		popup(main, 2);
		confirm(R.string.tip_close);
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsScanFillsTheAddressStoresAndClearsAppEntries() throws Exception {
		// the Settings a first start opens, in a new process: no database opened before
		AppGlobal.SqliteHelper = null;
		// An empty address makes the start screen route to Settings instead of Login.
		useServer("");
		// Granting camera and storage up front keeps a permission request from standing in the
		// scanner's place.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(StartActivity.class).setup();
		SettingActivity settings = next(SettingActivity.class);
		// A null code shows the camera a blank white image, which yields the no-code toast and
		// leaves the address field untouched.
		assertEquals("没有识别出二维码或条形码", scan(settings, R.id.btnScan, null));
		assertEquals("", text(settings, R.id.txtfHttp));
		scan(settings, R.id.btnScan, "127.0.0.1:8090");
		assertEquals("127.0.0.1:8090", text(settings, R.id.txtfHttp));
		// btnScanApp takes a five-field entry code rather than a bare address; a valid one is
		// stored in t_EBSM_MoApp.
		assertEquals("增加应用成功", scan(settings, R.id.btnScanApp, entry("甲公司", "127.0.0.1:8090")));
		// group_concat returns every stored name, so a duplicated row would show up as a second
		// name.
		assertEquals("甲公司", DatabaseUtils.stringForQuery(AppGlobal.SqliteHelper.getReadableDatabase(),
				"select group_concat(fCName) from t_EBSM_MoApp", null));
		settings.findViewById(R.id.btnClearApp).performClick();
		assertEquals("已清除增加应用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, DatabaseUtils.queryNumEntries(AppGlobal.SqliteHelper.getReadableDatabase(), "t_EBSM_MoApp"));
	}

	@Test
	public void appEntryCodesAreChecked() throws Exception {
		SettingActivity settings = openSettings();
		String id = UUID.randomUUID().toString();
		// Each code here must be refused. The first has only four fields, and the second an id
		// with an extra character. The third has a logo name with no dot, and the fourth nothing
		// before the dot.
		for (String code : new String[] {"h^" + id + "^甲^logo.png", "h^" + id + "x^甲^logo.png^w", "h^" + id + "^甲^logopng^w",
				"h^" + id + "^甲^.png^w"}) {
			assertTrue(code, scan(settings, R.id.btnScanApp, code).endsWith("合法的二维码"));
		}
		// Spaces are accepted as field separators in place of ^.
		assertEquals("spaces part fields too", "增加应用成功", scan(settings, R.id.btnScanApp, "h " + id + " 甲 logo.png w"));
		// Only the accepted code left a row; the four refused ones stored nothing.
		assertEquals(1, DatabaseUtils.queryNumEntries(AppGlobal.SqliteHelper.getReadableDatabase(), "t_EBSM_MoApp"));
	}

	@Test
	public void pickingAStoredServerSwitchesTheAppToIt() throws Exception {
		// A second server on a free port, stopped in finally so a failing assertion still frees
		// it.
		CompanyServer other = CompanyServer.start(0);
		try {
			SettingActivity settings = openSettings();
			scan(settings, R.id.btnScanApp, entry("甲公司", server.address()));
			scan(settings, R.id.btnScanApp, entry("乙公司", other.address()));
			// Drops starts left pending by the scans, so next() sees only what the start screen
			// opens.
			shadowOf(app).clearNextStartedActivities();
			prefs.edit().putString("uid", "C001").putString("loginUser", "C001").putString("upwd", "123456")
					.putString("AutoRemember", "1").putString("AutoLogin", "1").commit();
			// The second server's data is made to differ: payment switch off, its own balance and
			// one more order to confirm. That way Main shows which server it talks to.
			JsonObject menu = other.data.getAsJsonObject("menu");
			menu.getAsJsonObject("params").addProperty("ifusegthmst", "0");
			menu.getAsJsonObject("users").getAsJsonObject("C001").addProperty("balance", "99.00");
			menu.getAsJsonArray("customOrders").get(2).getAsJsonObject().addProperty("state", "define");

			// With two entries stored, the start screen is expected to open the picker instead of
			// Login.
			Robolectric.buildActivity(StartActivity.class).setup();
			SelAppActivity pick = next(SelAppActivity.class);
			AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.gridApp);
			View[] cells = new View[2];
			// Cells are built straight from the adapter, in the order the entries were scanned.
			for (int i = 0; i < 2; i++) cells[i] = grid.getAdapter().getView(i, null, grid);
			assertEquals("甲公司 " + server.address(), text(cells[0], R.id.txtfCName) + " " + text(cells[0], R.id.txtfWebUrl));
			assertEquals("乙公司 " + other.address(), text(cells[1], R.id.txtfCName) + " " + text(cells[1], R.id.txtfWebUrl));
			for (View cell : cells) {
				ImageView logo = (ImageView) cell.findViewById(R.id.imgLogo);
				// Each logo must load from its server rather than stay the fallback drawable.
				waitFor(() -> logo.getDrawable() != null);
				assertNotEquals(R.drawable.imgbgf_s, shadowOf(logo.getDrawable()).getCreatedFromResId());
			}
			// Picking the second cell stores its address and clears the saved login, so the next
			// login goes to that server.
			grid.performItemClick(cells[1], 1, 1);
			assertEquals(other.address(), prefs.getString("httpUrl", ""));
			for (String key : new String[] {"uid", "loginUser", "upwd"}) assertEquals(key, "", prefs.getString(key, ""));
			assertEquals("0", prefs.getString("AutoLogin", ""));

			MainActivity main = login(next(LoginActivity.class), "C001", "123456");
			assertEquals("99.00元", text(main, R.id.txtfAmt));
			// Row 7 missing, row 9 at 3 and no row 10 badge all come from the second server's
			// changed data.
			assertRows("1 2 3 5 8 9(3) 10 11 12 13", main);
			assertEquals("http://" + other.address() + "/default_m.aspx", CustomUitls.getHttpUrl(main));
		} finally {
			other.stop();
		}
	}

	/** An app entry code as the QR code carries it. */
	static String entry(String name, String address) {
		// Five ^-separated fields: address, a fresh UUID so every entry differs, name, logo path
		// and the address again.
		return address + "^" + UUID.randomUUID() + "^" + name + "^menu/logo.png^" + address;
	}

	/** Logs in on the login screen; returns the main screen it opens. */
	MainActivity login(String user, String password) {
		return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
	}

	static MainActivity login(LoginActivity login, String user, String password) {
		logIn(login, user, password);
		return next(MainActivity.class);
	}

	/**
	 * Skips the login screen: sets the static fields a login leaves, then builds Main directly.
	 */
	MainActivity openMain(int usrtype, int custtype, String custFlag, String checkAcc) {
		loggedIn(usrtype, custtype, custFlag, checkAcc);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Waits for the main grid to show these rows (row numbers, a badge's count in brackets). */
	static void assertRows(String expected, MainActivity main) {
		try {
			// waitFor fails after 10 s with a bare message. Repeating the check as assertEquals
			// then reports the expected and actual row strings.
			waitFor(() -> expected.equals(rows(main)));
		} catch (AssertionError e) {
			assertEquals(expected, rows(main));
		}
	}

	static String rows(MainActivity main) {
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridV);
		// No adapter yet counts as no rows, so assertRows keeps waiting until the grid is filled.
		if (grid.getAdapter() == null) return "";
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// A cell titled with TITLES[9] whose badge is visible and reads 2 appends "9(2) ";
			// without a badge it appends "9 ".
			rows.append(Arrays.asList(TITLES).indexOf(text(cell, R.id.textView1)));
			TextView badge = (TextView) cell.findViewById(R.id.txtfNum);
			rows.append(badge.getVisibility() == View.VISIBLE ? "(" + badge.getText() + ") " : " ");
		}
		// trim drops the space after the last row.
		return rows.toString().trim();
	}

	/** Opens the popup menu of Main and picks an item. */
	static void popup(MainActivity main, int item) {
		main.findViewById(R.id.imageView_setting).performClick();
		// The popup is found through the application's shadow as the latest PopupWindow shown.
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) content.findViewById(R.id.title_list);
		// getView builds a fresh row for the item, and the click goes to that row's inner llfItem
		// view.
		list.getAdapter().getView(item, null, list).findViewById(R.id.llfItem).performClick();
	}

	/** Checks the question the latest dialog asks and answers OK. */
	static void confirm(int question) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(question), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper once, so work posted by the OK button runs before the caller
		// checks.
		waitFor(() -> true);
	}

	static void changePassword(UpdatePwd screen, String old, String password, String again) {
		((EditText) screen.findViewById(R.id.editText_pwd_)).setText(old);
		((EditText) screen.findViewById(R.id.editText_new_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.editText_re_new_pwd)).setText(again);
		screen.findViewById(R.id.btn_commit).performClick();
	}

	/** Starts the app with no entries stored and opens Settings from Login, the camera allowed. */
	SettingActivity openSettings() {
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(StartActivity.class).setup();
		next(LoginActivity.class).findViewById(R.id.btnSetting).performClick();
		return next(SettingActivity.class);
	}

	/**
	 * Presses a scan button, shows the scanner's camera a QR code of the text (no code when null) and hands
	 * the scanner's answer back; returns the latest toast.
	 */
	static String scan(SettingActivity settings, int button, String code) throws Exception {
		settings.findViewById(button).performClick();
		// The scanner is started for a result; the same request intent is used later to hand its
		// answer to Settings.
		ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, asked.intent).setup().get();
		// The scanner in turn asks the camera for a picture, which this method supplies in the
		// camera's place.
		Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
		// About 1 code in 60 draws a false finder pattern that zxing's detector takes: show the code in the
		// first of its eight masks that zxing reads back.
		int[] pixels = new int[240 * 240];
		for (int mask = 0; mask < 8; mask++) {
			// For a null code an empty 240-wide matrix is all false, so every pixel turns white.
			BitMatrix qr = code == null ? new BitMatrix(240) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240,
					Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.QR_MASK_PATTERN, mask));
			for (int i = 0; i < pixels.length; i++) pixels[i] = qr.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE;
			// If no mask reads back, the image from the last one, mask 7, is used anyway.
			if (code == null || readable(pixels)) break;
		}
		// The PNG goes to the file named in the camera request's output extra.
		try (FileOutputStream out = new FileOutputStream(shot(camera))) {
			Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The camera answers RESULT_OK with no data, so the scanner must take the picture from the
		// file.
		shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(scanner.isFinishing());
		// The scanner's result code and intent become the answer to Settings' own request.
		shadowOf(settings).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean readable(int[] pixels) {
		try {
			// A fresh reader with TRY_HARDER. Any failure to find a code surfaces as
			// NotFoundException, which counts as unreadable.
			new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, pixels))),
					Map.of(DecodeHintType.TRY_HARDER, true));
			return true;
		} catch (NotFoundException e) {
			return false;
		}
	}
}
