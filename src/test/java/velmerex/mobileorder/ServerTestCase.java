package velmerex.mobileorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import Common.AppGlobal;
import com.bumptech.glide.request.GenericRequest;
import com.lidroid.xutils.BitmapUtils;
import companyserver.CompanyServer;

/**
 * Base of the app's tests: a company server stand-in on a free port, whose address the app has stored as a
 * user who typed it into Settings; and ways to let the app's background work and screen changes run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
	/** The phone's pictures, as the media provider lists them: oldest first. */
	static final List<File> album = new ArrayList<>();

	protected CompanyServer server;

	@Before
	public void startServer() throws IOException {
		server = CompanyServer.start(0);
		useServer(server.address());
		// Android hands a camera request's file:// output to the media provider, which Robolectric lacks:
		// one that keeps the file's own Uri lets the app's camera requests leave as on a phone.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		album.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the server address as SettingActivity saves it. */
	static void useServer(String address) {
		RuntimeEnvironment.getApplication().getSharedPreferences(AppGlobal.URL, 0).edit()
				.putString("serverUrl", "").putString("httpUrl", address).commit();
	}

	/** Runs the main looper until the condition holds (background work posts back to it); fails after 10 s. */
	static void waitFor(BooleanSupplier condition) {
		long wallEnd = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > wallEnd) fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the next screen the app starts, checks it and brings it up as the system would. */
	static <T extends Activity> T next(Class<T> type) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The text a TextView of a screen shows. */
	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text a TextView inside a view (a row, a card) shows. */
	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** Sets what a finished login of C001 leaves, with these role flags. */
	void loggedIn(int usrtype, int custtype, String custFlag, String checkAcc) {
		AppGlobal.HttpUrl = server.address();
		AppGlobal.User = "C001";
		AppGlobal.UserName = "张三";
		AppGlobal.CompanyName = "华东贸易公司";
		AppGlobal.custFlag = custFlag;
		MainActivity.usrtype = usrtype;
		MainActivity.custtype = custtype;
		MainActivity.sfIfCheckAcc = checkAcc;
		MainActivity.sfIfSuitOrd = "1";
		MainActivity.cstdispstkqry = 1;
	}

	/** The text of a page of the server, as a web view loads it. */
	static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs in on the login screen as a user types it. */
	static void logIn(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.txtfUser)).setText(user);
		((EditText) login.findViewById(R.id.txtfPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/**
	 * The address or path of the picture the app last asked the picture loader (Glide, or BitmapUtils through
	 * it) to put into a view; with loaded, only once it is there. Robolectric keeps no pixels to compare.
	 */
	static String picture(ImageView view, boolean loaded) {
		try {
			Field loads = BitmapUtils.class.getDeclaredField("loads");
			loads.setAccessible(true);
			Object request = ((Map<?, ?>) loads.get(null)).get(view);
			if (request == null) request = view.getTag();
			if (!(request instanceof GenericRequest) || loaded && !((GenericRequest<?, ?, ?, ?>) request).isComplete()) {
				return null;
			}
			Field model = GenericRequest.class.getDeclaredField("model");
			model.setAccessible(true);
			return String.valueOf(model.get(request));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The file a camera request asks for the picture in. */
	static File shot(Intent camera) {
		return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Writes a JPEG picture of the given size. */
	static File jpeg(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The media provider: its file scan, as far as a camera request needs it, and the album, a day apart from 2024-05-02. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle result = new Bundle();
			result.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return result;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			long added = 1714564800L; // 2024-05-01 12:00 UTC
			for (File file : album) {
				cursor.addRow(new Object[] {file.getPath(), added += 86400, file.getPath()});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
