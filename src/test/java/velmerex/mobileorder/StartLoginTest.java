/*
 * Covers first start, Settings' address check, login, remembered login with auto login, the
 * server's pictures and the self-update prompt, each driven through Robolectric against the base
 * class's company server. Tests either replace one server answer with a malformed one or write the
 * update record file. They then idle the main looper until the screen, toast, dialog or loaded
 * picture they expect appears. Helpers read the latest toast or dialog message and the next
 * started activity, bringing that screen up only when a test goes on with it.
 */
package velmerex.mobileorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.external.tmselfupdatesdk.TMSelfUpdateManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import Common.AppGlobal;
import companyserver.CompanyServer;

/** Issue 2's jobs: first start, settings, login, saved password and auto login, server pictures, update. */
public class StartLoginTest extends ServerTestCase {

	/**
	 * The update record path is a system property, which outlives a single test; clearing it keeps
	 * later tests from seeing an update.
	 */
	@After
	public void noStoreRecord() {
		System.clearProperty(TMSelfUpdateManager.RECORD_PROPERTY);
	}

	@Test
	public void firstStartAsksForTheServerAddressThenOpensLogin() {
		// No stored address, so the start screen is expected to open Settings.
		useServer("");
		Robolectric.buildActivity(StartActivity.class).setup();
		SettingActivity settings = next(SettingActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // its permission request
		assertEquals("请配置网页地址！", saveAddress(settings, ""));
		assertEquals("请输入正确的服务器地址", saveAddress(settings, "not an address"));
		// Scheme and trailing slash are expected to be stripped, so only host:port is stored.
		saveAddress(settings, "http://" + server.address() + "/");
		assertEquals(server.address(), RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppGlobal.URL, 0).getString("httpUrl", ""));
		// After saving, the app goes back through the start screen, which now has an address and
		// opens Login.
		next(StartActivity.class);
		next(LoginActivity.class);
	}

	@Test
	public void loginOpensMainWithTheUsersNameAndCompany() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused before any request, so the dialog is checked at once.
		logIn(login, "", "");
		assertEquals(login.getString(R.string.login_username), shownMessage());
		logIn(login, "C001", "wrong");
		// A wrong password is refused by the server, so both the failure dialog and the toast with
		// its text must appear.
		waitFor(() -> login.getString(R.string.login_failmsg).equals(shownMessage()));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		logIn(login, "C001", "123456");
		assertMain("张三", "华东贸易公司");
	}

	@Test
	public void savedPasswordAndAutoLoginLogInAtTheNextStart() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.chk_autologins)).setChecked(true);
		logIn(login, "C002", "654321");
		assertMain("李四", "西南建材商行");
		// Clearing name and company means the second Main can only show them if the start fetched
		// them again.
		AppGlobal.UserName = null;
		AppGlobal.CompanyName = null;
		Robolectric.buildActivity(StartActivity.class).setup();
		assertMain("李四", "西南建材商行");
		// the start read the stored apps and closed what it read them with
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			// A close-guard error raised from within the helper class would mark a database left
			// open.
			for (StackTraceElement at : open.getStackTrace()) assertNotEquals("Service.DCSqliteHelper", at.getClassName());
		}
	}

	@Test
	public void autoLoginShowsAMalformedAnswerAsAFailure() {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppGlobal.URL, 0).edit().putString("uid", "C001")
				.putString("upwd", "123456").putString("AutoRemember", "1").putString("AutoLogin", "1").commit();
		// user info that is not name$company: the server's error text
		server.on("/default_m.aspx", "getinfo", request -> CompanyServer.Answer.text("未找到用户信息"));
		Robolectric.buildActivity(StartActivity.class).setup();
		// nextStarted only reads the intent, so Login is not brought up here.
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
		// a login answer that is no JSON: the server's maintenance page
		server.on("/default_m.aspx", "login", request -> CompanyServer.Answer.html("<html><body>系统维护中</body></html>"));
		Robolectric.buildActivity(StartActivity.class).setup();
		waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.login_failmsg).equals(shownMessage()));
		// Confirming the failure dialog is expected to lead on to Login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted());
	}

	@Test
	public void loginShowsTheServersLogoAndAdvert() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitForPicture(login.findViewById(R.id.imgLogo), "/core/logo.png");
		waitForPicture(login.findViewById(R.id.img_adv), "/core/adv.png");
	}

	@Test
	public void newerVersionOnRecordDownloadsAndInstallsTheUpdate() throws Exception {
		File record = File.createTempFile("store", ".properties");
		Files.write(record.toPath(), "versionCode=1\napkSize=52\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty(TMSelfUpdateManager.RECORD_PROPERTY, record.getPath());
		// versionCode 1 must not prompt; the looper idles a full second before the check that no
		// dialog appeared.
		Robolectric.buildActivity(LoginActivity.class).setup();
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With versionCode 2 a dialog appears. Accepting it downloads the APK and starts an
		// install intent whose file must match the server's APK byte for byte.
		Files.write(record.toPath(), "versionCode=2\napkSize=52\n".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertArrayEquals(Files.readAllBytes(server.file("/update/MobileOrder.apk").toPath()),
				Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void splashScreenShowsTheServersWelcomePicture() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitForPicture(start.findViewById(R.id.imgVelmerex), "/core/welcome.png");
	}

	/**
	 * Returns the toast that saving produces; an empty address and one without host:port get
	 * different toasts.
	 */
	private static String saveAddress(SettingActivity settings, String address) {
		((EditText) settings.findViewById(R.id.txtfHttp)).setText(address);
		settings.findViewById(R.id.btnSave).performClick();
		return ShadowToast.getTextOfLatestToast();
	}


	/** The next screen the app starts, without bringing it up. */
	private static String nextStarted() {
		// A one-element array lets the lambda hand the intent out.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0].getComponent().getClassName();
	}

	private static String shownMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was shown or the latest one is dismissed; String.valueOf turns the
		// message into a String for comparison.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void assertMain(String name, String company) {
		Activity main = next(MainActivity.class);
		assertEquals(name, ((TextView) main.findViewById(R.id.txtfUserName)).getText().toString());
		assertEquals(company, ((TextView) main.findViewById(R.id.txtfCompany)).getText().toString());
	}

	/** Waits until the picture loader has put the server's picture at this path into the view. */
	private void waitForPicture(ImageView view, String path) {
		String url = "http://" + server.address() + path;
		// picture(view, true) returns the URL only once the load has completed, so this waits for
		// the finished load rather than the request.
		waitFor(() -> url.equals(picture(view, true)));
	}

}
