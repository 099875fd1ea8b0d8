/*
 * Feeds an ExpandableListView: each GroupStatusEntity is a group row, and its childList gives the
 * child rows. Counts and lookups go straight to the caller's list. Row views are reused through
 * convertView. IDs are plain positions, so hasStableIds reports false. The remark line is hidden
 * when empty, and child rows cannot be selected.
 */
package adapter;

import Entity.ChildStatusEntity;
import Entity.GroupStatusEntity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import velmerex.mobileorder.R;

/**
 * 生产进度列表：组为进度环节（GroupStatusEntity），子项为该环节的 childList
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Not copied; the caller's later changes show up after a notifyDataSetChanged call.
	 */
	private List<GroupStatusEntity> groupList;

	public StatusExpandAdapter(Context context, List<GroupStatusEntity> groupList) {
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	// childList 可能为 null，此时该组没有子项
	@Override
	public int getChildrenCount(int groupPosition) {
		List<ChildStatusEntity> childList = groupList.get(groupPosition).getChildList();
		return childList == null ? 0 : childList.size();
	}

	@Override
	public GroupStatusEntity getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public ChildStatusEntity getChild(int groupPosition, int childPosition) {
		// Reached through getChildView only for childPosition below getChildrenCount, which is 0
		// for a null childList, so such a group never gets here that way.
		return groupList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// IDs equal positions and change whenever the list changes, which is why hasStableIds
		// returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled view is reused as is, so every field below is set again on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.status_group_item, parent, false);
		}
		GroupStatusEntity group = getGroup(groupPosition);
		((TextView) convertView.findViewById(R.id.tvfTraceName)).setText(group.getFtracename());
		((TextView) convertView.findViewById(R.id.tvfTraceDate)).setText(group.getFdate());
		TextView tvfRemark = (TextView) convertView.findViewById(R.id.tvfTraceRemark);
		tvfRemark.setText(group.getFremark());
		// TextUtils.isEmpty treats null and "" as empty. Visibility is set both ways because a
		// recycled view may carry another group's state.
		tvfRemark.setVisibility(TextUtils.isEmpty(group.getFremark()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.status_child_item, parent, false);
		}
		ChildStatusEntity child = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tvfPrcName)).setText(child.getFprcname());
		((TextView) convertView.findViewById(R.id.tvfStatus)).setText(child.getFstatus());
		((TextView) convertView.findViewById(R.id.tvfEmpName)).setText(child.getFempname());
		((TextView) convertView.findViewById(R.id.tvfChildDate)).setText(child.getFdate());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows show status only; returning false makes them ignore selection.
		return false;
	}
}
