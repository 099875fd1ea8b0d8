/*
 * Drives the complaint screens under Robolectric against the local server from ServerTestCase,
 * whose data JSON the tests read and change. login sets the signed-in user and server address in
 * AppGlobal, adds one JPEG to the album, mounts external storage and grants camera and storage
 * permissions. Tests click views, wait with waitFor for background loads, and move between screens
 * with next and back, where back replays the pause, stop, restart, result and resume calls.
 * Helpers at the end wrap dialogs, camera and album picking, picture previews, list row counts and
 * pull-to-refresh.
 */
package velmerex.mobileorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import Common.AppGlobal;
import Custom.CustomUitls;
import Custom.XListView;
import cn.jpush.android.api.JPushInterface;
import timepicker.WheelView;
import velmerex.mobileorder.complaint.ChoiseCpOrderActivity;
import velmerex.mobileorder.complaint.ChoiseCpProductActivity;
import velmerex.mobileorder.complaint.ComplaintDetails;
import velmerex.mobileorder.complaint.CreatComplaintActivity;
import velmerex.mobileorder.complaint.JPushShowActivity;
import velmerex.mobileorder.complaint.MyComplaintListActivity;
import velmerex.mobileorder.complaint.SelectCpicFormAlbum;
import velmerex.mobileorder.complaint.ShowBigPicActivity;

/** Issue 6: the complaint screens against the company server stand-in. */
public class ComplaintTest extends ServerTestCase {

	@Before
	public void login() throws IOException {
		// Complaints are fetched for this user code; one test switches to C002 to get another set.
		AppGlobal.User = "C001";
		AppGlobal.UserName = "张三";
		AppGlobal.HttpUrl = server.address();
		// a phone's screen is in touch mode while a finger drives it
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// A 64×48 JPEG under the cache directory becomes the album's only picture.
		album.add(jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/花.jpg"), 64, 48));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void myComplaintsListsEachStatusPageByPage() {
		Activity list = Robolectric.buildActivity(MyComplaintListActivity.class).setup().get();
		XListView untreated = list.findViewById(R.id.lvfUnTreated), treated = list.findViewById(R.id.lvfTreated);
		// The first page for C001 holds five untreated and three treated complaints.
		waitFor(() -> rows(untreated) == 5 && rows(treated) == 3);
		assertEquals("KS00010", text(row(untreated, 0), R.id.tvfOrderNo));
		// The content text is shown indented by eight spaces.
		assertEquals("        水槽型号发错。", text(row(untreated, 0), R.id.tvfComplaitContent));
		assertEquals("2024-04-10", text(row(untreated, 0), R.id.tvfNeedProessTimeN));
		assertEquals("2024-04-02", text(row(untreated, 0), R.id.tvfPre_orderTime));
		assertEquals("2024-02-09", text(row(treated, 0), R.id.tvfProessTimeN));
		// Pulling loads the next page, giving seven rows; a pull with nothing left to load shows
		// the toast instead.
		pull(untreated);
		waitFor(() -> rows(untreated) == 7);
		assertEquals("KS00004", text(row(untreated, 6), R.id.tvfOrderNo));
		pull(untreated);
		assertEquals("当前已是最新数据！", ShadowToast.getTextOfLatestToast());

		AppGlobal.User = "C002";
		Activity other = Robolectric.buildActivity(MyComplaintListActivity.class).setup().get();
		// the two tabs load at once: wait for both
		waitFor(() -> other.findViewById(R.id.llfTreatedNothing).isShown() && rows(other.findViewById(R.id.lvfUnTreated)) == 1);
		assertEquals("当前没有已处理的投诉单！", text(other, R.id.tvfTreatedNothing));
	}

	@Test
	public void aFailedPageKeepsTheListAndLoadsAgain() {
		String failed = "数据请求不成功，请更换网络后再尝试！";
		useServer("127.0.0.1:1"); // nothing answers there, as with the network down
		Activity list = Robolectric.buildActivity(MyComplaintListActivity.class).setup().get();
		XListView untreated = list.findViewById(R.id.lvfUnTreated), treated = list.findViewById(R.id.lvfTreated);
		// Both tabs show the failure text when the first page cannot be fetched.
		waitFor(() -> failed.equals(text(list, R.id.tvfNothing)) && failed.equals(text(list, R.id.tvfTreatedNothing)));
		useServer(server.address());
		for (XListView tab : new XListView[] {untreated, treated}) {
			((View) tab.findViewById(R.id.xlistview_footer_content).getParent()).performClick(); // 查看更多
		}
		waitFor(() -> rows(untreated) == 5 && rows(treated) == 3 && treated.isShown());
		useServer("127.0.0.1:1");
		pull(untreated);
		// A failed refresh shows the no-result view while the list stays shown with its rows.
		waitFor(() -> list.findViewById(R.id.llfSearchNothing).isShown());
		assertTrue(untreated.isShown());
		useServer(server.address());
		pull(untreated);
		// With the server back, the next pull appends the second page and hides the no-result
		// view.
		waitFor(() -> rows(untreated) == 7 && !list.findViewById(R.id.llfSearchNothing).isShown());
	}

	@Test
	public void detailsShowATreatedComplaintWithItsPictures() {
		// the second product line without its picture
		server.data.getAsJsonObject("complaints").getAsJsonArray("claims").get(1).getAsJsonObject().getAsJsonArray("pics").remove(3);
		Activity list = Robolectric.buildActivity(MyComplaintListActivity.class).setup().get();
		ListView treated = list.findViewById(R.id.lvfTreated);
		waitFor(() -> rows(treated) == 3);
		treated.performItemClick(null, 2, 0);
		ComplaintDetails details = next(ComplaintDetails.class);
		RecyclerView pictures = details.findViewById(R.id.rvfMatPics);
		ListView products = details.findViewById(R.id.lvfProducts);
		// The complaint has two pictures and two product lines.
		waitFor(() -> pictures.getChildCount() == 2 && rows(products) == 2);
		String[] shown = {"KS00002", "2024-01-25", "2024-02-01", "已处理", "        花洒漏水，水龙头松动。", "已安排师傅上门更换密封圈。", "2024-01-29"};
		int[] ids = {R.id.tvfComplaintOrderN, R.id.tvfComplaintTimew, R.id.tvfRequiredProcessingTime, R.id.tvfTreatedStatus,
				R.id.tvfComplaintExplain, R.id.tvfTreatedResult, R.id.tvfTreatedTime};
		for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(details, ids[i]));
		View line = row(products, 0);
		assertEquals("DD2024002 淋浴花洒套装         接口处漏水", text(line, R.id.tvfComplaintOrder) + " "
				+ text(line, R.id.tvfComplaintProduct) + " " + text(line, R.id.tvfCpProductExplain));
		// The first product line shows one picture.
		assertEquals(1, ((RecyclerView) line.findViewById(R.id.rvfImgPics)).getAdapter().getItemCount());
		assertEquals(View.GONE, row(products, 1).findViewById(R.id.tvfCpProductExplain).getVisibility());
		// Binding row 1 into row 0's view leaves the picture list with no adapter, since row 1 has
		// no picture.
		assertNull(((RecyclerView) products.getAdapter().getView(1, line, products).findViewById(R.id.rvfImgPics)).getAdapter());

		pictures.getChildAt(1).findViewById(R.id.imgfPic).performClick();
		ShowBigPicActivity big = next(ShowBigPicActivity.class);
		ViewPager pager = big.findViewById(R.id.pager);
		// Tapping the second picture opens the pager at index 1, with the full list of picture
		// URLs passed in the intent.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(big.getIntent().getStringArrayListExtra("piclists").get(1).endsWith("/ClaimPic/KS00002/2.png"));
	}

	@Test
	public void createStoresAComplaintWithTwoCardsAndItsPictures() throws IOException {
		ActivityController<CreatComplaintActivity> ctl = Robolectric.buildActivity(CreatComplaintActivity.class).setup();
		CreatComplaintActivity c = ctl.get();
		c.findViewById(R.id.tvfEdit).performClick();
		c.findViewById(R.id.imgfphoto1).performClick();
		camera(ctl);
		c.findViewById(R.id.imgfphoto2).performClick();
		album(ctl);
		c.findViewById(R.id.imgfphoto3).performClick();
		camera(ctl);
		c.findViewById(R.id.imgfdel3).performClick();
		// Deleting the third picture hides its delete button; the server's temp list keeps the
		// other two.
		waitFor(() -> c.findViewById(R.id.imgfdel3).getVisibility() == View.GONE);
		assertEquals(2, server.data.getAsJsonObject("complaints").getAsJsonArray("temp").size());
		assertEquals(View.VISIBLE, c.findViewById(R.id.imgfdel2).getVisibility());
		// The second slot's preview is the copy uploaded to the server's temp folder.
		preview(c.findViewById(R.id.imgfphoto2), "/Upload/temp/1001/2.jpg");

		for (int i = 0; i < 2; i++) {
			c.findViewById(R.id.llfAddProduct).performClick();
			int n = i;
			ListView cards = c.findViewById(R.id.lvfComplaintOrder);
			waitFor(() -> cards.getChildCount() == n + 1);
			View card = cards.getChildAt(i);
			card.findViewById(R.id.rlfComplaintOrder).performClick();
			ChoiseCpOrderActivity orders = next(ChoiseCpOrderActivity.class);
			// Card 0 picks from the full order list (five rows); card 1 searches for one order and
			// gets one row.
			ListView found = orders.findViewById(i == 0 ? R.id.lvfChoiseOrder : R.id.lvfSearchOreders);
			if (i == 1) {
				((TextView) orders.findViewById(R.id.search_et_input)).setText("2024007");
				orders.findViewById(R.id.search_btn_back).performClick();
			}
			waitFor(() -> rows(found) == (n == 0 ? 5 : 1));
			// Both cards pick the same order, row 1.
			found.performItemClick(null, 1, 0);
			back(ctl, orders);
			assertEquals("DD2024007", text(card, R.id.tvfComplaintOrder));

			card.findViewById(R.id.rlComplaintProduct).performClick();
			ChoiseCpProductActivity products = next(ChoiseCpProductActivity.class);
			ListView lines = products.findViewById(R.id.lvfProductImg);
			waitFor(() -> lines.getChildCount() == 2);
			// The first product line can be chosen only by card 0; once taken, it is disabled for
			// card 1.
			assertEquals(i == 0, lines.getChildAt(0).findViewById(R.id.tvChosise).isEnabled());
			lines.getChildAt(i).findViewById(R.id.tvChosise).performClick();
			back(ctl, products);
			// A long product name is cut and ends with "...".
			assertEquals(i == 0 ? "不锈钢水槽 双槽 80×..." : "铜质水龙头", text(card, R.id.tvfComplaintProduct));
			card.findViewById(R.id.imgfphoto2).performClick();
			if (i == 0) camera(ctl);
			else album(ctl);
		}
		View card = ((ListView) c.findViewById(R.id.lvfComplaintOrder)).getChildAt(0);
		((TextView) card.findViewById(R.id.etfComplaintContent)).setText("卡片0");
		preview(card.findViewById(R.id.imgfphoto2), "/Upload/temp/1001/1/4.jpg");
		// card 2's picture came last; deleting card 1's picture deletes that one alone
		card.findViewById(R.id.imgfphoto2).performClick();
		dialog(R.id.btndelete);
		waitFor(() -> card.findViewById(R.id.imgfdel2).getVisibility() == View.GONE);
		assertTrue(server.file("/Upload/temp/1001/1/4.jpg") == null && server.file("/Upload/temp/1001/2/5.jpg") != null);
		View card2 = ((ListView) c.findViewById(R.id.lvfComplaintOrder)).getChildAt(1);
		assertEquals(View.VISIBLE, card2.findViewById(R.id.imgfdel2).getVisibility());

		c.findViewById(R.id.btnfCommitComplaint).performClick();
		assertEquals("请设置要求处理的时间！", ShadowToast.getTextOfLatestToast());
		c.findViewById(R.id.rlfSetProcessTime).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.monthwheel)).setCurrentItem(1);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.daywheel)).setCurrentItem(30);
		dialog(R.id.confirm_btn);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(year + (new GregorianCalendar().isLeapYear(year) ? "-02-29 " : "-02-28 "), text(c, R.id.tvfShowProcessTime));
		c.findViewById(R.id.rlfSetProcessTime).performClick();
		// Opening the picker again and confirming without turning a wheel gives today.
		dialog(R.id.confirm_btn);
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(day + " ", text(c, R.id.tvfShowProcessTime));
		c.findViewById(R.id.btnfCommitComplaint).performClick();
		waitFor(() -> "投诉单已提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Index 11 is the newly stored complaint, after the 11 already in the data.
		JsonObject saved = server.data.getAsJsonObject("complaints").getAsJsonArray("claims").get(11).getAsJsonObject();
		assertEquals("KS00012 C001 " + day, saved.get("fclmno").getAsString() + " " + saved.get("fccode").getAsString() + " "
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date(saved.get("fcustneedprodate").getAsLong())));
		assertEquals("[{\"fsno\":\"1\",\"fordno\":\"DD2024007\",\"fordsno\":\"1\",\"fgoodsid\":\"G001\",\"fgoodsname\":\"不锈钢水槽 双槽 80×45 加厚款\",\"fclmdesc\":\"卡片0\"},"
				+ "{\"fsno\":\"2\",\"fordno\":\"DD2024007\",\"fordsno\":\"2\",\"fgoodsid\":\"G004\",\"fgoodsname\":\"铜质水龙头\",\"fclmdesc\":\"\"}]",
				saved.get("items").toString());
		// Pictures with an empty fsno belong to the complaint; the card picture has fsno 2,
		// matching the second item.
		assertEquals("[{\"fsno\":\"\",\"frowno\":\"1\",\"fpicname\":\"1.jpg\"},{\"fsno\":\"\",\"frowno\":\"2\",\"fpicname\":\"2.jpg\"},"
				+ "{\"fsno\":\"2\",\"frowno\":\"2\",\"fpicname\":\"5.jpg\"}]",
				saved.get("pics").toString());
		// On commit the card picture moved from temp to the complaint's own folder.
		assertTrue(server.file("ClaimPic/KS00012/2/5.jpg") != null);

		Activity list = Robolectric.buildActivity(MyComplaintListActivity.class).setup().get();
		ListView untreated = list.findViewById(R.id.lvfUnTreated);
		waitFor(() -> rows(untreated) == 5);
		// The new complaint heads the untreated list.
		assertEquals("KS00012", text(row(untreated, 0), R.id.tvfOrderNo));
	}

	@Test
	public void aPictureLeftForTheAlbumIsGoneFromItsSlotWhenNoneIsPicked() throws IOException {
		ActivityController<CreatComplaintActivity> ctl = Robolectric.buildActivity(CreatComplaintActivity.class).setup();
		CreatComplaintActivity c = ctl.get();
		c.findViewById(R.id.tvfEdit).performClick();
		c.findViewById(R.id.imgfphoto1).performClick();
		camera(ctl);
		c.findViewById(R.id.imgfphoto1).performClick();
		// Chooses the album for the slot that already holds a camera picture, then leaves the
		// album without picking.
		dialog(R.id.btnxc);
		back(ctl, next(SelectCpicFormAlbum.class));
		// The server's temp list loses the old picture and the slot's tag is cleared.
		waitFor(() -> server.data.getAsJsonObject("complaints").getAsJsonArray("temp").size() == 0);
		waitFor(() -> c.findViewById(R.id.imgfdel1).getVisibility() == View.GONE);
		assertNull(c.findViewById(R.id.imgfphoto1).getTag());
	}

	@Test
	public void createRefusesWhatIsMissingAndCardsNeedAnOrderThenAProduct() {
		ActivityController<CreatComplaintActivity> ctl = Robolectric.buildActivity(CreatComplaintActivity.class).setup();
		CreatComplaintActivity c = ctl.get();
		c.findViewById(R.id.tvfEdit).performClick();
		c.findViewById(R.id.btnfCommitComplaint).performClick();
		// Each missing field is reported by a toast in turn: first the description, then the time.
		assertEquals("请输入投诉整体说明！", ShadowToast.getTextOfLatestToast());
		((TextView) c.findViewById(R.id.etfTell)).setText("包装破损");
		c.findViewById(R.id.btnfCommitComplaint).performClick();
		assertEquals("请设置要求处理的时间！", ShadowToast.getTextOfLatestToast());

		c.findViewById(R.id.llfAddProduct).performClick();
		ListView cards = c.findViewById(R.id.lvfComplaintOrder);
		waitFor(() -> cards.getChildCount() == 1);
		View card = cards.getChildAt(0);
		// The product and picture buttons on a card each refuse with a toast until an order is
		// chosen.
		card.findViewById(R.id.rlComplaintProduct).performClick();
		assertEquals("\u9009\u62e9\u4ea7\u54c1\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.imgfphoto1).performClick();
		assertEquals("\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355", ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.rlfComplaintOrder).performClick();
		ChoiseCpOrderActivity orders = next(ChoiseCpOrderActivity.class);
		ListView found = orders.findViewById(R.id.lvfChoiseOrder);
		waitFor(() -> rows(found) == 5);
		found.performItemClick(null, 1, 0);
		back(ctl, orders);
		card.findViewById(R.id.imgfphoto1).performClick();
		// With an order chosen, the picture button asks for a product first.
		assertEquals("\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u4ea7\u54c1", ShadowToast.getTextOfLatestToast());
		// Still eleven complaints: nothing was stored.
		assertEquals(11, server.data.getAsJsonObject("complaints").getAsJsonArray("claims").size());
	}

	@Test
	public void aReusedProductRowDropsThePictureOfTheRowBefore() {
		ChoiseCpProductActivity products = Robolectric.buildActivity(ChoiseCpProductActivity.class,
				new Intent().putExtra("orderNo", "DD2024002")).setup().get();
		ListView lines = products.findViewById(R.id.lvfProductImg);
		waitFor(() -> rows(lines) == 3);
		View reused = row(lines, 0);
		ImageView picture = reused.findViewById(R.id.imgfProductIcon);
		waitFor(() -> picture.getDrawable() != null);
		// Binds row 1, which has no picture, into row 0's view; idling the main looper lets
		// pending image work finish before the check.
		lines.getAdapter().getView(1, reused, lines); // 铜质水龙头 has no picture
		ShadowLooper.idleMainLooper();
		assertNull(picture.getDrawable());
	}

	@Test
	public void transFormatTimeShowsTheDayOrNoTime() {
		TextView tv = new TextView(RuntimeEnvironment.getApplication());
		// A value of the form "/Date(milliseconds+zone)/" is shown as yyyy-MM-dd.
		CustomUitls.TransFormatTime("/Date(1712721600000+0800)/", tv);
		assertEquals("2024-04-10", tv.getText().toString());
		for (String none : new String[] {"", null, "null"}) {
			CustomUitls.TransFormatTime(none, tv);
			// Empty, null and the text "null" all show the no-time text.
			assertEquals("未设置时间", tv.getText().toString());
		}
	}

	@Test
	public void anOpenedPushNotificationShowsItsMessage() {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "您的投诉已处理");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		JPushShowActivity show = next(JPushShowActivity.class);
		// The opened notification's text is shown indented by eight spaces.
		assertEquals("        您的投诉已处理", text(show, R.id.tvfMsg));

		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "hi");
		RuntimeEnvironment.getApplication().sendBroadcast(message.putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
		Intent[] passed = new Intent[1];
		// A received message is rebroadcast under the app's own action with the message and
		// extras; waits until that broadcast appears.
		waitFor(() -> (passed[0] = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "velmerex.mobileorder.MESSAGE_RECEIVED_ACTION".equals(i.getAction())).findFirst().orElse(null)) != null);
		assertEquals("hi", passed[0].getStringExtra("message"));
		assertEquals("{}", passed[0].getStringExtra("extras"));
	}

	/** Taps a button of the dialog on top. */
	static void dialog(int id) {
		// Always the most recent dialog shown.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Previews a picture the screen shows: the server's copy. */
	void preview(View picture, String path) {
		picture.performClick();
		// btnyls in the picture dialog opens ImgActivityItem, whose static imgPath is the server
		// URL of the picture.
		dialog(R.id.btnyls);
		next(ImgActivityItem.class);
		assertEquals("http://" + server.address() + path, ImgActivityItem.imgPath);
		assertTrue(server.file(path) != null);
	}

	/** Takes a picture with the camera the screen asked for. */
	static void camera(ActivityController<?> ctl) throws IOException {
		dialog(R.id.btnxj);
		// The capture intent the screen started for a result; the picture is written to the file
		// that intent names.
		Intent request = shadowOf(ctl.get()).getNextStartedActivityForResult().intent;
		jpeg(shot(request), 64, 48);
		// RESULT_OK with no data, as a camera that wrote to the given file returns.
		back(ctl, request, Activity.RESULT_OK, null);
	}

	/** Picks the one picture of the album. */
	static void album(ActivityController<?> ctl) {
		dialog(R.id.btnxc);
		SelectCpicFormAlbum album = next(SelectCpicFormAlbum.class);
		((GridView) album.findViewById(R.id.gridv)).performItemClick(null, 0, 0);
		back(ctl, album);
	}

	static void back(ActivityController<?> ctl, Activity from) {
		// Returns the result code and intent the finished screen set.
		back(ctl, from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Comes back to the screen with the result of the one it started, in the order Android calls it. */
	static void back(ActivityController<?> ctl, Intent request, int code, Intent result) {
		// The result must reach the screen after restart and before resume, as Android delivers
		// onActivityResult.
		ctl.pause().stop().restart();
		shadowOf(ctl.get()).receiveResult(request, code, result);
		ctl.resume();
		// Runs work the screen posted while handling the result.
		ShadowLooper.idleMainLooper();
	}

	/** Rows of a list, its header and footer left out. */
	static int rows(ListView list) {
		// getCount includes header and footer views, so they are taken off.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int i) {
		// Shifts past the headers; a null convertView makes the adapter build a fresh view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** Drags the list down by a screen and lets go, as a user pulls to refresh. */
	static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			// Down at y 10, move to y 400, up at y 400: a 390-pixel drag at x 50, all with the
			// same timestamp.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
		}
	}
}
