/*
 * Shows the recent contacts list: initData sets the title and asks a ContactsListPresenter to load
 * the list, which comes back through setList. Tapping a row opens ChatFragmentActivity for that
 * contact and clears that contact's notification. The chat screen receives the contact's uid,
 * nickname and icon, with an offline count of 0.
 */
package com.obvotix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotix.app.R;
import com.obvotix.presenter.message.ContactsListPresenter;
import com.obvotix.protobuf.Net;
import com.obvotix.ui.adapter.ContactListAdapter;
import com.obvotix.ui.base.activity.IMBaseActivity;
import com.obvotix.utils.notification.NotificationHelper;
import com.obvotix.view.message.IContactsListView;

import java.util.List;

public class ContactsListActivity extends IMBaseActivity implements
		IContactsListView, View.OnClickListener {

	private ListView lstMsg;
	private ContactListAdapter adapter;
	private ContactsListPresenter presenter;
	private Context context;
	private TextView tvTitle;
	private LinearLayout lytBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_list);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_bar_title);
		lytBack = (LinearLayout) findViewById(R.id.lyt_back);
		lstMsg = (ListView) findViewById(R.id.lst_contacts);
		lstMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter exists by the time a row can be tapped, since rows only appear after
				// setList has created it.
				Net.get_user_info_res item = adapter
						.getItem(position);
				Bundle bundle = new Bundle();
				// No OTHER_USERID_STR is passed, so the chat screen loads history directly rather
				// than resolving a target ID.
				bundle.putInt(ChatFragmentActivity.OTHER_USERID, item.getUid());
				bundle.putInt(ChatFragmentActivity.OFFLINE_MSG_COUNT, 0);
				bundle.putString(ChatFragmentActivity.OTHER_NICK,
						item.getNickname());
				bundle.putString(ChatFragmentActivity.OTHER_HEAD,
						item.getIcon());
				jumpToAct(ChatFragmentActivity.class, bundle);
				NotificationHelper notify = NotificationHelper
						.getInstance(context);
				notify.clear(item.getUid());
			}

		});
		lytBack.setOnClickListener(this);
	}

	private void initData() {
		tvTitle.setText("最近联系人列表");
		presenter = new ContactsListPresenter(this);
		presenter.getInfoList(context);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Posted to the UI thread. The first call binds the given list; later calls only refresh the
	 * adapter, so their items show only if the bound list itself changed.
	 */
	@Override
	public void setList(final List<Net.get_user_info_res> items) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter == null) {
					adapter = new ContactListAdapter(context,
							ContactsListActivity.this, items);
					lstMsg.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		});

	}
}
