/*
 * Lists the orders a complaint can be filed against, one row per GetCpOrdersItem held by
 * MyBaseAdapter. Each row shows a fixed label, the order number and the formatted order date, and
 * rows are recycled through a ViewHolder kept in the tag.
 */
package adapter;

import Custom.CustomUitls;

import Entity.GetCpOrdersItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import velmerex.mobileorder.R;

/**
 * 选择投诉订单适配器
 */
public class ChoiseCpOrderAdapter extends MyBaseAdapter<GetCpOrdersItem> {

	public ChoiseCpOrderAdapter(Context context) {
		super(context);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final GetCpOrdersItem ordItem = myList.get(position);
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.layout_cpordersitem, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
        {
                // A recycled row reuses the holder saved in its tag, so every shown field is
                // overwritten below.
                holder = (ViewHolder)convertView.getTag();
        }
		holder.tvfCpOrderTitle.setText("投诉订单号:");
		holder.tvfComplaintOrder.setText(ordItem.getFordno());
		// TransFormatTime takes the date's string form along with the view to fill.
		CustomUitls.TransFormatTime(ordItem.getFordrdate().toString(), holder.tvfCpOrderDate);	
		return convertView;
	}
	
	class ViewHolder{
		TextView tvfCpOrderTitle,tvfComplaintOrder,tvfCpOrderDate;
		ImageView imgfComplaintOrder;
		public ViewHolder(View v)
		{
			tvfCpOrderTitle = (TextView)v.findViewById(R.id.tvfCpOrderTitle);
			tvfComplaintOrder = (TextView)v.findViewById(R.id.tvfComplaintOrder);
			tvfCpOrderDate = (TextView)v.findViewById(R.id.tvfCpOrderDate);
			imgfComplaintOrder = (ImageView)v.findViewById(R.id.imgfComplaintOrder);
		}
		
	}
}
