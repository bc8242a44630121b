/*
 * Runs a one-to-one chat screen: the intent extras pick the other party, and a ChatPresenter loads
 * history and sends text or pictures. The presenter reports back through the IChatView callbacks,
 * which post their UI work to the main thread. The other party's ID, nickname, avatar and offline
 * count live in static fields, so every instance shares them and they survive between screens. An
 * emoji panel is toggled through isVisbilityFace, and leaving through finish marks that party's
 * messages read, posts a CLEAR_NOTIFY event and closes the presenter.
 */
package com.obvotix.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotix.app.AppDefault;
import com.obvotix.app.R;
import com.obvotix.db.message.MessageItemDbHelper;
import com.obvotix.imservice.event.MessageEvent;
import com.obvotix.presenter.message.ChatPresenter;
import com.obvotix.ui.adapter.ChatAdapter;
import com.obvotix.ui.base.activity.IMBaseActivity;
import com.obvotix.utils.CollectsUtil;
import com.obvotix.utils.T;
import com.obvotix.utils.TextUtils;
import com.obvotix.utils.emoji.ParseEmojiMsgUtil;
import com.obvotix.utils.emoji.SelectFaceHelper;
import com.obvotix.view.message.IChatView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.List;

public class ChatFragmentActivity extends IMBaseActivity implements IChatView,
		View.OnClickListener {

	private PullToRefreshListView lstMsg;
	private EditText edtMsg;
	private LinearLayout lytSend, lytAction, lytBack, lytEmj, lytPic;
	private ChatAdapter adapter;
	private ChatPresenter presenter;
	private Context context;
	private TextView tvTitle;
	/**
	 * Set to the path of the last accepted picture in onActivityResult; null until then.
	 */
	private String picPath = null;
	private SelectFaceHelper mFaceHelper;
	/**
	 * True while the emoji panel is shown. The touch listener, the emoji button, onBackPressed and
	 * onKeyDown read or reset it, keeping it in step with addFaceToolView's visibility.
	 */
	private boolean isVisbilityFace;
	private View addFaceToolView;
	/** 聊天对象ID */
	public static int OtherId = AppDefault.TEST_TARGET_ID;
	/** 聊天对象昵称 */
	public static String OtherNick = "";
	/** 聊天对象头像 */
	public static String OtherHead = "";
	/** 离线消息数量 */
	public static int offlineMsgCount = 0;
	/**
	 * String form of the target ID. When the intent supplies a non-empty one, the presenter
	 * resolves it instead of loading history directly.
	 */
	public String targetId = "";
	/**
	 * Intent extra keys read in initData. ContactsListActivity fills OTHER_USERID,
	 * OFFLINE_MSG_COUNT, OTHER_NICK and OTHER_HEAD.
	 */
	public static String OTHER_USERID = "ChatFragmentActivity.OtherUserId";
	public static String OTHER_USERID_STR = "ChatFragmentActivity.OtherUserId.Str";
	public static String OTHER_NICK = "ChatFragmentActivity.OtherNick";
	public static String OTHER_HEAD = "ChatFragmentActivity.OtherHead";
	public static String OFFLINE_MSG_COUNT = "ChatFragmentActivity.offlineMsgCount";
	public static String IS_KF = "ChatFragmentActivity.iskf";
	/**
	 * Set from the IS_KF extra; true sends the screen down the customer service path in initData.
	 */
	public boolean isKF = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msg_chat);
		context = this;
		// initView must run first, because initData calls setTitle, which needs tvTitle to be
		// found already.
		initView();
		initData();
	}

	private void initView() {
		lstMsg = (PullToRefreshListView) this.findViewById(R.id.lst_chat);
		this.edtMsg = (EditText) this.findViewById(R.id.edt_content);
		this.lytSend = (LinearLayout) this.findViewById(R.id.lyt_comment);
		lytAction = (LinearLayout) findViewById(R.id.lyt_action);
		tvTitle = (TextView) findViewById(R.id.tv_bar_title);
		lytBack = (LinearLayout) findViewById(R.id.lyt_back);
		lytEmj = (LinearLayout) findViewById(R.id.lyt_emj);
		lytPic = (LinearLayout) findViewById(R.id.lyt_pic);
		// Only pull-from-start is enabled, so a refresh means loading older history.
		this.lstMsg.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.lstMsg.getLoadingLayoutProxy(true, true).setPullLabel("加载中");// 刚下拉时，显示的提示
		this.lstMsg.getLoadingLayoutProxy(true, true).setReleaseLabel(
				"释放立即加载");// 可释放时，显示的提示
		this.lstMsg.getLoadingLayoutProxy(true, true).setRefreshingLabel(
				"正在加载");// 刷新时，显示的提示
		this.lytSend.setOnClickListener(this);
		addFaceToolView = findViewById(R.id.add_tool);
		// Touching the input box closes the emoji panel. Returning false leaves the touch to the
		// EditText, so it still takes focus and shows the keyboard.
		edtMsg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
				return false;
			}
		});
		this.lytAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// presenter is created later in initData, but this listener only fires after a user pull,
		// by which time presenter exists.
		this.lstMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lstMsg.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					presenter.findHistory();
				}
			}
		});
		lytBack.setOnClickListener(this);
		lytEmj.setOnClickListener(this);
		lytPic.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData() {
		presenter = new ChatPresenter(getApplicationContext(), this);
		Intent intent = getIntent();
		// With no extras nothing is reset, so the static fields keep whatever the previous chat
		// screen left in them.
		if (intent.getExtras() != null) {
			targetId = intent.getExtras().getString(OTHER_USERID_STR, "");
			offlineMsgCount = intent.getExtras().getInt(OFFLINE_MSG_COUNT, 0);
			OtherNick = intent.getExtras().getString(OTHER_NICK, "");
			OtherHead = intent.getExtras().getString(OTHER_HEAD, "");
			// No default is given, so a missing OTHER_USERID extra makes OtherId 0.
			OtherId = intent.getExtras().getInt(OTHER_USERID);
			isKF = intent.getExtras().getBoolean(IS_KF, false);
			// A non-empty targetId is resolved by the presenter. Otherwise up to
			// CHAT_LIST_COUNT_MAX messages are loaded first and unread marks are cleared.
			// ContactsListActivity never sets OTHER_USERID_STR, so chats opened from it take the
			// second branch.
			if (TextUtils.isNotEmpty(targetId)) {
				presenter.getTargetId(targetId);
			} else {
				Log.e("-------targetId is null ", "dddddddddddddddddd");
				presenter.firstLoad(AppDefault.CHAT_LIST_COUNT_MAX);
				presenter.clearUnreadMsg();
			}
		}
		// The customer service path is taken for the IS_KF flag or an OtherId of 1. It replaces
		// the nickname with a fixed title and fetches the user's info.
		if (isKF || OtherId == 1) {
			presenter.customerTalkReq();
			OtherNick = "示例应用客服";
			presenter.getUserInfo(OtherId);
		}
		if (OtherNick != null) {
			setTitle(OtherNick);
		} else {
			setTitle("");
		}
	}

	/**
	 * 显示消息
	 * 
	 * @param msg
	 */
	@Override
	public void showMessage(String msg) {
		T.showShort(msg);
		dismissLoadingDialog();
	}

	/**
	 * The first call creates the adapter around the given list. Later calls only call
	 * notifyDataSetChanged, so new rows appear only if the presenter changed the list the adapter
	 * already holds.
	 */
	@Override
	public void setList(final List<Object> list, final boolean isUp,
			final boolean isShow) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reset on every call, whatever the list holds.
				offlineMsgCount = AppDefault.CHAT_LIST_COUNT_MAX;
				if (adapter == null) {
					adapter = new ChatAdapter(context, list);
					lstMsg.setAdapter(adapter);
					lstMsg.getRefreshableView().setSelection(130);
				} else {
					if (CollectsUtil.isNotEmpty(list)) {
						// When isUp is set the items are newer, so the view moves to position 130;
						// loading older history keeps the scroll where it is.
						if (isUp) {
							adapter.notifyDataSetChanged();
							lstMsg.getRefreshableView().setSelection(130);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						// An empty result shows a notice only when isShow is set. With isUp the
						// notice says there are no newer messages; otherwise it says all history
						// is already loaded.
						if (isShow) {// 是否显示没有数据的提示
							if (isUp) {
								showMessage("暂无最新消息");
							} else {
								showMessage("已加载全部历史信息");
							}
						}
					}
				}
			}
		});
	}

	@Override
	public String getSendMsg() {
		// Turns the edited text, emoji spans included, into the string form used for sending.
		String msgStr = ParseEmojiMsgUtil.convertToMsg(edtMsg.getText(), this);
		return msgStr;
	}

	@Override
	public void setBtnSendEnabled(boolean enabled) {
		this.lytSend.setEnabled(enabled);
	}

	@Override
	public void onRefreshComplete() {
		// The pull-to-refresh header is closed 500 ms later rather than at once.
		lstMsg.postDelayed(new Runnable() {

			@Override
			public void run() {
				lstMsg.onRefreshComplete();
			}
		}, 500);

	}

	@Override
	public void onSuccess(final List<Object> items) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// After a send, clears the input, drops the loading dialog and hides the keyboard,
				// then refreshes the list and scrolls.
				edtMsg.setText("");
				dismissLoadingDialog();
				hideInputManager(context);
				if (adapter == null) {
					adapter = new ChatAdapter(context, items);
					lstMsg.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				lstMsg.getRefreshableView().setSelection(130);
			}
		});

	}

	@Override
	public void setTitle(String str) {
		tvTitle.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lyt_back:
			// Returns OtherId to the caller under OTHER_USERID before finishing; finish then marks
			// the chat read.
			Bundle bund = new Bundle();
			bund.putInt(OTHER_USERID, OtherId);
			setResult(Activity.RESULT_OK, bund);
			finish();
			break;
		case R.id.lyt_emj:
			// The helper is built once, on the first tap, and reused after that.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(this, addFaceToolView);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			if (isVisbilityFace) {
				isVisbilityFace = false;
				addFaceToolView.setVisibility(View.GONE);
			} else {
				isVisbilityFace = true;
				addFaceToolView.setVisibility(View.VISIBLE);
				// Opening the panel hides the soft keyboard so the two don't share the screen.
				hideInputManager(this);
			}
			break;
		case R.id.lyt_pic:
			choosePic();
			break;
		case R.id.lyt_comment:
			// Checks run in order: empty text first, then chatting with oneself (OtherId equal to
			// DEF_USER_ID); only then is the message sent. The text is converted twice, once for
			// the check and once for the send.
			if (TextUtils.isEmpty(getSendMsg())) {
				showMessage("输入内容不能为空");
			} else if (OtherId == AppDefault.DEF_USER_ID) {
				showMessage("不能与自己聊天");
			} else {
				hideInputManager(context);
				// The loading dialog stays until onSuccess or showMessage dismisses it.
				showLoadingDialog();
				presenter.sendMessage(getSendMsg());
			}
			break;
		}

	}

	private void choosePic() {
		// 只允许选取本地图片
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");
		/* 使用Intent.ACTION_PICK这个Action */
		intent.setAction(Intent.ACTION_PICK);
		/* 取得相片后返回本画面 */
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result with RESULT_OK is treated as a picture pick, whatever the request code; other
		// results go straight to super.
		if (resultCode == RESULT_OK) {
			/* 若返回码等於-1代表选取成功 */
			Uri uri = data.getData();
			try {
				// Looks up the file path behind the returned URI through the DATA column; the
				// image itself is read from the URI.
				String[] pojo = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					ContentResolver cr = this.getContentResolver();
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// The check is a case-sensitive test of the path ending: "a.jpg" and "b.png"
					// pass, while "c.jpeg" and "d.JPG" are rejected.
					if (path.endsWith("jpg") || path.endsWith("png")) {
						this.picPath = path;
						InputStream in = cr.openInputStream(uri);
						// The whole stream is decoded into one full-size Bitmap before it is sent.
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						presenter.sendMessage(bitmap);
					} else {
						showMessage("您选择的不是有效的图片");
					}
				} else {
					showMessage("您选择的不是有效的图片");
				}
			} catch (Exception e) {
				// Any failure, such as null data, an empty cursor or an unreadable stream, ends in
				// the same invalid-picture message.
				e.printStackTrace();
				showMessage("您选择的不是有效的图片");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// With the emoji panel open, back only closes the panel.
		if (isVisbilityFace) {
			isVisbilityFace = false;
			addFaceToolView.setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	/**
	 * ct must be an Activity with a focused view. A non-Activity context or no focus throws; the
	 * exception is caught and printed, and the keyboard stays as it is.
	 */
	public void hideInputManager(Context ct) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		/**
		 * 选中表情
		 * 
		 * @param spanEmojiStr
		 */
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				// append adds the emoji at the end of the text, not at the cursor.
				edtMsg.append(spanEmojiStr);
			}

		}

		/**
		 * 删除表情
		 */
		@Override
		public void onFaceDeleted() {
			// If the character before the cursor is "]", deletes back to the nearest "[" so an
			// emoji token is removed whole; with no "[" before it, only the "]" goes. For
			// "ab[smile]" with the cursor at 9, indices 2 to 9 are deleted, leaving "ab".
			int selection = edtMsg.getSelectionStart();
			String text = edtMsg.getText().toString();
			// At cursor position 0 there is no character before the cursor, so nothing is deleted.
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				if ("]".equals(text2)) {
					int start = text.lastIndexOf("[", selection - 1);
					int end = selection;
					if (start >= 0) {
						edtMsg.getText().delete(start, end);
						return;
					}
				}
				edtMsg.getText().delete(selection - 1, selection);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns OtherId and finishes. Key repeats, and a back press while
		// the emoji panel is open (onBackPressed closes it), go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && !isVisbilityFace) {
			Bundle bund = new Bundle();
			bund.putInt(OTHER_USERID, OtherId);
			setResult(Activity.RESULT_OK, bund);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every exit through finish, the back button and back key included, runs these steps after
	 * super.finish: it marks OtherId's messages read, posts CLEAR_NOTIFY with the ID as a string
	 * and closes the presenter.
	 */
	@Override
	public void finish() {
		super.finish();
		MessageItemDbHelper.readMessage(OtherId);
		MessageEvent messageEvent = new MessageEvent();
		messageEvent.event = MessageEvent.Event.CLEAR_NOTIFY;
		messageEvent.object = Integer.toString(OtherId);
		EventBus.getDefault().post(messageEvent);
		presenter.close();
	}

}
