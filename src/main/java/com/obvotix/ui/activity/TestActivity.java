/*
 * Provides a manual test screen for the IM connection, with name and password fields and buttons
 * to log in, drop the socket, log out and open the message list or a chat. It registers with
 * EventBus at priority 100 in onCreate and unregisters in onDestroy, and between those calls
 * socket and login events arrive on the main thread. A disconnect offers a reconnect dialog. A
 * kick while disconnected offers a re-login dialog, which restarts the socket and logs in again.
 * Every login sends the trimmed name and the MD5 of the trimmed password, and errors are only
 * printed.
 */
package com.obvotix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obvotix.app.AppDefault;
import com.obvotix.app.R;
import com.obvotix.imservice.event.LoginEvent;
import com.obvotix.imservice.event.SocketEvent;
import com.obvotix.imservice.manager.IMLoginManager;
import com.obvotix.imservice.manager.IMSocketManager;
import com.obvotix.utils.Md5Util;

import de.greenrobot.event.EventBus;

import java.security.NoSuchAlgorithmException;

public class TestActivity extends Activity{
    private Button btnLogin,btnGetId,btnGoList,btnGoChat,btnCLose,btnLogout;
	
	private EditText edtName,edtPwd;
	
	private Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
        initView();
        // Priority 100 lets this subscriber receive events before subscribers registered with a
        // lower priority.
        EventBus.getDefault().register(this,100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    public void onEventMainThread(SocketEvent socketEvent){
    	switch (socketEvent) {
		case CONNECT_MSG_SERVER_SUCCESS:
			Toast.makeText(this, "Connecting", Toast.LENGTH_SHORT).show();
			// The second toast appears only if the socket manager already reports a live
			// connection.
			if(IMSocketManager.instance().isSocketConnect()){
				Toast.makeText(this,"Connected", Toast.LENGTH_LONG).show();
			}
			break;
		case MSG_SERVER_DISCONNECTED:
			Toast.makeText(this,"Closed", Toast.LENGTH_SHORT).show();
			// Each disconnect asks the user whether to reconnect; nothing happens without a Yes.
			testReconnect();
			break;
		case USER_STATE_RELOGIN:
			try {
				// Logs in again with the trimmed name and the MD5 of the trimmed password, as
				// login does. Failures are only printed.
				IMLoginManager.instance().loginMsgServer(edtName.getText().toString().trim(), Md5Util.getMD5(edtPwd.getText().toString().trim()));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
    }
    
    public void onEventMainThread(LoginEvent loginEvent){
		switch (loginEvent) {
		case USER_STATES_KICKED:
			Toast.makeText(this, "账号已经在其他客户端登录", Toast.LENGTH_LONG).show();

			// kicked while disconnected: offer to log in again
			if(!IMSocketManager.instance().isSocketConnect()
				&&AppDefault.IMLOGINSTATE==LoginEvent.USER_STATES_KICKED){
				Toast.makeText(this,"Closed cause Kicked", Toast.LENGTH_SHORT).show();
				testReLogin();
			}
			break;
		case USER_STATES_RELOGIN:
			// Only a toast; no reconnect or login is attempted here.
			Toast.makeText(this, "账号已经在其他客户端登录", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
    
    private void testReLogin(){
    	// The dialog can't be dismissed without choosing, so a kick always ends in either a
    	// restart and login or a cancel.
    	new AlertDialog.Builder(this)
		.setMessage("Are you sure you want to ReLogin?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				IMSocketManager.instance().onRestart();
				// The login runs 800 ms later on the main thread rather than straight after
				// onRestart, reading the fields as they are at that moment.
				uiHandler.postDelayed(new Runnable() {
					@Override 
					public void run() { 
						try {
							IMLoginManager.instance().loginMsgServer(edtName.getText().toString().trim(), Md5Util.getMD5(edtPwd.getText().toString().trim()));
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				}, 800);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
    }
    
    private void testReconnect(){
    	// Unlike testReLogin, Yes only restarts the socket and does not log in.
    	new AlertDialog.Builder(this)
		.setMessage("Are you sure you want to Reconnect?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				IMSocketManager.instance().onRestart();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).show();
    }
    
    private void initView(){
    	edtName = (EditText) findViewById(R.id.edt_username);
    	edtPwd = (EditText) findViewById(R.id.edt_userpwd);
    	
    	btnLogin = (Button) findViewById(R.id.btn_login);
		btnGetId = (Button) findViewById(R.id.btn_getId);
		btnGoChat = (Button) findViewById(R.id.btn_gochat);
		btnGoList = (Button) findViewById(R.id.btn_golist);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		btnCLose = (Button) findViewById(R.id.btn_close);
		
		btnCLose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the server connection without changing IMLOGINSTATE.
				IMSocketManager.instance().onMsgServerDisconn();
			}
		});
		
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		btnGetId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		btnGoList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before a login sets DEF_USER_ID, this button and the chat button do nothing.
				if(AppDefault.DEF_USER_ID != 0){
					Intent intent = new Intent();
			        intent.setClass(TestActivity.this,MainMsgListActivity.class);
			        startActivity(intent);
				}
			}
		});
		
		btnGoChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppDefault.DEF_USER_ID != 0){
					Intent intent = new Intent();
			        intent.setClass(TestActivity.this,ChatFragmentActivity.class);
			        startActivity(intent);
				}
			}
		});
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is set before disconnecting, so the kicked check in the login event
				// handler no longer matches after a logout.
				AppDefault.IMLOGINSTATE=LoginEvent.USER_STATES_LOGINOUT;
				IMSocketManager.instance().disconnectMsgServer();
			}
		});
		// The fields are prefilled so Login can be pressed at once.
		edtName.setText("test5");
		edtPwd.setText("123456");
    }
    
	private void login() {
		try {
			// Any failure, including a missing MD5 algorithm, is only printed; no event or message
			// reaches the user from here.
			IMLoginManager.instance().loginMsgServer(edtName.getText().toString().trim(), Md5Util.getMD5(edtPwd.getText().toString().trim()));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
}
