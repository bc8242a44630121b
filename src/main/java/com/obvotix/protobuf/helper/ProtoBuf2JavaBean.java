/*
 * Static converters that copy fields from generated protobuf messages into the app's plain model
 * objects. Offline-message responses become OfflineMsgResEntity or MessageItemModel lists, single
 * talks become TalkEntity or MessageItemModel, and contact-list responses become MessageItemModel
 * rows. No state is kept between calls; each method builds new objects and returns them.
 */
package com.obvotix.protobuf.helper;

import com.obvotix.app.AppDefault;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.protobuf.Net;
import com.obvotix.protobuf.entity.OfflineMsgResEntity;
import com.obvotix.protobuf.entity.TalkEntity;

import java.util.ArrayList;
import java.util.List;

public class ProtoBuf2JavaBean {
	/**
	 * res must not be null here. Each chat entry yields one entity, whose list field holds the
	 * TalkEntity of that chat's last message.
	 */
	public static List<OfflineMsgResEntity> getOfflineMsgResEntityList(
			Net.offline_msg_get_res res) {
		List<OfflineMsgResEntity> list = new ArrayList<OfflineMsgResEntity>();
		List<Net.offline_msg_get_res.chat> chatList = res.getChatListList();
		OfflineMsgResEntity entity = null;
		for (Net.offline_msg_get_res.chat chat1 : chatList) {
			entity = new OfflineMsgResEntity();
			entity.setUid(chat1.getUid());
			entity.setCount(chat1.getCount());
			entity.setList(getTalkEntity(chat1.getLastChat()));
			list.add(entity);
		}
		return list;
	}

	/**
	 * A null talk yields an entity with no fields set rather than null.
	 */
	public static TalkEntity getTalkEntity(Net.talk talk) {
		TalkEntity entity = new TalkEntity();
		if (talk != null) {
			entity.setFromid(talk.getFromid());
			entity.setToid(talk.getToid());
			entity.setType(talk.getType());
			entity.setSay(talk.getSay());
			entity.setMsgId(talk.getMsgId());
			entity.setMsgTime(talk.getMsgTime());
			entity.setSubtype(talk.getSubtype());
			entity.setExtra(talk.getExtra());
		}
		return entity;
	}

	/**
	 * A null input list gives an empty list; otherwise each element is mapped through
	 * getTalkEntity in order.
	 */
	public static List<TalkEntity> getTalkEntityList(List<Net.talk> talkList) {
		List<TalkEntity> list = new ArrayList<TalkEntity>();
		if (talkList != null) {
			for (Net.talk talk : talkList) {
				list.add(getTalkEntity(talk));
			}
		}
		return list;
	}

	/**
	 * A null response gives an empty list. Each chat keeps its uid as the sender and its count,
	 * and the message fields come from the chat's last talk.
	 */
	public static List<MessageItemModel> getMessageItemModel(
			Net.offline_msg_get_res res) {
		List<MessageItemModel> list = new ArrayList<MessageItemModel>();
		if (res != null) {
			List<Net.offline_msg_get_res.chat> chatList = res.getChatListList();
			MessageItemModel model = null;
			for (Net.offline_msg_get_res.chat chat1 : chatList) {
				model = new MessageItemModel();
				model.setSendUserId(chat1.getUid());
				model.setCount(chat1.getCount());
				Net.talk talk = chat1.getLastChat();
				model.setMessageId(talk.getMsgId());
				model.setTime(talk.getMsgTime());
				model.setSubtype(talk.getSubtype());
				model.setType(talk.getType());
				model.setSay(talk.getSay());
				model.setToId(talk.getToid());
				list.add(model);
			}
		}
		return list;
	}

	/**
	 * Orients the model from the local user's side: if the talk came from DEF_USER_ID, from and to
	 * are swapped so sendUserId holds the other party. For fromid 7 and toid DEF_USER_ID the first
	 * branch gives sender 7 and receiver DEF_USER_ID; for fromid DEF_USER_ID and toid 7 the swap
	 * gives the same result. Count is 0 in both branches.
	 */
	public static MessageItemModel getMessageItemModel(Net.talk talk) {
		MessageItemModel model = new MessageItemModel();
		if (talk.getFromid() != AppDefault.DEF_USER_ID) {
			model.setCount(0);
			model.setSay(talk.getSay());
			model.setMessageId(talk.getMsgId());
			model.setTime(talk.getMsgTime());
			model.setType(talk.getType());
			model.setSubtype(talk.getSubtype());
			model.setSendUserId(talk.getFromid());
			model.setToId(talk.getToid());
		} else {
			model.setCount(0);
			model.setSay(talk.getSay());
			model.setMessageId(talk.getMsgId());
			model.setTime(talk.getMsgTime());
			model.setType(talk.getType());
			model.setSubtype(talk.getSubtype());
			model.setSendUserId(talk.getToid());
			model.setToId(talk.getFromid());
		}
		return model;
	}

	/**
	 * Builds contact rows only. Each user's uid, nickname and icon become the sender fields, toId
	 * is set to DEF_USER_ID, and no message fields are set; a null response gives an empty list.
	 */
	public static List<MessageItemModel> getMessageItemModel(
			Net.contacts_get_by_list_name_res res) {
		List<MessageItemModel> list = new ArrayList<MessageItemModel>();
		if (res != null) {
			List<Net.get_user_info_res> userlist = res.getUserListList();
			MessageItemModel model = null;
			for (Net.get_user_info_res user : userlist) {
				model = new MessageItemModel();
				model.setSendUserId(user.getUid());
				model.setSendName(user.getNickname());
				model.setSendUserHead(user.getIcon());
				model.setToId(AppDefault.DEF_USER_ID);
				list.add(model);
			}
		}
		return list;
	}
}
