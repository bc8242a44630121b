/*
 * Shows each user info response as a contact row with a nickname and an avatar. getView reuses
 * recycled rows through a Holder kept in the view's tag, inflating the layout and looking up child
 * views only when no view is passed in.
 */
package com.obvotix.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotix.app.Globals;
import com.obvotix.app.R;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.base.adapter.BaseArrayAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactListAdapter extends
	BaseArrayAdapter<Net.get_user_info_res>
{
    Context context;
    Activity activity;
    Holder holder;

    public ContactListAdapter(Context context, Activity activity,
	    List<Net.get_user_info_res> data)
    {
	super(context, data);
	this.context = context;
	this.activity = activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

	holder = null;
	// Only a fresh inflate builds a Holder; a recycled view must already carry one in its tag from
	// this branch.
	if (convertView == null)
	{
	    convertView = inflater.inflate(R.layout.contacts_item, null);

	    holder = new Holder();

	    holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);

	    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

	    convertView.setTag(holder);
	}
	else
	{
	    holder = (Holder) convertView.getTag();
	}

	Net.get_user_info_res item = getItem(position);

	holder.tvTitle.setText(item.getNickname());

	// The avatar URL is the IM image base URL followed by the item's icon value.
	ImageLoader.getInstance().displayImage(Globals.IM_IMAGE_URL + item.getIcon(), holder.imgHead);

	return convertView;
    }

    private class Holder
    {
	public ImageView imgHead;
	public TextView tvTitle;
    }
}
