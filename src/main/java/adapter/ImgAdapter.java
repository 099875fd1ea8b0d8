/*
 * Shows a list of image files, each with its date text, loading the pictures through Glide. The
 * caller passes the list in through the constructor or setData. getCount and getView read it each
 * time the view asks for rows. Each row view caches its ImageView and TextView in an inner holder
 * stored as the view's tag.
 */
package adapter;

import Data.ImageTime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.util.ArrayList;

import velmerex.mobileorder.R;

public class ImgAdapter extends BaseAdapter {

    private Context mContext; // 上下文
    private ArrayList<ImageTime> fileInfo;

    public ImgAdapter(Context mContext, ArrayList<ImageTime> fileInfo) {
        this.mContext = mContext;
        this.fileInfo = fileInfo;
    }

    /**
     * Only swaps the list reference. The caller must then call notifyDataSetChanged for the view
     * to pick up the new rows.
     */
    public void setData(ArrayList<ImageTime> fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public int getCount() {

        return (fileInfo != null && fileInfo.size() > 0) ? fileInfo.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.img_item, null);
            holder.ivImage = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            holder.tvfCreateTime = (TextView) convertView
                    .findViewById(R.id.tvfCreateTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With no data the row is returned without binding anything.
        if (fileInfo == null || fileInfo.size() < 1)
            return convertView;
        holder.tvfCreateTime.setText(fileInfo.get(position).getDate());
        File f = new File(fileInfo.get(position).getFilePath());
        //加载图片
        holder.ivImage.setImageResource(R.drawable.imgbgf_s);
        // The signature includes the file's last-modified time, so Glide's cache key changes when
        // the file is rewritten and the image is loaded again instead of served from cache.
        Glide.with(mContext).load(f)
                .signature(new MediaStoreSignature("image/jpeg", f.lastModified(), 0))
                .into(holder.ivImage);
        return convertView;
    }

    class ViewHolder {
        ImageView ivImage;
        TextView tvfCreateTime;
    }
}
