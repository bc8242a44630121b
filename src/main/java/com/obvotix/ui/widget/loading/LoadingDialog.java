/*
 * Loading indicator whose look is chosen by a theme constant. The constructor only picks a layout;
 * createDialog builds a separate inner Dialog with the loading style, inflates that layout into it
 * and returns it for the caller to show. Calling dismiss on this object closes that inner dialog.
 */
package com.obvotix.ui.widget.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obvotix.app.R;

public class LoadingDialog  extends Dialog{

	public final static int ANIMATION = 0;
	public final static int DRAW = 1;
	public final static int PICTURE = 2;

	public Dialog loadingDialog;
	private int layout;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * super(context) uses the default dialog style, so the theme argument only selects one of the
	 * three layouts.
	 */
	public LoadingDialog(Context context, int theme) {
		super(context);
		this.context = context;
		switch (theme) {
			case ANIMATION:
				layout = R.layout.widget_loding_dialog_anim;
				break;
			case DRAW:
				layout = R.layout.widget_loding_dialog_color;
				break;
			case PICTURE:
				layout = R.layout.widget_loding_dialog_icon;
				break;
		}

	}

	/**
	 * Each call builds a new Dialog and overwrites the field, so dismiss reaches only the most
	 * recently created one.
	 */
	public Dialog createDialog() {
		/** 获取系统的LayoutInflater */
		LayoutInflater inflater = LayoutInflater.from(context);

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Home and search are consumed; every other key, back included, falls through, so
				// back still cancels the dialog.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false; //默认返回 false
				}
			}
		};

		loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setOnKeyListener(keyListener);

		loadingDialog.setCancelable(true);// 可以用“返回键”取消

		/** 将布局设置给Dialog */
		View view = inflater.inflate(layout, null);
		// The inflated layout is stretched to fill the whole dialog window.
		loadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		return loadingDialog;
	}

	@Override
	public void dismiss() {
		// The null check covers dismiss being called before createDialog.
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

}
