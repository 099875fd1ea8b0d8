/*
 * A composite search box inflated from search_layout: an input field, a clear icon, a search
 * button and a list of suggestions. Typing switches the list between the hint adapter (empty
 * input) and the autocomplete adapter (non-empty input) and shows or hides the clear icon. A
 * tapped suggestion, the keyboard search action and the search button all go through
 * notifyStartSearching. That method passes the trimmed text to the registered listener and hides
 * the soft keyboard.
 */
package Custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import velmerex.mobileorder.R;

/**
 * @ClassName: SearchView
 * @Title: 自定义的SearchView控件
 */
@SuppressLint("Instantiatable")
public class SearchView extends LinearLayout implements View.OnClickListener
{

	private Context mContext;
	private ImageView ivDelete;// 删除按钮
	private Button btnSearch;// 搜索按钮
	private EditText etInput;// 搜索框
	private ListView lvTips;// 模糊查询联想到的数据列表
	private SearchViewListener mListener;// 搜索监听器
	private ArrayAdapter<String> mHintAdapter;// 联想提示的适配器
	private ArrayAdapter<String> mAutoCompleteAdapter;// 自动补全的适配器

	/***
	 * 设置搜索回调接口
	 *
	 * @param listener
	 */
	public void setSearchViewListener(SearchViewListener listener)
	{
		mListener = listener;
	}

	public SearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.mContext = context;

		// Inflating into this makes the layout's views children of this LinearLayout, so initViews
		// can find them by id.
		LayoutInflater.from(context).inflate(R.layout.search_layout, this);
		initViews();
	}

	private void initViews()
	{
		etInput = (EditText) findViewById(R.id.search_et_input);
		ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
		btnSearch = (Button) findViewById(R.id.search_btn_back);
		lvTips = (ListView) findViewById(R.id.search_lv_tips);
		// 给提示条目绑定一个点击监听
		lvTips.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
			                        long id)
			{
				// 获取到当前监听的View中的内容
				String keyWord = parent.getAdapter().getItem(pos).toString()
						.trim();
				// 然后就将内容填充到输入框
				etInput.setText(keyWord);
				// 将光标移动到输入框的末尾
				etInput.setSelection(keyWord.length());
				// 将提示信息隐藏
				lvTips.setVisibility(View.GONE);
				// 最后开始进行搜索
				notifyStartSearching();
			}
		});

		// 键盘编辑器的回车键功能
		etInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			/***
			 * 输入框内的搜索键触发搜索
			 * @param v
			 * @param actionId
			 * @param event
			 * @return
			 */
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				switch (actionId)
				{
					case EditorInfo.IME_ACTION_SEARCH:
						lvTips.setVisibility(View.GONE);
						notifyStartSearching();
						break;
					default:
						break;
				}
				// Returns true for every action id, so the field consumes all editor actions, not
				// only search.
				return true;
			}
		});
		ivDelete.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		// 接下来的事件监听就比较重要了
		etInput.addTextChangedListener(new EditChangedListener());
		etInput.setOnClickListener(this);

	}

	/**
	 * @Title: SearchView.java
	 * @Description: 输入框发生改变后的监听
	 */
	private class EditChangedListener implements TextWatcher
	{

		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before,
		                          int count)
		{

			// Non-empty text shows the suggestion list and swaps in the autocomplete adapter only
			// if it is set and not already attached, which avoids resetting the list on every
			// keystroke.
			if (!"".equals(s.toString()))
			{
				ivDelete.setVisibility(View.VISIBLE);
				lvTips.setVisibility(View.VISIBLE);
				if (mAutoCompleteAdapter != null
						&& lvTips.getAdapter() != mAutoCompleteAdapter)
				{
					lvTips.setAdapter(mAutoCompleteAdapter);
				}
			} else
			{
				ivDelete.setVisibility(View.GONE);
				// Empty text, including clearing through the delete icon, puts the hint adapter
				// back if one is set and hides the list.
				if (mHintAdapter != null)
				{
					lvTips.setAdapter(mHintAdapter);
				}
				lvTips.setVisibility(View.GONE);
			}
		}

		public void afterTextChanged(Editable s)
		{

		}

	}

	/***
	 * 通知监听器以输入框内容开始搜索，并隐藏输入法
	 */
	private void notifyStartSearching()
	{
		if (mListener != null)
		{
			// With no listener, the keyboard is still hidden.
			mListener.onSearch(etInput.getText().toString().trim());
		}
		// 然后隐藏输入法窗口
		((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
	}

	/**
	 * @Title: SearchView.java
	 * @Description: 设置搜索回调接口
	 */
	public interface SearchViewListener
	{
		/**
		 * 搜索按钮的点击事件
		 * 
		 * @param text
		 */
		public void onSearch(String text);
	}

	/**
	 * 设置提示 Adapter，列表尚无适配器时直接使用
	 */
	public void setTipsHintAdapter(ArrayAdapter<String> adapter)
	{
		this.mHintAdapter = adapter;
		// When the list already has an adapter, the new hint adapter is used only the next time
		// the input becomes empty.
		if (lvTips.getAdapter() == null)
		{
			lvTips.setAdapter(mHintAdapter);
		}
	}// end setTipsHintAdapter method

	/**
	 * 设置自动补全 Adapter
	 *
	 * @param adapter
	 */
	public void setAutoCompleteAdapter(ArrayAdapter<String> adapter)
	{
		// Not attached here; it is put on the list by the next non-empty text change.
		this.mAutoCompleteAdapter = adapter;
	}// end setAutoCompleteAdapter method

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search_iv_delete:// 删除搜索字段
				// Setting empty text also runs onTextChanged, which hides the list and restores
				// the hint adapter.
				etInput.setText("");
				ivDelete.setVisibility(View.GONE);
				break;
			case R.id.search_btn_back:// 点击搜索或者搜索图标
				lvTips.setVisibility(View.GONE);
				notifyStartSearching();
				break;
			case R.id.search_et_input:// 点击搜索框
				lvTips.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
}
