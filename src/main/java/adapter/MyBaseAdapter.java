/*
 * Generic base for list adapters that keeps items in an in-memory list. It provides add, prepend
 * and clear operations plus null-tolerant count and item lookups. The mutators do not notify the
 * view, so callers change the data first and then call update. Subclasses supply row views through
 * getMyView, which getView calls for every row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> myList = new ArrayList<T>();
    int count = 0;

    public MyBaseAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public List<T> getAdapterData() {
        return myList;
    }

    /**
     * When clear is true the list is emptied before the item is added, so the item becomes the
     * only entry. A null item is ignored and leaves the list untouched, even when clear is true.
     */
    public void appendData(T item, boolean clear) {
        if (item == null)
            return;
        if (clear)
            myList.clear();
        myList.add(item);
    }

    public void appendDatas(List<T> list, boolean clear) {
        if (list == null)
            return;
        if (clear)
            myList.clear();
        myList.addAll(list);
    }

    public void appendDataTop(T item, boolean clear) {
        if (item == null)
            return;
        if (clear)
            myList.clear();
        myList.add(0, item);
    }

    /**
     * Inserts the whole list at the front and keeps its order. For example, [c,d] prepended to
     * [a,b] gives [c,d,a,b].
     */
    public void appendDataTop(List<T> list, boolean clear) {
        if (list == null)
            return;
        if (clear)
            myList.clear();
        myList.addAll(0, list);
    }

    public void update() {
        this.notifyDataSetChanged();
    }

    public void clear() {
        myList.clear();
    }

    public int getCount() {
        if (myList == null)
            return 0;
        else
            return myList.size();

    }

    /**
     * Returns null, instead of throwing, when the list is empty or position is at or past the end.
     */
    public T getItem(int position) {
        if ((myList == null) || (myList.size() <= 0))
            return null;
        if (position >= myList.size())
            return null;
        else
            return myList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public abstract View getMyView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        count++;
        return getMyView(position, convertView, parent);
    }

}
