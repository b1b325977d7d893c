/*
 * Handles the permission result for a PermissionRecordTask. On grant, it starts AudioRecordManager
 * recording into PATH_DATA/fileName with the task's mode and duration; on denial, it shows a long
 * localized toast.
 */
package ex;

import air.pool.App;

import alib.AudioRecordManager;
import alib.Language;

import android.widget.Toast;

import ex.view.MainViewCocos;

import java.io.File;

class RecordPermissionListener implements MainViewCocos.PermissionListener
{
	final PermissionRecordTask task;
	
	@Override
	public void okay() {
		String sp = String.format("%s/%s", task.global.PATH_DATA,task.fileName);
		AudioRecordManager.ins().start( new File(sp) , task.mode , task.duration);
	}

	RecordPermissionListener(PermissionRecordTask t)
	{
		task = t;
	}

	@Override
	public void fail() {
		Toast toast=Toast.makeText(App.ins().currentActivity, Language.id(17),Toast.LENGTH_LONG);
		toast.show();
	}


}
