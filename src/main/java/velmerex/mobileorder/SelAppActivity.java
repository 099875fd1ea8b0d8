/*
 * Lists the app entries saved in the t_EBSM_MoApp table as a grid and, when one is tapped,
 * switches the current web address to that entry before opening the login screen. onCreate binds
 * the grid, then initApp reads the rows through getAllData, turns each row into an AppEntity and
 * gives the list to AppGridAdapter. Tapping an entry clears the stored server, user, uid, password
 * and auto-login setting only when its web address differs from the current one, ignoring case.
 */
package velmerex.mobileorder;

import Common.AppGlobal;
import Common.Comm;

import Entity.AppEntity;

import adapter.AppGridAdapter;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelAppActivity extends Activity implements AdapterView.OnItemClickListener {
	private ArrayList<AppEntity> appList = null;
	private GridView gridApp;
	private AppGridAdapter appGridAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selapp);

		findViews();
		initApp();
	}

	protected void findViews() {
		gridApp=(GridView) findViewById(R.id.gridApp);
	}
	
	protected void initApp() {
		// When the query returns no rows, appList stays null and the adapter is built with null.
		List<Map<String, Object>> appData = getAllData();
		if (appData.size() > 0) {
			appList = new ArrayList<AppEntity>();
			for(int i=0;i<appData.size();i++){
				AppEntity appEntity = new AppEntity();
				Map<String, Object> map = appData.get(i);
				// Each column value must be non-null, because toString on a null column value
				// throws.
				appEntity.set_fCName(map.get("fCName").toString());
				appEntity.set_fWebUrl(map.get("fWebUrl").toString());
				appEntity.set_fEBSUrl(map.get("fEBSUrl").toString());
				appEntity.set_fWebLogoPath(map.get("fWebLogoPath").toString());
				appList.add(appEntity);
			}
		}
		
		appGridAdapter=new AppGridAdapter(this,appList);
		gridApp.setAdapter(appGridAdapter);
		gridApp.setOnItemClickListener(this);
	}

	private List<Map<String, Object>> getAllData() {
		SQLiteDatabase db = AppGlobal.SqliteHelper.getReadableDatabase();
		List<Map<String, Object>> map = AppGlobal.SqliteHelper.getAllData(db,
				"select fCName,fWebUrl,fEBSUrl,fWebLogoPath from t_EBSM_MoApp",
				null);
		return map;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is checked against the list size before the list is read.
		if (appList.size() > position) {
			AppEntity appEntity = appList.get(position);
			String oldHttpUrl = Comm.getHttp(this);
			String newHttpUrl = appEntity.get_fWebUrl();
			if (!(oldHttpUrl.equalsIgnoreCase(newHttpUrl))) {
				Comm.setServer(this, "", newHttpUrl);
				Comm.setUser(this, "");
				Comm.setUid(this, "");
				Comm.setPwd(this, "");
				Comm.setAutoLogin(this, "0");
			}
			// ServerUrl is emptied on every pick, even when the web address did not change, while
			// HttpUrl always takes the chosen entry's address.
			AppGlobal.ServerUrl = "";
			AppGlobal.HttpUrl = newHttpUrl;
			
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// Finishing removes this screen, so going back from login does not return here.
			finish();
		}
	}
}
