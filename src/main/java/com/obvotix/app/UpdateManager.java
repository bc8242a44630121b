/*
 * Checks a one-line JSON version file from the server on a background thread and, when its verCode
 * is above the installed versionCode, shows an update dialog through updateHandler, which runs on
 * the main looper. Accepting the dialog shows a spinner and downloads the APK to external storage
 * on another thread. downHandler then closes the spinner and opens the system installer, but only
 * if the archive's package name and signer set match the running app. newVerCode and newVerName
 * are written by the check thread and read by the dialog, and pd is created in the click handler
 * and read by the download thread and both handlers.
 */
package com.obvotix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpdateManager {
	// 文件下载路径
	private static final String APK_DOWN_URL = "http://m.shop.example/mobile/shop.apk";
	// 版本json数据
	private static final String VER_DOWN_RUL = "http://m.shop.example/mobile/version.json";
	// 保存到SD卡的APK文件名定义
	private static final String UPDATE_SERVERAPK = "shop.apk";
	// 应用程序Context
	private Context context = null;
	// 下载进度条
	private ProgressDialog pd = null;
	// 新版本的版本号
	private int newVerCode = -1;
	// 新版本的版本名称
	private String newVerName = "";

	/**
	 * The context builds dialogs and toasts and starts the installer, so it should be one that can
	 * show windows, such as an Activity.
	 */
	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		// Network access runs off the calling thread because Android rejects network I/O on the
		// main thread.
		new Thread() {
			public void run() {
				doCheckUpdate();
			}
		}.start();
	}

	private void doCheckUpdate() {
		Log.i("UpdateManager", "start doUpdateVersion");
		// Nothing happens unless the version file was fetched and parsed; a failed fetch shows no
		// dialog.
		if (this.getServerVer()) {
			int curVerCode = this.getVerCode(this.context);
			// The server code must be strictly greater: server 12 against installed 11 prompts,
			// but 12 against 12 does not. If getVerCode fails it returns -1, so any server code of
			// 0 or more prompts.
			if (this.newVerCode > curVerCode) {
				// Only the arrival of the message matters, and updateHandler turns it into the
				// dialog on the main thread.
				Message msg = new Message();
				// 消息内容目前没有用
				updateHandler.sendMessage(msg);
			}
		}
	}

	// 获取当前应用版本号
	private int getVerCode(Context context) {
		// -1 is returned when the app cannot look up its own package.
		int verCode = -1;
		try {
			String packName = context.getPackageName();
			verCode = context.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateManager", "getVerCode error: " + e);
		}
		return verCode;
	}

	// 获取当前应用版本名称
	private String getVerName(Context context) {
		String verName = "";
		try {
			String packName = context.getPackageName();
			verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateManager", "getVerName error: " + e);
		}
		return verName;
	}

	// 获取最新版本信息
	private boolean getServerVer() {
		try {
			URL url = new URL(this.VER_DOWN_RUL);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(false);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			InputStreamReader isReader = new InputStreamReader(httpConnection.getInputStream());
			BufferedReader bReader = new BufferedReader(isReader);
			// Only the first line is read, so the JSON must sit on one line, e.g.
			// {"verCode":"12","verName":"1.2"}.
			String json = bReader.readLine();
			bReader.close();
			httpConnection.disconnect();
			JSONObject jsonObj = new JSONObject(json);
			// Non-numeric text here throws NumberFormatException, which the catch below turns into
			// false.
			this.newVerCode = Integer.parseInt(jsonObj.getString("verCode"));
			this.newVerName = jsonObj.getString("verName");
		} catch (Exception e) {
			Log.e("UpdateManager", "getServerVer error: " + e);
			return false;
		}
		return true;
	}

	private void notNewVersionUpdate() {
		int verCode = this.getVerCode(this.context);
		String verName = this.getVerName(this.context);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本：");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append("\n已是最新版本，无需更新");
		Dialog dialog = new AlertDialog.Builder(this.context).setTitle("软件更新").setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	private void doNewVersionUpdate() {
		String verName = this.getVerName(this.context);
		StringBuffer sb = new StringBuffer();
		sb.append("有新版本可以更新，是否更新？");
		sb.append("\n当前版本：");
		sb.append(verName);
		sb.append("\n更新版本：");
		sb.append(this.newVerName);
		Dialog dialog = new AlertDialog.Builder(this.context).setTitle("软件更新").setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("立即更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// pd is a field so the download thread and downHandler can cancel
								// it later. It uses the spinner style because no byte progress is
								// reported.
								pd = new ProgressDialog(context);
								pd.setTitle("正在下载");
								pd.setMessage("正在下载更新包，请稍后...");
								pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
								downFile(UpdateManager.APK_DOWN_URL);
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();// 创建
		// 显示对话框
		dialog.show();
	}

	/**
	 * 下载apk文件
	 */
	private void downFile(final String url) {
		// The spinner is shown on the UI thread, since this runs from the click handler, before
		// the worker thread starts.
		pd.show();
		new Thread() {
			public void run() {
				try {
					URL aurl = new URL(url);
					HttpURLConnection httpConnection = (HttpURLConnection) aurl.openConnection();
					httpConnection.setDoInput(true);
					httpConnection.setDoOutput(false);
					httpConnection.setRequestMethod("GET");
					httpConnection.connect();
					InputStream is = httpConnection.getInputStream();
					if (is != null) {
						// Each download overwrites shop.apk at the external storage root.
						File file = new File(Environment.getExternalStorageDirectory(), UpdateManager.UPDATE_SERVERAPK);
						FileOutputStream fos = new FileOutputStream(file);
						// read returns the count filled, so only that many bytes are written, and
						// -1 ends the copy.
						byte[] b = new byte[1024];
						int charb = -1;
						try {
							while ((charb = is.read(b)) != -1) {
								fos.write(b, 0, charb);
							}
							fos.flush();
						} finally {
							fos.close();
							is.close();
							httpConnection.disconnect();
						}
					}
					install();
				} catch (Exception e) {
					e.printStackTrace();
					// The spinner cancel and the toast are posted to downHandler so they run on
					// its looper thread.
					downHandler.post(new Runnable() {
						public void run() {
							pd.cancel();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 通知主线程安装apk文件
	 */
	private void install() {
		new Thread() {
			public void run() {
				// The message is empty, and downHandler treats its receipt as the signal to
				// install.
				Message message = downHandler.obtainMessage();
				downHandler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 安装apk文件
	 */
	private void doInstall() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), UpdateManager.UPDATE_SERVERAPK);
		// A mismatched or unreadable archive is logged and not installed; the spinner is already
		// closed by then.
		if (!this.hasSameSigner(apkFile)) {
			Log.e("UpdateManager", "doInstall error: package signature does not match");
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
		this.context.startActivity(i);
	}

	// 校验安装包与当前应用的包名及签名一致
	private boolean hasSameSigner(File apkFile) {
		PackageManager pm = this.context.getPackageManager();
		String packName = this.context.getPackageName();
		// The archive file itself is parsed; null means it could not be read as a package.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !packName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packName, PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Set comparison ignores order but needs identical signers: installed {A} against
			// archive {A,B} gives false.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UpdateManager", "hasSameSigner error: " + e);
			return false;
		}
	}

	/**
	 * 显示新版本更新对话框
	 */
	Handler updateHandler = new Handler(Looper.getMainLooper()) {
		// This handler is bound to the main looper, so the dialog is built on the UI thread
		// whatever thread sends the message.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			doNewVersionUpdate();
		}
	};

	/**
	 * Without a looper argument this handler binds to the constructing thread, so UpdateManager
	 * must be built on a thread that has a Looper.
	 */
	Handler downHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The spinner closes before verification, so a rejected package leaves no dialog open.
			pd.cancel();
			doInstall();
		}
	};

}
