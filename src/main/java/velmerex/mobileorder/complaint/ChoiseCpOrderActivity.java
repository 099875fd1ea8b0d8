/*
 * Lets the user pick an order for a complaint, either from a paged server list or from a search by
 * order number, and returns it to the caller as the "order" extra with RESULT_OK. The full list is
 * loaded page by page through loadData(int) into cpOrdata, shown by caAdapter in lvAllDatas.
 * onSearch switches to lvResult with a new csAdapter and fetches through searchData(String,int)
 * into ccList. Each fetched item records its page number and the total page count; the
 * one-argument loadData and searchData read these from the adapter's last item to decide whether
 * another page exists. Before each request the handler gets message 3 or 4, and afterwards message
 * 0.
 */
package velmerex.mobileorder.complaint;

import Common.AppGlobal;
import Common.MyHandler;

import Custom.CustomUitls;
import Custom.SearchView;
import Custom.XListView;

import Entity.GetCpOrdersItem;

import adapter.ChoiseCpOrderAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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

public class ChoiseCpOrderActivity extends Activity implements SearchView.SearchViewListener {
    private ImageView imgfBack;
    private SearchView searchView;
    //全部订单与搜索结果所对应的ListView
    private XListView lvAllDatas;
    private XListView lvResult;

    private MyHandler handler;
    /**
     * caAdapter backs the full list; csAdapter backs search results and is recreated on every
     * search.
     */
    private ChoiseCpOrderAdapter caAdapter;  //全部订单
    /**
     * Never cleared in this class, so each fetched page is added after the items of earlier pages.
     */
    private ArrayList<GetCpOrdersItem> cpOrdata;//订单数据,获取全部数据时使用

    //提示框和自动补全框
    private ArrayAdapter<String> hintAdapter;
    private ArrayAdapter<String> autoCompleteAdapter;
    private LinearLayout llfSearchNothing;
    private TextView tvfNothing;

    /**
     * Cleared at the start of each search response, so it holds only the most recent search page.
     */
    private ArrayList<GetCpOrdersItem> ccList;//搜索结果订单数据

    private ChoiseCpOrderAdapter csAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choise_cporder);
        handler = MyHandler.getMyHandler(this);
        initViews();
    }

    private void initViews() {
        imgfBack = (ImageView) findViewById(R.id.img_backO);
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        // 设置搜索回调监听器
        searchView.setSearchViewListener(this);

        searchView.setTipsHintAdapter(hintAdapter);
        searchView.setAutoCompleteAdapter(autoCompleteAdapter);

        imgfBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvAllDatas = (XListView) findViewById(R.id.lvfChoiseOrder);
        lvResult = (XListView) findViewById(R.id.lvfSearchOreders);

        lvAllDatas.setVisibility(View.VISIBLE);
        lvResult.setVisibility(View.GONE);

        llfSearchNothing = (LinearLayout) findViewById(R.id.llfSearchNothing);
        tvfNothing = (TextView) findViewById(R.id.tvfNothing);
        llfSearchNothing.setVisibility(View.GONE);

        //全部订单
        lvAllDatas.setVisibility(View.VISIBLE);
        lvAllDatas.setPullLoadEnable(true);
        lvAllDatas.setPullRefreshEnable(true);
        caAdapter = new ChoiseCpOrderAdapter(this);
        lvAllDatas.setAdapter(caAdapter);
        // Fetches the first page as soon as the screen opens; pull refresh and load-more then
        // continue from the last page loaded.
        loadData(1);
        lvAllDatas.setXListViewListener(xListener);
        cpOrdata = new ArrayList<GetCpOrdersItem>();
        ccList = new ArrayList<GetCpOrdersItem>();

        lvAllDatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GetCpOrdersItem order;
                // List positions are offset by one from adapter indexes: positions 0 and 1 both
                // pick item 0, and position 5 picks item 4.
                if (position == 0) {
                    order = caAdapter.getItem(0);
                } else if (position > 0) {
                    order = caAdapter.getItem(position - 1);
                } else {
                    return;
                }
                //返回选中的订单信息
                Intent my_orderintent = new Intent(ChoiseCpOrderActivity.this, CreatComplaintActivity.class);
                my_orderintent.putExtra("order", order);
                // The chosen order goes back to whoever started this activity for a result; the
                // activity then closes.
                ChoiseCpOrderActivity.this.setResult(RESULT_OK, my_orderintent);
                finish();
            }
        });
    }

    /**
     * Flag 1 stops the indicators on the full list; any other value stops them on the search list.
     * Callers invoke this right after starting a request, so the indicators stop before the data
     * arrives.
     */
    private void onLoad(int flag) {
        if (flag == 1) {
            lvAllDatas.stopRefresh();
            lvAllDatas.stopLoadMore();
            lvAllDatas.setRefreshTime(CustomUitls.getSystime());
        } else {
            lvResult.stopRefresh();
            lvResult.stopLoadMore();
            lvResult.setRefreshTime(CustomUitls.getSystime());
        }
    }

    private XListView.IXListViewListener xListener = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Refresh and load-more do the same thing: both fetch the page after the last one
            // loaded.
            loadData();
            onLoad(1);
        }

        @Override
        public void onLoadMore() {
            loadData();
            onLoad(1);
        }
    };

    int currentpageS;
    int totalpageS;
    int currentpage;//当前页码
    int totalpage;//分页总计数量

    /**
     * 加载下一页订单数据，已是最后一页时给出提示
     */
    protected void loadData() {
        // The adapter must hold at least one item. Example: if the last item has currentpage "2"
        // and ftotalpage "5", page 3 is requested; when current equals total, only the toast
        // appears.
        currentpage = Integer.parseInt(caAdapter.getItem(caAdapter.getCount() - 1).getCurrentpage());
        totalpage = Integer.parseInt(caAdapter.getItem(caAdapter.getCount() - 1).getFtotalpage());
        if (currentpage < totalpage) {
            loadData(currentpage + 1);
        } else {
            Toast.makeText(ChoiseCpOrderActivity.this, "当前已是最新数据！", Toast.LENGTH_SHORT).show();
        }

    }

    private void loadData(final int pageindex) {

        // Times out after 20 seconds; search requests allow 60.
        HttpUtils httpUtils = new HttpUtils(20 * 1000);
        // Example: the base URL plus "?do=GetClaimOrder&fccode=u1&pageindex=3".
        String http = CustomUitls.getHttpUrl(ChoiseCpOrderActivity.this)
                + "?do=GetClaimOrder"
                + "&fccode=" + AppGlobal.User
                + "&pageindex=" + pageindex;
        handler.sendEmptyMessage(3);
        httpUtils.send(HttpRequest.HttpMethod.GET, http, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure both lists are hidden and the message panel shows a network error.
                handler.sendEmptyMessage(0);

                lvAllDatas.setVisibility(View.GONE);
                lvResult.setVisibility(View.GONE);
                llfSearchNothing.setVisibility(View.VISIBLE);
                tvfNothing.setText("数据请求不成功，请更换网络后再尝试！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray dataArray = response.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = dataArray.getJSONObject(i);
                        GetCpOrdersItem cporder = new GetCpOrdersItem();
                        cporder.setFordno(json.getString("fordno"));
                        cporder.setFordrdate(json.getString("fordrdate"));
                        // The page number comes from the request's pageindex, not from the
                        // response; the total page count comes from each row.
                        cporder.setCurrentpage(String.valueOf(pageindex));
                        cporder.setFtotalpage(json.getString("ftotalpage"));
                        cpOrdata.add(cporder);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                // Because cpOrdata accumulates, the empty panel appears only when no page has yet
                // produced any rows.
                if (cpOrdata == null || cpOrdata.size() == 0) {
                    lvAllDatas.setVisibility(View.GONE);
                    lvResult.setVisibility(View.GONE);
                    llfSearchNothing.setVisibility(View.VISIBLE);
                    tvfNothing.setText("没有获取到任何数据！");
                } else {
                    llfSearchNothing.setVisibility(View.GONE);
                    lvResult.setVisibility(View.GONE);
                    lvAllDatas.setVisibility(View.VISIBLE);

                    RefreshListview(caAdapter, cpOrdata);
                }
            }
        });
    }

    protected void searchData(String keyword) {
        // Same paging rule as loadData(), applied to the search adapter; it needs at least one
        // search result already shown.
        currentpageS = Integer.parseInt(csAdapter.getItem(csAdapter.getCount() - 1).getCurrentpage());
        totalpageS = Integer.parseInt(csAdapter.getItem(csAdapter.getCount() - 1).getFtotalpage());
        if (currentpageS < totalpageS) {
            searchData(keyword, currentpageS + 1);
        } else {
            Toast.makeText(ChoiseCpOrderActivity.this, "当前已是最新数据！", Toast.LENGTH_SHORT).show();
        }
    }

    //根据输入的订单号，重新加载订单数据
    private void searchData(final String key, final int pageindex) {
        // The keyword goes into the fordno parameter alongside the user code and the page index.
        HttpUtils httpUtils = new HttpUtils(60 * 1000);
        String http = CustomUitls.getHttpUrl(ChoiseCpOrderActivity.this)
                + "?do=GetClaimOrder"
                + "&fccode=" + AppGlobal.User
                + "&fordno=" + key
                + "&pageindex=" + pageindex;
        handler.sendEmptyMessage(4);
        httpUtils.send(HttpRequest.HttpMethod.GET, http, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                handler.sendEmptyMessage(0);

                lvAllDatas.setVisibility(View.GONE);
                lvResult.setVisibility(View.GONE);
                llfSearchNothing.setVisibility(View.VISIBLE);
                tvfNothing.setText("数据请求不成功，请更换网络后再尝试！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing here, rather than appending, means each search response replaces the
                // previous search page in ccList.
                if (ccList == null) {
                    ccList = new ArrayList<GetCpOrdersItem>();
                } else {
                    if (ccList.size() > 0) {
                        ccList.clear();
                    }
                }

                String result = responseInfo.result.toString();
                try {
                    JSONObject response = new JSONObject(result);
                    JSONArray dataArray = response.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject json = dataArray.getJSONObject(i);
                        GetCpOrdersItem item = new GetCpOrdersItem();
                        item.setFordno(json.getString("fordno"));
                        item.setFordrdate(json.getString("fordrdate"));
                        item.setCurrentpage(String.valueOf(pageindex));
                        item.setFtotalpage(json.getString("ftotalpage"));
                        ccList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                // The completion toast appears even when parsing failed or returned no rows.
                Toast.makeText(ChoiseCpOrderActivity.this, "搜素完毕!", Toast.LENGTH_SHORT).show();
                if (ccList == null || ccList.size() == 0) {
                    lvAllDatas.setVisibility(View.GONE);
                    lvResult.setVisibility(View.GONE);
                    llfSearchNothing.setVisibility(View.VISIBLE);
                    tvfNothing.setText("非常抱歉！未搜索到您需要的订单！");
                } else {
                    llfSearchNothing.setVisibility(View.GONE);
                    lvAllDatas.setVisibility(View.GONE);
                    lvResult.setVisibility(View.VISIBLE);

                    RefreshListview(csAdapter, ccList);
                }

            }
        });
    }

    /**
     * 搜索实现，每次搜索都重新创建适配器并从第一页加载数据
     */
    @Override
    public void onSearch(final String keyword) {
        // A null or empty keyword only shows a prompt and leaves the current list untouched.
        if (keyword != null && !keyword.equals("")) {
            lvAllDatas.setVisibility(View.GONE);
            llfSearchNothing.setVisibility(View.GONE);
            lvResult.setVisibility(View.VISIBLE);

            lvResult.setPullLoadEnable(true);
            lvResult.setPullRefreshEnable(true);
            // A new adapter for each search drops earlier results and restarts at page 1.
            csAdapter = new ChoiseCpOrderAdapter(ChoiseCpOrderActivity.this);
            lvResult.setAdapter(csAdapter);
            searchData(keyword, 1);
            // The listeners are replaced on each search and capture this keyword, so paging
            // continues the latest search.
            lvResult.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {
                    searchData(keyword);
                    onLoad(0);
                }

                @Override
                public void onLoadMore() {
                    searchData(keyword);
                    onLoad(0);
                }
            });

            lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GetCpOrdersItem order;
                    if (position == 0) {
                        order = csAdapter.getItem(0);
                    } else if (position > 0) {
                        order = csAdapter.getItem(position - 1);
                    } else {
                        return;
                    }
                    //返回选中的订单信息
                    Intent my_orderintent = new Intent(ChoiseCpOrderActivity.this, CreatComplaintActivity.class);
                    my_orderintent.putExtra("order", order);
                    ChoiseCpOrderActivity.this.setResult(RESULT_OK, my_orderintent);
                    finish();
                }
            });

        } else {
            Toast.makeText(this, "请先输入需要搜索的订单号！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread because the adapter is changed from network callbacks; the items are
     * appended, then the list is told to redraw.
     */
    private void RefreshListview(final ChoiseCpOrderAdapter adapter, final ArrayList<GetCpOrdersItem> orders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.appendDatas(orders, true);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
