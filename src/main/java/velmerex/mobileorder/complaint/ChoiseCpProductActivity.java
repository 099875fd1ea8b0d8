/*
 * Shows the products of one order so that a picture can be picked for one complaint item. onCreate
 * reads the order number, order date, target item index and already chosen complaint products from
 * the intent extras, and shows the order header. It hands the chosen list and the index to the
 * adapter. GetinitData then requests the order's claimable products and parses the "data" array
 * into lvList. RefreshListview appends that list to the adapter on the UI thread, while the
 * handler shows a progress indicator for the length of the request.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.MyHandler;

import Custom.CustomUitls;

import Entity.ChoisedCp;
import Entity.GetCpProductInfo;

import adapter.ChoiseCpProductAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velmerex.mobileorder.R;

/**
 * ChoiseCpProductActivity:投诉的产品列表，选择单个产品的图片时，传送要投诉的产品
 */
public class ChoiseCpProductActivity extends Activity {
	/** 需要显示数据的view*/
	private ImageView img_back;
	private TextView tvfPreDate;
	private TextView tvforderNumber;
	private ListView listView;
	private HttpUtils httputils;
	private ChoiseCpProductAdapter ccpAdapter;
	private ArrayList<GetCpProductInfo> lvList;
	private MyHandler handler;
	private ArrayList<ChoisedCp> cccList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choise_cpproduct);

		handler=MyHandler.getMyHandler(this);
		img_back=(ImageView)findViewById(R.id.img_backP);
		
		tvforderNumber=(TextView)findViewById(R.id.tvforderNumber);
		tvfPreDate=(TextView)findViewById(R.id.tvfPreDate);
		listView=(ListView)findViewById(R.id.lvfProductImg);

		// The client is created with 60000 as its connection timeout, in milliseconds.
		httputils=new HttpUtils(60000);
		Bundle extra=getIntent().getExtras();
		int imgIndex=extra.getInt("imgInItem");//获取要设置图片在哪条Item
		// The index and the chosen list are only passed on to the adapter; this screen reads
		// nothing else from them.
		cccList=extra.getParcelableArrayList("CHOISEDCPLIST");
		
		String orderNo=extra.getString("orderNo");
		String orderDate=extra.getString("orderDate");
		tvforderNumber.setText(orderNo);
		CustomUitls.TransFormatTime(orderDate, tvfPreDate);
		img_back.setOnClickListener(cListener);
		
		// The adapter is attached empty before the request, so rows can be appended when the
		// response arrives.
		ccpAdapter=new ChoiseCpProductAdapter(this, orderNo, cccList, imgIndex);
		listView.setAdapter(ccpAdapter);
		
		GetinitData(orderNo);
	}
	private View.OnClickListener cListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.img_backP:
				ChoiseCpProductActivity.this.finish();
				break;
			}
		}
	};
	
	/** 初始化图片的数据*/
	private void GetinitData(String orderNo)
	{
		 // The query carries the logged-in user code from AppGlobal.User and the order number
		 // taken from the extras.
		 String url=CustomUitls.getHttpUrl(this)+"?do=GetClaimProduct&fccode="+AppGlobal.User+"&fordno="+orderNo;
		 handler.sendEmptyMessage(3);//显示进度条
		 
		 httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {

				handler.sendEmptyMessage(0);//关闭进度条
				Toast.makeText(ChoiseCpProductActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo responseInfo) {
			
				String strText=responseInfo.result.toString();
				
				try {
					JSONObject object=new JSONObject(strText);
					JSONArray array=object.getJSONArray("data");
					
					// A new list is made for each response, so appendDatas receives only the rows
					// of this response.
					lvList=new ArrayList<GetCpProductInfo>();
					
					// Every element must have all six fields; a missing key throws JSONException,
					// which skips RefreshListview and shows the failure toast, so a partly parsed
					// list is not shown.
					for(int i=0;i<array.length();i++)
					{
						JSONObject jsonObject= array.getJSONObject(i);
						
						GetCpProductInfo model=new GetCpProductInfo();
						model.setFordno(jsonObject.getString("fordno"));
						model.setFsno(jsonObject.getString("fsno"));
						model.setFgoodsid(jsonObject.getString("fgoodsid"));
						model.setFgoodsname(jsonObject.getString("fgoodsname"));
						model.setFifcategory(jsonObject.getString("fifcategory"));
						model.setFsimplepicfile(jsonObject.getString("fsimplepicfile"));
						
						lvList.add(model);
					}
					
					RefreshListview();
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(ChoiseCpProductActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
				}
				
				// Reached after both the success path and the JSONException path, so the progress
				// indicator closes in either case.
				handler.sendEmptyMessage(0);//关闭进度条
			}
		});
	}
	
	private void RefreshListview() {
		
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Posted through runOnUiThread because the adapter change and notifyDataSetChanged
				// must happen on the UI thread.
				ccpAdapter.appendDatas(lvList, true);
				ccpAdapter.notifyDataSetChanged();
			}
		});
		
	}
	
}
