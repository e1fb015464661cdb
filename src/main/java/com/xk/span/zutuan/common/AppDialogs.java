/*
 * Builds and shows the app's modal dialogs: an update prompt, a customer-service contact box, a
 * rules text box and an app-share sheet with a QR code. Each method creates an AlertDialog and
 * shows it, then sets the window width in dp and the content layout, and wires up the buttons. The
 * update prompt is an instance method that reads AppConfig and starts a background install. The
 * other dialogs are static and take a Context. The share sheet reads links from the "getConfig"
 * preferences, writes a QR image under getStoragePath and passes grid taps to ShareDialog's static
 * helpers.
 */
package com.xk.span.zutuan.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.xk.span.zutuan.R;
import com.xk.span.zutuan.util.AppConfig;
import com.xk.span.zutuan.util.ApkInstaller;
import com.xk.span.zutuan.util.DimenUtil;
import com.xk.span.zutuan.util.PrefsHelper;
import com.xk.span.zutuan.util.QrCodeUtil;
import com.xk.span.zutuan.util.codec.PayloadCodec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public  class AppDialogs {

	/**
	 * shareIcons and shareLabels are parallel arrays. Index i gives one grid cell and is also the
	 * position switched on in showShareAppDialog's click listener, so reordering either array
	 * changes which share path each cell triggers.
	 */
	private static int[] shareIcons = { R.drawable.qq, R.drawable.qzone,
			R.drawable.wechat, R.drawable.wechatmoments };
	private static String[] shareLabels = { "QQ", "Qzone", "微信", "朋友圈" };
	private static Handler handler = new Handler();
	private static SimpleAdapter shareAdapter;
	/**
	 * Holds the URL-encoded Android link from the latest showShareAppDialog call; it is static, so
	 * all instances and calls share it.
	 */
	public static String encodedAppUrl;

	public Context context;
	public AppConfig config;

	public AppDialogs() {
	}

	/**
	 * Needed for showUpdateDialog: it sets the context and builds the AppConfig whose
	 * updateContent, updateType and encodedUrl the update flow reads. The no-argument constructor
	 * leaves both null.
	 */
	public AppDialogs(Context context) {
		this.context = context;
		this.config = new AppConfig(this.context);
	}

	/**
	 * Runs on its own thread. It passes config.encodedUrl through PayloadCodec.decode and gives
	 * the result, with the dialog's context, to ApkInstaller.install.
	 */
	class UpdateTask implements Runnable {
		@Override
		public void run() {
			String downloadUrl = PayloadCodec.decode(config.encodedUrl);
			ApkInstaller.install(downloadUrl, context);
		}
	}

	public void showUpdateDialog() {
		// The dialog is shown before the width and content are set, because an AlertDialog
		// installs its own window layout when shown; calling setContentView afterwards replaces
		// that layout.
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DimenUtil.dpToPx(this.context, 280.0F);
		dialog.getWindow().setAttributes(params);
		window.setContentView(R.layout.dialog_update);

		TextView update_content = (TextView) window
				.findViewById(R.id.tv_update_content);

		update_content.setText(this.config.updateContent);
		Button dialog_cancel = (Button) window
				.findViewById(R.id.btn_update_id_cancel);
		// updateType 2 makes the update mandatory: the cancel button is hidden and back or outside
		// taps no longer dismiss, so confirming is the only way out.
		if (this.config.updateType == 2) {
			dialog_cancel.setVisibility(View.GONE);
			dialog.setCancelable(false);
		}
		Button dialog_ok = (Button) window
				.findViewById(R.id.btn_update_id_ok);
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining stores a millisecond timestamp from System.currentTimeMillis in the
				// "interval" preferences under "cancelTime".
				dialog.dismiss();
				long time = System.currentTimeMillis();
				PrefsHelper prefsHelper = new PrefsHelper(context, "interval");
				// 储存拒绝时的时间戳
				prefsHelper.putLong("cancelTime", Long.valueOf(time));
			}
		});

		dialog_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 下载并安装
				Thread t = new Thread(new UpdateTask());
				t.start();
			}
		});
	}

	/**
	 * Both numbers must be non-null: qqNumber is compared with equals, and wechatNumber is shown
	 * and copied to the clipboard.
	 */
	public static void showServiceDialog(Context context,
			final String wechatNumber, final String qqNumber) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		dialog.setCancelable(true);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DimenUtil.dpToPx(context, 320.0F);
		dialog.getWindow().setAttributes(params);
		window.setContentView(R.layout.dialog_service);
		LinearLayout qq_linear = (LinearLayout) window
				.findViewById(R.id.qq_linear);
		ImageView wx_image = (ImageView) window.findViewById(R.id.wx_image);
		TextView text_wechat = (TextView) window.findViewById(R.id.text_wechat);
		TextView serviceText = (TextView) window
				.findViewById(R.id.text_service);
		Button copybtn = (Button) window.findViewById(R.id.copyWx);
		text_wechat.setText("微信客服号：" + wechatNumber);
		// An empty QQ number hides the QQ row and shows the WeChat image in its place; any other
		// value shows the QQ row and hides the image.
		if (qqNumber.equals("")) {
			qq_linear.setVisibility(View.GONE);
			wx_image.setVisibility(View.VISIBLE);
		} else {
			qq_linear.setVisibility(View.VISIBLE);
			wx_image.setVisibility(View.GONE);
		}
		serviceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens a QQ chat with qqNumber through the mqqwpa scheme. When no installed app
				// handles that URI, startActivity throws and a toast is shown instead.
				final String url = "mqqwpa://im/chat?chat_type=wpa&uin="
						+ qqNumber;
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(url)));
				} catch (Exception e) {
					Toast.makeText(context, "当前应用不存在或版本过低",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		copybtn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(wechatNumber);
			}
		});
	}

	public static void showRuleDialog(Context context, String content) {
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DimenUtil.dpToPx(context, 300.0F);
		dialog.getWindow().setAttributes(params);
		window.setContentView(R.layout.dialog_rule);
		TextView text_rule = (TextView) window.findViewById(R.id.text_rule);
		text_rule.setText(content);
	}

	public static void showShareAppDialog(final Context context) {
		// The file name never changes within the storage directory, so each call overwrites the
		// previous QR image.
		final String path = getStoragePath(context) + File.separator + ".jpg";
		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = DimenUtil.dpToPx(context, 280.0F);
		dialog.getWindow().setAttributes(params);
		window.setContentView(R.layout.dialog_shareapp);
		final ImageView qrCodeView = (ImageView) window
				.findViewById(R.id.image_qrCode);
		GridView shareApp_gridView = (GridView) window
				.findViewById(R.id.shareApp_gridView);
		List<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < shareIcons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", shareIcons[i]);
			map.put("ItemText", shareLabels[i]);
			listItems.add(map);
		}

		shareAdapter = new SimpleAdapter(context, listItems,
				R.layout.item_grid_share, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.image_share,
						R.id.text_share });
		shareApp_gridView.setAdapter(shareAdapter);

		PrefsHelper prefs = new PrefsHelper(context, "getConfig");
		prefs.getString("kouling");
		final String shareUrl = prefs.getString("orCode");
		final String androidUrl = prefs.getString("androidUrl");
		final String iosLink = prefs.getString("iosUrl") + "?";
		// The iOS id is the text from the first '1' up to the first '?'; the '?' appended above
		// guarantees a '?' exists. Example: iosUrl "id1234" becomes "id1234?", with '1' at index 2
		// and '?' at 6, giving "1234". When no '1' comes before the '?', the id is empty.
		final String iosAppId = iosLink.indexOf("1") >= 0 && iosLink.indexOf("1") < iosLink.indexOf("?") ? iosLink
				.substring(iosLink.indexOf("1"), iosLink.indexOf("?")) : "";
		try {
			encodedAppUrl = URLEncoder.encode(androidUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String id = "1";
		// The QR link packs both store targets into one query string. Example: base "S",
		// androidUrl "a b" and iosUrl "id12" give "S?a=a+b&b=12&c=1", since URLEncoder encodes the
		// space as '+'.
		String code = "a=" + encodedAppUrl + "&b=" + iosAppId + "&c=" + id;
		final String url = shareUrl + "?" + code;

		// QR generation is posted to the static handler, so it runs after this method returns, on
		// that handler's thread. QrCodeUtil.generate writes the image to path, and decodeFile
		// reads it back into the view.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int viewSize = DimenUtil.dpToPx(context, 220.0F);
				QrCodeUtil.generate(url, viewSize, viewSize, null, path);
				qrCodeView.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		});

		shareApp_gridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					String shareTitle = "【生券猫app】";
					String shareText = "【生券猫app】海量优惠券帮你省，想买就搜，消除群里爬楼找商品的烦恼  赶快下载吧";
					String shareContent = shareText;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						// Positions follow shareIcons. QQ gets an intent-based text share, Qzone
						// and Moments get a direct text share, and WeChat gets a web-page card
						// with title and link.
						switch (position) {
						case 0:
							ShareDialog.shareTextViaIntent(context,
									shareContent, url);
							break;
						case 1:
							ShareDialog.shareTextToPlatform(QZone.NAME,
									shareContent, url);
							break;
						case 2:
							ShareDialog.shareWebPageToPlatform(Wechat.NAME,
									shareTitle, shareText, url);
							break;
						case 3:
							ShareDialog.shareTextToPlatform(
									WechatMoments.NAME, shareContent, url);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Prefers the app-specific external files directory when external storage is mounted and
	 * getExternalFilesDir returns a directory, which it can fail to do (it may return null).
	 * Otherwise it falls back to the internal files directory.
	 */
	public static String getStoragePath(Context mContext) {
		// 先判断外部储存是否可用，可用储存私有文件到外部储存
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File externalFilesDir = mContext.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				return externalFilesDir.getAbsolutePath();
			}
		}
		// 不可用储存私有文件到内部储存
		return mContext.getFilesDir().getAbsolutePath();
	}
}
