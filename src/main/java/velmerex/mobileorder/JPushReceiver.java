/*
 * Handles JPush broadcasts by action. An opened notification starts JPushShowActivity with the
 * broadcast's extras. A custom message is sent on as a new app broadcast carrying its message and
 * extras strings. Other actions are ignored.
 */
package velmerex.mobileorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import velmerex.mobileorder.complaint.JPushShowActivity;

/**
 * 接收极光推送的广播：打开的通知交给 JPushShowActivity 显示，自定义消息转发给 StartActivity
 */
public class JPushReceiver extends BroadcastReceiver {
	/**
	 * Action of the forwarded broadcast; receivers of custom messages register for this string.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "velmerex.mobileorder.MESSAGE_RECEIVED_ACTION";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 用户点开了通知：显示通知内容
			Intent show = new Intent(context, JPushShowActivity.class);
			// Falls back to an empty Bundle when the broadcast carried no extras.
			show.putExtras(bundle == null ? new Bundle() : bundle);
			// NEW_TASK is required to start an activity from a receiver's non-activity context.
			show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(show);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && bundle != null) {
			// 自定义消息：转发给已注册的界面
			Intent msg = new Intent(MESSAGE_RECEIVED_ACTION);
			msg.putExtra("message", bundle.getString(JPushInterface.EXTRA_MESSAGE));
			msg.putExtra("extras", bundle.getString(JPushInterface.EXTRA_EXTRA));
			// A plain sendBroadcast, so any registered receiver for the action gets it.
			context.sendBroadcast(msg);
		}
	}
}
