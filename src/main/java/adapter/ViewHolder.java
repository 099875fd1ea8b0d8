/*
 * Shared holder caching a grid cell's image, title and number views.
 */
package adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public ImageView img;
    public TextView txt_tx;
    public TextView txtfNum;
}
