/*
 * Shows one complaint: the header fields and handling status come from the ComplaitdetailItem
 * passed under the "order" extra, while the complained products, their pictures and the
 * complaint's own pictures are fetched from the server. onCreate must read the order before
 * findViwByID, because the product adapter is built with it. findViwByID must also run before the
 * status branch, which uses its views. Two worker threads then run: one fetches item pictures and
 * then items, and builds the product list on the UI thread, where RefreshListview closes the
 * progress indicator. The other fetches the complaint's main pictures into a four-column grid.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.HttpTool;
import Common.MyHandler;

import Custom.CustomListView;
import Custom.CustomUitls;

import Entity.ComplaitdetailItem;
import Entity.CpProductItem;
import Entity.ImgInfo;

import adapter.CpProductsAdapter;
import adapter.PhotoAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import velmerex.mobileorder.R;

/**
 * ComplaintDetails:投诉详情页
 * 
 */
public class ComplaintDetails extends Activity {

	private ImageView imgfBack;
	private TextView tvfTreatedResult,tvfTreatedStatus,tvfTreatedTime,
	                tvfComplaintOrderN,tvfComplaintTimew,tvfComplaintExplain,tvfneedProTime;
	private ComplaintDetails mContext;
	private ArrayList<String> MstPics;
	private HttpUtils httputils;
	private MyHandler handler;
	private ComplaitdetailItem order;
	private CustomListView lvfProducts;
	private CpProductsAdapter pAdapter;
	private ArrayList<CpProductItem> pList;
	private GridLayoutManager mManager;
	private RecyclerView rvfMatPics;
	private LinearLayout llfirst;
	private TextView tvfTreatedResultTitle;
	private TextView tvfTreatedTimeTitle;
	private PhotoAdapter mAdapter;
	BitmapUtils bitmapUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaintdetail);

		mContext = this;
		httputils=new HttpUtils(60000);
		bitmapUtils=new BitmapUtils(this);
		pList=new ArrayList<CpProductItem>();
		
		handler=MyHandler.getMyHandler(mContext);
		// The indicator opened here is closed only on the product list path, in RefreshListview or
		// in the JSONException branch of getItemDataByFclmno.
		handler.sendEmptyMessage(3);//开启进度条
		
		order=(ComplaitdetailItem) this.getIntent().getSerializableExtra("order");
		
		findViwByID();
		
		// Only status "0" (not handled) and "4" (handled) are styled; any other value leaves the
		// result row, the time row and the status label as the layout defines them.
		if(order.getFiftran().equals("0"))  //未处理
		{
			initNoCpOrder();
			
			tvfTreatedStatus.setText("未处理");
			tvfTreatedStatus.setBackgroundResource(R.drawable.textview_status_off);//设置背景图片
		}
		else if(order.getFiftran().equals("4"))  //已处理
		{
			initYetCpOrder(order);
			
			tvfTreatedStatus.setText("已处理");
			tvfTreatedStatus.setBackgroundResource(R.drawable.textview_status);//设置背景图片
		}
		
		tvfComplaintOrderN.setText(order.getFclmno());
		CustomUitls.TransFormatTime(order.getFclmdate(), tvfComplaintTimew);//投诉时间
		
		CustomUitls.TransFormatTime(order.getFcustneedprodate(), tvfneedProTime);//客户要求处理时间
		
		String discrip=order.getFclmdesc().toString();
		if(!discrip.equals("") && !discrip.equals(null))
		{
		    tvfComplaintExplain.setVisibility(View.VISIBLE);
		    tvfComplaintExplain.setText("        "+order.getFclmdesc());
		}
		else
		{
		    tvfComplaintExplain.setVisibility(View.GONE);
		}
		// Nothing is fetched unless the complaint number is non-empty.
		if(order!=null && !order.getFclmno().equals(""))
		{
			final String fclmno=order.getFclmno();
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Runs on this worker thread before the item request, so the picture list is
					// complete when the product rows are built; it is null when the picture
					// response cannot be parsed.
					final  ArrayList<ImgInfo> ItemsPics = getAllItemPics(fclmno);
					
					 
					 String url=CustomUitls.getHttpUrl(mContext)+"?do=GetClaimItem&fclmno="+fclmno;
		    		 final String result=HttpTool.getUrlContent(url);
		    		 
		    		 // getItemDataByFclmno touches pList and the adapter, so it is posted to the
		    		 // UI thread together with both responses.
		    		 runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								getItemDataByFclmno(result,ItemsPics);//初始化列表数据
							}
						});
		    			
				}
			}).start();
		
			// The grid layout is set on the UI thread at once; the adapter arrives later from the
			// second thread.
			mManager =new GridLayoutManager(mContext, 4);
			rvfMatPics.setLayoutManager(mManager);
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					String url="";
		    		 url=CustomUitls.getHttpUrl(mContext)+"?do=GetClaimMstPic&fclmno="+fclmno;
		    		 final String result=HttpTool.getUrlContent(url);
		    		 
		    			// Parsing and adapter creation happen on this worker thread;
		    			// getMainImgByFclmno itself posts the setAdapter call to the UI thread.
		    			getMainImgByFclmno(fclmno, result);
		    			
		    			runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
							}
						});
					
				}
			}).start();
			
		}
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			}
		}
	};
	
	/** 初始化组件*/
	private void findViwByID() 
	{
		imgfBack=(ImageView)findViewById(R.id.img_back);
		imgfBack.setOnClickListener(listener);
		
		llfirst=(LinearLayout)findViewById(R.id.llfirst);
		llfirst.setFocusable(true);
		llfirst.setFocusableInTouchMode(true);
		llfirst.requestFocus();
		
		tvfTreatedResultTitle=(TextView)findViewById(R.id.textView4);
		tvfTreatedResult=(TextView)findViewById(R.id.tvfTreatedResult);
		
		tvfTreatedTimeTitle=(TextView)findViewById(R.id.textView5);
		tvfTreatedTime=(TextView)findViewById(R.id.tvfTreatedTime);
		
		tvfComplaintOrderN=(TextView)findViewById(R.id.tvfComplaintOrderN);
		tvfComplaintTimew=(TextView)findViewById(R.id.tvfComplaintTimew);
		
		tvfneedProTime=(TextView)findViewById(R.id.tvfRequiredProcessingTime);
		
		tvfTreatedStatus=(TextView)findViewById(R.id.tvfTreatedStatus);
		tvfComplaintExplain=(TextView)findViewById(R.id.tvfComplaintExplain);
		rvfMatPics=(RecyclerView)findViewById(R.id.rvfMatPics);
		
		lvfProducts=(CustomListView)findViewById(R.id.lvfProducts);
		pAdapter=new CpProductsAdapter(this, order);//在投诉某一单时显示所有的投诉图片
		
		lvfProducts.setAdapter(pAdapter);
	}
	
	/** 未处理的初始化数据*/
	private void initNoCpOrder()
	{
		tvfTreatedResultTitle.setVisibility(View.GONE);//隐藏处理结果
		tvfTreatedResult.setVisibility(View.GONE);
		
		tvfTreatedTimeTitle.setVisibility(View.GONE);//隐藏处理时间
		tvfTreatedTime.setVisibility(View.GONE);
	}
	
	/** 已处理的初始化数据*/
	private void initYetCpOrder(ComplaitdetailItem order)
	{
		tvfTreatedResultTitle.setVisibility(View.VISIBLE);//显示处理结果
		tvfTreatedResult.setVisibility(View.VISIBLE);
		//处理结果
		
		if(order.getfReply().equals("")|| order.getfReply()==null)
		{
			tvfTreatedResult.setText("");
		}
		tvfTreatedResult.setText(order.getfReply());
		
		tvfTreatedTimeTitle.setVisibility(View.VISIBLE);//显示处理时间
		tvfTreatedTime.setVisibility(View.VISIBLE);
		//处理结果时间
		CustomUitls.TransFormatTime(order.getFtrandate(), tvfTreatedTime);
	}
	
	/** 通过订单号获取投诉图片*/
	private void getMainImgByFclmno(String fclmno,String json)
	{
		try {
		 JSONObject object=new JSONObject(json);
		 JSONArray array=object.getJSONArray("data");
		
		 MstPics=new ArrayList<String>();
		
		 for(int j=0;j<array.length();j++)
		 {
			JSONObject jObject= array.getJSONObject(j);
			final String item="http://"+AppGlobal.HttpUrl+"/ClaimPic/"+fclmno+"/"+jObject.getString("fpicname");
			
			MstPics.add(item);
		 }
		
		// With no pictures mAdapter is not created, so the later setAdapter call passes whatever
		// mAdapter already holds, which is null on a first load.
		if(MstPics.size()>0)
		{
			mAdapter=new PhotoAdapter(mContext, MstPics, 2, false);
			
			mAdapter.setListener(new PhotoAdapter.onItemClick()
			{
				@Override
				public void itemClick(View view,
						ArrayList<String> dataLists, int position) {

					// ShowBigPicActivity receives the full URL list under "piclists" and the
					// tapped index under "position".
					Bundle bundle=new Bundle();
					bundle.putStringArrayList("piclists", dataLists);
					bundle.putInt("position",position);
					
					Intent intent=new Intent(mContext, ShowBigPicActivity.class);
					
					//把数据存入Intent
					intent.putExtras(bundle);
					// 启动ShowBigPicActivity
					mContext.startActivity(intent);
				}
				
				@Override
				public void deleteClick(View view,
						ArrayList<String> dataLists, int position) {
					
					//这里只能查看不能删除
				}
			});
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				rvfMatPics.setAdapter(mAdapter);
				
			}
		});
		 
		} catch (Exception e) {
		}
	}
	
	/**
	 * Attaches a tap handler to one image that opens ShowBigPicActivity with all main picture URLs
	 * and the given position, the same extras that the grid's itemClick sends.
	 */
	private void enlargementBitmap(ImageView imageview,final int position)
	{
		imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Bundle bundle=new Bundle();
				bundle.putStringArrayList("piclists", MstPics);
				bundle.putInt("position",position);
				
				Intent intent=new Intent(mContext, ShowBigPicActivity.class);
				
				//把数据存入Intent
				intent.putExtras(bundle);
				// 启动ShowBigPicActivity
				mContext.startActivity(intent);
			}
		});
	}
	
	/** 通过订单号初始化商品列表信息*/
	private void getItemDataByFclmno(String data,ArrayList<ImgInfo> itemPics) {
		
		// Runs on the UI thread with the item response and the pictures from getAllItemPics. Each
		// product row gets its order number, row number, complaint number, goods id and name,
		// description and up to four picture URLs.
		try {
			JSONObject object=new JSONObject(data);
			JSONArray array=object.getJSONArray("data");
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject jsonObject= array.getJSONObject(i);
				
				CpProductItem model=new CpProductItem();
				model.setFordno(jsonObject.getString("fordno"));
				
				String  fsno="";
				if(jsonObject.getString("fsno")==null)
					fsno="";
				else {
					fsno=jsonObject.getString("fsno");
				}
				model.setFsno(fsno);
				
				String fclmno="";
				if(jsonObject.getString("fclmno")==null) {
					fclmno="";
				}
				else {
					fclmno=jsonObject.getString("fclmno");
				}
				model.setFclmno(fclmno);
				
				ArrayList<String> imglist = new  ArrayList<String>();//投诉上传的产品图片
				if(itemPics!=null)
				{
					if(itemPics.size()>0)
					{
						// Pictures are scanned from last to first, and only those with this row's
						// fsno are taken; the scan stops once four are collected. For example,
						// with fsno values A,B,A,A,A,A and row A, indices 5,4,3,2 are taken and
						// index 0 is left out.
						for(int s=itemPics.size()-1;s>=0;s--)
						{
							if(itemPics.get(s).getFsno().equals(fsno))
							{
								imglist.add("http://"+AppGlobal.HttpUrl+"/ClaimPic/"+fclmno+"/"+fsno+"/"+itemPics.get(s).getFimg());
							}
							if(imglist.size()==4)//4张图则退出
							{
								break;
							}
						}
					}
				}
				model.setImages(imglist);
				
				model.setFgoodsid(jsonObject.getString("fgoodsid"));
				model.setFgoodsname(jsonObject.getString("fgoodsname"));
				
				model.setFclmdesc(jsonObject.getString("fclmdesc"));
				
				pList.add(model);
			}
			
			// Rows accumulate in the field pList, which onCreate creates once.
			RefreshListview();
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			// On a parse failure the progress indicator is closed here, because RefreshListview is
			// not reached.
			handler.sendEmptyMessage(0);
		}
	}
	
	/** 刷新商品列表*/
	private void RefreshListview() {
		
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				pAdapter.appendDatas(pList, true);
				pAdapter.notifyDataSetChanged();
				// Closing the indicator after the adapter update keeps it visible until the rows
				// are shown.
				handler.sendEmptyMessage(0);//关闭进度条
			}
		});
	}
	
	/** 返回所有产品的图片*/
	private  ArrayList<ImgInfo> getAllItemPics(String fclmno)
	{
		// Makes a blocking request on the calling thread, which is the first worker thread in
		// onCreate. It returns one ImgInfo per picture with its picture name, row number and fsno,
		// or null if the response is not valid JSON.
		ArrayList<ImgInfo> gList=new ArrayList<ImgInfo>();
		
		String url = CustomUitls.getHttpUrl(mContext)+"?do=GetClaimItemPic&fclmno="+fclmno;
		String strtext=HttpTool.getUrlContent(url);
		try {
			JSONObject object=new JSONObject(strtext);
			JSONArray  array=object.getJSONArray("data");
			
			for(int i=0;i<array.length();i++)
			{
				JSONObject jsonObject = array.getJSONObject(i);
				ImgInfo model=new ImgInfo();
				model.setFimg(jsonObject.getString("fpicname"));
				model.setFrowno(jsonObject.getString("frowno"));
				model.setFsno(jsonObject.getString("fsno"));
				
				gList.add(model);
			}
			
			return gList;
			
		} catch (JSONException e) {
			
			return null;
		}	
	}
}
