/*
 * Drives the cart-line customisation screen (ImgActivity), the picture picker (SelectImg) and the
 * payment screen (PayActivity) through Robolectric against the test server from ServerTestCase,
 * checking both the views and what the server recorded. Each test starts from the state reset in
 * logIn, opens a screen with the helpers at the bottom, and acts on it with clicks, action-sheet
 * buttons, camera results and grid picks. It then waits for loads and uploads that finish off the
 * main thread before asserting. Static fields on the activities carry the chosen line, the picture
 * count and the selected image path between screens. Line records are read back from server.data
 * under "imagesPay".
 */
package velmerex.mobileorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
import companyserver.CompanyServer;

/** Issue 5: a cart line's customisation pictures, the picture picker and the payment declaration. */
public class ImagesPayTest extends ServerTestCase {

	/**
	 * Runs before every test and resets the static fields the screens share, so no test depends on
	 * what an earlier one left in them.
	 */
	@Before
	public void logIn() {
		// Points the app at the test server and fixes user C001, whose cart lines the server keys
		// as "C001_<n>", as line("C001_1") shows.
		AppGlobal.HttpUrl = server.address();
		AppGlobal.User = "C001";
		// The customisation screen posts to this module page, and later tests register failing
		// handlers on this same path with server.on.
		WebActivity.sHttp = "/web/mob/custcart.aspx";
		ImgActivity.img_num5 = 0;
		PayActivity.selImgPath = "";
		// Mounted storage and the granted permissions put the device in the state the screens need
		// to read the album and write pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@Test
	public void lineShowsNameTextAndPicturesInTheirRows() {
		ImgActivity screen = open("1");
		assertEquals("餐椅", text(screen, R.id.txt_proname));
		assertEquals("椅背刻字：福", text(screen, R.id.edt_info));
		// On first load the slots show the small_ files; after a cancel (see the next test) they
		// show the full-name files instead.
		assertShows(screen, R.id.img1, picture("small_chair_back.jpg"));
		assertShows(screen, R.id.img2, picture("small_chair_leg.jpg"));
		assertEquals(null, ((ImageView) screen.findViewById(R.id.img3)).getDrawable());
	}

	@Test
	public void editUploadsTextAndPicturesRowByRow() throws Exception {
		// gallery.jpg is the album's only entry, so it is grid position 0 in the picker.
		album.add(jpeg("gallery.jpg", 640, 480));
		ImgActivity screen = open("1");
		// TextView01 toggles edit mode; a second tap while editing cancels instead.
		click(screen, R.id.TextView01);
		setText(screen, R.id.edt_info, "椅背改刻：禄");
		// Slot 3 takes a picked picture (btnxc), slot 2 a camera shot (btnxj), and slot 1's server
		// picture is deleted, so the upload must carry rows 2 and 3 only.
		slot(screen, R.id.img3, R.id.btnxc);
		pick(next(SelectImg.class), 0);
		slot(screen, R.id.img2, R.id.btnxj);
		camera(screen, 800, 600);
		click(screen, R.id.img_del1);
		// Row 2's file name comes from the camera request's path, so the test reads it back
		// instead of writing it out.
		String row2 = model(screen, R.id.img2), row3 = model(screen, R.id.img3);
		assertShows(screen, R.id.img3, row3);
		assertTrue(row3.endsWith("/CustImg/gallery.jpg"));
		assertShows(screen, R.id.img2, row2);
		// A deleted slot keeps a BitmapDrawable whose bitmap is null, unlike an untouched empty
		// slot, whose drawable is null.
		assertEquals(null, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img1)).getDrawable()).getBitmap());

		click(screen, R.id.btnup);
		// The screen finishes itself after a successful upload, so this waits for the whole
		// text-and-pictures exchange.
		waitFor(screen::isFinishing);
		assertEquals("定制信息上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("完成", text(screen, R.id.tx2));
		assertEquals("完成", text(screen, R.id.tx3));
		JsonObject line = line("C001_1");
		assertEquals("椅背改刻：禄", line.get("fCustRmk").getAsString());
		// pics maps row number to file name; row 1 is absent because its picture was deleted, and
		// the picked picture keeps its album name.
		assertEquals("{\"2\":\"" + new File(row2).getName() + "\",\"3\":\"gallery.jpg\"}", line.get("pics").toString());
		// The server's small_ copy has the local file's length, so the bytes arrived unchanged.
		assertEquals(new File(row3).length(), server.file("/custpic/C001_1/small_gallery.jpg").length());
		assertEquals(null, server.file("/custpic/C001_1/chair_back.jpg"));
	}

	@Test
	public void cancelRestoresTextAndPicturesAndEmptyTextOrNoPictureIsRefused() {
		ImgActivity screen = open("1");
		click(screen, R.id.TextView01);
		// With both server pictures deleted and the text empty, save is refused for the text
		// first, then, once text is set, for the missing pictures.
		click(screen, R.id.img_del1);
		click(screen, R.id.img_del2);
		setText(screen, R.id.edt_info, "");
		click(screen, R.id.btnup);
		assertEquals("请输入产品定制信息", ShadowToast.getTextOfLatestToast());
		setText(screen, R.id.edt_info, "新的说明");
		click(screen, R.id.btnup);
		assertEquals("请选择商品定制图片", ShadowToast.getTextOfLatestToast());

		// Cancelling restores the text and both original pictures and leaves the server record as
		// loaded.
		click(screen, R.id.TextView01);
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		assertEquals("编辑", text(screen, R.id.TextView01));
		assertEquals("椅背刻字：福", text(screen, R.id.edt_info));
		assertShows(screen, R.id.img1, picture("chair_back.jpg"));
		assertShows(screen, R.id.img2, picture("chair_leg.jpg"));
		assertEquals("{\"1\":\"chair_back.jpg\",\"2\":\"chair_leg.jpg\"}", line("C001_1").get("pics").toString());
	}

	@Test
	public void previewShowsServerAndLocalPicturesFullScreen() throws Exception {
		ImgActivity screen = open("1");
		click(screen, R.id.TextView01);
		// btnyls opens ImgActivityItem full screen; for a server picture it gets the full-name
		// address, not the small_ one.
		slot(screen, R.id.img1, R.id.btnyls);
		assertShows(next(ImgActivityItem.class), R.id.imgfItem, picture("chair_back.jpg"));
		slot(screen, R.id.img3, R.id.btnxj);
		camera(screen, 300, 200);
		String local = model(screen, R.id.img3);
		// Camera shots are written under CustImg with an IMG_ prefix, and the preview is given
		// that local path.
		assertTrue(local.contains("/CustImg/IMG_"));
		slot(screen, R.id.img3, R.id.btnyls);
		assertShows(next(ImgActivityItem.class), R.id.imgfItem, local);
	}

	@Test
	public void pickerListsNewestFirstAndHandsACompressedCopyToThePayScreen() throws Exception {
		album.add(jpeg("old.jpg", 100, 100));
		album.add(jpeg("big.jpg", 1920, 1080));
		// imgView is a static field on PayActivity, so it is cleared by reflection to remove any
		// screen an earlier test left in it.
		Field payView = PayActivity.class.getDeclaredField("imgView");
		payView.setAccessible(true);
		payView.set(null, null); // as in a new process: no payment screen has run yet
		// a line's 相册 left with Back, then the line's screen closed: later picks go to the pay screen
		ActivityController<ImgActivity> line = opening("1");
		click(line.get(), R.id.TextView01);
		slot(line.get(), R.id.img3, R.id.btnxc);
		next(SelectImg.class);
		// The picker opened from the line screen is consumed by next and never answered before the
		// line screen is destroyed.
		line.pause().stop().destroy();
		Intent module = new Intent().putExtra("TITLE", "产品定制").putExtra("WEBURL", WebActivity.sHttp);
		// SelImg opens the picker from the module page rather than from a cart line.
		Robolectric.buildActivity(WebActivity.class, module).setup().get().SelImg();
		SelectImg picker = next(SelectImg.class);
		GridView grid = picker.findViewById(R.id.gridv);
		// One cell per album picture; the first cell is the newest and labels its date in
		// year-month-day form.
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("2024-05-03", ((TextView) first.findViewById(R.id.tvfCreateTime)).getText().toString());
		pick(picker, 0);
		assertTrue(picker.isFinishing());
		// The pick stores the copy's path in the static selImgPath, which the pay screen reads
		// when it is created.
		File copy = new File(PayActivity.selImgPath);
		assertEquals("big.jpg", copy.getName());
		// The copy is at most 100 KB; 1920x1080 comes out at 480x270, a quarter of each side and
		// 1/16 of the area, keeping 16:9.
		assertTrue(copy.length() <= 100 * 1024);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(copy.getPath(), bounds);
		assertEquals(480 * 270, bounds.outWidth * bounds.outHeight);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertShows(pay, R.id.imgPicture, copy.getPath());

		// Picking position 1 (old.jpg) replaces the shown picture with its copy, written beside
		// big.jpg's copy in the same directory.
		click(pay, R.id.btnSel);
		pick(next(SelectImg.class), 1);
		assertShows(pay, R.id.imgPicture, copy.getPath().replace("big", "old"));
	}

	@Test
	public void paymentIsDeclaredWithItsVoucher() throws Exception {
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		Spinner banks = pay.findViewById(R.id.spfBank);
		// Position 0 is a placeholder; the other two entries are C001's bank accounts.
		assertEquals(3, banks.getCount());
		assertEquals("请选择", ((Entity.BankInfo) banks.getItemAtPosition(0)).getBankName());
		banks.setSelection(2);
		// Selecting a bank fills its code and account off the main thread, hence the wait.
		waitFor(() -> text(pay, R.id.txtfBankCode).equals("CCB"));
		assertEquals("6217 0000 1020 7788", text(pay, R.id.txtfAccount));

		// Save checks the pay date, then the amount, then the picture; each step below fills one
		// field and checks the next message.
		click(pay, R.id.btnSave);
		assertEquals("没有选择付款日期！", ShadowToast.getTextOfLatestToast());
		EditText date = pay.findViewById(R.id.txtfPayDate);
		// A touch-down on the date field opens the date dialog; DatePicker months are zero-based,
		// so month 2 is shown as 03.
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(2024, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the dialog's click callback, which writes the chosen date into the field.
		ShadowLooper.idleMainLooper();
		assertEquals("2024-03-15", date.getText().toString());
		click(pay, R.id.btnSave);
		assertEquals("没有输入付款金额！", ShadowToast.getTextOfLatestToast());
		setText(pay, R.id.txtfPayAmt, "1280.50");
		setText(pay, R.id.txtfRemark, "运费 补差");
		click(pay, R.id.btnSave);
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());

		click(pay, R.id.btnPat);
		// The camera result carries only the thumbnail bitmap in the "data" extra, with no file
		// path.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
		assertNotNull(((ImageView) pay.findViewById(R.id.imgPicture)).getDrawable());
		click(pay, R.id.btnSave);
		// Save shows a ProgressDialog, itself an AlertDialog, while uploading; this waits for a
		// different AlertDialog that is neither that nor the date picker.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != picker
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(pay.getString(R.string.tip_submit_success), shadowOf(done).getMessage().toString());
		// The declaration is stored under voucher number GTH00003, and the account is saved
		// without the spaces the screen shows.
		JsonObject declaration = server.data.getAsJsonObject("imagesPay").getAsJsonObject("declarations")
				.getAsJsonObject("GTH00003");
		assertEquals("{\"user\":\"C001\",\"voucher\":\"" + declaration.get("voucher").getAsString()
				+ "\",\"paydate\":\"2024-03-15\",\"payamt\":\"1280.50\",\"bank\":\"CCB\",\"account\":\"6217000010207788\",\"remark\":\"运费 补差\"}",
				declaration.toString());
		assertNotNull(server.file(declaration.get("voucher").getAsString()));
		// Confirming the success dialog clears date, amount and remark and finishes the screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", text(pay, R.id.txtfPayDate) + text(pay, R.id.txtfPayAmt) + text(pay, R.id.txtfRemark));
		assertTrue(pay.isFinishing());
		// The declaration list page for user C001 must now include the saved row.
		String page = fetch("http://" + server.address() + "/web/mob/gthmst.aspx?arg0=C001");
		assertTrue(page, page.contains("<td>GTH00003</td><td>2024-03-15</td><td>1280.50</td><td>CCB</td>"));

		// C002 has no bank accounts, so the spinner is hidden and tvfNoBank only toasts.
		AppGlobal.User = "C002";
		PayActivity noBanks = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertEquals(View.GONE, noBanks.findViewById(R.id.spfBank).getVisibility());
		click(noBanks, R.id.tvfNoBank);
		assertEquals("暂无银行资料", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voucherUploadLeavesTheScreenFreeAndOneTheServerRefusedIsShownNotSaved() throws Exception {
		// The handler blocks on the latch for up to 5 seconds, keeping the upload pending while
		// the test inspects the screen.
		CountDownLatch release = new CountDownLatch(1);
		boolean[] answered = {false};
		server.on("/web/mob/gthmst.aspx", "upload", request -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			answered[0] = true;
			return CompanyServer.Answer.text("error"); // it kept no picture
		});
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		setText(pay, R.id.txtfPayDate, "2024-03-15");
		setText(pay, R.id.txtfPayAmt, "300");
		click(pay, R.id.btnPat);
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
		click(pay, R.id.btnSave);
		// answered is still false after the click, so the click returned before the server replied
		// and the upload runs off the main thread.
		assertFalse(answered[0]);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		release.countDown();
		// The server's "error" reply produces the failure toast; after idling, the progress dialog
		// must be dismissed.
		waitFor(() -> "图片上传失败！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aFailedSaveOrUploadLeavesTheLineEditableToRetry() throws Exception {
		// savecust answering "0" fails the text save, and the toast appends the server's reply.
		server.on("/web/mob/custcart.aspx", "savecust", request -> CompanyServer.Answer.text("0"));
		ImgActivity screen = open("1");
		// After a failure, the edit toggle, the slots and the upload button stay enabled and slot
		// 3 keeps its delete button.
		Runnable editable = () -> {
			for (int id : new int[] {R.id.TextView01, R.id.img1, R.id.img3, R.id.btnup}) {
				assertTrue(screen.findViewById(id).isEnabled());
			}
			assertEquals(View.VISIBLE, screen.findViewById(R.id.img_del3).getVisibility());
		};
		click(screen, R.id.TextView01);
		slot(screen, R.id.img3, R.id.btnxj);
		camera(screen, 300, 200);
		click(screen, R.id.btnup);
		waitFor(() -> "上传失败 0".equals(ShadowToast.getTextOfLatestToast()));
		editable.run();
		// The retry gets past the text save but the upload now answers HTTP 500 with an empty
		// body, so row 3's status shows failure.
		server.on("/web/mob/custcart.aspx", "upload", request -> new CompanyServer.Answer(500, "text/plain", new byte[0]));
		click(screen, R.id.btnup);
		waitFor(() -> "上传失败".equals(text(screen, R.id.tx3)));
		// Lets the remaining tasks finish before checking the controls again.
		settle();
		editable.run();
	}

	@Test
	public void textStopsAtOneHundredCharacters() {
		ImgActivity screen = open("2");
		click(screen, R.id.TextView01);
		EditText info = screen.findViewById(R.id.edt_info);
		// 100 copies of one character; the field holds 99, the first append reaches the 100 limit
		// and the second is dropped, so the counter reads 100.
		String hundred = new String(new char[100]).replace('\0', '字');
		info.setText(hundred.substring(1));
		info.setSelection(99);
		info.getText().append("一");
		info.getText().append("二");
		assertEquals(hundred.substring(1) + "一", info.getText().toString());
		assertEquals("100", text(screen, R.id.tvfActualNoOfWord));
	}

	@Test
	public void replacedOrDeletedServerPicturesAreClearedOnceAndDroppedNewOnesNeverSent() throws Exception {
		ImgActivity screen = open("1");
		click(screen, R.id.TextView01);
		// Slot 1 gets two shots and is then deleted, and slot 3 gets a shot and is deleted, so
		// only row 2's server picture survives and fPicNum is 1.
		slot(screen, R.id.img1, R.id.btnxj);
		camera(screen, 300, 200);
		slot(screen, R.id.img1, R.id.btnxj);
		camera(screen, 300, 200);
		click(screen, R.id.img_del1);
		slot(screen, R.id.img3, R.id.btnxj);
		camera(screen, 300, 200);
		click(screen, R.id.img_del3);
		click(screen, R.id.btnup);
		waitFor(screen::isFinishing);
		assertEquals("{\"2\":\"chair_leg.jpg\"}", line("C001_1").get("pics").toString());
		assertEquals("1", line("C001_1").get("fPicNum").getAsString());
	}

	@Test
	public void aFinelyDetailedSquarePhotoIsHandedOnAsAPicture() throws Exception {
		Bitmap photo = Bitmap.createBitmap(1800, 1800, Bitmap.Config.ARGB_8888);
		// Random pixels from a fixed seed, with alpha forced opaque, give an 1800x1800 JPEG that
		// compresses poorly; the test only requires a non-empty copy.
		photo.setPixels(new Random(1).ints(1800 * 1800).map(c -> c | 0xFF000000).toArray(), 0, 1800, 0, 0, 1800, 1800);
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "grain.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		album.add(file);
		click(Robolectric.buildActivity(PayActivity.class).setup().get(), R.id.btnSel);
		pick(next(SelectImg.class), 0);
		assertTrue(new File(PayActivity.selImgPath).length() > 0);
	}

	// ---- how a user drives the screens ----

	/** Opens the customisation of a cart line as SetCartCust does, and waits until it has loaded. */
	private ImgActivity open(String line) {
		return opening(line).get();
	}

	private ActivityController<ImgActivity> opening(String line) {
		// fSNo is static and must be set before the activity is built, since setup starts the load
		// for that line.
		ImgActivity.fSNo = line;
		ActivityController<ImgActivity> screen = Robolectric.buildActivity(ImgActivity.class).setup();
		// Right after setup the latest dialog is the loading dialog; waiting for it to close, then
		// settling, lets the loaded data reach the views.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		settle();
		return screen;
	}

	/** Lets the app's queued AsyncTasks finish and hand their results to the screen. */
	private static void settle() {
		boolean[] done = {false};
		// execute() runs AsyncTasks one at a time in queue order, so this empty task's
		// onPostExecute fires only after tasks queued before it, whose results were posted
		// earlier.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Taps a picture slot, then a button of its action sheet. */
	private static void slot(ImgActivity screen, int slot, int button) {
		click(screen, slot);
		// The tap on a slot opens an action sheet as the latest dialog, whose buttons choose
		// camera, album or preview.
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(button).performClick();
	}

	/** Answers the camera request the screen made: a picture at the path it gave. */
	private static void camera(Activity screen, int width, int height) throws IOException {
		Intent request;
		// Skips other started activities, such as a picker, until the image-capture request is
		// found.
		do {
			request = shadowOf(screen).getNextStartedActivityForResult().intent;
		} while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction()));
		// The picture is written to the path the request names, so the result needs no data
		// intent.
		jpeg(shot(request), width, height);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
	}

	private static void pick(SelectImg picker, int position) {
		GridView grid = picker.findViewById(R.id.gridv);
		// The item id passed is the position itself.
		grid.performItemClick(null, position, position);
		settle();
	}

	/** A picture file of the given size. */
	private static File jpeg(String name, int width, int height) throws IOException {
		// Album and test pictures live in the app's external files directory.
		return jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name), width, height);
	}

	private String picture(String name) {
		return "http://" + server.address() + "/custpic/C001_1/" + name;
	}

	private JsonObject line(String key) {
		return server.data.getAsJsonObject("imagesPay").getAsJsonObject("lines").getAsJsonObject(key);
	}

	/** Checks that the view has shown the picture at this address or path. */
	private static void assertShows(Activity screen, int id, String picture) {
		ImageView view = screen.findViewById(id);
		// Pictures load asynchronously, so this waits for a drawable before comparing what the
		// view was asked to show.
		waitFor(() -> view.getDrawable() != null);
		assertEquals(picture, model(screen, id));
	}

	/** The address or path of the picture a view was last asked to show. */
	private static String model(Activity screen, int id) {
		return picture((ImageView) screen.findViewById(id), false);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void setText(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}
}
