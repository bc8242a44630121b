/*
 * Shows the user's conversations as a list filled by a MsgMainPresenter, with a header row that
 * opens the system message center and a badge for the system message count passed in through the
 * launching intent. onCreate loads the layout, then initView wires the views and click handlers,
 * and initData creates the presenter, asks it for the list and parses the count. The presenter
 * answers through setList, which builds the adapter once and afterwards only refreshes it. A
 * CLEAR_NOTIFY event zeroes the unread count of one sender in both the adapter and the presenter's
 * model, and finish closes the presenter.
 */
package com.obvotix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotix.app.MainActivity;
import com.obvotix.app.R;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.model.message.MessageItemModel;
import com.obvotix.presenter.message.MsgMainPresenter;
import com.obvotix.ui.adapter.MsgMainAdapter;
import com.obvotix.ui.base.activity.IMBaseActivity;
import com.obvotix.utils.TextUtils;
import com.obvotix.utils.notification.NotificationHelper;
import com.obvotix.view.message.IMsgMainView;

import java.util.List;

public class MainMsgListActivity extends IMBaseActivity implements IMsgMainView, View.OnClickListener {
	public static String SYSTEM_MSG_COUNT = "MainMsgListActivity.systemMsgCount";
	public static final int READ_MESSAGE = 1;
	public int chooseItem = -1, systemMsgCount = 0;
	private Context context;
	private MsgMainAdapter adapter;							//适配器
	private LinearLayout lytBack, lytAction;				//标题栏左、右按钮
	private TextView tvTitle, tvActionText,tvSysMsgCount;	//标题栏文字、系统消息数
	private ListView lstMsg;								//消息列表
	private MsgMainPresenter presenter;						//消息列表的主持人

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_main_list);
		context = this;
		initView();
		initData();
    }

	@SuppressLint("InflateParams")
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_bar_title);
		lytBack = (LinearLayout) findViewById(R.id.lyt_back);
		lytAction = (LinearLayout) findViewById(R.id.lyt_action);
		lstMsg = (ListView) findViewById(R.id.lst_msg);
		tvActionText = (TextView) findViewById(R.id.tv_bar_right_text);

		LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header takes list position 0, so every conversation row sits one position later than
		// its adapter index.
		lstMsg.addHeaderView(infalter.inflate(R.layout.msg_main_list_header, null));

		lstMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Position 3, for example, maps to adapter item 2; position 0 is the header.
				if (position > 0){
					MessageItemModel item = adapter.getItem(position - 1);
					Bundle bundle = new Bundle();
					bundle.putInt(ChatFragmentActivity.OTHER_USERID, item.getSendUserId());
					bundle.putInt(ChatFragmentActivity.OFFLINE_MSG_COUNT, item.getCount());
					bundle.putString(ChatFragmentActivity.OTHER_NICK, item.getSendName());
					bundle.putString(ChatFragmentActivity.OTHER_HEAD, item.getSendUserHead());
					// Remembers which adapter index was opened, then clears its unread count
					// locally and removes that sender's notification.
					chooseItem = position -1;
					jumpToAct(ChatFragmentActivity.class, bundle);
					adapter.getItem(chooseItem).setCount(0);
					NotificationHelper nh = NotificationHelper.getInstance(context);
					nh.clear(item.getSendUserId());
				}else{
					// header row opens the system message center
					Intent intent = new Intent(context,MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", "http://m.shop.example/mobile/myMsgCenter.htm?nextPage=1");
					intent.putExtras(bundle);
					context.startActivity(intent);
					systemMsgCount = 0;
					setSysMsgCount(systemMsgCount);
				}
			}
		});
		tvSysMsgCount = (TextView) findViewById(R.id.tv_count);

		lytBack.setOnClickListener(this);
		lytAction.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData() {
		tvTitle.setText("消息列表");
		tvActionText.setText("联系人");

		presenter = new MsgMainPresenter(this);
		presenter.getInfoList(context);
		Intent intent = getIntent();
		// getExtras returns null when the intent carries no extras; the exception is caught and s
		// stays "0".
		String s = "0";
		try {
			s = intent.getExtras().getString(SYSTEM_MSG_COUNT,"0");
		} catch (Exception e) {
		    e.printStackTrace();
		}

		// A blank extra is treated as zero.
		if (TextUtils.isEmpty(s.trim())){
			s = "0";
		}
		try {
			// s is not trimmed here, so " 12" fails to parse and the count falls back to 0, as
			// does any non-numeric text.
			systemMsgCount = Integer.parseInt(s + "");
		} catch (Exception e) {
		    e.printStackTrace();
			systemMsgCount = 0;
		}
		setSysMsgCount(systemMsgCount);
	}

	@Override
	public void setList(final List<MessageItemModel> list) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(adapter == null){
					adapter = new MsgMainAdapter(context,MainMsgListActivity.this,list);
					lstMsg.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// The presenter is closed after the activity finishes, whether by the back button or by
		// the system.
		presenter.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lyt_back:{
				finish();
				break;
			}
			case R.id.lyt_action:{
				jumpToAct(ContactsListActivity.class, null);
				break;
			}
		}
	}

	public void onEventMainThread(MessageEvent event){
		switch (event.event) {
			case CLEAR_NOTIFY:
				// event.object holds the sender id as a String. The adapter item and the presenter
				// model item at the same index are both zeroed, and the loop stops at the first
				// match.
				int size = adapter.getCount();
				for (int i = 0; i < size; i++){
					if (adapter.getItem(i).getSendUserId() == Integer.parseInt((String)event.object)){
						adapter.getItem(i).setCount(0);
						presenter.model.getItems().get(i).setCount(0);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void setSysMsgCount(int count) {
		// Shows or hides the badge from the systemMsgCount field, so callers set that field first.
		// For example, 150 shows "99+", 7 shows "7" and 0 hides the badge.
		if (systemMsgCount == 0){
			tvSysMsgCount.setVisibility(View.GONE);
		}else{
			if (systemMsgCount > 99){
				tvSysMsgCount.setText("99+");
			}else{
				tvSysMsgCount.setText(systemMsgCount +"");
			}
			tvSysMsgCount.setVisibility(View.VISIBLE);
		}
	}
}
