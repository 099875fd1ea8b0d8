/*
 * Push card with title, content text and a right button whose default label is 立刻查看. It needs
 * non-empty content on top of the base checks and lays out notification_card2.
 */
package com.tencent.external.tmassistantsdk.notification.push;

import android.text.TextUtils;
import android.view.View;

import com.tencent.external.tmassistantbase.util.Logger;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.Button;
import com.tencent.external.tmassistantsdk.notification.protocol.jce.PushItem;
import com.tencent.external.tmassistantsdk.notification.util.NotificationResources;

public class PushNotificationViewCard extends PushNotification
{
	public PushNotificationViewCard(int notificationId, PushItem pushItem)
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
			Logger.debug("PushNotificationType1", "jxlhPush content为空导致push无法显示！！");
			return false;
		}
		
		return true;
	}
	
	@Override
	protected boolean buildCard()
	{
		initLayout("notification_card2");
		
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
		int rightLayoutId = NotificationResources.getLayoutId("notification_right");
		
		// Guarantees a button with an action URL before getRightButtonIntent reads it.
		if (button == null || button.content == null || TextUtils.isEmpty(button.content)
				|| button.actionUrl == null	|| TextUtils.isEmpty(button.actionUrl))
		{
			button = new Button();
			button.content = "立刻查看";
			button.actionUrl = this.pushItem.actionUrl;
		}

		int rightButtonId = NotificationResources.getViewId("rightButton");
		int rightContainerId = NotificationResources.getViewId("rightContainer");

		rightView = createRemoteViews(rightLayoutId);
		// rightView itself gets only the click intent.
		rightView.setOnClickPendingIntent(rightButtonId, getRightButtonIntent());
		smallView.removeAllViews(rightContainerId);
		smallView.addView(rightContainerId, rightView);

		smallView.setViewVisibility(rightContainerId, View.VISIBLE);
		// The label is set on smallView after rightView is added, and it comes from
		// pushItem.button rather than the local button; an empty label there falls back to the
		// same default text.
		String rightButtonText = pushItem.button == null || TextUtils.isEmpty(pushItem.button.content) ? "立刻查看":pushItem.button.content;
		smallView.setTextViewText(rightButtonId,rightButtonText);
		
		// Returns true whenever it completes.
		return true;
	}
}
