/*
 * Checks for a newer build of the app and, if one exists, offers to download and install it. The
 * constructor queues a request on the shared thread pool that carries the installed version code.
 * The reply arrives as a message on mHandler, which hides the activity's progress dialog and then
 * either shows a toast or opens the update dialog. The dialog's positive button opens a horizontal
 * progress dialog and starts a worker thread. That thread streams the file into the app's external
 * files directory and then launches the package installer. Failures come back to mHandler as
 * DOWNLOAD_FAIL.
 */
package com.mivaro.mobile.life.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.logical.home.VersionProcessor;
import com.mivaro.mobile.sdk.helper.LogX;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 检查版本更新和下载更新包
 */
public class VersionUpdate {
	public static final String PACKAGE_NAME = "com.mivaro.mobile.life";
	/**
	 * Message code the download thread posts to mHandler when the HTTP request or the file write
	 * fails. It is handled in the same switch as the version-check messages.
	 */
	public static final int DOWNLOAD_FAIL = 0x04;
	/**
	 * Name the download is saved under in the app's external files directory. The update dialog
	 * also passes it on to install.
	 */
	public static final String APK_NAME = "SuningLife.apk";
	private final SuningLifeActivity mContext;

	private ProgressDialog mProgressDialog;

	/**
	 * Chooses the negative button's role: true labels it as quitting and exits the application,
	 * while false lets the user postpone. Nothing in this class changes it from false.
	 */
	private boolean mIsForceUpdate = false;
	/**
	 * When false, a failed check or an already-latest result gives no toast; a found update still
	 * opens the dialog.
	 */
	private boolean mIsShowToast = true;

	/**
	 * Created on the constructing thread's looper, so replies posted from the thread pool or the
	 * download thread are handled on that thread. Every message first hides the activity's
	 * progress dialog.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mContext.hideProgressDialog();

			switch (msg.what) {

			// 版本检查出错或已是最新版本，msg.obj 为提示文字
			case SuningLifeHandleMessage.MSG_GET_VERSION_FAIL:
			case SuningLifeHandleMessage.MSG_GET_VERSION_JSON_ERROR:
				if(mIsShowToast) {
					mContext.displayToastLong((String) msg.obj);
				}
				break;
			// 发现新版本，msg.obj 为包含更新说明和下载地址的 Bundle
			case SuningLifeHandleMessage.MSG_GET_SELF_VERSION_SUCCESS:
				// The Bundle keys updescText and apkDownloadPath come from the version processor;
				// a missing key yields a null text or URL.
				Bundle b = (Bundle) msg.obj;
				showLoadApkDialog("发现新版本", b.getString("updescText"),
						APK_NAME,b.getString("apkDownloadPath"));
				break;
			case DOWNLOAD_FAIL:
				mContext.displayToastLong("下载更新失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Starts the check at once. The request runs off the calling thread, and its reply comes back
	 * through mHandler.
	 */
	public VersionUpdate(SuningLifeActivity context, boolean isShowToast) {
		this.mContext = context;
		this.mIsShowToast = isShowToast;
		SuningLifeConfig.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The second argument is the installed version code as a string, for example "-1"
				// if the package lookup failed.
				new VersionProcessor(mHandler, "self").sendRequest(PACKAGE_NAME,
						getVerCode(mContext, PACKAGE_NAME) + "");
			}
		});
	}

	/**
	 * Returns the versionCode of the named installed package, or -1 when the package manager does
	 * not know that name.
	 */
	public static int getVerCode(Context context, String packageName) {
		int verCode = -1;
		try {
			verCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			LogX.e("Exception-------->", "NameNotFoundException");
		}
		return verCode;
	}
	
	/**
	 * Builds the update dialog. The positive button downloads apkUrl only when external storage is
	 * mounted. The negative button exits the application or does nothing, depending on
	 * mIsForceUpdate. apkName is passed through to the installer step.
	 */
	public void showLoadApkDialog(String title, String msg, final String apkName,final String apkUrl) {
			String posTitle = "立即更新";
			String negTitle = null;
			if (mIsForceUpdate) {
				negTitle = "退出应用";
			} else {
				negTitle = "以后再说";
			}
			View.OnClickListener posListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A mounted external storage is needed because the file is written under
					// getExternalFilesDir; any other state only shows a toast.
					boolean isHaveSDCard = Environment.getExternalStorageState()
                            .equals(Environment.MEDIA_MOUNTED);
					if (isHaveSDCard) {
						downLoadApk(mContext, apkName, apkUrl);
					} else {
						mContext.displayToastLong("请插入SD卡再进行更新操作哦！");
					}
				}
			};

			View.OnClickListener negListener = null;
			if (mIsForceUpdate) {
				negListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SuningLifeApplication.getInstance().exit();
					}
				};
			} else {
				negListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				};
			}
			IDialogAccessor finishDialogAccessor = AlertUtil
					.registerMutableDialogAccessor(mContext, posListener,
							negListener, null);
			AlertUtil.displayTitleMessageDialog(mContext,
					finishDialogAccessor, title, msg, posTitle,
					negTitle);
	}

	/**
	 * Shows the progress dialog and hands the work to a background thread, so this method returns
	 * at once. That thread dismisses the dialog on success or error. Errors during the download
	 * are reported from the thread as DOWNLOAD_FAIL and never reach this catch.
	 */
	public void downLoadApk(final Context context, final String apkName,
			final String apkUrl) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("正在下载更新");
		// Not cancelable, so the user cannot close the progress dialog while the download runs.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		try {
			doDownloadFile(apkName, apkUrl, mProgressDialog);
		} catch (IOException e) {
			LogX.je(this, e);
		}

	}

	private void doDownloadFile(final String fileName, final String urlString,
			final ProgressDialog pd) throws IOException {

		Thread thread = new Thread() {
			@Override
			public void run() {

				FileOutputStream fileOut = null;
				BufferedInputStream buffered = null;
				HttpClient client = new DefaultHttpClient();
				try {
					String file = urlString;
					HttpGet get = new HttpGet(file);
					HttpResponse response = client.execute(get);
					// Any status other than 200, such as a 404, becomes an IOException. It then
					// takes the same path as a network error: dismiss the dialog and post
					// DOWNLOAD_FAIL.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
					HttpEntity entity = response.getEntity();
					// The content length is narrowed to int and used as the progress maximum, so
					// the progress below is counted in bytes to match.
					int totalsize = (int) entity.getContentLength();
					pd.setMax(totalsize);
					InputStream inStream = entity.getContent(); // 获得输入流
					if (inStream != null) {
						// 把下载内容写入SD卡上本应用自己的目录下
						File file1 = new File(
								mContext.getExternalFilesDir(null),
								APK_NAME);// 取得文件
						fileOut = new FileOutputStream(file1);
						buffered = new BufferedInputStream(inStream);// 读取输入流到缓冲区
						byte[] buf = new byte[2048];
						int ch = -1;
						int currentSize = 0;
						// Copies up to 2048 bytes at a time and advances the bar by the bytes
						// actually read; a 5000-byte file reports 2048, 4096, then 5000.
						while ((ch = buffered.read(buf)) != -1) {
							fileOut.write(buf, 0, ch);
							currentSize += ch;
							pd.setProgress(currentSize);
						}
						// The dialog is dismissed before the installer activity is started below.
						pd.dismiss();
						inStream.close();
						fileOut.flush();
					}
					// When reached from the update dialog, fileName is APK_NAME, which matches the
					// file just written.
					install(mContext, fileName);
				} catch (FileNotFoundException e) {
					pd.dismiss();
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				} catch (IOException e) {
					pd.dismiss();
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				} finally {
					if (fileOut != null) {
						try {
							fileOut.close();
						} catch (IOException e) {
							LogX.e("IOException", e.getMessage());
						}
					}
					if (buffered != null) {
						try {
							buffered.close();
						} catch (IOException e) {
							LogX.e("IOException", e.getMessage());
						}
					}
					client.getConnectionManager().shutdown();

				}

			}
		};
		thread.start();

	}

	/**
	 * Opens the platform package installer on the named file in the app's external files
	 * directory, using an ACTION_VIEW intent with the APK MIME type.
	 */
	public static void install(Context context, String apkName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(context
				.getExternalFilesDir(null), apkName)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
