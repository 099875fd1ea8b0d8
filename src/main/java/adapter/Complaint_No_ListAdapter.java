/*
 * Shows pending complaints, one ComplaitdetailItem per row. Each row shows the complaint number,
 * an indented description, the customer's needed-by date and the complaint date. Rows are recycled
 * through a ViewHolder kept in the tag.
 */
package adapter;

import Custom.CustomUitls;

import Entity.ComplaitdetailItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import velmerex.mobileorder.R;

public class Complaint_No_ListAdapter extends MyBaseAdapter<ComplaitdetailItem> {
	public Complaint_No_ListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final ComplaitdetailItem complaint = myList.get(position);
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.layout_cplist_no_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
        {
                holder = (ViewHolder)convertView.getTag();
        }
		holder.tvfclmno.setText(complaint.getFclmno());
		// Eight leading spaces indent the first line of the description like a paragraph.
		holder.tvfclmdesc.setText("        "+complaint.getFclmdesc());
		// Both dates are formatted and written into their views by TransFormatTime.
		CustomUitls.TransFormatTime(complaint.getFcustneedprodate(),holder.tvfneedprodate);
		CustomUitls.TransFormatTime(complaint.getFclmdate(),holder.tvfclmdate);
		return convertView;
	}
	
	class ViewHolder{
		TextView tvfclmno,tvfneedprodate,tvfclmdesc,tvfclmdate;
		public ViewHolder(View v)
		{
			// The layout IDs differ from the field names they fill; for example, tvfclmno is found
			// by tvfOrderNo and tvfclmdate by tvfPre_orderTime.
			tvfclmno = (TextView)v.findViewById(R.id.tvfOrderNo);
			tvfneedprodate = (TextView)v.findViewById(R.id.tvfNeedProessTimeN);
			tvfclmdesc = (TextView)v.findViewById(R.id.tvfComplaitContent);
			tvfclmdate = (TextView)v.findViewById(R.id.tvfPre_orderTime);
		}
		
	}
}
