/*
 * Runs an update check through the Umeng update agent and reports the result itself instead of
 * letting the agent pop up its own dialog. The agent is configured and the listener registered
 * before update is called, so the result reaches this listener.
 */
package com.lorsavex.oms.utils;

import android.content.Context;
import android.widget.Toast;

import com.lorsavex.oms.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UpdateVersion {
	
	private Context mContext = null;
	
	public UpdateVersion(Context mContext) {
		this.mContext = mContext;
	}
	
	public void updateVersion()
	{
		/** 不使用自定义下载监听 */
		UmengUpdateAgent.setDownloadListener(null);
		/** 不限于wifi 检测*/
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		/** 不自动弹出对话框，设置监听器 */
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// Status 0 shows the agent's update dialog, and 1 to 3 each show a short toast
				// from a string resource. Any other status is ignored.
				switch (updateStatus) {
				case 0: // 有更新信息
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);					
					break;
				case 1: // has no update
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_update),Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_wifi),Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(mContext, mContext.getResources().getString(R.string.time_out),Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		});
		/**　没有对话框。自己更新的检测*/
		UmengUpdateAgent.update(mContext);
	}
}
