package com.obvotix.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over the caller's list. The list is kept by reference, so changes the caller makes to it
 * show after notifyDataSetChanged.
 */
public abstract class BaseArrayAdapter<T> extends BaseAdapter
{
    protected Context context;
    protected LayoutInflater inflater;
    private List<T> data;

    public BaseArrayAdapter(Context context, List<T> data)
    {
	this.context = context;
	this.inflater = LayoutInflater.from(context);
	this.data = data;
    }

    @Override
    public int getCount()
    {
	return data.size();
    }

    @Override
    public T getItem(int position)
    {
	return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
	return position;
    }
}
