/*
 * Downloads one URL into a target file on the thread that runs it. On success it checks the file
 * against the expected md5 and reports the outcome through the listener from that same thread.
 * Every failure path deletes the target and passes a null file with an error message. Without a
 * network it fails at once without touching the file. A null md5 skips the check.
 */
package ex.view;

import alib.DataIo;
import alib.DataIoListener;
import alib.Envir;
import alib.Language;

import java.io.File;

class DownloadTask implements Runnable{
	final BootView                  owner;
	final BootView.DownloadListener listener;
	final Object                    tag;
	final File                      target;
	final String                    url;
	final String                    md5;

	DownloadTask(BootView owner, BootView.DownloadListener listener, Object tag, File target, String url, String md5){
        this.owner      = owner;
        this.listener   = listener;
        this.tag        = tag;
        this.target     = target;
        this.url        = url;
        this.md5        = md5;
	}

	@Override public void run(){
		if(Envir.getNetworkType() == 0){
			if(listener != null){
				listener.onComplete(tag, null, null, Language.id(11));
			}
			return;
		}

		// Forwards byte progress to the listener through DownloadProgressListener. After a failed
		// transfer, its code field supplies the error code.
		DataIoListener dil = new DownloadProgressListener(this);

		try{
			long ms = System.currentTimeMillis();
			DataIo.binToFile(null, target);
			if(DataIo.urlToFile(target, url, dil, false, 0, 0, 0)){
				if((md5 != null)  &&  !md5.equals(DataIo.getHexMd5ByFile(target))){
					target.delete();
					if(listener != null){
						owner.G.noDie("bootView", "downloadFile_error_md5", url, (System.currentTimeMillis() - ms));
						listener.onComplete(tag, null, null, "Error md5 code of file:" + target.getName());
					}
				} else{
					if(listener != null){
						owner.G.noDie("bootView", "downloadFile_completed", url, (System.currentTimeMillis() - ms));
						// The expected md5 is passed on, since the file has just been verified
						// against it.
						listener.onComplete(tag, target, md5, null);
					}
				}
			} else{
				target.delete();
				if(listener != null){
					owner.G.noDie("bootView", "downloadFile_error_code_" + dil.code, url, (System.currentTimeMillis() - ms));
					listener.onComplete(tag, null, null, "HTTP Error Code is:"+dil.code);
				}
			}
		} catch(Throwable e){
			target.delete();
			if(listener != null){
				listener.onComplete(tag, null, null, e.toString());
			}
		}
	}
}
