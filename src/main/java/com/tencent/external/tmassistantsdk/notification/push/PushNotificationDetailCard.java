/*
 * Push card with title, content text and a right button, plus an expanded view that shows the
 * item's detail text. It requires non-empty content on top of the base checks and lays out
 * notification_card3. When the item's button is incomplete, it fills in a default button label and
 * action.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

public class PushNotificationDetailCard extends PushNotification
{
	public PushNotificationDetailCard(int notificationId, PushItem pushItem)
	{
		super(notificationId, pushItem);
	}

	@Override
	protected boolean isPushInfoValid()
	{
		if(!super.isPushInfoValid())
		{
			return false;
		}
		
		if(TextUtils.isEmpty(pushItem.content))
		{
			Logger.debug("PushNotificationType3", "jxlhPush content为空导致push无法显示！！");
			return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean buildCard()
	{
		initLayout("notification_card3");
		
		if(this.smallView == null)
		{
			return false;
		}
		
		this.fillContentText();
		
		return true;
	}
	
	@Override
	protected boolean buildRightButton()
	{
		// A button lacking a label or action URL gets a default label and the push item's action
		// URL, so getRightButtonIntent below always has a button.
		if (button == null || button.content == null || TextUtils.isEmpty(button.content) || button.actionUrl == null	|| TextUtils.isEmpty(button.actionUrl))
		{
			button = new Button();
			button.content = "立即更新";
			button.actionUrl = this.pushItem.actionUrl;
		}

		int rightLayoutId = NotificationResources.getLayoutId("notification_right");
		rightView = createRemoteViews(rightLayoutId);
		int rightButtonId = NotificationResources.getViewId("rightButton");
		
		rightView.setTextViewText(rightButtonId, Html.fromHtml(button.content));
		rightView.setOnClickPendingIntent(rightButtonId, getRightButtonIntent());
		
		int rightContainerId = NotificationResources.getViewId("rightContainer");
		
		smallView.removeAllViews(rightContainerId);
		smallView.addView(rightContainerId, rightView);
		smallView.setViewVisibility(rightContainerId, View.VISIBLE);

		return rightView != null;
	}
	
	@Override
	protected boolean buildDetailContent()
	{
		if (pushItem == null)
		{
			return false;
		}

		// Without detail text the card is still valid, unless the template is 7, where detail text
		// is required and its absence fails the build.
		if ((pushItem.detailContent == null || pushItem.detailContent.equals(""))
				&& pushItem.pushTemplate != 7) 
		{
			return true;
		}

		if (smallView == null || TextUtils.isEmpty(pushItem.detailContent)) 
		{
			return false;
		}

		int bigTextId = NotificationResources.getViewId("big_text");

		if (this.contentTextSize > 0)
		{
			smallView.setFloat(bigTextId, "setTextSize", this.contentTextSize);
		}
		
		smallView.setTextViewText(bigTextId, Html.fromHtml(pushItem.detailContent));
		smallView.setViewVisibility(bigTextId, View.VISIBLE);
		// The expanded view is the same RemoteViews as the collapsed one, now with big_text
		// visible.
		detailView = smallView;

		// On API 16 and later the result also depends on the reflective field writes succeeding.
		return setBigContentView(notification, detailView);
	}
}
