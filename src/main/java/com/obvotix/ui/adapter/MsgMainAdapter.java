/*
 * Builds the conversation list rows from MessageItemModel items: sender title, latest text, time,
 * avatar and an unread badge. getView reuses recycled rows through a Holder kept in the view's tag
 * and rebinds every shown field, so values from a row's earlier item do not carry over.
 */
package com.obvotix.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotix.app.Globals;
import com.obvotix.app.R;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.ui.base.adapter.BaseArrayAdapter;
import com.obvotix.utils.TextUtils;
import com.obvotix.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class MsgMainAdapter extends BaseArrayAdapter<MessageItemModel>
{
    Context context;
    Activity activity;
    Holder holder;

    public MsgMainAdapter(Context context, Activity activity,
	    List<MessageItemModel> data)
    {
	super(context, data);
	this.context = context;
	this.activity = activity;
    }

    @SuppressLint(value = "InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

	holder = null;
	// The holder is built only for new views; recycled ones hand back the same Holder set here.
	if (convertView == null)
	{
	    convertView = inflater.inflate(R.layout.msg_item_main, null);

	    holder = new Holder();

	    holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);

	    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
	    
	    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	    
	    holder.tvSay = (TextView) convertView.findViewById(R.id.tv_say);
	    
	    holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
	    
	    holder.lytSay = (LinearLayout) convertView.findViewById(R.id.lyt_say);

	    convertView.setTag(holder);
	}
	else
	{
	    holder = (Holder) convertView.getTag();
	}

	MessageItemModel messageItem = getItem(position);

	// Stored time is in seconds; appending "000" gives milliseconds, e.g. 60 becomes 60000.
	holder.tvTime.setText(TimeUtil.formatWithSec(new Date(Long
		.valueOf(messageItem.getTime() + "000"))));
	
	holder.tvSay.setText(messageItem.getSay());
	
	// Badge rule: 0 hides it, 1 to 99 shows the number and anything above 99 shows "99+", e.g. 150
	// becomes "99+". Visibility is set in each case because the view may be recycled from a row
	// whose badge was hidden.
	if (messageItem.getCount() == 0)
	{
	    holder.tvCount.setVisibility(View.GONE);
	}
	else 
	{
	    if (messageItem.getCount() > 99)
	    {
		holder.tvCount.setText("99+");
	    }
	    else 
	    {
		holder.tvCount.setText(messageItem.getCount() + "");
	    }
	    holder.tvCount.setVisibility(View.VISIBLE);
	}
	
	// Without a sender name, the sender's numeric user id is shown as the title.
	if (TextUtils.isEmpty(messageItem.getSendName()))
	{
	    holder.tvTitle.setText(messageItem.getSendUserId() + "");
	}
	else 
	{
	    holder.tvTitle.setText(messageItem.getSendName());
	}

	ImageLoader.getInstance().displayImage(Globals.IM_IMAGE_URL + messageItem.getSendUserHead(), holder.imgHead);

	return convertView;
    }
    
    private void setView(final MessageItemModel messageItem)
    {
	// Posts to the UI thread and writes into the shared holder field, which points at whichever
	// row getView bound last.
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run()
	    {
		holder.tvTitle.setText(messageItem.getSendName());
		ImageLoader.getInstance().displayImage(Globals.IM_IMAGE_URL + messageItem.getSendUserHead(), holder.imgHead);
	    }
	});
    }

    private class Holder
    {
	public ImageView imgHead;
	public TextView tvTitle;
	public TextView tvTime;
	public TextView tvSay;
	public TextView tvCount;
	
	private LinearLayout lytSay;
    }

}
