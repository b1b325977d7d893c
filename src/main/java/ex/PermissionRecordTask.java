/*
 * Holds the recording file name, mode and duration. When run on the UI thread, it asks
 * MainViewCocos to check permission, passing a listener that starts recording.
 */
package ex;

import ex.view.MainViewCocos;

class PermissionRecordTask implements Runnable
{
	PermissionRecordTask(Global g,String fileName,int mode,long duration) {
		
		this.global=g;
		this.fileName=fileName;
		this.mode=mode;
		this.duration=duration;
	
	}
	
	final Global global;
	final int mode;
	final long duration;
	final String fileName;
	
	@Override
	public void run() {
		 MainViewCocos.ins.checkAndRequestPermission(new RecordPermissionListener(this));						
	}
}
