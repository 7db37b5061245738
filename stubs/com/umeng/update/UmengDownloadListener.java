// Stand-in for the Umeng update SDK (not served by any registry): the download listener type.
package com.umeng.update;

/** This stand-in downloads nothing, so the listener has no callbacks. */
public interface UmengDownloadListener {
}
