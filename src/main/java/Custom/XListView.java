/*
 * A ListView with a pull-down header at position 0 and a load-more footer at the end. onTouchEvent
 * turns finger movement into header height or footer bottom margin. On release, it starts a
 * refresh or a load when the pull passed its threshold. startRefresh and startLoadMore set busy
 * flags and call the listener. The header and footer stay in their busy state until the caller
 * invokes stopRefresh or stopLoadMore. A footer click also starts a load.
 */
package Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import velmerex.mobileorder.R;

/**
 * 可下拉刷新、上拉（或点底部）加载更多的 ListView。
 * 列表头（位置 0）为下拉刷新栏，列表尾为加载更多栏；刷新或加载时回调 IXListViewListener，
 * 直到 stopRefresh()/stopLoadMore() 才恢复。
 */
public class XListView extends ListView
{
	public interface IXListViewListener
	{
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Drag damping: a 90-pixel finger move adds 50 pixels (90 / 1.8) of header height or footer
	 * margin.
	 */
	private static final float OFFSET_RATIO = 1.8f;	// 手指移动距离与拉出距离之比
	private static final int PULL_LOAD_MORE_DELTA = 50;	// 上拉超过这么多像素松手即加载

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no gesture is being tracked; it is reset on release.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint, mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * The content height fixed in the layout. Pulling the header container beyond it arms the
	 * refresh, and refreshing holds the header at this height.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private View mFooterView, mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) header.findViewById(R.id.xlistview_header_container);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progress);
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Added as not selectable, so the header does not respond as a list item.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progress);
		mFooterView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks are ignored while loading is disabled; startLoadMore itself ignores a
				// click during a load already running.
				if (mEnablePullLoad)
				{
					startLoadMore();
				}
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener l)
	{
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable)
	{
		mEnablePullRefresh = enable;
		// INVISIBLE keeps the header's space, while the footer content uses GONE and gives its
		// space up.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable)
	{
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh()
	{
		// The guard keeps a stray call from collapsing a header the user is still pulling.
		if (mPullRefreshing)
		{
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore()
	{
		if (mPullLoading)
		{
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText("查看更多");
		}
	}

	// 上次刷新的时间
	public void setRefreshTime(String time)
	{
		mHeaderTime.setText(time);
	}

	private void startRefresh()
	{
		// The flag is set before the listener runs, so a stopRefresh made synchronously inside
		// onRefresh takes effect.
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在刷新...");
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null)
		{
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore()
	{
		// Repeated triggers from a click or a release during a running load are dropped.
		if (mPullLoading)
		{
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null)
		{
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderHeight()
	{
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing back up past the collapsed state never gives a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterMargin()
	{
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Handles a gesture whose DOWN event this view never received, so the first delta is not
		// measured from -1.
		if (mLastY == -1)
		{
			mLastY = ev.getRawY();
		}
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header grows only at the top of the list, when no refresh is running, and
				// either while it is already open or while the finger moves down.
				if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
						&& (getHeaderHeight() > 0 || deltaY > 0))
				{
					// 在顶部下拉：拉出列表头
					setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
					mHeaderHint.setText(getHeaderHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
					// Keeps the list pinned at its first row while the header grows.
					setSelection(0);
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
						&& (getFooterMargin() > 0 || deltaY < 0))
				{
					// 在底部上拉：拉出列表尾
					setFooterMargin(getFooterMargin() + (int) (-deltaY / OFFSET_RATIO));
					mFooterHint.setText(getFooterMargin() > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
				}
				break;
			default:
				// 松手：拉得够远就刷新或加载，然后收回
				mLastY = -1;
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight)
				{
					startRefresh();
				} else if (!mPullRefreshing)
				{
					// Not pulled far enough and not refreshing: the header collapses. A header
					// that is refreshing keeps its height.
					setHeaderHeight(0);
				}
				if (mEnablePullLoad && !mPullLoading && getFooterMargin() > PULL_LOAD_MORE_DELTA)
				{
					startLoadMore();
				}
				// The footer margin is always reset on release, whether or not a load started.
				setFooterMargin(0);
				break;
		}
		// The event always goes on to ListView, so normal scrolling still happens alongside the
		// pull.
		return super.onTouchEvent(ev);
	}
}
