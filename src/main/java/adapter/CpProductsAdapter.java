/*
 * Shows the products of one complaint. Each row has its order number, an optional description, the
 * product name and a four-column grid of photos. Each bound row with photos gets a fresh
 * PhotoAdapter. Tapping a photo opens ShowBigPicActivity with the row's whole photo list and the
 * tapped index.
 */
package adapter;

import Entity.ComplaitdetailItem;
import Entity.CpProductItem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import velmerex.mobileorder.R;
import velmerex.mobileorder.complaint.ShowBigPicActivity;

public class CpProductsAdapter extends MyBaseAdapter<CpProductItem> {
	private ComplaitdetailItem order;
	/**
	 * Both fields are reassigned on every bind that has photos, so they hold only the objects of
	 * the most recently bound row.
	 */
	private PhotoAdapter adapter;
	private GridLayoutManager manager;
	
	public CpProductsAdapter(Context context,ComplaitdetailItem order)
	{
		super(context);
		this.order = order;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.layout_product_item,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
  		//设置数据
		final CpProductItem item = myList.get(position);
		holder.tvfclmno.setText(item.getFordno());
		// A description that is null, empty or the literal text "null" hides the view entirely,
		// and the view is shown again for rows that have one.
		if(item.getFclmdesc() == null || item.getFclmdesc().equals("") || item.getFclmdesc().equals("null"))
		{
			holder.tvfclmdesc.setVisibility(View.GONE);
		}
		else
		{
			holder.tvfclmdesc.setVisibility(View.VISIBLE);
			holder.tvfclmdesc.setText("        "+item.getFclmdesc());
		}
		// The name is blanked when it is "null" or empty, or when the goods ID is null.
		if(item.getFgoodsname().equals("null") || item.getFgoodsname().equals("") || item.getFgoodsid() == null)
		{
			holder.tvfProductnam.setText("");
		}
		else
		{
			holder.tvfProductnam.setText(item.getFgoodsname());
		}
		ArrayList<String> photopaths = item.getImages();
		if(photopaths.size()>0)
		{
			// Four columns per photo row; a new manager is needed for each RecyclerView it is
			// attached to.
			manager = new GridLayoutManager(mContext,4);
			holder.rvfImgPics.setLayoutManager(manager);
			adapter = new PhotoAdapter(mContext, photopaths, 2,false);
			// Only taps do anything here; deleteClick is left empty.
			adapter.setListener(new PhotoAdapter.onItemClick(){
				@Override
				public void itemClick(View view,ArrayList<String> piclists,int position) 
				{
					Bundle bundle = new Bundle();
					// The viewer receives the full path list under "piclists" and the tapped index
					// under "position".
					bundle.putStringArrayList("piclists",piclists);
					bundle.putInt("position", position);
					Intent intent = new Intent(mContext, ShowBigPicActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
				@Override
				public void deleteClick(View view, ArrayList<String> piclists,
						int position) {
				}
			});
			holder.rvfImgPics.setAdapter(adapter);
		}
		else
		{
			// A reused row drops the photos of the product it showed before.
			holder.rvfImgPics.setAdapter(null);
		}
		return convertView;
	}

	
	class ViewHolder{
		TextView tvfclmno,tvfProductnam,tvfclmdesc;
		RecyclerView rvfImgPics;
		public ViewHolder(View v)
		{
			tvfclmno = (TextView)v.findViewById(R.id.tvfComplaintOrder);
			tvfProductnam = (TextView)v.findViewById(R.id.tvfComplaintProduct);
			tvfclmdesc = (TextView)v.findViewById(R.id.tvfCpProductExplain);
			rvfImgPics = (RecyclerView)v.findViewById(R.id.rvfImgPics);
		}
		
	}	
}
