/*
 * Binds to the Google Play services advertising-id service and waits up to 10 seconds for its
 * binder. It then sends one raw Binder transaction carrying the service's interface token and
 * reads the reply's string as the id. The connection callback hands the binder to the waiting
 * caller through a one-slot queue. A missing service, a refused bind, a timeout and a remote
 * exception each give null.
 */
package adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service; null where the
 * device has no such service. Blocks, so it is called off the main thread.
 */
public class AdIdProvider {
	public static class AdIdInfo {
		private final String id;
		AdIdInfo(String id){
			this.id = id;
		}
		public String getId(){
			return id;
		}
	}

	public static AdIdInfo getInfo(Context context){
		// Capacity 1 and offer() keep the callback from ever blocking; a second connection's
		// binder is dropped.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
		ServiceConnection conn = new ServiceConnection(){
			@Override public void onServiceConnected(ComponentName name, IBinder service){
				binders.offer(service);
			}
			@Override public void onServiceDisconnected(ComponentName name){
			}
		};
		Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if(context.getPackageManager().resolveService(intent, 0) == null || !context.bindService(intent, conn, Context.BIND_AUTO_CREATE)){
			return null;
		}
		Parcel data  = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try{
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if(binder == null){
				return null;
			}
			data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			binder.transact(1, data, reply, 0);
			reply.readException();
			return new AdIdInfo(reply.readString());
		} catch(Exception e){
			return null;
		} finally{
			// Runs on every path after a successful bind, so a timeout or remote error still
			// recycles both parcels and unbinds.
			data.recycle();
			reply.recycle();
			context.unbindService(conn);
		}
	}
}
