/*
 * Wraps a non-cancelable Dialog around an inflated loading layout holding a message and an
 * animated LoadingView. show starts the animation after showing the dialog, and dismiss stops it
 * before closing.
 */
package com.xk.span.zutuan.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xk.span.zutuan.R;

/**
 * 加载对话框类
 */
public class LoadingDialog {	

	Dialog dialog;
	LoadingView loadingView;
	

	public LoadingDialog(Context context ,String message){

		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
		LinearLayout dialog_view = (LinearLayout) view.findViewById(R.id.dialog_view);
		loadingView = (LoadingView) view.findViewById(R.id.lv_circularring);
		TextView loading_text = (TextView) view.findViewById(R.id.loading_text);
		loading_text.setText(message);
		
		dialog = new Dialog(context, R.style.loading_dialog);
		// Back presses and outside taps cannot close it, so callers must call dismiss themselves.
		dialog.setCancelable(false);
		// Only the dialog_view child is installed as content, stretched to fill the dialog window.
		dialog.setContentView(dialog_view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void show(){
		dialog.show();
		loadingView.startLoading();
	}

	public void dismiss(){
		if(dialog != null){
			loadingView.stopLoading();
			dialog.dismiss();
		}
	}

}
