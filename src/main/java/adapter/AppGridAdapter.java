/*
 * Feeds a grid with one cell per AppEntity, showing its logo, web URL and name. Cells are recycled
 * through a ViewHolder stored in each view's tag. Logos load asynchronously through xUtils
 * BitmapUtils from the entity's EBS host.
 */
package adapter;

import Entity.AppEntity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import velmerex.mobileorder.R;

public class AppGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<AppEntity> lstApp;
	
	/// 图片异步加载类
	private BitmapUtils bitmapUtils;
	
	public AppGridAdapter(Context context,List<AppEntity> lstApp) 
	{
		this.lstApp = lstApp;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		
		if (lstApp.size() > 0)
            return lstApp.size();
		else
            return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list. Otherwise an out-of-range position throws from List.get.
		if (lstApp.size() > 0)
            return lstApp.get(position);
		else
            return null;
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the item ID, so IDs follow list order rather than the entity.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null)
		{			
			// Inflating with a null parent ignores the grid's layout params. Each cell is built
			// once and then reused.
			convertView = mInflater.inflate(R.layout.appgriditem, null);
			holder = new ViewHolder();
			holder.imgLogo = (ImageView)convertView.findViewById(R.id.imgLogo);
			holder.txtfWebUrl = (TextView)convertView.findViewById(R.id.txtfWebUrl);
			holder.txtfCName = (TextView)convertView.findViewById(R.id.txtfCName);
			
			convertView.setTag(holder);
		}else {  
            holder = (ViewHolder) convertView.getTag();  
        } 

		
		// These loader settings are reapplied on every bind. They set the image shown when a load
		// fails and turn off original-size decoding.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.imgbgf_s);
		bitmapUtils.configDefaultShowOriginal(false);
		
		//设置加载图片
		AppEntity  entity =  lstApp.get(position);
		String strLogoPath = "http://" + entity.get_fEBSUrl() +"/Upload/" + entity.get_fWebLogoPath();
		bitmapUtils.display(holder.imgLogo, strLogoPath);
		
		holder.txtfWebUrl.setText(entity.get_fWebUrl());
		holder.txtfCName.setText(entity.get_fCName());
		return convertView;
	}
	
	class ViewHolder{
		public ImageView imgLogo;
		public TextView txtfWebUrl;
		public TextView txtfCName;
	}

	
}
