/*
 * Push card that shows a row of up to five app icons, loaded asynchronously from the item's icon
 * list, beside a right button. The button's click intent also carries the icons' data strings as
 * the auto-update list. Besides the base checks it needs at least one icon entry.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.task.ImageLoader;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.ImgInfo;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationIconList extends PushNotification
{
	/**
	 * View ids are resolved once at class load; their count caps how many icons a card shows.
	 */
	protected static final int[] iconResIds = new int[] {
			NotificationResources.getViewId("icon1"),
			NotificationResources.getViewId("icon2"),
			NotificationResources.getViewId("icon3"),
			NotificationResources.getViewId("icon4"),
			NotificationResources.getViewId("icon5") };
	
	protected List<ImgInfo> iconList = null;
	
	
	public PushNotificationIconList(int notificationId, PushItem pushItem)
	{
		super(notificationId, pushItem);
		
		if(pushItem != null)
		{
			this.iconList = pushItem.iconUrlList;
		}
	}
	
	@Override
	protected boolean isPushInfoValid()
	{
		if(!super.isPushInfoValid())
		{
			return false;
		}
		
		if(this.iconList == null || this.iconList.size() <= 0)
		{
			Logger.debug("PushNotificationType1", "jxlhPush 应用iconList 为空导致push无法显示！！");
			return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean buildCard()
	{
		initLayout("notification_card1");
		
		if(this.smallView == null)
		{
			return false;
		}
		
		// 加载icon
		this.loadIcons(smallView, iconList, iconResIds);
		return true;
	}
	
	@Override
	protected boolean buildRightButton()
	{
		// Must run before getRightButtonIntent, because createActionIntent adds the auto-update
		// list only if it is already filled.
		fillAutoUpdateList();
		int rightLayoutId = NotificationResources.getLayoutId("notification_right");
		
		rightView = createRemoteViews(rightLayoutId);
		int rightButtonId = NotificationResources.getViewId("rightButton");
		
		// Defaults are applied after the right view is created but before its label and click
		// intent are set.
		if (button == null || button.content == null || TextUtils.isEmpty(button.content) || button.actionUrl == null	|| TextUtils.isEmpty(button.actionUrl))
		{
			button = new Button();
			button.content = "立即更新";
			button.actionUrl = this.pushItem.actionUrl;
		}

		rightView.setTextViewText(rightButtonId, Html.fromHtml(button.content));
		rightView.setOnClickPendingIntent(rightButtonId, getRightButtonIntent());

		int rightContainerId = NotificationResources.getViewId("rightContainer");
		smallView.removeAllViews(rightContainerId);
		smallView.addView(rightContainerId, rightView);

		smallView.setViewVisibility(rightContainerId, View.VISIBLE);
		
		return rightView != null;
	}
	
	protected void loadIcons(RemoteViews parent, List<ImgInfo> iconList, int[] iconResIds)
	{
		// Loads min(iconResIds.length, list size) icons. An entry with no data is skipped but
		// keeps its slot: if the second of three entries is empty, icon2 is left unset and icon3
		// still gets the third.
		for(int i = 0; i < iconResIds.length && i < iconList.size(); i++)
		{
			ImgInfo imgInfo = iconList.get(i);
			
			if(imgInfo == null || TextUtils.isEmpty(imgInfo.data))
			{
				continue;
			}
			
			ImageLoader task = new ImageLoader(imgInfo);
			task.setLoadListener(new IconLoadCallback(this, parent, iconResIds, i));
			this.addTask(task);
		}
	}

	public void fillAutoUpdateList()
	{
		if (this.pushItem == null)
		{
			return;
		}

		if (this.iconList == null || this.iconList.size() < 1)
		{
			return;
		}

		// Collects every non-empty data string from the whole list, not only the first five shown;
		// the list stays null when pushItem is null or iconList is empty.
		this.autoUpdateAppList = new ArrayList<String>();

		for (ImgInfo imgInfo : iconList)
		{
			if (imgInfo == null || TextUtils.isEmpty(imgInfo.data))
			{
				continue;
			}

			this.autoUpdateAppList.add(imgInfo.data);
		}
	}
}
