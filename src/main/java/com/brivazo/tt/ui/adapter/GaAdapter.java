/*
 * Shows an array of GaData items as rows, each with an optional image and a title, and applies one
 * title color to every row. Each getView call inflates a fresh adapter_ga_item view and does not
 * use the recycled view, so every row is built from scratch from gaDataArr.
 */
package com.brivazo.tt.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivazo.tt.R;
import com.brivazo.tt.ui.vo.GaData;
import com.brivazo.tt.utils.ImageUtil;

import org.apache.commons.lang3.StringUtils;

public class GaAdapter extends BaseAdapter {

	private GaData[] gaDataArr = new GaData[0];
	private Context context;
	private int itemTitleColor;
	private int itemBackgroundColor;

	public GaAdapter(Context context, GaData[] gaDataArr) {
		super();
		this.context = context;
		this.gaDataArr = gaDataArr;
	}

	@Override
	public int getCount() {
		// A null array counts as empty. getItem returns null for any index outside 0 to count
		// minus one, for example index 3 of a three-item array.
		return gaDataArr == null ? 0 : gaDataArr.length;
	}

	@Override
	public Object getItem(int location) {
		return location >= 0 && location < getCount() ? gaDataArr[location]
				: null;
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int location, View view, ViewGroup parent) {
		View resultView = LayoutInflater.from(context).inflate(
				R.layout.adapter_ga_item, null);
		GaTag tag = new GaTag();
		tag.imgIv = (ImageView) resultView.findViewById(R.id.gaitem_img_iv);
		tag.titleTv = (TextView) resultView.findViewById(R.id.gaitem_title_tv);

		String imgUri = gaDataArr[location].getImgUri();
		int imgResId = gaDataArr[location].getImgRes();

		// A non-blank URI wins over a resource id. With a blank URI and a resource id of 0 or
		// less, the image view is hidden, so "" and 0 give GONE.
		if (StringUtils.isNotBlank(imgUri)) {
			Bitmap btm = ImageUtil.getBigBitmapForDisplay(imgUri, context);
			tag.imgIv.setImageBitmap(btm);
			tag.imgIv.setVisibility(View.VISIBLE);
		} else if (imgResId > 0) {
			tag.imgIv.setImageResource(imgResId);
			tag.imgIv.setVisibility(View.VISIBLE);
		} else {
			tag.imgIv.setVisibility(View.GONE);
		}
		tag.titleTv.setText(gaDataArr[location].getTitle());
		// Zero means no override, and the layout's own title color stays. A color whose int value
		// is 0 therefore cannot be applied this way.
		if (itemTitleColor != 0) {
			tag.titleTv.setTextColor(itemTitleColor);
		}
		return resultView;
	}

	public void setItemTitleColor(int itemTitleColor) {
		this.itemTitleColor = itemTitleColor;
	}

	public void setItemBackgroundColor(int itemBackgroundColor) {
		this.itemBackgroundColor = itemBackgroundColor;
	}

	class GaTag {
		ImageView imgIv;
		TextView titleTv;
	}
}
