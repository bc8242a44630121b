/*
 * Renders the rows of a chat conversation from a mixed list holding either protobuf talk messages
 * or ChatItemModel entries. getView picks the outgoing or incoming row layout by comparing the
 * sender id with AppDefault.DEF_USER_ID. It then fills in the message body, an optional timestamp
 * and the sender's avatar, and returns the new view. Avatars of the other party come from the
 * static ChatFragmentActivity.OtherHead, which must be set before rows are drawn or those avatars
 * are not requested.
 */
package com.obvotix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotix.app.AppDefault;
import com.obvotix.app.Globals;
import com.obvotix.app.R;
import com.obvotix.model.message.ChatItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.activity.ChatFragmentActivity;
import com.obvotix.ui.base.adapter.BaseArrayAdapter;
import com.obvotix.ui.widget.CircleImageView;
import com.obvotix.utils.ImageLoaderUtil;
import com.obvotix.utils.TextUtils;
import com.obvotix.utils.TimeUtil;
import com.obvotix.utils.emoji.EmojiParser;
import com.obvotix.utils.emoji.ParseEmojiMsgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseArrayAdapter<Object>
{

    /**
     * Index 0 is the row layout for messages sent by the current user and index 1 is for messages
     * from anyone else; both branches of getView index it with that sender test.
     */
    int layout[] =
    { R.layout.msg_item_chat_me, R.layout.msg_item_chat_other };

    /**
     * Shared field overwritten on every getView call; each row's own holder is also stored as that
     * view's tag.
     */
    Holder holder;

    public ChatAdapter(Context context, List<Object> data)
    {
	super(context, data);
    }

    @SuppressLint(
    { "InflateParams", "NewApi" })
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

	// Items of any other type match neither branch, so convertView is returned exactly as passed
	// in.
	Object obj = getItem(position);

	if (obj instanceof Net.talk)
	{
	    final Net.talk talk = (Net.talk) obj;

	    // A new row is inflated on every call and convertView is not reused, so a recycled view
	    // with the other sender's layout can never be shown.
	    convertView = inflater.inflate(
		    layout[(talk.getFromid() == AppDefault.DEF_USER_ID ? 0 : 1)],
		    null);

	    holder = new Holder();
	    // 设置头像
	    holder.imgHead = (ImageView) convertView.findViewById(R.id.img_head);
	    // 设置时间
	    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	    // 设置消息
	    holder.tvChat = (TextView) convertView.findViewById(R.id.tv_chat);

	    holder.lytTime = (LinearLayout) convertView
		    .findViewById(R.id.lyt_time);

	    convertView.setTag(holder);

	    // 设置消息
	    holder.tvChat.setText(talk.getSay());
	    // 设置时间
	    if (talk.getMsgTime() > 0)
	    {
		holder.tvTime.setVisibility(View.VISIBLE);
		// Message time is in seconds; appending "000" to its decimal string turns it into
		// milliseconds, e.g. 1500 becomes 1500000.
		holder.tvTime.setText(TimeUtil.formatWithSec(new Date(Long
			.valueOf(talk.getMsgTime() + "000"))));
	    }
	    else
	    {
		holder.tvTime.setVisibility(View.GONE);
	    }

	    if (talk.getFromid() != AppDefault.DEF_USER_ID)
	    {
		// When no peer avatar name is set, no image is requested and the layout's own image
		// remains.
		if (TextUtils.isNotEmpty(ChatFragmentActivity.OtherHead))
		{
		    ImageLoaderUtil
			    .getImageLoaderInstance()
			    .displayImage(
				    Globals.IM_IMAGE_URL
					    + ChatFragmentActivity.OtherHead,
				    holder.imgHead,
				    ImageLoaderUtil.getAvatarOptions2(
					    talk.getFromid(),
					    R.drawable.icon));
		}
	    }
	    else
	    {
		ImageLoaderUtil.getImageLoaderInstance().displayImage(
			Globals.IM_IMAGE_URL + AppDefault.USER_HEAD,
			holder.imgHead,
			ImageLoaderUtil.getAvatarOptions2(talk.getFromid(),
				R.drawable.icon));
	    }
	}
	else if (obj instanceof ChatItemModel)
	{
	    final ChatItemModel chatItem = (ChatItemModel) obj;

	    convertView = inflater.inflate(
		    layout[(chatItem.getFromid() == AppDefault.DEF_USER_ID ? 0
			    : 1)], null);

	    holder = new Holder();
	    // 设置头像
	    holder.imgHead = (CircleImageView) convertView
		    .findViewById(R.id.img_head);
	    // 设置时间
	    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	    // 设置消息
	    holder.tvChat = (TextView) convertView.findViewById(R.id.tv_chat);

	    holder.lytTime = (LinearLayout) convertView
		    .findViewById(R.id.lyt_time);

	    convertView.setTag(holder);

	    // 设置消息
	    if (chatItem.getSay() instanceof String)
	    {
		// Text passes through EmojiParser first and then ParseEmojiMsgUtil, which returns the
		// SpannableString that is shown; a body that is neither String nor Bitmap leaves the text
		// unset.
		String text = EmojiParser.getInstance(context).parseEmoji(
			(String) chatItem.getSay());
		SpannableString spannableString = ParseEmojiMsgUtil
			.getExpressionString(context, text);
		holder.tvChat.setText(spannableString);
	    }
	    else if (chatItem.getSay() instanceof Bitmap)
	    {
		// Image messages are scaled to a 300 by 300 thumbnail and drawn as an ImageSpan in place
		// of text.
		ImageSpan imgSpan = new ImageSpan(
			context,
			ThumbnailUtils.extractThumbnail(
				(Bitmap) chatItem.getSay(), 300, 300));
		SpannableString spanString = new SpannableString("icon");
		// The span covers all four characters of "icon", so the placeholder word is replaced by
		// the image rather than shown beside it.
		spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		holder.tvChat.setText(spanString);
	    }

	    // 设置时间
	    if (chatItem.getMsgTime() > 0)
	    {
		holder.tvTime.setVisibility(View.VISIBLE);

		String timeStr = TimeUtil.formatWithSec(new Date(Long
			.valueOf(chatItem.getMsgTime() + "000")));
		holder.tvTime.setText(timeStr);
	    }
	    else
	    {
		holder.tvTime.setVisibility(View.GONE);
	    }

	    // For the current user's own messages this branch requests no avatar, unlike the talk
	    // branch above.
	    if (chatItem.getFromid() != AppDefault.DEF_USER_ID)
	    {
		if (TextUtils.isNotEmpty(ChatFragmentActivity.OtherHead))
		{
		    ImageLoader.getInstance().displayImage(
			    Globals.IM_IMAGE_URL
				    + ChatFragmentActivity.OtherHead,
			    holder.imgHead);
		}
	    }

	}
	return convertView;
    }

    private class Holder
    {
	public ImageView imgHead;
	public TextView tvTime;
	public TextView tvChat;

	public LinearLayout lytTime;
    }

}
