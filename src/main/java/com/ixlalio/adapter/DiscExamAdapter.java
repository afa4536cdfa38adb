/*
 * Reuses OptionAdapter's rows for the DISC test and only repaints each option's background:
 * option_bg4 for the chosen row and option_bg1 for every other.
 */
package com.ixlalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixlalio.R;
import com.ixlalio.bean.Option;

import java.util.List;

/**
 * DISC测试选项：没有对错，只标出选中的一项
 */
public class DiscExamAdapter extends OptionAdapter {
	/**
	 * -1 means nothing is chosen yet. Kept here, so OptionAdapter's right and wrong marks stay off.
	 */
	private int selectItem = -1;

	public DiscExamAdapter(List<Option> optionList, Context context) {
		super(optionList, context, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// Every row is repainted on each bind, so a recycled row cannot keep an old highlight. A
		// new choice shows only once the list redraws.
		row.findViewById(R.id.tvOption).setBackgroundResource(position == selectItem ? R.drawable.option_bg4 : R.drawable.option_bg1);
		return row;
	}

	@Override
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
