/*
 * Lists an order's products for one complaint card and lets the user pick one. Each row shows a
 * shortened name, a yes/no category and a picture. The choose button is disabled when chList
 * records the same order and product as chosen on a different card. Tapping the button hands the
 * product and a new ChoisedCp back to the calling activity with RESULT_OK and closes this screen.
 */
package adapter;

import Common.AppGlobal;

import Entity.ChoisedCp;
import Entity.GetCpProductInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import velmerex.mobileorder.R;
import velmerex.mobileorder.complaint.CreatComplaintActivity;

/**
 * 选择投诉产品适配器
 */
public class ChoiseCpProductAdapter extends MyBaseAdapter<GetCpProductInfo> {
	
	private String orderNo;
	private ArrayList<ChoisedCp> chList;
	/**
	 * Index of the card being filled. Choices made earlier for this same card keep the button
	 * enabled.
	 */
	private int cardposition;
	private BitmapUtils bitmapUtils;
	
	public ChoiseCpProductAdapter(Context context,String orderNo,ArrayList<ChoisedCp> chList,int cardposition)
	{
		super(context);
		bitmapUtils = new BitmapUtils(context);
		this.orderNo = orderNo;
		this.chList = chList;
		this.cardposition = cardposition;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {

		HolderView holderView;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.layout_cpproduct_choiseitem,null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		}
		else
		{
			holderView = (HolderView)convertView.getTag();
		}
		// Re-enabled first because a recycled row may still be disabled from a product it showed
		// earlier.
		holderView.tvfChoise.setEnabled(true);
		holderView.tvfChoise.setBackgroundResource(R.drawable.tvbutton_bg);
		final GetCpProductInfo product = myList.get(position);	
		String pname = product.getFgoodsname();
		// Names longer than 12 characters are cut to their first 12 plus "...". For example, a
		// 15-character name shows 12 characters and the ellipsis.
		if(pname.length() > 12)
		{
			String str = pname.substring(0, 12)+"...";
			holderView.tvfProductName.setText(str);
		}
		else
		{
			holderView.tvfProductName.setText(pname);
		}
		// Only "1" and "0" set the text. Any other value leaves whatever the recycled row showed
		// before.
		if(product.getFifcategory().equals("1"))
		{
			holderView.tvfcategory.setText("是");
		}
		else if(product.getFifcategory().equals("0"))
		{
			holderView.tvfcategory.setText("否");
		}
		String picFile = product.getFsimplepicfile();
		if(!picFile.equals("") && picFile!=null){
			String picPath = "http://" + AppGlobal.HttpUrl + "/" + product.getFsimplepicfile();
			// Loaded off the main thread, into this row's view.
			bitmapUtils.display(holderView.imgfgood, picPath);
		}
		else
		{
			// With no address the view drops the picture, and any load still running, of the row
			// it showed before.
			bitmapUtils.display(holderView.imgfgood, null);
			// With no picture, the row falls back to a fixed background drawable.
			holderView.imgfgood.setBackgroundResource(R.drawable.cm2);
		}
		
		// 同一订单的同一产品已在其他卡片中选择时，禁用选择按钮
		if(chList!=null && chList.size()!=0)
		{
			for(int j=0;j<chList.size();j++)
			{
				// A match needs both the order number and the goods ID. The first match from
				// another card disables the button and ends the scan. A match carrying this card's
				// own index keeps the button enabled, so the user can choose again.
				if(chList.get(j).getFordNo().equals(orderNo) && chList.get(j).getFgoodsID().equals(product.getFgoodsid()) )
				{
					if(chList.get(j).getFsno()!=cardposition)
					{
						holderView.tvfChoise.setEnabled(false);
						holderView.tvfChoise.setBackgroundResource(R.drawable.button_status_dean);
						break;
					}
				}
			}
		}
		
		// The final copy lets the anonymous listener reach this row's holder.
		final HolderView viewHolder = holderView;
		holderView.tvfChoise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The choice records the order, product ID and card index, the same three values
				// the chList check above compares.
				ChoisedCp choise = new ChoisedCp(orderNo,product.getFgoodsid(),cardposition);
				Intent intent = new Intent(mContext,CreatComplaintActivity.class);
				intent.putExtra("product", product);
				intent.putExtra("CHOISEDCP", choise);
				((Activity) mContext).setResult(Activity.RESULT_OK, intent);
			    ((Activity) mContext).finish();	
			    viewHolder.tvfChoise.setEnabled(true);
			    viewHolder.tvfChoise.setBackgroundResource(R.drawable.tvbutton_bg);
			}
		});

		return convertView;
	}
	
	class HolderView{
		TextView tvfProductName;
		TextView tvfcategory;
		TextView tvfChoise;
		ImageView imgfgood;
		public HolderView(View v)
		{
			imgfgood = (ImageView)v.findViewById(R.id.imgfProductIcon);
			tvfProductName = (TextView)v.findViewById(R.id.tvfProductName);
			tvfcategory = (TextView)v.findViewById(R.id.tvfcategory);
			tvfChoise = (TextView)v.findViewById(R.id.tvChosise);
			
		}
		
	}

}
