/*
 * An immutable pair of a drawable resource id and a title string, set once in the constructor and
 * only read afterwards.
 */
package Common;

/**
 * 标题栏弹出菜单的一项：图标与文字
 */
public class ActionItem {
	private int mDrawable;
	private String mTitle;

	public ActionItem(int drawable, String title) {
		this.mDrawable = drawable;
		this.mTitle = title;
	}

	public int getmDrawable() {
		return mDrawable;
	}

	public String getmTitle() {
		return mTitle;
	}
}
