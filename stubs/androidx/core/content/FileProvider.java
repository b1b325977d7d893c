// Stand-in for the AndroidX FileProvider: builds content://<authority>/<path> URIs.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;
import java.io.File;

public class FileProvider {
	public static Uri getUriForFile(Context ctx, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority).encodedPath(file.getAbsolutePath()).build();
	}
}
