/*
 * Queues a file download with the system DownloadManager. The download runs outside the app, which
 * gets back only the id it needs to query or cancel it later.
 */
package com.fenvovan.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class DownloadUtil {

	/** 交给系统下载，保存到外部存储下载目录的 dir/fileName（新系统只收标准目录），返回下载 id */
	public static long download(Context context, String dir, String url, String fileName) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, dir + "/" + fileName);
		request.setTitle(fileName);
		// The system notification stays visible after the download completes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		return manager.enqueue(request);
	}
}
