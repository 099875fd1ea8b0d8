/*
 * Binds action items, each with an icon and a title, into rows of a title popup. All rows share
 * one click listener. Each row stores its own position as the clickable layout's tag. This lets
 * the listener read the tag to tell which item was tapped.
 */
package adapter;

import Common.ActionItem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import velmerex.mobileorder.R;

public class TitlepopAdapter extends MyBaseAdapter<ActionItem> {

	View.OnClickListener listener;

	public TitlepopAdapter(Context context, List<ActionItem> data,
                           View.OnClickListener listener) {
		super(context);
		// Replaces the base class's empty list with the caller's list object. Later appendData or
		// clear calls therefore change the caller's list too.
		this.myList = data;
		this.listener = listener;
	}

	@Override
	public View getMyView(int position, View convertView, ViewGroup parent) {
		final ActionItem item = myList.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent without attaching it applies the parent's layout
			// parameters. The adapter view stays in charge of adding the row.
			convertView = mInflater.inflate(R.layout.adapter_titlepop, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgfS.setImageResource(item.getmDrawable());
		holder.tvfS.setText(item.getmTitle());

		// The tag is set again on each bind because a recycled row may still hold an older
		// position.
		holder.llfItem.setTag(position);
		holder.llfItem.setOnClickListener(listener);
		return convertView;
	}

	class ViewHolder {
		LinearLayout llfItem;
		ImageView imgfS;
		TextView tvfS;

		public ViewHolder(View view) {
			llfItem = (LinearLayout) view.findViewById(R.id.llfItem);
			imgfS = (ImageView) view.findViewById(R.id.imgfS);
			tvfS = (TextView) view.findViewById(R.id.tvfS);
		}
	}
}
