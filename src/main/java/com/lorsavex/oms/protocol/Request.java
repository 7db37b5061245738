package com.lorsavex.oms.protocol;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.utils.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Base of every server request: listeners, the failure text and the loading dialog.
 */
public abstract class Request {

	protected Context mContext;
	private List<ReqListener> listeners = new ArrayList<ReqListener>();
	private String failInfo;
	private Dialog loadingDialog;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hideLoading();
		}
	};

	public Request(Context context) {
		mContext = context;
	}

	public abstract void doWork();

	public abstract void cancelRequest();

	public void addListener(ReqListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void notifyListener(Event event, Request req) {
		for (ReqListener listener : new ArrayList<ReqListener>(listeners)) {
			listener.onUpdate(event, req);
		}
	}

	/**
	 * Shows the loading dialog with msg (or the default text), closing it by itself after ms.
	 * Only an activity can show a dialog, so other contexts show nothing.
	 */
	public void showLoading(String msg, long ms) {
		if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
			return;
		}
		hideLoading();
		loadingDialog = new Dialog(mContext, R.style.dialog_notitlebar);
		loadingDialog.setContentView(R.layout.loading_dialog);
		loadingDialog.getWindow().setWindowAnimations(R.style.load_anim);
		TextView tvLoading = (TextView) loadingDialog.findViewById(R.id.tv_loading);
		tvLoading.setText(TextUtils.isEmpty(msg) ? mContext.getString(R.string.loading) : msg);
		loadingDialog.show();
		handler.postDelayed(hideTask, ms);
	}

	public void hideLoading() {
		handler.removeCallbacks(hideTask);
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}

	public String getFailInfo() {
		return failInfo;
	}

	/** The server answered with a code other than success. */
	public void requestError(int code) {
		setFailInfo(mContext.getString(R.string.request_invalid_data, code));
	}

	/** The server answered with an HTTP status other than 200. */
	public void requestHttpError(int status) {
		setFailInfo(mContext.getString(R.string.http_request_code, status));
	}

	public void setOnFailure(Throwable error, String content) {
		if (error instanceof SocketTimeoutException || error instanceof ConnectTimeoutException) {
			setFailInfo(mContext.getString(R.string.connect_time_out));
		} else {
			setFailInfo(mContext.getString(R.string.cant_connect_server));
		}
	}

	public RequestParams addCommonParams(HashMap<String, String> params) {
		return Utils.addCommonParams(params);
	}

	/**
	 * android-async-http 1.4.4 reaches a response handler only through a weak reference once the
	 * request's thread is done, so a handler collected before its answer is handled drops it. This
	 * one is held from its creation until onFinish (overrides call super.onFinish()).
	 */
	protected static class ResponseHandler extends AsyncHttpResponseHandler {
		private static final Set<ResponseHandler> running = new HashSet<ResponseHandler>();

		public ResponseHandler() {
			running.add(this);
		}

		@Override
		public void onFinish() {
			running.remove(this);
			super.onFinish();
		}
	}
}
