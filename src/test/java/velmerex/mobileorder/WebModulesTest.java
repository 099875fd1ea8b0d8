package velmerex.mobileorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import Common.AppGlobal;
import Common.PageEnum;
import Entity.IconInfo;

/** Issue 4: the menu's web modules and what their pages call through myObject. */
public class WebModulesTest extends ServerTestCase {

	@Before
	public void loggedInAsC001() {
		loggedIn(1, 1, "", "1");
		AppGlobal.currPage = PageEnum.Order;
	}

	@Test
	public void eachMenuRowOpensItsPageForTheUser() throws Exception {
		// no rights named for C001 at the server: the app shows the whole menu
		server.data.getAsJsonObject("menu").getAsJsonObject("users").remove("C001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridV);
		waitFor(() -> grid.getAdapter() != null);
		for (int row = 1; row <= 11; row++) {
			int at = 0;
			while (((IconInfo) grid.getAdapter().getItem(at)).getfRowNo() != row) at++;
			IconInfo icon = (IconInfo) grid.getAdapter().getItem(at);
			grid.performItemClick(null, at, at);
			WebActivity web = next(WebActivity.class);
			assertEquals(icon.getfTitle(), text(web, R.id.tvfTitle));
			String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
			assertEquals("http://" + server.address() + icon.getfUrl() + "?arg0=C001", url);
			String page = fetch(url);
			assertTrue(page, page.contains("<h3>" + icon.getfTitle() + "</h3><p>客户 C001</p>"));
			if (row == 3) assertTrue(page.contains("SO240301") && !page.contains("SO240320"));
			assertEquals(row == 7, web.findViewById(R.id.layoutPay).getVisibility() == View.VISIBLE);
			if (row == 7) {
				web.findViewById(R.id.btnPay).performClick();
				assertStarted(PayActivity.class);
			}
		}
	}

	@Test
	public void scannedCodeEndsInThePage() throws Exception {
		ActivityController<WebActivity> controller = open("/web/mob/cart.aspx");
		WebActivity web = controller.get();
		web.ScanCart();
		ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		controller.pause();
		shadowOf(web).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barcode", "P1001"));
		controller.resume();
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("http://" + server.address() + "/web/mob/cart.aspx?arg0=C001&arg1=P1001", url);
		assertTrue(fetch(url).contains("已加入购物车：实木餐桌"));
	}

	@Test
	public void viewPicShowsEachSourceMovesZoomsAndClosesOnTap() {
		WebActivity web = open("/web/mob/FgStk.aspx").get();
		String host = "http://" + server.address();
		// Pictures told apart by their shape: 60x40, 48x48, 64x32.
		Object[][] sources = {
				{1, "web/pic/p1001.png", host + "/web/pic/p1001.png", 1.5f},
				{2, host + "/web/pic/d1.png", host + "/web/pic/d1.png", 1f},
				{3, "web/pic/p1003.png", host + "/Web/MOB/GetFileStream_Backup.ashx?sUrl=web/pic/p1003.png", 2f}};
		ImageView view = null;
		ImageViewPic viewer = null;
		for (Object[] source : sources) {
			web.ViewPic((Integer) source[0], (String) source[1]);
			viewer = next(ImageViewPic.class);
			assertEquals(source[2], viewer.getIntent().getStringExtra("imgurl"));
			view = (ImageView) ((ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0))
					.getChildAt(0);
			ImageView shown = view;
			waitFor(() -> shown.getDrawable() != null);
			Drawable picture = view.getDrawable();
			assertEquals((Float) source[3], picture.getIntrinsicWidth() / (float) picture.getIntrinsicHeight(), 0.05f);
		}
		long down = SystemClock.uptimeMillis();
		int left = view.getLeft();
		int width = view.getWidth();
		touch(view, down, down, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, down, down + 300, MotionEvent.ACTION_MOVE, 40, 30);
		assertEquals(left + 30, view.getLeft());
		touch(view, down, down + 400, MotionEvent.ACTION_MOVE, 10, 10, 100, 100);
		assertTrue(view.getWidth() > width);
		touch(view, down, down + 500, MotionEvent.ACTION_UP, 40, 30);
		assertFalse(viewer.isFinishing());
		long tap = down + 1000;
		touch(view, tap, tap, MotionEvent.ACTION_DOWN, 20, 20);
		touch(view, tap, tap + 50, MotionEvent.ACTION_UP, 20, 20);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void progressShowsTheOrdersGroupsExpandedOrItsNoProgressText() {
		WebActivity web = open("/web/mob/ordmst.aspx").get();
		web.ViewProdProgress("SO240301", "P1001");
		ProdprogressActivity progress = next(ProdprogressActivity.class);
		assertTrue(text(progress, R.id.txtfOrdNo).endsWith("SO240301"));
		assertTrue(text(progress, R.id.txtfFgCode).endsWith("P1001"));
		ExpandableListView list = (ExpandableListView) progress.findViewById(R.id.expandlist);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertTrue(list.isGroupExpanded(0) && list.isGroupExpanded(1));
		waitFor(() -> list.getChildCount() == 5);
		String shown = texts(list, new StringBuilder()).toString();
		assertEquals("备料 2024-03-02|选材 完成 王五 2024-03-02 09:00|开料 完成 赵六 2024-03-02 15:30|"
				+ "油漆 2024-03-05 第二遍面漆|底漆 完成 孙七 2024-03-05 10:00|", shown);
		assertEquals(View.GONE, progress.findViewById(R.id.txtfTipMsg).getVisibility());

		web.ViewProdProgress("SO240315", "P1001");
		ProdprogressActivity none = next(ProdprogressActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.txtfTipMsg).getVisibility());
		assertTrue(text(none, R.id.txtfTipMsg).length() > 0);
		assertEquals(View.GONE, none.findViewById(R.id.expandlist).getVisibility());
	}

	@Test
	public void pageCallsOpenPicturesScannerAndLineScreens() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WebActivity web = open("/web/mob/custcart.aspx").get();
		web.SelImg();
		assertStarted(SelectImg.class);
		web.CameraImg();
		assertStarted(CaptureActivity.class);
		web.SetCartCust("1");
		assertStarted(ImgActivity.class);
		assertEquals("1", ImgActivity.fSNo);
	}

	@Test
	public void backAndBackTextCloseTheModule() {
		for (int id : new int[] {R.id.btnBack, R.id.txtfBack}) {
			WebActivity web = open("/web/mob/ordmst.aspx").get();
			web.findViewById(id).performClick();
			assertTrue(web.isFinishing());
		}
	}

	/** Opens a module as the menu does. */
	private static ActivityController<WebActivity> open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("TITLE", "模块").putExtra("WEBURL", path);
		return Robolectric.buildActivity(WebActivity.class, intent).setup();
	}

	private static void assertStarted(Class<? extends Activity> type) {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
	}


	/** The texts a row shows, one row a "|"-ended line. */
	private static StringBuilder texts(View view, StringBuilder into) {
		if (view.getVisibility() != View.VISIBLE) return into;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			if (into.length() > 0 && into.charAt(into.length() - 1) != '|') into.append(' ');
			into.append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
				if (view instanceof ExpandableListView) into.append('|');
			}
		}
		return into;
	}

	/** A touch with one pointer at (x, y), or two with a second at (x2, y2). */
	private static void touch(View view, long down, long at, int action, float... xy) {
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
