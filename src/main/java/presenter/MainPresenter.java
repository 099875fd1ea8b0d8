/*
 * Fetches a user's menu rights and two counts from the server and passes the results to an
 * IMainView. getFksbQx asks for one setting, and every outcome ends in a getAllRights call with 0
 * or 1. getAllRights maps menu codes to IconInfo items, sorts them by row number and shows them,
 * falling back to a full default list. getDefineNum chains into getTraceNum so both counts reach
 * the view in one setDingZhiNum call. Requests go through xUtils HttpUtils with callbacks, so
 * results arrive asynchronously, and the user code comes from AppGlobal.User.
 */
package presenter;

import Common.AppGlobal;

import Custom.CustomUitls;

import Entity.IconInfo;

import android.app.Activity;

import bean.RightBean;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import velmerex.mobileorder.MainActivity;
import velmerex.mobileorder.R;

public class MainPresenter {
    /**
     * Receives every result; set once by the constructor.
     */
    private IMainView view;
    public MainPresenter(IMainView view){
        this.view=view;
    }


    /**
     * Posts method=getparam with param=ifusegthmst. The reply decides whether getAllRights may
     * produce icon 7.
     */
    public void getFksbQx(final MainActivity mActivity, final HttpUtils httpUtils){
        try {
            RequestParams fksbqxParams = new RequestParams();
            fksbqxParams.addBodyParameter("method", "getparam");
            fksbqxParams.addBodyParameter("param", "ifusegthmst");
            httpUtils.send(HttpRequest.HttpMethod.POST, CustomUitls.getServerHttp(mActivity) + "/Web/MOB/CommonApi.ashx", fksbqxParams, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    getAllRights(mActivity,httpUtils,1);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String fksbqxResult = "";
                    try {
                        JSONObject answer;
                        answer = new JSONObject(responseInfo.result);
                        if (answer != null) {
                            // When success is "false" the server's msg becomes the result, which
                            // goes through the same "0"/"1" test below.
                            if (answer.getString("success").equals("false")) {
                                fksbqxResult = answer.getString("msg") == null ? "" : answer.getString("msg");
                            } else {
                                // On success the data string is the setting value itself, expected
                                // to be "0" or "1".
                                fksbqxResult = answer.getString("data");
                            }
                        }
                    } catch (Exception e1) {
                        // A parse error, such as a missing key, puts the exception message in
                        // place of the value, so the test below normally falls back to 1.
                        fksbqxResult = e1.getMessage();
                    }
                    // Only exact "0" or "1" is parsed; anything else, such as "2" or " 1", passes
                    // 1, which allows icon 7.
                    if (fksbqxResult.equals("0") || fksbqxResult.equals("1")) {
                        getAllRights(mActivity,httpUtils,Integer.parseInt(fksbqxResult));
                    } else {
                        getAllRights(mActivity,httpUtils,1);
                    }
                }
            });
        } catch (Exception ex) {
            // Errors while building or sending the request also fall back to 1.
            getAllRights(mActivity,httpUtils,1);
        }

    }

    /**
     * intFksbqx is 0 or 1 from getFksbQx. Only 1 lets the server's fksb_mo_0 right become icon 7.
     */
    private void getAllRights(final MainActivity mActivity, HttpUtils httpUtils, final int intFksbqx) {
        try {
            String mRightUrl = CustomUitls.getServerHttp(mActivity) + "/Web/MOB/CommonApi.ashx?method=getmenuright&usrcode=" + AppGlobal.User;
            httpUtils.send(HttpRequest.HttpMethod.GET, mRightUrl, null, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A network failure shows the default list instead of no buttons.
                    view.showButtonByRight(getDefaultAllList(intFksbqx));
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Gson gson = new Gson();
                    // rights collects every recognised menu, and showRights collects only those
                    // whose ifShow is "1". The choice between them is made after parsing.
                    List<IconInfo> rights = new ArrayList<>();//可用权限列表
                    List<IconInfo> showRights = new ArrayList<>();//需要显示的权限列表
                    JSONObject rightObj;
                    try {
                        rightObj = new JSONObject(responseInfo.result);
                        if (rightObj != null) {
                            // The success flag is compared case-insensitively, so "True" also
                            // counts.
                            if (rightObj.getString("success").toLowerCase().equals("true")) {
                                // data holds a JSON array encoded as a string, so it is parsed a
                                // second time.
                                JSONArray rightDatas = new JSONArray(rightObj.getString("data"));
                                if (rightDatas != null && rightDatas.length() > 0) {
                                    for (int i = 0; i < rightDatas.length(); i++) {
                                        JSONObject json = rightDatas.getJSONObject(i);
                                        RightBean right = gson.fromJson(json.toString(), RightBean.class);
                                        IconInfo icon = null;
                                        // claim_5 expands to two icons, rows 12 and 13, built with
                                        // the constructor that takes no page path.
                                        if (right.getMenu().equals("claim_5")){
                                            IconInfo newComplaint = new IconInfo(12,"新建投诉",R.drawable.new_complaints);
                                            IconInfo myComplaints = new IconInfo(13,"我的投诉",R.drawable.my_complaint);
                                            rights.add(newComplaint);
                                            rights.add(myComplaints);
                                            if (right.getIfShow().equals("1")){
                                                showRights.add(newComplaint);
                                                showRights.add(myComplaints);
                                            }
                                        }else {
                                            if (right.getMenu().equals("netord_39")) {
                                                icon = new IconInfo(1, "创建订单","/web/mob/cart.aspx", R.drawable.createorder);
                                            } else if (right.getMenu().equals("cpdz_mo_16013")) {
                                                icon = new IconInfo(2, "产品定制","/web/mob/custcart.aspx", R.drawable.changgdz);
                                            } else if (right.getMenu().equals("ordstatus_32")) {
                                                icon = new IconInfo(3, "跟踪订单","/web/mob/ordmst.aspx", R.drawable.followorder);
                                            } else if (right.getMenu().equals("shippingdtl_38")) {
                                                icon = new IconInfo(4, "收货确认","/web/mob/dlvmst.aspx", R.drawable.outdefine);
                                            } else if (right.getMenu().equals("fgstk_8")) {
                                                icon = new IconInfo(5, "库存查询","/web/mob/FgStk.aspx", R.drawable.fgstk);
                                            } else if (right.getMenu().equals("undlvquery_11")) {
                                                icon = new IconInfo(6, "欠货查询","/web/mob/UnDelivery.aspx", R.drawable.undelivery);
                                            } else if (right.getMenu().equals("fksb_mo_0") && intFksbqx == 1) {
                                                icon = new IconInfo(7, "付款申报","/web/mob/gthmst.aspx", R.drawable.paysubmit);
                                            } else if (right.getMenu().equals("payable_6")) {
                                                icon = new IconInfo(8, "对账查询","/web/mob/checkmst.aspx", R.drawable.accsearch);
                                            } else if (right.getMenu().equals("dzqr_mo_16014")) {
                                                icon = new IconInfo(9, "定制确认","/web/mob/custdefine.aspx", R.drawable.custdefine);
                                            } else if (right.getMenu().equals("dzgz_mo_16015")) {
                                                icon = new IconInfo(10, "定制跟踪","/web/mob/custfollow.aspx", R.drawable.custfollow);
                                            } else if (right.getMenu().equals("fgsuite_36")) {
                                                icon = new IconInfo(11, "套餐下单","/web/mob/SuitOrd.aspx", R.drawable.suitord);
                                            }
                                            // Menu codes not listed above leave icon null and are
                                            // ignored.
                                            if (icon != null) {
                                                rights.add(icon);
                                                if (right.getIfShow().equals("1")) {
                                                    showRights.add(icon);
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //解析出错，使用已解析到的权限
                    }
                    // Marked rights win, then all recognised rights, then the default list.
                    // Example: netord_39 and ordstatus_32 both with ifShow "0" leave showRights
                    // empty, so rows 1 and 3 are shown. Items parsed before an exception are still
                    // used here.
                    if (showRights.size() > 0) {
                        Collections.sort(showRights, new Comparator<IconInfo>() {
                            @Override
                            public int compare(IconInfo a, IconInfo b) {
                                // Subtraction is safe as a comparator because row numbers here are
                                // 1 to 13.
                                return a.getfRowNo() - b.getfRowNo();}});
                        //按既定的顺序加入权限
                        view.showButtonByRight(showRights);
                    } else if (rights.size() > 0) {
                        // Same row-number order as above, so buttons keep a fixed order whichever
                        // list is shown.
                        Collections.sort(rights, new Comparator<IconInfo>() {
                            @Override
                            public int compare(IconInfo a, IconInfo b) {
                                return a.getfRowNo() - b.getfRowNo();}});
                        //按既定的顺序加入权限
                        view.showButtonByRight(rights);
                    } else {
                        //加载默认权限
                        view.showButtonByRight(getDefaultAllList(intFksbqx));
                    }
                }
            });

        } catch (Exception ex) {
            //获得权限出错，加载默认权限
            view.showButtonByRight(getDefaultAllList(intFksbqx));
        }
    }

    /**
     * Returns all 13 icons in row order, leaving out row 7 when intFksbqx is 0.
     */
    private List<IconInfo> getDefaultAllList(int intFksbqx){
        List<IconInfo> list = new ArrayList<>();
        list.add(new IconInfo(1, "创建订单","/web/mob/cart.aspx", R.drawable.createorder));
        list.add(new IconInfo(2, "产品定制","/web/mob/custcart.aspx", R.drawable.changgdz));
        list.add(new IconInfo(3, "跟踪订单","/web/mob/ordmst.aspx", R.drawable.followorder));
        list.add(new IconInfo(4, "收货确认","/web/mob/dlvmst.aspx", R.drawable.outdefine));
        list.add(new IconInfo(5, "库存查询","/web/mob/FgStk.aspx", R.drawable.fgstk));
        list.add(new IconInfo(6, "欠货查询","/web/mob/UnDelivery.aspx", R.drawable.undelivery));
        if (intFksbqx != 0) {
            list.add(new IconInfo(7, "付款申报","/web/mob/gthmst.aspx", R.drawable.paysubmit));
        }
        list.add(new IconInfo(8, "对账查询","/web/mob/checkmst.aspx", R.drawable.accsearch));
        list.add(new IconInfo(9, "定制确认","/web/mob/custdefine.aspx", R.drawable.custdefine));
        list.add(new IconInfo(10, "定制跟踪","/web/mob/custfollow.aspx", R.drawable.custfollow));
        list.add(new IconInfo(11, "套餐下单","/web/mob/SuitOrd.aspx", R.drawable.suitord));
        list.add(new IconInfo(12, "新建投诉", R.drawable.new_complaints));
        list.add(new IconInfo(13, "我的投诉", R.drawable.my_complaint));
        return list;
    }

    /**
     * Reuses the caller's HttpUtils, or makes one with a 15-second timeout and cache expiry 0, so
     * the count is fetched again each time.
     */
    public void getDefineNum(final Activity mActivity, HttpUtils httpUtils) {
        String url = CustomUitls.getServerHttp(mActivity) + "/Default_M.aspx?do=getdefinenum&arg0=" + AppGlobal.User + "&arg1=&arg2=&datatype=json";
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configTimeout(15000);
            httpUtils.configCurrentHttpCacheExpiry(0);
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed first request still goes on to the second count, with the first left
                // empty.
                getTraceNum(mActivity, "");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String defineNum = responseInfo.result;
                // A null body or "0" becomes an empty string, so a zero count is passed to the
                // view as blank.
                defineNum = defineNum == null || defineNum.equals("0") ? "" : defineNum;
                getTraceNum(mActivity, defineNum);
            }
        });
    }

    private void getTraceNum(final Activity mActivity, final String defineNum) {
        String url = CustomUitls.getServerHttp(mActivity) + "/Default_M.aspx?do=getrefusenum&arg0=" + AppGlobal.User + "&arg1=&arg2=&datatype=json";
        // Always builds its own HttpUtils with the same timeout and no caching, whatever
        // getDefineNum used.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configTimeout(15000);
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the first count is still delivered, with an empty second count.
                view.setDingZhiNum(defineNum,"");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String traceNum = responseInfo.result;
                // Same rule as the first count: null or "0" becomes an empty string before both
                // values go to the view.
                traceNum = traceNum == null || traceNum.equals("0") ? "" : traceNum;
                view.setDingZhiNum(defineNum,traceNum);
            }
        });
    }
}
