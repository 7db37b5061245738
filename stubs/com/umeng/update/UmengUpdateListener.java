// Stand-in for the Umeng update SDK (not served by any registry): the update check's callback.
package com.umeng.update;

public interface UmengUpdateListener {

	/** 0: a newer version, 1: none, 2: not on wifi while wifi-only is set. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
