package compat;

import android.app.Activity;

public class ActivityPermissions {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode){
		activity.requestPermissions(permissions, requestCode);
	}
}
