/*
 * Drives a list of complaint rows, where each row lets the user pick a complaint order, then a
 * product from that order, attach up to four photos and type a complaint text of at most 100
 * characters. getMyView binds each recycled row through a ViewHolder, and the click handlers then
 * launch order or product pickers for a result or open a photo dialog. Before launching, each
 * handler writes the row position into the "position_sp" preferences. The host later calls
 * updateItem, showItemPhoto or deleteImg with the ListView to repaint just that visible row, and
 * updateItem builds the Iteminfo to save. The edit flag, the chosen photo slot and the typed texts
 * are static, so every instance shares them.
 */
package adapter;

import Custom.CustomDialog;
import Custom.CustomUitls;

import Entity.ChoisedCp;
import Entity.CpImageInfo;
import Entity.GetCpOrdersItem;
import Entity.GetCpProductInfo;
import Entity.Iteminfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import velmerex.mobileorder.R;
import velmerex.mobileorder.complaint.ChoiseCpOrderActivity;
import velmerex.mobileorder.complaint.ChoiseCpProductActivity;
import velmerex.mobileorder.complaint.CreatComplaintActivity;

/**
 * 
 * 疑难记客诉
 * 
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class CpTotalOrderAdapter extends MyBaseAdapter<Iteminfo> {

	// Static, so setEditMode on any instance changes it for all of them. Every click handler
	// reads it at click time and does nothing while it is 0, and it is passed on to
	// CustomUitls.deleItem_MI.
	public static int isEdits;
	static String localTempImageName;
	// Static, so one slot number is shared by every row and every instance. Each photo click sets
	// it to 1 to 4, and showItemPhoto later reads it to choose the slot, whichever row itemNow
	// names; a camera upload sends it as the slot. It starts at -1, which matches no slot.
	public static int selectImgpos = -1; // 当前选择的图片序号（1-4）
	// Static map from list position to the latest complaint text of that row, filled by
	// getEditorText. Empty text is stored as "". Entries stay until clearEditorMap runs.
	// updateItem reads it, and a position with no entry reaches setdataItem as null, which becomes
	// "".
	private static Map<Integer, String> editMap = new HashMap<>(); // 投诉内容
	InputMethodManager imm;
	// Every handler clears this whole preferences file and then writes only "imgInItem", so after
	// any click the file holds just the clicked row's position.
	private SharedPreferences sp;
	private Editor editor;
	
	// Only passed on to CustomUitls.deleItem_MI when a photo is removed.
	private HttpUtils httpUtils;
	// Handed unchanged to the product picker; it stays null until setChoisedCpList is called.
	private ArrayList<ChoisedCp> chlist;

	public CpTotalOrderAdapter(Context context) {

		super(context);

		imm = (InputMethodManager) mContext
				.getSystemService(mContext.INPUT_METHOD_SERVICE);

		sp = context.getSharedPreferences("position_sp", context.MODE_PRIVATE);
		editor = sp.edit();
		httpUtils = new HttpUtils(); // 删除图片

	}
	
  // Writes the static field through an instance, so the new mode reaches every adapter and every
  // row's handlers at their next click.
  public void setEditMode(int isEdits) {
		this.isEdits = isEdits;
	}
  
  public void setChoisedCpList(ArrayList<ChoisedCp> chlist){
	  this.chlist = chlist;
  }

	// Reuses the holder stored as the row's tag when the view is recycled. Every bind then
	// re-applies the editable look, replaces the click listeners with ones for the new position,
	// and adds one more text watcher.
	@Override
	public View getMyView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder vh;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.layout_complaint_order,
					null);

			vh = new ViewHolder(convertView);

			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}

		// Always passes 1, so a row bound after setListViewStatus(0, lv) looks editable again.
		// Clicks still do nothing while isEdits is 0.
		setStatus(vh, 1);
		onClickEven(vh, position);
		getEditorText(vh,position);

		return convertView;
	}

	// Each listener captures this holder and position. Rebinding a recycled view replaces the old
	// listeners, so a click always acts on the position last bound to it.
	private void onClickEven(final ViewHolder vh, final int position) {
		
		//点击投诉单号
		vh.rlfComplaintOrder.setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;
				}
				
				//清空投诉产品显示
				if(vh.tvfCpProductTitle.getTag() != null){
					vh.tvfCpProductTitle.setTag(null);
					vh.tvfCpProduct.setText("");
				}
				
				Intent intent = new Intent(); 
				intent.setClass(mContext, ChoiseCpOrderActivity.class);
				
				// The position is committed synchronously before the picker starts, so it is
				// already stored when the picker's result comes back.
				editor.clear();
				editor.putInt("imgInItem", position); //当前item位置
				editor.commit();
				
				 ((Activity) mContext).startActivityForResult(intent, CustomUitls.REQUEST_CODE_CHOISE_ORDER);
				 
			}});
		
		//点击投诉产品
				vh.rlComplaintProduct.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (isEdits == 0) {
							return;
						}
						
						  GetCpProductInfo cpProductInfo = null;
						
						// The order tag is set only by updateItem. Until an order has been
						// returned for this row, the product picker is refused and a toast is
						// shown instead.
						if (vh.tvfCpOrderTitle.getTag() == null) {
							Toast.makeText(mContext, "\u9009\u62e9\u4ea7\u54c1\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355",
									Toast.LENGTH_SHORT).show();
							
						} else {
							 GetCpOrdersItem itemInfo = (GetCpOrdersItem) vh.tvfCpOrderTitle.getTag();
						if(vh.tvfCpProductTitle.getTag() != null){
							cpProductInfo = (GetCpProductInfo) vh.tvfCpProductTitle.getTag();
							
						}
							
							Intent intent = new Intent(); 
							intent.setClass(mContext, ChoiseCpProductActivity.class);
							
							Bundle bundle = new Bundle();
							bundle.putString("orderNo", itemInfo.getFordno());//投诉单号
							bundle.putString("orderDate", itemInfo.getFordrdate());//订货日期
							// This is null when no product has been picked yet, so the picker gets
							// no current choice.
							bundle.putSerializable("CHOISEDPRODUCT", cpProductInfo);//投诉产品信息
							// Passes the list set by setChoisedCpList, which is null if that was
							// never called.
							bundle.putParcelableArrayList("CHOISEDCPLIST", chlist);//投诉产品list
							bundle.putInt("imgInItem", position);
							intent.putExtras(bundle);
							
							editor.clear();
							editor.putInt("imgInItem", position); //当前item位置
							editor.commit();
							
							 ((Activity) mContext).startActivityForResult(intent, CustomUitls.REQUEST_CODE_CHOISE_PRODUCT);
						}
						 
						 
					}});
		
		//上传图片
		vh.imgfPh1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isEdits == 0) {
					return;
				}

				// The slot is recorded even when the checks below refuse the upload. A later
				// showItemPhoto call still uses whichever slot was clicked last.
				selectImgpos = 1;// 上传的图片id

				// A chosen product is detected by non-empty product text, which setTextShow fills
				// from the product tag.
				if (!vh.tvfCpProduct.getText().toString().equals("")
						&& vh.tvfCpProduct.getText() != null) {

					editor.clear();
					editor.putInt("imgInItem", position); //当前item位置
					editor.commit();
					//打开拍照选择菜单
					dialogShow(selectImgpos, position, false, vh.imgfPh1,
							vh.imgfdel1);
				} else {

					// Picks the toast that matches what is missing: no order yet, or an order but
					// no product.
					if (vh.tvfCpOrderTitle.getTag() == null
							|| vh.tvfCpOrder.getText().toString().equals("")) {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355",
								Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u4ea7\u54c1",
								Toast.LENGTH_SHORT).show();
					}
				}

			}
		});

		// Same flow as slot 1, for slot 2 with its own image and delete views.
		vh.imgfPh2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {

					return;
				}

				selectImgpos = 2;

				if (!vh.tvfCpProduct.getText().toString().equals("")
						&& vh.tvfCpProduct.getText() != null) {

					editor.clear();
					editor.putInt("imgInItem", position); //当前item位置
					editor.commit();
					
					dialogShow(selectImgpos, position, false, vh.imgfPh2,
							vh.imgfdel2);

				} else {

					if (vh.tvfCpOrderTitle.getTag() == null
							|| vh.tvfCpOrder.getText().toString().equals("")) {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355",
								Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u4ea7\u54c1",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// Same flow as slot 1, for slot 3.
		vh.imgfPh3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;

				}

				selectImgpos = 3;

				if (!vh.tvfCpProduct.getText().toString().equals("")
						&& vh.tvfCpProduct.getText() != null) {

					editor.clear();
					editor.putInt("imgInItem", position); //当前item位置
					editor.commit();
					
					dialogShow(selectImgpos, position, false, vh.imgfPh3,
							vh.imgfdel3);

				} else {

					if (vh.tvfCpOrderTitle.getTag() == null
							|| vh.tvfCpOrder.getText().toString().equals("")) {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355",
								Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u4ea7\u54c1",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// Same flow as slot 1, for slot 4.
		vh.imgfPh4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;
				}

				selectImgpos = 4;

				if (!vh.tvfCpProduct.getText().toString().equals("")
						&& vh.tvfCpProduct.getText() != null) {

					editor.clear();
					editor.putInt("imgInItem", position); //当前item位置
					editor.commit();
					
					dialogShow(selectImgpos, position, false, vh.imgfPh4,
							vh.imgfdel4);

				} else {

					if (vh.tvfCpOrderTitle.getTag() == null
							|| vh.tvfCpOrder.getText().toString().equals("")) {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u8ba2\u5355",
								Toast.LENGTH_SHORT).show();
					} else {

						Toast.makeText(mContext, "\u9009\u62e9\u56fe\u7247\u524d\u8bf7\u5148\u9009\u62e9\u6295\u8bc9\u4ea7\u54c1",
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		});

		// 删除图片1
		vh.imgfdel1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;

				}
				
				// Records the row position, then lets CustomUitls.deleItem_MI remove slot 1 of
				// this row, passing the current edit flag.
				editor.clear();
				editor.putInt("imgInItem", position); //当前item位置
				editor.commit();
				CustomUitls.deleItem_MI(mContext, httpUtils, isEdits, 1,
						position, "i", vh.imgfPh1, vh.imgfdel1, false);

			}

		});

		// 删除图片2
		vh.imgfdel2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;

				}
				editor.clear();
				editor.putInt("imgInItem", position); //当前item位置
				editor.commit();
				CustomUitls.deleItem_MI(mContext, httpUtils,
						 isEdits, 2, position, "i", vh.imgfPh2,
						vh.imgfdel2, false);

			}

		});

		// 删除图片3
		vh.imgfdel3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;

				}
				
				editor.clear();
				editor.putInt("imgInItem", position); //当前item位置
				editor.commit();
				
				CustomUitls.deleItem_MI(mContext, httpUtils,
						 isEdits, 3, position, "i", vh.imgfPh3,
						vh.imgfdel3, false);

			}

		});

		// 删除图片4
		vh.imgfdel4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEdits == 0) {
					return;

				}
				
				editor.clear();
				editor.putInt("imgInItem", position); //当前item位置
				editor.commit();
				
				CustomUitls.deleItem_MI(mContext, httpUtils,
						isEdits, 4, position, "i", vh.imgfPh4,
						vh.imgfdel4, false);
				
			}

		});
		
		// Unlike the other handlers, this one ignores isEdits. The hint is shown in place of the
		// text box while the row has no product (see updateItem), and setStatus toggles whether it
		// is enabled.
		vh.tvfHint.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "\u6295\u8bc9\u7684\u4ea7\u54c1\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
				
			}
		});

	}

	// 获取输入框内容
	private void getEditorText(final ViewHolder vh, final int position) {

		// A watcher is added on every bind. The text of a recycled view is therefore written into
		// editMap under each position that view has held.
		vh.etfChContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Empty text is written as "" rather than removing the key, so a cleared row saves
				// an empty description.
				if (s.toString() != null && !s.toString().equals("")) {

					String info = s.toString();

					editMap.put(position, info);

				} else {

					editMap.put(position, "");
				}

			}
		});

	}

	/**
	 * 界面提交保存时，刷新界面操作
	 * 
	 * @param position 更新的位置
	 * @param lv 列表
	 * @param itemInfo 投诉订单信息
	 * @param cpProductInfo 投诉产品信息
	 * @return 编辑完成后上传给服务器保存的信息
	 */
	public Iteminfo updateItem(int position, ListView lv,
			GetCpOrdersItem itemInfo, GetCpProductInfo cpProductInfo) {

		// Only rows on screen can be repainted. For example, with first visible 5 and position 7,
		// the row is child 2. For a null list or an off-screen row it returns null, and no
		// Iteminfo is produced.
		if (lv == null) {
			return null;
		}
		// 可见条目的范围
		int start = lv.getFirstVisiblePosition();
		int end = lv.getLastVisiblePosition();
		// position为要刷新的条目
		if (position >= start && position <= end) {

			View view = lv.getChildAt(position - start);// 得到要更新的item的view

			ViewHolder vh = (ViewHolder) view.getTag();

			// A null argument means "keep what the row has": the value is read back from the view
			// tag. A non-null one replaces the tag. So passing only a product updates the product
			// and keeps the earlier order.
			if(itemInfo==null){
				itemInfo = (GetCpOrdersItem) vh.tvfCpOrderTitle.getTag();
			}else{
				vh.tvfCpOrderTitle.setTag(itemInfo);
			}
			
			if(cpProductInfo==null){
				cpProductInfo = (GetCpProductInfo) vh.tvfCpProductTitle.getTag();
			}else{
				vh.tvfCpProductTitle.setTag(cpProductInfo);
			}
			
			setTextShow(vh,itemInfo,cpProductInfo);

			// The complaint text box is shown only once a product is chosen; otherwise the hint
			// takes its place.
			if (cpProductInfo != null) {

				vh.etfChContent.setVisibility(View.VISIBLE);
				
				vh.tvfHint.setVisibility(View.GONE); // 提示不可显示
			}else{
				
				vh.etfChContent.setVisibility(View.GONE);
				vh.tvfHint.setVisibility(View.VISIBLE); // 显示提示
			}

			// Re-attaches the listeners and the editable look, because the tags they check have
			// just changed.
			onClickEven(vh, position); // 点击事件
			setStatus(vh, 1); // 启用点击
			
			//编辑完成，上份给服务器保存
			return setdataItem(vh, position,
					editMap.get(position), itemInfo, cpProductInfo);

		}
		return null;
	}

	// 显示上传的图片
	public void showItemPhoto(String info, BitmapUtils bitmapUtils, int itemNow, CpImageInfo pic, ListView lv,String name) {

		// Draws an uploaded photo into a visible row. It returns without drawing when the row is
		// off screen or edit mode is off.
		if (lv == null) {
			return;
		}
		
		// 可见条目的范围
		int start = lv.getFirstVisiblePosition();
		int end = lv.getLastVisiblePosition();

		// itemNow为要刷新的条目
		if (itemNow >= start && itemNow <= end) {

			View view = lv.getChildAt(itemNow - start);// 得到要更新的item的view

			ViewHolder vh = (ViewHolder) view.getTag();
			
			  if(isEdits==0){  return; }
			// The slot comes from the static selectImgpos set by the last photo click, not from
			// itemNow. Its initial -1 matches no case, so nothing is drawn.
			switch (selectImgpos) { // 判断要上传的图片选项

			case 1:

				CustomUitls.showImage(mContext, info, bitmapUtils,
						selectImgpos, pic, vh.imgfPh1, vh.imgfdel1,name);
				
				
				break;

			case 2:

				CustomUitls.showImage(mContext, info, bitmapUtils,
						selectImgpos, pic, vh.imgfPh2, vh.imgfdel2,name);
				
				break;
			case 3:

				CustomUitls.showImage(mContext, info, bitmapUtils,
						selectImgpos, pic, vh.imgfPh3, vh.imgfdel3,name);
				
				break;

			case 4:

				CustomUitls.showImage(mContext, info, bitmapUtils,
						selectImgpos, pic, vh.imgfPh4, vh.imgfdel4,name);
				
				break;

			default:

				break;
			}
		}
	}

 // 删除指定条目的图片
  public static void deleteImg(Context mContext, HttpUtils utils,
			int isEdits, int position,
			ListView lv, int rowno) {

		if (lv == null) {
			return;
		}
		// 可见条目的范围
		int start = lv.getFirstVisiblePosition();
		int end = lv.getLastVisiblePosition();

		// position为要刷新的条目
		if (position >= start && position <= end) {

			View view = lv.getChildAt(position - start);// 得到要更新的item的view

			ViewHolder vh = (ViewHolder) view.getTag();
			
			  if(isEdits==0){  return; }
			switch (rowno) { // 判断要删除的图片的选项

			case 1:
				CustomUitls.deleItem_MI(mContext, utils,
						 isEdits, 1, position, "i", vh.imgfPh1,
						vh.imgfdel1, false);
				
				// After the delete call, the slot is reset locally to the upload icon with no
				// bitmap, and its delete button is hidden.
				vh.imgfPh1.setImageBitmap(null);
				vh.imgfPh1
						.setBackgroundResource(R.drawable.up_img_icon);
				vh.imgfdel1.setVisibility(View.GONE);
				break;

			case 2:
				CustomUitls.deleItem_MI(mContext, utils,
						 isEdits, 2, position, "i", vh.imgfPh2,
						vh.imgfdel2, false);
				vh.imgfPh2.setImageBitmap(null);
				vh.imgfPh2
						.setBackgroundResource(R.drawable.up_img_icon);
				vh.imgfdel2.setVisibility(View.GONE);
				break;
			case 3:
				CustomUitls.deleItem_MI(mContext, utils,
						 isEdits, 3, position, "i", vh.imgfPh3,
						vh.imgfdel3, false);
				vh.imgfPh3.setImageBitmap(null);
				vh.imgfPh3
						.setBackgroundResource(R.drawable.up_img_icon);
				vh.imgfdel3.setVisibility(View.GONE);
				break;

			case 4:
				CustomUitls.deleItem_MI(mContext, utils,
						 isEdits, 4, position, "i", vh.imgfPh4,
						vh.imgfdel4, false);
				vh.imgfPh4.setImageBitmap(null);
				vh.imgfPh4
						.setBackgroundResource(R.drawable.up_img_icon);
				vh.imgfdel4.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 保存编辑/取消编辑，按钮点击时,提交不需局部刷新，需要整体刷新
	 * 
	 * @param status
	 */
	public void setListViewStatus(int status, ListView lv) {

		// Only rows currently on screen change. Rows bound later go through getMyView, which
		// applies status 1 again.
		int child = lv.getChildCount();// 获取可见视图数量

		if (child == 0) {
			return;
		}

		for (int i = 0; i < child; i++) {

			View view = lv.getChildAt(i);// 获取当前view
			ViewHolder vh = (ViewHolder) view.getTag();

			setStatus(vh, status);// 设置可编辑状态
		}

	}

	// 显示选择图片的对话框
	private void dialogShow(int imgNo, int itemNo,boolean isMain,ImageView img,ImageView del) {
		// The cast requires the adapter to have been built with a CreatComplaintActivity as its
		// context; any other context throws ClassCastException here.
		CustomDialog cd = new CustomDialog((CreatComplaintActivity) mContext,
				imgNo, itemNo,isMain,img,del);
		// 去掉标题栏,在show()之前调用才有效果
		cd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cd.show();
	}

	// 设置是否可点击编辑
	private void setStatus(final ViewHolder vh, int status) {

		// Status 1 enables the row, and status 0 disables it and hides every delete button. Any
		// other value leaves the row as it was.
		if (status == 1) { // 编辑状态

			vh.tvfCpOrderTitle.setTextColor(mContext.getResources().getColor(
					R.color.colorTextB));
			vh.tvfCpProductTitle.setTextColor(mContext.getResources().getColor(
					R.color.colorTextB));
			vh.tvfCpOrder.setTextColor(mContext.getResources().getColor(
					R.color.colorTextB));
			vh.tvfCpProduct.setTextColor(mContext.getResources().getColor(
					R.color.colorTextB));
			vh.etfChContent.setTextColor(mContext.getResources().getColor(
					R.color.colorTextB));

			vh.rlfComplaintOrder.setEnabled(true);// 订单编号框可用
			vh.rlComplaintProduct.setEnabled(true);// 投诉产品可用
			vh.imgfPh1.setEnabled(true);
			vh.imgfPh2.setEnabled(true);
			vh.imgfPh3.setEnabled(true);
			vh.imgfPh4.setEnabled(true);
			// A delete button reappears only for a slot whose image view carries a tag. Empty
			// slots keep theirs hidden.
			if(vh.imgfPh1.getTag()!=null){
				vh.imgfdel1.setVisibility(View.VISIBLE);
			}
			if(vh.imgfPh2.getTag()!=null){
				vh.imgfdel2.setVisibility(View.VISIBLE);
			}
			if(vh.imgfPh3.getTag()!=null){
				vh.imgfdel3.setVisibility(View.VISIBLE);
			}
			if(vh.imgfPh4.getTag()!=null){
				vh.imgfdel4.setVisibility(View.VISIBLE);
			}
			 
			 

			// 投诉内容设置可用
			vh.etfChContent.setEnabled(true);
			vh.tvfHint.setEnabled(true); // 提示可点击
			
			// 重新设置输入类型
			int inputType = vh.etfChContent.getInputType();
			vh.etfChContent.setInputType(InputType.TYPE_CLASS_TEXT);
			vh.etfChContent.setInputType(inputType);
			
			// 输入框字数
			vh.etfChContent.addTextChangedListener(new TextWatcher() {

				private int selectionEnd;
				private int selectionStart;
				private CharSequence text;
				private int maxLength = 100;

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Holds the whole text after each change, which afterTextChanged then compares
					// with the limit.
					text = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					int length = s.length();
					vh.tvfCount.setText(length + "");
					selectionStart = vh.etfChContent.getSelectionStart();
					selectionEnd = vh.etfChContent.getSelectionEnd();

					if (text.length() > maxLength) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						vh.etfChContent.setText(s);
						vh.etfChContent.setSelection(tempSelection);
					}
				}

			});

		} else if (status == 0) {

			vh.tvfCpOrderTitle.setTextColor(mContext.getResources().getColor(
					R.color.colorBackground));
			vh.tvfCpProductTitle.setTextColor(mContext.getResources().getColor(
					R.color.colorBackground));
			vh.tvfCpOrder.setTextColor(mContext.getResources().getColor(
					R.color.colorBackground));
			vh.tvfCpProduct.setTextColor(mContext.getResources().getColor(
					R.color.colorBackground));
			vh.etfChContent.setTextColor(mContext.getResources().getColor(
					R.color.colorBackground));

			vh.rlfComplaintOrder.setEnabled(false);
			vh.rlComplaintProduct.setEnabled(false);
			vh.etfChContent.setEnabled(false);
			vh.tvfHint.setEnabled(false); // 提示不可点击
			vh.imgfPh1.setEnabled(false);
			vh.imgfPh2.setEnabled(false);
			vh.imgfPh3.setEnabled(false);
			vh.imgfPh4.setEnabled(false);
			vh.imgfdel1.setVisibility(View.GONE);
			vh.imgfdel2.setVisibility(View.GONE);
			vh.imgfdel3.setVisibility(View.GONE);
			vh.imgfdel4.setVisibility(View.GONE);

		}

	}

	/**
	 * 设置投诉订单文本显示
	 * 
	 * @param vh
	 *            item布局内容
	 * @param itemInfo
	 *            投诉订单信息
	 * @param cpProductInfo
	 *            投诉产品信息
	 */
	private void setTextShow(ViewHolder vh, GetCpOrdersItem itemInfo,
			GetCpProductInfo cpProductInfo) {

		// Shows the order number, and the product name trimmed and cut to 12 characters plus
		// "...". For example, a 15-character name shows its first 12 characters followed by "...".
		if (itemInfo == null) {
			vh.tvfCpOrder.setText("");

		} else {
			String info = itemInfo.getFordno().toString();
			vh.tvfCpOrder.setText(info);
		}

		// 设置投诉商品文本显示
		if (cpProductInfo == null) {
			vh.tvfCpProduct.setText("");
		} else {
			String goodsName = cpProductInfo.getFgoodsname().trim();
			if (goodsName.length() > 12) {
				try {
					goodsName = goodsName.substring(0, 12) + "...";
				} catch (Exception e) {
				}
			}
			vh.tvfCpProduct.setText(goodsName);
		}

	}

	/**
	 * 构建上传/保存信息
	 * 
	 * @param vh
	 * @param position
	 *            item位置
	 * @param content
	 *            投诉内容
	 * @param itemInfo
	 *            投诉订单信息
	 * @param cpProductInfo
	 *            投诉产品信息
	 * @return 构建完成的上传信息
	 */
	public Iteminfo setdataItem(ViewHolder vh, int position, String content,
			GetCpOrdersItem itemInfo, GetCpProductInfo cpProductInfo) {

		// Missing content, order or product all become empty strings, so the record never holds
		// null fields from these inputs.
		String orderContent = content;

		if (orderContent == null) {
			orderContent = "";
		}

		String cpOrderNo;

		if (itemInfo == null) {
			cpOrderNo = "";

		} else {
			cpOrderNo = itemInfo.getFordno();
		}

		// 投诉产品
		String cpProductSno;
		String cpProductId;
		if (cpProductInfo == null) {
			cpProductId = "";//商品编号
			cpProductSno = "";//流水号
		} else {
			cpProductId = cpProductInfo.getFgoodsid();
			cpProductSno = cpProductInfo.getFsno();
		}


		Iteminfo info = new Iteminfo();

		info.setfClmDesc(orderContent); // 投诉内容
		info.setfGoodsID(cpProductId); // 商品编号
		info.setfOrdSNo(cpProductSno); // 该商品在投诉订单的序号
		info.setfOrdNo(cpOrderNo); // 投诉订单号

		// The complaint sequence number is 1-based: position 0 is saved as "1".
		info.setfSNo(String.valueOf(position + 1)); // 投诉序号

		return info;
	}
	
	// Static, so it clears the stored texts of every row for all adapter instances.
	public static void clearEditorMap() {
		if(editMap!=null){
		editMap.clear();
		}
		
	}

	// Stored as the tag of each row view. updateItem, showItemPhoto, deleteImg and
	// setListViewStatus fetch it from the visible child to reach the row's widgets.
	class ViewHolder {

		EditText etfChContent;
		TextView tvfCpOrderTitle;
		TextView tvfCpProductTitle;
		TextView tvfCpOrder;
		TextView tvfCpProduct;
		TextView tvfCount;
		TextView tvfHint;
		ImageView imgfChOder;
		ImageView imgfChProduct;
		// 上传的四个图片
		ImageView imgfPh1, imgfPh2, imgfPh3, imgfPh4;
		// 删除图片
		ImageView imgfdel1, imgfdel2, imgfdel3, imgfdel4;
		// 投诉订单，产品选择的布局
		RelativeLayout rlfComplaintOrder;
		RelativeLayout rlComplaintProduct;

		public ViewHolder(View view) {

			tvfCpOrderTitle = (TextView) view.findViewById(R.id.tvfCpOrderTitle);
			tvfCpProductTitle = (TextView) view
					.findViewById(R.id.tvfCpProductTitle);
			tvfCpOrder = (TextView) view.findViewById(R.id.tvfComplaintOrder);
			imgfChOder = (ImageView) view.findViewById(R.id.imgfComplaintOrder);
			tvfCpProduct = (TextView) view
					.findViewById(R.id.tvfComplaintProduct);
			imgfChProduct = (ImageView) view
					.findViewById(R.id.imgfComplaintProduct);
			etfChContent = (EditText) view
					.findViewById(R.id.etfComplaintContent);
			tvfCount = (TextView) view.findViewById(R.id.tvfActualNoOfWord);
			tvfHint = (TextView) view.findViewById(R.id.tvfHint);
			// 更换投诉图片
			imgfPh1 = (ImageView) view.findViewById(R.id.imgfphoto1);
			imgfPh2 = (ImageView) view.findViewById(R.id.imgfphoto2);
			imgfPh3 = (ImageView) view.findViewById(R.id.imgfphoto3);
			imgfPh4 = (ImageView) view.findViewById(R.id.imgfphoto4);
			// 删除投诉图片
			imgfdel1 = (ImageView) view.findViewById(R.id.imgfdel1);
			imgfdel2 = (ImageView) view.findViewById(R.id.imgfdel2);
			imgfdel3 = (ImageView) view.findViewById(R.id.imgfdel3);
			imgfdel4 = (ImageView) view.findViewById(R.id.imgfdel4);

			// 投诉单号，投诉产品跳转
			rlfComplaintOrder = (RelativeLayout) view
					.findViewById(R.id.rlfComplaintOrder);

			rlComplaintProduct = (RelativeLayout) view
					.findViewById(R.id.rlComplaintProduct);




			// 输入框提示是否可点击
			tvfHint = (TextView) view.findViewById(R.id.tvfHint);
		}

	}


	// Returns its argument unchanged; it does not read isEdits.
	public int getEditStatus(int status) {

		return status;
	}



}
