/*
 * Lists a user's handled complaints page by page in a pull-to-refresh list, and opens
 * ComplaintDetails for a tapped entry. onActivityCreated sets up the views, loads page 1 and
 * installs the pull listener. Both pull gestures call loadData(), which reads the current and
 * total page from the last loaded item and requests the next page. loadData(int) fetches a page
 * with fiftran=4, keeps rows whose fiftran is "4" and tags each with the requested page number. It
 * then appends them through RefreshListview, or shows the notice panel when there is nothing to
 * show.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.MyHandler;

import Custom.CustomUitls;
import Custom.XListView;

import Entity.ComplaitdetailItem;

import adapter.Complaint_Yet_ListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
 * FragmentTreated:投诉的已处理订单
 */
public class FragmentTreated extends Fragment {

	private MyComplaintListActivity mContext;
	private XListView lvfTreated;
	private Complaint_Yet_ListAdapter yListAdapter;

	/**
	 * Set from the last adapter item in loadData() just before deciding whether another page
	 * exists.
	 */
	int  currentpage,totalpage;
	
	private LinearLayout llfSearchNothing;
	
	private TextView tvfTreatedNothing;

	private HttpUtils httputils;

	private MyHandler handler;

	/**
	 * Replaced at the start of each request and filled by its response, then appended to the
	 * adapter.
	 */
	private ArrayList<ComplaitdetailItem> cpOrderList;
	
	public FragmentTreated()
	{
		// Created in the constructor with 60000 ms as the connection timeout, so one client serves
		// every page request of this fragment.
		httputils=new HttpUtils(60000);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_treated, container, false); 
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		mContext = (MyComplaintListActivity)getActivity();
		handler=MyHandler.getMyHandler(mContext);
		
		// The notice views are looked up in the activity's layout, not in the fragment's own view.
		llfSearchNothing=(LinearLayout)mContext.findViewById(R.id.llfTreatedNothing);
		tvfTreatedNothing=(TextView)mContext.findViewById(R.id.tvfTreatedNothing);
		llfSearchNothing.setVisibility(View.GONE);//初始时关闭提示框
		
		// 初始化ListView
		lvfTreated=(XListView)getView().findViewById(R.id.lvfTreated);
		lvfTreated.setPullRefreshEnable(true);// 表示允许刷新
		lvfTreated.setPullLoadEnable(true);// 允许加载更多
		
		yListAdapter=new Complaint_Yet_ListAdapter(mContext);
		
		lvfTreated.setAdapter(yListAdapter);
		
		// Page 1 is requested at once; the pull listener is set afterward.
		loadData(1);
		lvfTreated.setXListViewListener(xListener);
		
		/**添加Item点击事件*/
		lvfTreated.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The tapped item travels to ComplaintDetails as a Serializable under "order", the
				// key that activity reads in onCreate.
				ComplaitdetailItem order=(ComplaitdetailItem) parent.getItemAtPosition(position);
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("order", order);
				
				Intent intent=new Intent(FragmentTreated.this.getActivity(), ComplaintDetails.class);
				if(bundle!=null)
				{
					intent.putExtras(bundle);
				}
				FragmentTreated.this.getActivity().startActivity(intent);
			}
		});
	}
	
	/**XListView加载控件*/
	private XListView.IXListViewListener xListener=new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {

			// A pull from the top behaves like load-more: it asks for the page after the last one
			// loaded, not for page 1 again.
			loadData();	
			// onLoad runs right after the request is sent, so the pull indicators stop without
			// waiting for the response.
			onLoad();
		}

		@Override
		public void onLoadMore() {
			
			loadData();
			onLoad();
		}
	};
	
	/**停止刷新和加载，并更新刷新时间*/
	private void onLoad() {
		
		lvfTreated.stopRefresh();
		lvfTreated.stopLoadMore();
		lvfTreated.setRefreshTime(CustomUitls.getSystime());
	}
	
	protected void loadData() {
		
		// With nothing loaded yet (the first page failed) pulling asks for the first page again.
		if(yListAdapter.getCount()==0)
		{
			loadData(1);
			return;
		}
		
		// Both values are strings parsed as ints from the last item. For example, currentpage "2"
		// with ftotalpage "3" requests page 3, while "3" with "3" only shows the toast.
		currentpage=Integer.parseInt(yListAdapter.getItem(yListAdapter.getCount()-1).getCurrentpage());
		totalpage=Integer.parseInt(yListAdapter.getItem(yListAdapter.getCount()-1).getFtotalpage());
		
		if(currentpage<totalpage)
		{
			loadData(currentpage+1);
		}
		else
		{
			Toast.makeText(mContext, "当前已是最新数据！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**获取值加载listView*/
	private void loadData(final int pageindex)
	{	
		cpOrderList=new ArrayList<ComplaitdetailItem>();
		String url=CustomUitls.getHttpUrl(mContext)+ "?do=GetClaimMst&fccode=" + AppGlobal.User+"&fiftran=4&fpageindex="+pageindex;
		
		handler.sendEmptyMessage(3);//显示进度条
		
		httputils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				
				handler.sendEmptyMessage(0);//关闭进度条
				// A failed request shows the network message; the list keeps what it has loaded and
				// can be pulled again.
				lvfTreated.setVisibility(View.VISIBLE);
				llfSearchNothing.setVisibility(View.VISIBLE);
				tvfTreatedNothing.setText("数据请求不成功，请更换网络后再尝试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String strText=responseInfo.result.toString();
				
				try {
					JSONObject object = new JSONObject(strText);
					JSONArray array = object.getJSONArray("data");
					
					for(int i=0;i<array.length();i++)
					{
						  JSONObject jsonObject=array.getJSONObject(i);
						  ComplaitdetailItem model=new ComplaitdetailItem();
						  model.setFclmno(jsonObject.getString("fclmno"));
						  model.setFcustneedprodate(jsonObject.getString("fcustneedprodate"));
						  model.setFclmdesc(jsonObject.getString("fclmdesc"));
						  model.setFiftran(jsonObject.getString("fiftran"));
						  model.setFclmdate(jsonObject.getString("fclmdate"));
						  model.setFtransactor(jsonObject.getString("ftransactor"));
						  model.setFtrandate(jsonObject.getString("ftrandate"));
						  model.setfReply(jsonObject.getString("freply"));
						  // The page is recorded from the request, because loadData() later reads
						  // it back from the last item; ftotalpage comes from the server on every
						  // row.
						  model.setCurrentpage(String.valueOf(pageindex));
						  model.setFtotalpage(jsonObject.getString("ftotalpage"));
						  
						  // Rows whose fiftran is not "4" are dropped, even though the request
						  // already asks for fiftran=4.
						  if(model.getFiftran().equals("4"))
						  {
							  cpOrderList.add(model);
						  }
					}
				
				} catch (JSONException e) {

					e.printStackTrace();
				}
				
				handler.sendEmptyMessage(0);//关闭进度条
				// An empty or unparsable page hides the list and shows the empty notice only while
				// nothing is loaded; after earlier pages it leaves the list as it is.
				if(cpOrderList!=null && cpOrderList.size()!=0)
				{
					llfSearchNothing.setVisibility(View.GONE);
					lvfTreated.setVisibility(View.VISIBLE);
					RefreshListview();
				}
				else if(yListAdapter.getCount()==0)
				{
					lvfTreated.setVisibility(View.GONE);
					llfSearchNothing.setVisibility(View.VISIBLE);
					tvfTreatedNothing.setText("当前没有已处理的投诉单！");
				}
			}
		});
	}
	
	/**刷新当前加载的数据*/
	private void RefreshListview() {

		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Runs on the UI thread through the hosting activity and passes this request's
				// rows with false as the second argument.
				yListAdapter.appendDatas(cpOrderList, false);
				yListAdapter.notifyDataSetChanged();
				
			}
		});
		
	}

}
