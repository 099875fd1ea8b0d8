/*
 * Shows a pull-to-refresh list of complaint records fetched page by page over HTTP GET for the
 * current user, keeping only records whose fiftran is "0". onActivityCreated sets up the list and
 * requests page 1. Pulling to refresh and pulling to load more both go through loadData(), which
 * reads the page counters stored on the last loaded item and asks for the next page. Each response
 * is parsed into the shared cpOrderList field. RefreshListview then appends that list to the
 * adapter on the UI thread, or an empty-state panel is shown instead.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.MyHandler;

import Custom.CustomUitls;
import Custom.XListView;

import Entity.ComplaitdetailItem;

import adapter.Complaint_No_ListAdapter;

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

public class FragmentUntreated extends Fragment
{
	private MyComplaintListActivity mContext;
	private XListView lvfUntreated;
	private ArrayList<ComplaitdetailItem> cpOrderList;
	private Complaint_No_ListAdapter nListAdapter;
	/**
	 * The constructor argument is the connection timeout in milliseconds.
	 */
	private HttpUtils httputils = new HttpUtils(10000);
	private MyHandler handler;
	/**
	 * Filled from the last adapter item each time loadData() runs; they hold no state between
	 * pulls.
	 */
	int currentpage, totalpage;
	private LinearLayout llfSearchNothing;  
	private TextView tvfNothing;
	/**
	 * Refresh and load-more behave the same: both request the next unseen page. onLoad runs right
	 * after the request is sent, so the pull indicators stop before the response arrives.
	 */
	private XListView.IXListViewListener xListener = new XListView.IXListViewListener()
	{
		@Override
		public void onRefresh()
		{
			loadData();
			onLoad();
		}

		@Override
		public void onLoadMore()
		{
			loadData();
			onLoad();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_untreated, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mContext = (MyComplaintListActivity) getActivity();
		handler = MyHandler.getMyHandler(mContext);
		
		// The empty-state views are looked up in the activity's layout, not in this fragment's
		// view.
		llfSearchNothing = (LinearLayout) mContext.findViewById(R.id.llfSearchNothing);
		tvfNothing = (TextView) mContext.findViewById(R.id.tvfNothing);
		llfSearchNothing.setVisibility(View.GONE);
		
		lvfUntreated = (XListView) getView().findViewById(R.id.lvfUnTreated);
		lvfUntreated.setPullLoadEnable(true); 
		lvfUntreated.setPullRefreshEnable(true);
		nListAdapter = new Complaint_No_ListAdapter(mContext);
		lvfUntreated.setAdapter(nListAdapter);
		
		// The first page is requested before the pull listener is attached.
		loadData(1);
		lvfUntreated.setXListViewListener(xListener);
		
		lvfUntreated.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adp, View v, int pos, long id)
			{
				// The tapped record goes to ComplaintDetails as the serializable extra "order".
				ComplaitdetailItem mItem = (ComplaitdetailItem) adp.getItemAtPosition(pos);
				Bundle bundle = new Bundle();
				bundle.putSerializable("order", mItem);
				Intent intent = new Intent(getActivity(), ComplaintDetails.class);
				if (bundle != null)
				{
					intent.putExtras(bundle);
				}
				getActivity().startActivity(intent);
			}
		});
	}

	/**
	 * Ends both pull indicators and stamps the header with the current time from CustomUitls.
	 */
	private void onLoad()
	{
		lvfUntreated.stopRefresh();
		lvfUntreated.stopLoadMore();
		lvfUntreated.setRefreshTime(CustomUitls.getSystime());
	}
	
	// 加载更多数据
	protected void loadData()
	{
		// With nothing loaded yet (the first page failed) pulling asks for the first page again.
		if (nListAdapter.getCount() == 0)
		{
			loadData(1);
			return;
		}
		// Example: if the last item has currentpage "2" and ftotalpage "5", page 3 is requested;
		// if both are "5", only the toast appears. A non-numeric value makes parseInt throw
		// NumberFormatException.
		currentpage = Integer.parseInt(nListAdapter.getItem(nListAdapter.getCount() - 1).getCurrentpage());
		totalpage = Integer.parseInt(nListAdapter.getItem(nListAdapter.getCount() - 1).getFtotalpage());
		if (currentpage < totalpage)
			loadData(currentpage + 1);
		else
			Toast.makeText(mContext, "当前已是最新数据！", Toast.LENGTH_SHORT).show();
	}

	private void loadData(int pageindex)
	{
		// Replaced on every request; the callback fills it and RefreshListview appends it later.
		cpOrderList = new ArrayList<ComplaitdetailItem>();
		// The query asks for the user in AppGlobal.User, fiftran 0 and the requested page index.
		String sUrl = CustomUitls.getHttpUrl(mContext) + "?do=GetClaimMst&fccode=" + AppGlobal.User + "&fiftran=" + 0+ "&fpageindex=" + pageindex;
		
		httputils.send(HttpRequest.HttpMethod.GET, sUrl, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException error, String msg)
			{
				// Message 0 is sent on both failure and success. The list keeps what it has loaded
				// and can be pulled again.
				handler.sendEmptyMessage(0);
				lvfUntreated.setVisibility(View.VISIBLE);
				llfSearchNothing.setVisibility(View.VISIBLE);
				tvfNothing.setText("数据请求不成功，请更换网络后再尝试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				String sResultJson = responseInfo.result.toString();
				try
				{
					// A JSONException stops the loop, but records added before it are still kept
					// and shown.
					JSONObject response = new JSONObject(sResultJson);
					JSONArray listCpmain = response.getJSONArray("data");
					for (int i = 0; i < listCpmain.length(); i++)
					{
						JSONObject mObject = listCpmain.getJSONObject(i);
						ComplaitdetailItem nc_item = new ComplaitdetailItem();
						nc_item.setFclmno(mObject.getString("fclmno"));
						nc_item.setFcustneedprodate(mObject.getString("fcustneedprodate"));
						nc_item.setFclmdesc(mObject.getString("fclmdesc"));
						nc_item.setFiftran(mObject.getString("fiftran"));
						nc_item.setFclmdate(mObject.getString("fclmdate"));
						nc_item.setFtransactor(mObject.getString("ftransactor"));
						nc_item.setFtrandate(mObject.getString("ftrandate"));
						// The current page is taken from the requested index, not the response,
						// while the total comes from each record.
						nc_item.setCurrentpage(String.valueOf(pageindex));
						nc_item.setFtotalpage(mObject.getString("ftotalpage"));
						if(nc_item.getFiftran().equals("0"))             //未处理的投诉单
						{
							cpOrderList.add(nc_item);
						}
					}
					
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0);
				// A page that yields no items hides the list and shows the empty message only while
				// nothing is loaded; after earlier pages it appends nothing.
				if((cpOrderList == null || cpOrderList.size() == 0) && nListAdapter.getCount() == 0) 
				{
					lvfUntreated.setVisibility(View.GONE);
					llfSearchNothing.setVisibility(View.VISIBLE);
					tvfNothing.setText("当前没有未处理的投诉单！");
				}
				else
				{
					llfSearchNothing.setVisibility(View.GONE);
					lvfUntreated.setVisibility(View.VISIBLE);
					RefreshListview();
				}
			}
		});
	}
	
	 /**
	  * Posts to the UI thread so the adapter changes on the main thread even if the callback does
	  * not run there.
	  */
	 private void RefreshListview()
     {
		 mContext.runOnUiThread(new Runnable()
         {
             @Override
             public void run()
             {
            	nListAdapter.appendDatas(cpOrderList, false);
                nListAdapter.notifyDataSetChanged();
              }
         });
     }
	
}
