/*
 * Adapters that bind lists of models to Android list and grid views. GridVAdapter turns icon
 * entries into grid cells that show a title, an image and an optional number. Each cell's child
 * views are looked up once and kept in the shared ViewHolder, stored as the view's tag. Recycled
 * cells then reuse those references. Calling notifyChanged swaps in a new list and asks the grid
 * to redraw.
 */
package adapter;

import Entity.IconInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velmerex.mobileorder.R;

/**
 * 初始化gridview的适配器
 */
public class GridVAdapter extends BaseAdapter {
    /**
     * Backing list supplied by the caller and kept by reference. A null list makes getCount report
     * zero cells.
     */
    private List<IconInfo> listGridItems;
    private LayoutInflater mInflater;
    Context ctx;

    public GridVAdapter(List<IconInfo> listGridItems, Context context) {
        super();

        this.listGridItems = listGridItems;
        this.ctx = context;
        // The inflater is taken from the given context once and reused for every new cell.
        mInflater = LayoutInflater.from(context);

    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (listGridItems != null) {
            return listGridItems.size();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return listGridItems.get(position);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id, so ids follow list order rather than item
        // identity.
        return position;
    }

    /**
     * Replaces the list reference and then notifies, so the grid asks getCount and getView again
     * against the new data.
     */
    public void notifyChanged(List<IconInfo> listGridItems) {
        this.listGridItems = listGridItems;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled cell is available. The layout is inflated and its
        // three child views are cached in a holder tag, so later reuse skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.grideitem, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.txt_tx = (TextView) convertView.findViewById(R.id.textView1);
            holder.txtfNum = (TextView) convertView.findViewById(R.id.txtfNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        IconInfo icon = listGridItems.get(position);

        holder.txt_tx.setText(icon.getfTitle());
        // Visibility is set in both branches because a recycled cell may still be GONE from an
        // earlier item. For example, an item with number "3" after one with "" must switch back to
        // VISIBLE.
        if (icon.getfNum().equals("")) {
            holder.txtfNum.setVisibility(View.GONE);
        } else {
            holder.txtfNum.setVisibility(View.VISIBLE);
            holder.txtfNum.setText(icon.getfNum());
        }
        holder.img.setBackgroundResource(icon.getImgRes());

        return convertView;
    }

}
