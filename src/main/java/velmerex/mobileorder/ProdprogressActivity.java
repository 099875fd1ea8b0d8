/*
 * Shows the progress of one entry, named by the intent extras fordno and ffgcode. In onCreate it
 * loads the status groups from ProdProgressService and shows them in an expandable list with every
 * group expanded and collapsing blocked. If no groups come back, a tip text replaces the list and
 * its header strip.
 */
package velmerex.mobileorder;

import Entity.GroupStatusEntity;

import Service.ProdProgressService;

import adapter.StatusExpandAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

/**
 * 型号进度查询
 * */
public class ProdprogressActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Button btnBack;
	private ExpandableListView expandlistView;
	private StatusExpandAdapter statusAdapter;
	private TextView txtfOrdNo,txtfFgCode,txtfTipMsg;
	private View group_tiao;
	private String sfOrdNo,sfFgCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_prodprogress);
		context = this;
		expandlistView = (ExpandableListView)findViewById(R.id.expandlist);
		txtfOrdNo = (TextView)findViewById(R.id.txtfOrdNo);
		txtfFgCode = (TextView)findViewById(R.id.txtfFgCode);
		txtfTipMsg = (TextView)findViewById(R.id.txtfTipMsg);
		group_tiao = (View)findViewById(R.id.group_tiao);
		Intent intent = getIntent();
		sfOrdNo=intent.getStringExtra("fordno");
		sfFgCode=intent.getStringExtra("ffgcode");
		// Each header is a fixed prefix followed by the extra's value; a missing extra shows as
		// the text "null".
		txtfOrdNo.setText("\u7481\u3220\u5d1f\u9359\u51e4\u7d30"+sfOrdNo);
		txtfFgCode.setText("\u6d5c\u0443\u6427\u9359\u51e4\u7d30"+sfFgCode);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		initExpandListView();
	}

	private void initExpandListView() {
		// The list is fetched on the UI thread in onCreate, so the screen waits for this call to
		// finish.
		List<GroupStatusEntity> groupLst = ProdProgressService.GetGroupList(sfOrdNo, sfFgCode);
		if (groupLst.size() > 0){
			txtfTipMsg.setVisibility(View.GONE);
			group_tiao.setVisibility(View.VISIBLE);
			expandlistView.setVisibility(View.VISIBLE);
			statusAdapter = new StatusExpandAdapter(context, groupLst);
			expandlistView.setAdapter(statusAdapter);
			expandlistView.setGroupIndicator(null);
			expandlistView.setSelection(0);
			  
			// Right after setAdapter every group is collapsed, so getCount equals the number of
			// groups; with 3 groups, the loop expands groups 0, 1 and 2.
			int count = expandlistView.getCount();
			for (int i = 0; i < count; i++) {
				expandlistView.expandGroup(i);
			}
			expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// Returning true consumes group clicks, so the groups stay expanded.
				return true;
				}
			});
		}else {
			// With an empty list, only the tip text stays visible.
			txtfTipMsg.setVisibility(View.VISIBLE);
			txtfTipMsg.setText("\u5a0c\u2103\u6e41\u93b5\u60e7\u57cc\u9429\u7a3f\u7c32\u9428\u52ee\u7e58\u6434\ufe3f\u4fca\u93ad\ufffd!");
			expandlistView.setVisibility(View.GONE);
			group_tiao.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v.getId() == R.id.btnBack) {
			finish();
		} 
	}
}
