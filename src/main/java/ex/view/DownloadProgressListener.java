/*
 * Turns raw byte counts from a download into a progress ratio for a DownloadTask's listener. For
 * example, 512 of 2048 bytes gives 0.25. A file length of 0 makes the double division yield NaN or
 * Infinity rather than throw.
 */
package ex.view;

import alib.DataIoListener;

class DownloadProgressListener extends DataIoListener{
	final DownloadTask task;
	DownloadProgressListener(DownloadTask task){
		super();
		this.task = task;
	}

	@Override
	public void onLoading(int downloadLen, int fileLen){
		double progress = ((double)downloadLen) / ((double)fileLen);
		if(task.listener != null){
			task.listener.onProgress(task.tag, fileLen, downloadLen, progress);
		}
	}
}
