/*
 * Adapts a list of TextValueObj choices to a list view, one inflated list_item row per entry
 * showing only its text. The value is not shown; callers get it back through getItem.
 */
package com.lorsavex.oms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.model.TextValueObj;

import java.util.List;

/**
 * A row per choice, showing its text.
 */
public class TextValueAdapter extends BaseAdapter
{
	/**
	 * Held as given, not copied, so later changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<TextValueObj> mList;
	private LayoutInflater mInflater;

	public TextValueAdapter(Context context, List<TextValueObj> list)
	{
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// A null list gives no rows, so getItem and getView are never asked for a position.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public TextValueObj getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Inflated only when there is no recycled row to reuse; the text is set on every call.
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.text_name)).setText(getItem(position).text);
		return convertView;
	}
}
