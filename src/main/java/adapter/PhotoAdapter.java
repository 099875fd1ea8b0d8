/*
 * Binds a list of image paths or URLs to grid cells through BitmapUtils. Each bind sets the delete
 * mark's visibility and attaches click handlers. The handlers forward the shared path list and the
 * holder's current position to the single onItemClick listener. Nothing happens on a click before
 * setListener is called.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import velmerex.mobileorder.R;

/**
 * 图片网格（RecyclerView）：每格一张网络图片，点击回调 itemClick；
 * 可删除时每格右上角显示删除标记，点击回调 deleteClick
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

	public interface onItemClick {
		void itemClick(View view, ArrayList<String> dataLists, int position);

		void deleteClick(View view, ArrayList<String> dataLists, int position);
	}

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private ArrayList<String> photoPaths;
	/**
	 * Fixed at construction; every cell then shows or hides its delete mark together.
	 */
	private boolean isDelete;
	private onItemClick listener;

	/**
	 * @param type 图片类型，调用方都传 2（只显示已有的图片）
	 * @param isDelete 是否显示删除标记
	 */
	public PhotoAdapter(Context context, ArrayList<String> photoPaths, int type, boolean isDelete) {
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = new BitmapUtils(context);
		this.photoPaths = photoPaths;
		this.isDelete = isDelete;
	}

	public void setListener(onItemClick listener) {
		this.listener = listener;
	}

	@Override
	public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PhotoHolder(inflater.inflate(R.layout.photo_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final PhotoHolder holder, int position) {
		// BitmapUtils loads the image for this path into the cell's ImageView.
		bitmapUtils.display(holder.imgfPic, photoPaths.get(position));
		holder.imgfPicDel.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		// Handlers are attached on every bind because holders are reused. The position is read at
		// click time, so it stays correct after inserts or removals.
		holder.imgfPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemClick(v, photoPaths, holder.getAdapterPosition());
				}
			}
		});
		holder.imgfPicDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The full path list is passed, so the listener can remove the entry itself
					// and then notify the adapter.
					listener.deleteClick(v, photoPaths, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return photoPaths.size();
	}

	/**
	 * Caches the two image views once per inflated cell, so binding does no repeated view lookups.
	 */
	static class PhotoHolder extends RecyclerView.ViewHolder {
		ImageView imgfPic, imgfPicDel;

		PhotoHolder(View v) {
			super(v);
			imgfPic = (ImageView) v.findViewById(R.id.imgfPic);
			imgfPicDel = (ImageView) v.findViewById(R.id.imgfPicDel);
		}
	}
}
