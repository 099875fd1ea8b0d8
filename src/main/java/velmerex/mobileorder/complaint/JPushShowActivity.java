/*
 * Shows the alert text of a JPush notification from the launching intent, indented by leading
 * spaces, and closes when the button is pressed.
 */
package velmerex.mobileorder.complaint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import velmerex.mobileorder.R;

/**
 * 极光推送通知活动
 */
public class JPushShowActivity extends Activity
{
	private TextView tvfMsg;
	private Button btnfEnter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpushshow);
		tvfMsg = (TextView) findViewById(R.id.tvfMsg);
		btnfEnter = (Button) findViewById(R.id.btnfEnter);
		if (getIntent() != null)
		{
			// The alert is read from the intent's extras under JPushInterface.EXTRA_ALERT.
			String alert = getIntent().getExtras().getString(JPushInterface.EXTRA_ALERT);
			tvfMsg.setText("        "+alert);
		}
		btnfEnter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

}
