/*
 * Offers share targets for a link. The constructor shows a full-width sheet at the bottom of the
 * screen with six grid cells; a tap dismisses it and sends the title, text, image and link to the
 * chosen target. WeChat, Moments, QQ and Qzone go through the OnekeyShare web-link share, Weibo
 * goes through a text-plus-image share with the link appended to the text, and the last cell
 * copies the link. The static helpers also serve other dialogs: one sends text through an Android
 * intent, and two call a ShareSDK platform directly with no share UI.
 */
package com.xk.span.zutuan.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.xk.span.zutuan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialog {
	
	/**
	 * Parallel to shareLabels. Index i is grid cell i and also the position switched on in the
	 * click listener, so the two arrays and the switch must stay in step.
	 */
	private	int[] shareIcons = {R.drawable.wechat,R.drawable.wechatmoments,R.drawable.qq,R.drawable.qzone,R.drawable.weibo,R.drawable.link};
	private	String[] shareLabels = {"微信","微信朋友圈","QQ","QQ空间","新浪微博","复制链接"};
	private	SimpleAdapter adapter;
	private Dialog dialog;
	private GridView gridView;
	public static HashMap<String, Object> shareCache;
	
	public static Handler userHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			shareCache.size();
			Platform wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
			wechatPlatform.getDb().getUserId();
			wechatPlatform.getDb().getUserIcon();
        }
	};

	public ShareDialog(final Context context, final String sharetitle, final String shareText,
			final String shareImage, final String shareLink) {
		// Shown first so that the later setContentView, gravity and size changes replace the
		// default AlertDialog layout. MATCH_PARENT width with bottom gravity makes it a bottom
		// sheet.
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.share_gridview);
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		gridView = (GridView) window.findViewById(R.id.share_gridView);
		RelativeLayout cancelShare = (RelativeLayout) window.findViewById(R.id.share_cancel);
		cancelShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		List<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < shareIcons.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", shareIcons[i]);
			map.put("ItemText", shareLabels[i]);
			listitems.add(map);
		}
		adapter = new SimpleAdapter(context, listitems,
				R.layout.item_grid_share, 
				new String[] { "ItemImage", "ItemText" }, 
				new int[] { R.id.image_share,R.id.text_share });
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						switch (position) {
						case 0:
							shareWebLink(Wechat.NAME, context, sharetitle, shareText, shareImage, shareLink);
							break;
						case 1:
							shareWebLink(WechatMoments.NAME, context, sharetitle, shareText, shareImage, shareLink);
							break;
						case 2:
							shareWebLink(QQ.NAME, context, sharetitle, shareText, shareImage, shareLink);
							break;
						case 3:
							shareWebLink(QZone.NAME, context, sharetitle, shareText, shareImage, shareLink);
							break;
						case 4:
							// Weibo alone uses shareToPlatform, which puts the link inside the
							// text rather than in a separate URL field.
							shareToPlatform(SinaWeibo.NAME, context, sharetitle, shareText, shareImage, shareLink);
							break;
						case 5:
							Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
							ClipboardManager cmb = (ClipboardManager) context
									.getSystemService(Context.CLIPBOARD_SERVICE);
							// The raw shareLink is copied through the older text-only
							// ClipboardManager API; the toast appears before the copy.
							cmb.setText(shareLink);
							break;
						default:
							break;
						}
					}
				});
	}
	
	
	/**
	 * 图文分享，链接附在文本之后
	 * @param platform
	 * @param context
	 * @param title
	 * @param content
	 * @param imageUrl
	 * @param url
	 */
	private void shareToPlatform(String platform,Context context, String title,
			String content, String imageUrl, String url) {
		// A null platform skips setPlatform, so OnekeyShare shows its own platform picker. The url
		// is joined to content with no separator: "Buy now" and "x/y" become "Buy nowx/y".
		OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 信息标题
		oks.setTitle(title);
		oks.setText(content + url);
		// 分享图片的URL或者本地路径
		oks.setImageUrl(imageUrl);
		oks.show(context);
	}
	
	/**
	 * 带链接的图文分享
	 * @param platform
	 * @param context
	 * @param title
	 * @param text
	 * @param imageUrl
	 * @param url
	 */
	public static void shareWebLink(String platform, Context context, String title,
			String text, String imageUrl, String url) {
		// Follows the same null-platform rule as shareToPlatform. Here the link is set both as the
		// title link and as the share URL, and the site fields are fixed values.
		OnekeyShare oks = new OnekeyShare();
		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(title);
		// text是分享文本
		oks.setText(text);
		// imageUrl是分享图片地址
		oks.setImageUrl(imageUrl);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// url是分享链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite("sharesite");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesite.example");
		// 启动分享GUI
		oks.show(context);
	}
	
	/**	
	 * 纯文本分享，优先通过QQ
	 */
	public static void shareTextViaIntent(Context context,
			String sharetext,String link) {
		// Joins the text and link with one space and targets a fixed QQ activity by class name,
		// wrapped in a chooser titled "选择分享途径". If starting the chooser throws, the bare explicit
		// intent is started instead, and an exception from that call reaches the caller.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_TEXT, sharetext + " " +link);
	    intent.setType("text/plain");
  	    try {
  	   	  // 指定QQ的分享页面，失败时直接发送
  	      intent.setClassName("com.tencent.mobileqq",
  	         "com.tencent.mobileqq.activity.JumpActivity");
  	      Intent it = Intent.createChooser(intent, "选择分享途径");
  	      if (it != null)
  	         context.startActivity(it);
  	    } catch (Exception e) {
  	       context.startActivity(intent);
  	    }		
	}
	
	/**
	 * 单纯分享文本到平台
	 * @param platform
	 * @param sharetext
	 * @param link
	 */
	public static void shareTextToPlatform(String platform, String sharetext, String link) {
	    // Shares plain text (the text, a space, then the link) straight through the ShareSDK
	    // platform named by platform, with no share UI.
	    Platform.ShareParams sp = new Platform.ShareParams();
	    sp.setShareType(Platform.SHARE_TEXT);
	    sp.setText(sharetext + " " + link);
	    Platform cur = ShareSDK.getPlatform(platform);
	    cur.share(sp);
	}
	
	/**
	 * 只带标题和文本的链接分享
	 * @param platform
	 * @param title
	 * @param content
	 * @param url
	 */
	public static void shareWebPageToPlatform(String platform, String title, 
			String content, String url) {
		// Shares a web-page card through the named ShareSDK platform with no UI, using the title,
		// text and url; no image is set.
		Platform.ShareParams sp = new Platform.ShareParams();
	    sp.setShareType(Platform.SHARE_WEBPAGE);
	    sp.setTitle(title);
	    sp.setText(content);
	    sp.setUrl(url);
	    Platform cur = ShareSDK.getPlatform(platform);
	    cur.share(sp);
	}

}
