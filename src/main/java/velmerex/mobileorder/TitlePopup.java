/*
 * Popup menu shown from MainActivity that lists ActionItems through a TitlepopAdapter. The list
 * and its adapter are created only when setOnClickListener runs, so that call must come before
 * show. addAction and cleanAction only change the list and mark it dirty; show pushes the list
 * into the adapter the next time it opens. show places the popup using the screen width and the
 * anchor's bottom edge, then resets MainActivity's window to full size with no padding.
 */
package velmerex.mobileorder;

import Common.ActionItem;
import Common.DCFun;

import adapter.TitlepopAdapter;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class TitlePopup extends PopupWindow {
    private ListView mListView;
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int mScreenWidth;
    private int popupGravity = Gravity.NO_GRAVITY;
    private View.OnClickListener mOnClickListener;
    /**
     * addAction replaces this reference with the caller's list without copying it, so a later
     * cleanAction clears that same caller list.
     */
    private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    /**
     * Set whenever the items change, so show refreshes the adapter only when needed.
     */
    private boolean mIsDirty;
    private int viewHight = 0;
    MainActivity mainActivity;
    View view;
    TitlepopAdapter titlepopAdapter;

    public TitlePopup(MainActivity mainActivity, View view) {
        this(mainActivity, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public TitlePopup(MainActivity mainActivity, View view, int width, int height) {
        this.mainActivity = mainActivity;
        this.view = view;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        mScreenWidth = this.mainActivity.getResources().getDisplayMetrics().widthPixels;

        setWidth(width);
        setHeight(height);

        // A non-null background is needed for outside touches to dismiss the popup on older
        // Android versions.
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(LayoutInflater.from(this.mainActivity).inflate(R.layout.title_popup, null));
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        titlepopAdapter = new TitlepopAdapter(mainActivity, mActionItems, mOnClickListener);
        mListView.setAdapter(titlepopAdapter);
    }

    public void show(View upperView) {

        upperView.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + upperView.getWidth(), mLocation[1]
                + upperView.getHeight());

        if (mIsDirty) {
            populateActions();
        }

        // x is screen width minus 10 px minus half the popup width. With WRAP_CONTENT, getWidth
        // returns -2, so on a 1080 px screen x = 1080 - 10 + 1 = 1071. y is the anchor's bottom
        // edge minus three 64 dp rows.
        showAtLocation(upperView, popupGravity, mScreenWidth - LIST_PADDING * 1 - this.getWidth()/2, mRect.bottom - DCFun.dip2px(mainActivity, 64f)*3);

        WindowManager.LayoutParams winParams = mainActivity.getWindow().getAttributes();
        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mainActivity.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        mainActivity.getWindow().setAttributes(winParams);
    }

    private void populateActions() {
        // The flag is cleared before the adapter gets the whole current list.
        mIsDirty = false;
        titlepopAdapter.appendDatas(mActionItems, true);
    }

    /**
     * @Description: 添加菜单项
     */
    public void addAction(List<ActionItem> actionItems) {
        // A null argument is ignored, which keeps the previous items and the dirty state.
        if (actionItems != null) {
            mActionItems = actionItems;
            mIsDirty = true;
        }
    }

    /**
     * @Description: 清除数据
     */
    public void cleanAction() {
        // An already empty list is left alone, so the flag is not set for no change.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * @Description: 根据位置得到对应的 ActionItem
     */
    public ActionItem getAction(int position) {
        // Out-of-range positions, including any position on an empty list, return null instead of
        // throwing.
        if (position < 0 || position >= mActionItems.size()) {return null;}
        return mActionItems.get(position);
    }

    /**
     * @Description: 设置菜单项点击监听器
     */
    public void setOnClickListener(View.OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
        // Builds a new adapter from the current items and this listener each time. Until this
        // runs, mListView and titlepopAdapter are null, so show must not run with dirty items
        // before it.
        initUI();
    }
}
