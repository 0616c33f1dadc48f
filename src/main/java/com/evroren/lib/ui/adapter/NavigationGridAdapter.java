/*
 * Backs a two-column navigation grid. Each position pairs the upper-cased label from the string
 * list with the drawable at the same index. Each cell also gets a divider background chosen by its
 * column and by whether it sits in the last row.
 */
package com.evroren.lib.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;

import java.util.List;

public class NavigationGridAdapter extends ArrayAdapter<String> {

	private List<String> items;
	private List<Integer> drawableArray;
	private Context mContext;

	public NavigationGridAdapter(Context context, List<String> objects, List<Integer> drawableArray) {
		super(context, 0);
		items = objects;
		this.drawableArray = drawableArray;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void setSelectedItemPosition(int position){
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		convertView = LayoutInflater.from(mContext).inflate(R.layout.navigation_grid_item, parent, false);

		((ImageView) convertView.findViewById(R.id.navigation_grid_item_imageview)).setImageResource(drawableArray.get(position));

		JTextView txtTitle = (JTextView) convertView.findViewById(R.id.navigation_grid_item_textview);
		txtTitle.setText(getItem(position));
		txtTitle.setAllCaps(true);

		LinearLayout llNavigationGridItem = (LinearLayout) convertView.findViewById(R.id.ll_navigation_grid_item);

		// Example with 5 items: rows = 5/2 + 5%2 = 3. Position 4 gives idx 2 and menuRow 3, which
		// is not below rows, so it takes the even bottom divider. Position 1 gives menuRow 1 in
		// the odd column, so it takes the plain odd divider.
		int idx = position / 2;
		int rows = getCount() / 2 + getCount() % 2;
		int menuRow = idx + 1;

		int resId = position % 2 == 0 ? menuRow < rows ? R.drawable.new_menu_grid_divider_even : R.drawable.new_menu_grid_divider_even_bottom : menuRow < rows ? R.drawable.new_menu_grid_divider_odd : R.drawable.new_menu_grid_divider_odd_bottom;
		llNavigationGridItem.setBackgroundResource(resId);

		return convertView;
	}

	@Override
	public String getItem(int position){
		return items.get(position).toUpperCase();
	}

}
