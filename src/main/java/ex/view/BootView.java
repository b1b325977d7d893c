/*
 * Runs the boot screen: two remote config downloads race a delayed local config, then a chain of
 * stages leads to the main Cocos activity. The first config to land is stored under confLock and
 * triggers checkAppUpdate, which may prompt for an app update. proceedAfterAppUpdate then sets up
 * purchase settings and ads and checks for a native library archive, and that stage always ends in
 * loadIsoAssets. loadIsoAssets unpacks bundled iso_ archives on a worker thread, then
 * downloadIsoUpdates fetches extra archives while progressUpdater polls them. onInitFinished may
 * wait for a launch ad, and enterMain opens the main activity once. Downloads run on their own
 * threads, and most stages hop back to the UI thread through runOnUiThread or the UI handler.
 */
package ex.view;

import air.pool.App;
import air.pool.R;

import alib.CsvTable;
import alib.DataIo;
import alib.Envir;
import alib.Language;
import alib.Patch;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.emu.EmulatorDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.scottyab.rootbeer.RootBeer;

import ex.S;
import ex.ad.AdGAD;
import ex.ad.AdGDT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class BootView extends MyActivity {

	private BootViewUiHandler  uiHandler;
	/**
	 * Callbacks for downloadFile, invoked on the download thread rather than the UI thread.
	 * onComplete gets a null file and an error message on failure, or the target file and its
	 * expected md5 on success.
	 */
	public  interface          DownloadListener      {
	    void onProgress(final Object tag, final int total, final int received, final double progress);
	    void onComplete(final Object tag, final File file, final String fileHexMd5, final String error);
	}

	public TextView            _textLogo;
	public TextView            _textStep;
	public TextView            _textPrompt;
	public TextView            _textError;

	/**
	 * Guards the one-time assignment of G.conf between the loader threads, and the enterStarted
	 * flag so that only one caller of enterMain goes on to start the main activity.
	 */
	ReentrantLock              confLock                  = new ReentrantLock();
	int                        progressStep              = 0;
	/**
	 * The local config loader sleeps this long before it runs. A remote config arriving later than
	 * this is reported as overtime.
	 */
	int                        localConfDelayMs          = 2100;
	/**
	 * Maximum time in milliseconds to wait for the launch ad, read from the ad config in initAd.
	 */
	int                        preLoadMs                 = 0;
	/**
	 * Upper bound for the iso update downloads, taken from the matched update group. Once it
	 * elapses, progressUpdater finishes boot even if downloads are still running.
	 */
	int                        preloadDurationMs         = 0;
	private boolean            stopReported              = false;
	boolean                    isoLoading                = false;
	/**
	 * One entry per pending iso download, index-aligned with preloadFiles. Values from 0 to below
	 * 1 are in flight, 1 means ready and -1 means the download failed.
	 */
	ArrayList<Double>          preloadProgress           = new ArrayList<Double>();
	/**
	 * Holds the downloaded file for each preloadProgress index, or null until that download
	 * completes.
	 */
	ArrayList<File>            preloadFiles              = new ArrayList<File>();
	/**
	 * The app update slot chosen in checkAppUpdate, whose type bits onUpdateChoice reads later.
	 */
	HashMap                    updateSlot;
	File                       updateApkFile;
	/**
	 * Extraction directory for iso archives, set by loadIsoAssets before downloadIsoUpdates runs,
	 * so progressUpdater can unpack into it.
	 */
	File                       isoDir;
	volatile boolean           initFinished              = false;

	volatile boolean           enterStarted              = false;
	private int                aniTicks                  = 0;
	private boolean            aniEnabled                = true;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_boot);

		Patch.trace("BootView-onCreate:%f", Envir.getScreenDensity());
		// Without the application instance none of the later setup can run, so the screen closes
		// at once.
		if(App.ins() == null){
			finish();
			return;
		}

		App.ins().init();
		App.ins().addActivity(this);
		App.ins().currentActivity = this;

		G = App.ins().g;
		uiHandler = new BootViewUiHandler(this);

		Language.Init(
				CsvTable.New(DataIo.assetToUtf8("app_language_support.csv")),
				CsvTable.New(DataIo.assetToUtf8("app_language_strings.csv")),
				null
		);
		try{
			// The asset parsed here is read as JSON text, whatever its name suggests.
			G.Init((HashMap)DataIo.jsonStrToObj(DataIo.assetToUtf8("app_logo.png")));
			// Cleared so that loadRemoteConf, which returns early when a config is already set,
			// always starts the loader threads.
			G.conf = null;
		} catch (Throwable e){
			Patch.trace("onCreate:%s", e.toString());
		}

		_textLogo    = (TextView)findViewById(R.id._textLogo);
		_textStep    = (TextView)findViewById(R.id._textStep);
		_textPrompt  = (TextView)findViewById(R.id._textPrompt);
		_textError   = (TextView)findViewById(R.id._textError);
		_textStep.setText("\u25cb\u25cb\u25cb\u25cb\u25cb");
		_textPrompt.setText("");
		_textError.setText("");
		_textLogo.setText(Envir.getAppName());

		G.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		G.startMs            = System.currentTimeMillis();

		SharedPreferences sp       = getSharedPreferences("boot", MODE_PRIVATE);
		// The count is read before it is incremented, so the first launch sees 0.
		int               runTimes = sp.getInt("runTimes", 0);
		G.isAd0     = sp.getBoolean("isAd0", false);
		G.runTimes  = runTimes;

		// Runs the emulator and root checks only from the third launch on (two earlier launches
		// recorded).
		if(runTimes > 1){
			EmulatorDetector.with(App.ins()).detect(null);
			RootBeer beer = new RootBeer(App.ins());
			beer.isRootedWithoutBusyBoxCheck();
		}

		SharedPreferences.Editor e = sp.edit();
		e.putInt("runTimes", runTimes + 1);
		e.apply();

		Envir.preloadAdUid();
		// Runs before loadRemoteConf, so only the current version's cache directory survives for
		// the loaders to read and write.
		deleteOldVersions();
		loadRemoteConf();
		startInitAni();
	}
	@Override protected void onResume() {
		super.onResume();
		Patch.trace("BootView-onResume");

	    if(enterWhenResumed){
	    	startMainActivity();
	    }
	}
	boolean enterWhenResumed = false;
	
	@Override protected void onStart() {
		super.onStart();
		Patch.trace("BootView-onStart");
	}
	@Override protected void onPause() {
		super.onPause();
		Patch.trace("BootView-onPause");
	}
	@Override protected void onStop() {
		super.onStop();

		// Reports the exit only once per screen, with the milliseconds elapsed since startMs.
		if(!stopReported){
			stopReported = true;
			G.noDie("bootView", "app_exit", "onStop", (System.currentTimeMillis() - G.startMs));
		}

		Patch.trace("BootView-onStop");
	}
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Matches the request code used in requestLocationPermission. The main activity starts
		// whether or not the permission was granted.
		if(requestCode == 1024){
			startMainActivity();
		}
	}

	/**
	 * Picks an ad slot for this channel and country, then builds and initialises the ad object.
	 * The lookup tries the key "<channel>-<country>", then "<channel>", then falls back to slot 0.
	 * For example, channel x in country US tries "x-US" before "x". Must run before
	 * checkQpModeAndLoadAd and onInitFinished, which use G.ad and G.launchAdName.
	 */
	void initAd(){
		HashMap  conf      = ((HashMap) G.conf.get("ad"));
	    preLoadMs          = ((Integer) conf.get("maxPreLoadMs"));
	    HashMap  selectors = ((HashMap) conf.get("selectors46"));
	    String   key       = Envir.getChanName();
	    Object   keyNo     = selectors.get(String.format("%s-%s", key, Envir.getISO_3166()));
	    if(keyNo == null){
		    keyNo = selectors.get(String.format("%s", key));
	    }
	    if(keyNo == null){
		    keyNo = 0;
	    }

	    Object[] slots = (Object[])conf.get("slots");
	    HashMap  slot  = ((HashMap) slots[((Integer)keyNo)]);

	    int protectTimeMs = ((Integer) slot.get("protectedModeInRunTimes"));
		// Until runTimes reaches the slot's threshold, the launch ad name stays null. The ad calls
		// then receive null as their name.
		if(G.runTimes < protectTimeMs){
			G.launchAdName = null;
		} else{
			G.launchAdName = "launch";
		}

		// Only sdk values 1 and 2 create an ad object here. Other values fall through to the
		// fallback below.
		switch(((Integer)slot.get("sdk"))){
			case 1:
				G.ad = new AdGAD();
				break;
			case 2:
				G.ad = new AdGDT();
				break;
			case 3:
				Envir.isInstalledFacebook();
				break;
		}
		
		// fall back to the first slot when the chosen one has no usable sdk
		if(G.ad == null){
			slot = ((HashMap) slots[0]);
			G.ad = new AdGAD();
		}
		G.ad.init(this, slot);
	}
	
	/**
	 * Polls every 100 ms until the launch ad is loaded or the tick budget runs out. With preLoadMs
	 * 3000 the budget is 3000/100 = 30 ticks, about 3 s. Integer division means a value under 100
	 * gives 0 ticks, so it enters on the first poll. Both outcomes go through enterMain, which
	 * ignores repeat calls.
	 */
	private final Runnable adWaiter = new Runnable() {
		@Override
		public void run() {
			if(G.ad == null){
				return;
			}
			
			if(G.ad.getLoaded(G.launchAdName)){
				enterMain();
			} else{
				if(waitTicks >= (preLoadMs / 100)){
					enterMain();
				} else{
					waitTicks++;
					uiHandler.postDelayed(this, 100);
				}
			}
		}
	};
	int waitTicks = 0;
	
	/**
	 * Runs at most once, even though it is reached from both the progress timeout and the
	 * completion path. It moves the step display on, resets the elapsed-time counter, and waits
	 * for the launch ad only when the same conditions that made checkQpModeAndLoadAd load it still
	 * hold.
	 */
	void onInitFinished(){
		if(initFinished){
			return;
		}
		initFinished = true;
		
		Patch.trace("[initFinish]");
        runOnUiThread(new Runnable() { @Override public void run() {

			uiHandler.updateBy(3, "\u25cf\u25cf\u25cf\u25cf\u25cb");
			aniTicks   = 0;
			aniEnabled = true;

			if(G.isQPMode || G.isAd0 || !G.ad.isAllow(G.launchAdName)){
				enterMain();
			} else{
				uiHandler.postDelayed(adWaiter, 100);
			}

        }});
	}
	/**
	 * Only the first caller passes the locked check. Setting enterStarted also stops the
	 * startInitAni loop.
	 */
	void enterMain(){
		confLock.lock();
		if(enterStarted){
			confLock.unlock();
			return;
		}
		enterStarted = true;
		confLock.unlock();

		Patch.trace("[enterMainView]");
        uiHandler.updateBy(3, "\u25cf\u25cf\u25cf\u25cf\u25cf");
		_textPrompt.setText("");
		_textError.setText("");

		// The permission prompt is shown only on API 23 and above, and only after two earlier
		// launches. Otherwise the main activity starts directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  &&  G.runTimes > 1){
			requestLocationPermission();
		} else{
			startMainActivity();
		}
	}
	@TargetApi(23)
	private void requestLocationPermission(){
		if(App.ins() == null){
			return;
		}

		final List<String> permissions = new ArrayList<String>();
		if(checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED){
			permissions.add("android.permission.ACCESS_COARSE_LOCATION");
		}

		if(permissions.size() == 0){
			startMainActivity();
		} else{
			if(!isFinishing()){
				final String msg = Language.id(17);
				new AlertDialog.Builder(this)
					.setMessage(msg)
					.setNegativeButton(android.R.string.ok, new AlertDialog.OnClickListener(){
						@Override public void onClick(DialogInterface dlg, int btn){
							String[] permissionNames = new String[permissions.size()];
							permissions.toArray(permissionNames);
							ActivityCompat.requestPermissions(BootView.this, permissionNames, 1024);
						}
					})
					.setCancelable(false)
					.create()
					.show();
			}
		}
	}
	void startMainActivity(){
        // The boot screen closes itself after handing over to the main activity.
        startActivity(new Intent(this, MainViewCocos.class));
        finish();
	}

	/**
	 * Runs every 100 ms on the UI handler. It shows one label per unfinished download, showing the
	 * larger of the real progress and elapsed/preloadDurationMs. With a duration of 10000 ms and
	 * 2500 ms elapsed, an entry at 0.1 shows "load:25.00%".
	 */
	final Runnable progressUpdater = new Runnable(){
    	@Override public void run() {
    		ArrayList<String> progressLabels = new ArrayList<String>();
    		long              past           = System.currentTimeMillis() - preloadStartMs;
    		// simulated progress so the labels keep moving while downloads are slow
    		double            mock           = ((double)past) / ((double)preloadDurationMs);
    		              mock             = (mock > 1) ? 1 : mock;
    		int               finishedCnt    = 0;
    		boolean           hasError       = false;
    		for(int ii=0; ii<preloadProgress.size(); ii++){
    			double progress = preloadProgress.get(ii);
    			// Entries at 1 count as finished and get no label. Failed entries also count as
    			// finished so the wait can end.
    			if(progress >= 1){
    				finishedCnt++;
    				continue;
    			}
    			if(progress < 0){
					finishedCnt++;
					progressLabels.add("load fail!");
					hasError = true;
					continue;
    			}
    			if(progress < mock){
    				progress = mock;
    			}
    			progressLabels.add(String.format(Locale.US, "load:%.2f%%", (progress * 100)));
    		}
    		uiHandler.updateBy(4, TextUtils.join("\n", progressLabels));

    		// Archives are unpacked only when every download succeeded. The md5 is then written to
    		// a ".unzipped" flag, so the next launch can skip the file. A failure or a timeout
    		// finishes boot without unpacking anything.
    		if(finishedCnt == preloadProgress.size()){
    			if(!hasError){
    				for(File file : preloadFiles){
    					if(unzip(file, isoDir)){
    						DataIo.utf8ToFile(DataIo.getHexMd5ByFile(file), new File(file.getAbsolutePath() + ".unzipped"));
    					}
    				}
    			}
				onInitFinished();
    		} else if(past >= preloadDurationMs){
    			onInitFinished();
    		} else{
    			uiHandler.postDelayed(this, 100);
    		}
    	}
    };
	/**
	 * Updates the elapsed-time prompt every 100 ms, e.g. aniTicks 25 shows "~2.5s". While
	 * aniEnabled is false the counter pauses but the loop keeps polling. The loop ends once
	 * enterStarted is set.
	 */
	public void startInitAni(){
		runOnUiThread(new Runnable() { @Override public void run() {
			if(enterStarted){
				return;
			}
			if(aniEnabled) {
				_textPrompt.setText("~" + aniTicks * 100 / 1000.0f + "s");
				aniTicks++;
			}
			uiHandler.postDelayed(this, 100);
		}});
	}	
	long preloadStartMs;
	/**
	 * Finds the first iso update group that matches this app version, launch count and channel.
	 * For each applicable file not yet unpacked, it adds a progress slot and either reuses an
	 * intact file or starts a download. It then finishes boot at once when there are no slots, or
	 * starts progressUpdater.
	 */
	void downloadIsoUpdates(){
        runOnUiThread(new Runnable() { @Override public void run() {
        	// Set before the config check, so progressUpdater measures elapsed time from here.
        	preloadStartMs = System.currentTimeMillis();
        	
        	if(G.conf == null){
    			return;
    		}

            HashMap updateGroup = null;
            Object[] groups = (Object[])G.conf.get("isoUpdates");
            if(groups != null){
	            for(Object i : groups){
		            updateGroup=(HashMap) i;
		            int      rumTimes     = (Integer)       updateGroup.get("rumTimes");
		            float    minAppVer    = (float)(double) updateGroup.get("minAppVer");
		            float    maxAppVer    = (float)(double) updateGroup.get("maxAppVer");
		            Object[] chans        = (Object[])      updateGroup.get("chans");
		            float    appVer       = Envir.getAppVerFloat();
		            
	                // A zero bound means no limit. It is replaced with the current version so that
	                // side of the comparison always holds, e.g. min 0, max 2.5 and version 2.1
	                // become 2.1 to 2.5.
	                if(minAppVer==0){
		                minAppVer = appVer;
	                }
	                if(maxAppVer==0){
		                maxAppVer = appVer;
	                }
	                
	                if(
	                	minAppVer <= appVer  &&  appVer <= maxAppVer  &&
	                	G.runTimes >= rumTimes  &&
	                	Arrays.asList(chans).contains(Envir.getChanName())
	                ){
						break;
					}
					// Cleared on each non-matching group, so updateGroup ends null when nothing
					// matches.
					updateGroup=null;
	            }
            }
            if(updateGroup!=null){
	            preloadDurationMs  = (Integer) updateGroup.get("maxPreLoadMs");

	            String   downloadHost = (String) updateGroup.get("downloadHost");
	            Object[] files        = (Object[]) updateGroup.get("files");
	            for(int ii=0; ii<files.length; ii++){
	                HashMap group   = (HashMap) files[ii];
		            int     type    = (Integer)group.get("type");
		            // Type 0 entries are skipped entirely.
		            if(type == 0){
			            continue;
		            }

		            String  fileName   = (String)group.get("fileName");
	                String  url        = (String)group.get("url");
	                String  md5        = (String)group.get("md5");
	                      md5        = md5.toLowerCase();
	                               fileName   = G.convertUrlVar(fileName);
	                               url        = G.convertUrlVar(url.replace("{DU}", downloadHost).replace("{FN}", fileName));

					// type 1 files only apply to the matching system, screen and app number
					if(
						type == 1  &&(
							(fileName.contains("_s-") && !fileName.contains("_s-" + Envir.getSysName()))  ||
							(fileName.contains("_p-") && !fileName.contains("_p-" + G.getCurrentScreenP()))  ||
							(fileName.contains("_n-") && !fileName.contains("_n-" + G.getAppNo()))
						)
					){
						continue;
					}

		            String localPath = String.format("%s/%s/%s/%s", G.PATH_DATA, "__ver_ctrl__", Envir.getAppVer(), fileName);
		            File   file      = new File(localPath);
		            File   fileFlag  = new File(file.getAbsolutePath() + ".unzipped");

	                // A file whose flag already holds its md5 has been unpacked before and needs
	                // no slot.
	                if(!file.exists() || !md5.equals(DataIo.fileToUtf8(fileFlag))){
		                aniTicks   = 0;
		                aniEnabled = false;

		                // An intact file left over from an earlier run is marked ready without
		                // downloading, and is unpacked later with the rest.
		                if(file.exists() && md5.equals(DataIo.getHexMd5ByFile(file))){
			                preloadProgress.add((double)1);
			                preloadFiles.add(file);
		                } else{
			                preloadProgress.add((double)0);
			                preloadFiles.add(null);
			                file.delete();
			                // The tag is this file's index in preloadProgress and preloadFiles, so
			                // the callbacks update the right slot.
			                downloadFile(preloadProgress.size() - 1, url, file, md5, new DownloadListener(){
				                @Override public void onProgress(Object tag, int total, int received, double progress){
					                // Held below 1 so the slot only reads as finished in
					                // onComplete, after its file is stored in preloadFiles.
					                if(progress == 1){ progress = 0.9999; }
					                preloadProgress.set((int) tag, progress);
				                }
				                @Override public void onComplete(final Object tag, File file, String fileHexMd5, String error){
					                if(file == null){
						                preloadProgress.set((int) tag, (double) -1);
						                uiHandler.updateBy(2, error);
					                } else{
						                preloadProgress.set((int) tag, (double) 1);
						                preloadFiles   .set((int) tag, file);
					                }
				                }
			                });
		                }
	                }
	            }
            }

		    if(preloadProgress.size() == 0){
		    	onInitFinished();
		    } else{
		    	uiHandler.postDelayed(progressUpdater, 100);
		    }

        }});
	};

	/**
	 * Each download runs on a new thread. The listener is called from that thread.
	 */
	void downloadFile(Object tag, String url, File file, String md5, DownloadListener listener){
		Patch.trace("[DOWNLOAD] %s", url);
		Thread thread = new Thread(new DownloadTask(this, listener, tag, file, url, md5));
		thread.start();
	}

	void initStatIds(){
		Object[] statIds = (Object[]) G.conf.get("statIds");
	}

	void initPurchaseReceipt(){
		// The purchase receipt settings are optional. Without the key, S.init is not called.
		Object receipt = G.conf.get("purchaseReceipt");
		if(receipt != null){
			HashMap conf = (HashMap)receipt;
			S.init((String)conf.get("url"), (int)conf.get("sec"));
		}
	}
    void loadRemoteConf(){
	    if(G.conf != null){
			return;
	    }

	    // two remote sources race against the bundled/cached config; the first to arrive wins
	    new Thread(new RemoteConfLoader(G.getRemoteConfUrlA(), 1   )).start();
	    new Thread(new RemoteConfLoader(G.getRemoteConfUrlB(), 1400)).start();
	    new Thread(new LocalConfLoader(localConfDelayMs)).start();
    }
    /**
     * Downloads a base64-encoded JSON config after a delay. It accepts the config only if its
     * versionName equals the expected confVer and no config has been set yet. The winner caches
     * the raw encoded text for the local loader and starts checkAppUpdate. Failures are reported
     * only when a network is present.
     */
    class RemoteConfLoader implements Runnable{
        private String url;
	    private double delayMs;
        RemoteConfLoader(String url, double delayMs){
            this.url     = url;
	        this.delayMs = delayMs;
        }
        @Override
        public void run(){
            boolean locked = false;
            try{
	            Thread.sleep((long)delayMs);

                HashMap  conf;

	            Patch.trace("[CONF REMOTE] %s", url);
	            // This early check skips the download once another loader has won. It is repeated
	            // under the lock before assigning.
	            if(G.conf != null){
					return;
	            }

	            String hash = DataIo.binToUtf8(DataIo.urlToBin(url, false, 900, 900, 1800));
				Object obj  = DataIo.jsonStrToObj(DataIo.decodeBase64(hash));
                if(obj == null){
                    return;
                }

                conf = (HashMap)obj;
	            if(!conf.containsKey("versionName")){
		            return;
	            }
	            if(!conf.get("versionName").equals(G.boot.get("confVer"))){
		            return;
	            }

	            long ms = System.currentTimeMillis() - G.startMs;
	            if(ms > ((long)localConfDelayMs)){
		            G.noDie("bootView", "initRemoteConfBy_overtime", String.valueOf(Envir.getNetworkType()) + " | " + tinyUrl(url), ms);
	            }

                confLock.lock();
                locked = true;
                if(G.conf != null){
					return;
                }

                G.conf = conf;
                String path = String.format("%s/%s/%s/app_conf.json", G.PATH_DATA, "__ver_ctrl__", Envir.getAppVer());
                // The encoded text is stored as received, which is the same form LocalConfLoader
                // decodes.
                DataIo.utf8ToFile(hash, new File(path));
				Patch.trace("[CONF REMOTE-OK] %s", url);
	            checkAppUpdate(true);
            } catch(Throwable e){
				Patch.trace("[CONF REMOTE-FAIL] %s, %d, %s", e.toString(), (System.currentTimeMillis() - G.startMs), url);
                if(Envir.getNetworkType() != 0){
	                G.noDie("bootView", ("initRemoteConfBy_throw" + Envir.getNetworkType()), e.toString() + " | " + tinyUrl(url), (System.currentTimeMillis() - G.startMs));
                }
            } finally{
                if(locked  &&  confLock.isLocked()){
                    confLock.unlock();
                }
            }
        }
    }
    /**
     * After its delay, sets the config from the bundled asset or from the cache written by a
     * remote loader, unless a config is already set. It holds confLock from the check through the
     * assignment.
     */
    class LocalConfLoader implements Runnable{
	    private double delayMs;
	    LocalConfLoader(double delayMs){
		    this.delayMs   = delayMs;
	    }
        @Override
        public void run(){
            try{
	            Thread.sleep((long)delayMs);

                HashMap    conf;

                confLock.lock();
                if(G.conf != null){
                	return;
                }

                String path = String.format("%s/%s/%s/app_conf.json", G.PATH_DATA, "__ver_ctrl__", Envir.getAppVer());
                String json = null;
                File   file = new File(path);
                if(!file.exists()){
	                json = DataIo.assetToUtf8("app_conf.json");
                	Patch.trace("[CONF LOCAL-ASSET-1]");
	            } else{
	                // use whichever of the bundled and the cached config has the higher version
	                String asset = DataIo.assetToUtf8("app_conf.json");
	                       asset = asset.replaceAll("\\r|\\n", "");
	                String   assetVerS = (String)((HashMap)DataIo.jsonStrToObj(DataIo.decodeBase64(asset.replaceAll("\\r|\\n", "")))).get("versionName");
	                int      assetVer  = Integer.parseInt(assetVerS);
	                String localS = DataIo.fileToUtf8(file);
	                       localS = localS.replaceAll("\\r|\\n", "");
	                String   localVerS = (String)((HashMap)DataIo.jsonStrToObj(DataIo.decodeBase64(localS.replaceAll("\\r|\\n", "")))).get("versionName");
	                int      localVer  = Integer.parseInt(localVerS);
	                // Compares versionName values as integers. The cached copy wins ties, e.g.
	                // asset 12 against cache 15 picks the cache, and 15 against 15 also picks the
	                // cache.
	                json = ((assetVer > localVer) ? asset : localS);
	                Patch.trace("[CONF LOCAL-LAST-2]");
                }
	            Object obj = DataIo.jsonStrToObj(DataIo.decodeBase64(json.replaceAll("\\r|\\n", "")));
	            conf = (HashMap)obj;

                G.conf = conf;
                checkAppUpdate(false);
            } catch(Throwable e){
            	e.printStackTrace();
                G.noDie("bootView", "initLocalConf_throw", e.toString(), 0);
	        } finally{
                confLock.unlock();
			}
        }
    }
    boolean updateChecked = false;
    /**
     * Only the first caller after a config is set does anything, and the work then runs on the UI
     * thread. Each path either shows a non-cancelable dialog whose buttons go to onUpdateChoice,
     * or continues with proceedAfterAppUpdate.
     */
    void checkAppUpdate(final boolean isRemoteConf){
	    if(updateChecked ||(G.conf == null)){
	    	return;
	    }
	    updateChecked = true;
	    
	    uiHandler.updateBy(3, "\u25cf\u25cb\u25cb\u25cb\u25cb");
	    runOnUiThread(new Runnable() {
	    	@Override public void run() {
	            if(App.ins() == null){
		            return;
	            }
	            if(G.conf == null){
					return;
	            }
		        HashMap   appUpdate   = (HashMap)G.conf.get("appUpdate");
		        HashMap   selectors   = (HashMap)appUpdate.get("selectors");
		        String    key         = Envir.getChanName();
		        // Slot lookup uses the same channel-country, channel, then slot 0 order as initAd.
		        Object    keyNo       = selectors.get(String.format("%s-%s", key, Envir.getISO_3166()));
                          if(keyNo == null){
	                          keyNo   = selectors.get(String.format("%s", key));
                          }
			            if(keyNo == null){
							keyNo = 0;
			            }

		        Object[] slots = (Object[])appUpdate.get("slots");
		              updateSlot = ((HashMap) slots[((Integer)keyNo)]);

	            String downloadUrl = (String)updateSlot.get("downloadUrl");
	            String md5         = ((String)updateSlot.get("md5")).toLowerCase();
	                   downloadUrl = G.convertUrlVar(downloadUrl.replace("{appVer}", "" + ((double)updateSlot.get("appVer"))));

	            float slotAppVer      = ((float)(double)updateSlot.get("appVer"));
	            float currentAppVer   = Envir.getAppVerFloat();

	            if(currentAppVer < slotAppVer){
	                String        message = null;
		            int           type    = (int)updateSlot.get("type");
		            // With bit 4 set, the user is prompted only when a cached apk with a newer
		            // version than the running app is present. Otherwise the apk is downloaded in
		            // the background and boot continues without a dialog.
		            if((type & 4) != 0){
			            // prompt only once a newer apk has already been downloaded
			            updateApkFile = new File(G.PATH_CACHE, "app_update.apk");
			            if(updateApkFile.exists()  &&  (Envir.getAppVerFloat(updateApkFile.getAbsolutePath()) > currentAppVer)){
				            message       = String.format(Locale.getDefault(), "%s(%.2f)\r\n%s", Language.id(16), slotAppVer, Language.id(5));
			            } else{
				            updateApkFile.delete();
				            downloadFile(null, downloadUrl, updateApkFile, md5, new DownloadListener() {
						           public void onProgress(Object tag, int total, int received, double progress){}
	                               public void onComplete(Object tag, File file, String fileMd5Hex, String error){
		                               Patch.trace("initStep2_app_download_completed:%s", error);
		                               if(file != null){
			                               file.setReadable(true, false);
		                               }
	                               }
                               });
			            }
		            } else{
			            // Without bit 4 the user is always prompted with the current and new
			            // version numbers.
			            message = String.format(Locale.getDefault(), "%s %.2f %s %.2f\r\n%s", Language.id(6), currentAppVer, Language.id(7), slotAppVer, Language.id(5));
		            }

		            if(message != null){
		                new AlertDialog.Builder(BootView.this)
		    	        .setMessage(message)
		    	        .setNegativeButton(android.R.string.no, new AlertDialog.OnClickListener(){
		    	        	@Override public void onClick(DialogInterface dlg, int btn) {
                                onUpdateChoice(false);
		    	        	}
		    	        })
		    	        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener(){
		    	        	@Override public void onClick(DialogInterface dlg, int btn) {
                                onUpdateChoice(true);
		    	        	}
		    	        })
		    	        .setCancelable(false)
		    	        .create()
		    	        .show();
		                return;
		            }
	            }

	            proceedAfterAppUpdate();
    	    }
	    });
    }
    /**
     * Handles the user's answer to the update dialog. When declined, bit 8 halts boot and shows a
     * message, and without bit 8 boot continues. When accepted, bits 1 (store page, if the store
     * package is found), 2 (open URL) and 4 (install the cached apk) are tried in that order. The
     * first one that launches clears type, so the later bits are skipped.
     */
    void onUpdateChoice(boolean accepted){
        int type = (int)updateSlot.get("type");
        if(!accepted){
            if((type & 8) != 0){
    	        aniEnabled = false;
                enterStarted = true;
                uiHandler.updateBy(3, "");
                _textPrompt.setText(Language.id(9));
            } else{
                proceedAfterAppUpdate();
            }
            return;
        }

        try{
	        if((type & 1) != 0){
	            boolean match = false;
	            // When the store package is absent this lookup throws, the throw is caught, and
	            // type keeps bit 1 so the later bits are still tried.
	            PackageInfo googlePlayPck = getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
	            if(googlePlayPck != null){
	                match = true;
	            }

	            if(match){
		            String url = "market://details?id=" + Envir.getAppPackageName();
		            Intent intent = new Intent();
		                   intent.setAction("android.intent.action.VIEW");
		                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                   intent.setData(Uri.parse(url));
		                   App.ins().startActivity(intent);
		            type = 0;
	            }
	        }
        } catch(Throwable e){
        }

		if((type & 2) != 0){
			String url = G.convertUrlVar((String) updateSlot.get("openUrl"));
			Intent intent = new Intent();
			       intent.setAction("android.intent.action.VIEW");
			       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			       intent.setData(Uri.parse(url));
			       App.ins().startActivity(intent);
			type = 0;
		}

        if((type & 4) != 0){
            try{
	            Intent intent = new Intent("android.intent.action.VIEW");
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            intent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(App.ins(), "air.en.ball.pool.e8.billiards.b2016.super.fileProvider", updateApkFile) : Uri.fromFile(updateApkFile)), "application/vnd.android.package-archive");
	            App.ins().startActivity(intent);
	            type = 0;
            } catch(Throwable e){
            }
        }

        // A launched update leaves boot halted, with the prompt in place of the counter. For
        // example, type 8 accepted launches nothing and continues boot, while type 5 without the
        // store installs the apk and halts.
        if(type == 0){
        	aniEnabled = false;
            enterStarted = true;
            uiHandler.updateBy(3, "");
            _textPrompt.setText(Language.id(9));
        } else{
            proceedAfterAppUpdate();
        }
    }
    void proceedAfterAppUpdate(){
        // Config modules must be set up before checkSoUpdate, whose chain ends in the ad wait that
        // uses G.ad.
        uiHandler.updateBy(3, "\u25cf\u25cf\u25cb\u25cb\u25cb");
        runOnUiThread(new Runnable() { @Override public void run() {
            initConfModules();
            checkSoUpdate();
        }});
    }

    /**
     * Blanks every query value for reporting, e.g. "a?k=v&x=y" becomes "a?k=&x=".
     */
    public String tinyUrl(String url){
	    Pattern p = Pattern.compile("=([^&]+)");
	    Matcher m = p.matcher(url);
	            url = m.replaceAll("=");
	    return url;
    }
    void initConfModules(){
	    initPurchaseReceipt();
	    initStatIds();
	    initAd();
	    checkQpModeAndLoadAd();
    }
    void checkQpModeAndLoadAd(){
	    float fakeVer = 0;
		// When the channel's fakeVer equals the running version exactly, QP mode is set and the
		// launch ad is neither loaded nor waited for.
		Object o      = ((HashMap)G.conf.get("fakeVer")).get(Envir.getChanName());
		if(o != null){
			fakeVer = ((Double)o).floatValue();
		}
		if(fakeVer == Envir.getAppVerFloat()){
			G.isQPMode = true;
		}

	    if(!G.isQPMode  &&  !G.isAd0  &&  G.ad.isAllow(G.launchAdName)){
		    G.ad.load(G.launchAdName);
		}
    }

    /**
     * Extracts every entry of src under dst and returns FALSE after reporting any failure. Files
     * already written stay on disk. Entries whose canonical path falls outside dst abort the whole
     * extraction.
     */
    public Boolean unzip(File src, File dst){
		try(ZipFile zipFile = new ZipFile(src)){
	        int    entrySize    = -1;

			String  dstPath = dst.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				entrySize      = (int) entry.getSize();

				// Backslash separators are turned into forward slashes before the path check and
				// the directory test.
				String filename = entry.getName().replaceAll("\\\\", "/");

				File   outFile  = new File(dst, filename);
				String outPath  = outFile.getCanonicalPath();
				if(!outPath.equals(dstPath) && !outPath.startsWith(dstPath + File.separator)){
					throw new IOException("zip entry outside target dir: " + filename);
				}

				// Besides flagged directories, a zero-size entry whose name ends in "/" is also
				// treated as a directory.
				if(entry.isDirectory() || (entrySize == 0 && filename.substring((filename.length()-1)).equals("/"))){
					outFile.mkdirs();
				} else{
					File parent  = new File(outFile.getParent());
					if(!parent.exists()){
						parent.mkdirs();
					}
					InputStream          is   = zipFile.getInputStream(entry);
					// The whole entry is buffered using the size recorded in the archive. The read
					// loop stops when the buffer is full, because a zero-length read returns 0, or
					// at end of stream.
					byte[]               data = new byte[entrySize];
					int                  pos  = 0;
					for(int bn = is.read(data, pos, (data.length - pos));    bn > 0;    bn = is.read(data, pos, (data.length - pos))){
						pos  = pos + bn;
					}
					is.close();

					try(FileOutputStream fos = new FileOutputStream(outFile)){
						fos.write(data);
					}
				}
			}
		} catch(Throwable e){
			Patch.trace("3-unzip:%s", e);
			G.noDie("bootView", "unzip_throw", e.toString(), 0);
			return Boolean.FALSE;
		}
		return Boolean.TRUE;
    }

    /**
     * Unpacks the library archive into the library file's directory unless its flag already
     * matches this md5, then writes the flag. Points the engine at the library file if it exists.
     * The failure path passes all nulls and skips both steps. Either way, boot continues with
     * loadIsoAssets.
     */
    void onSoDownloaded(File downloadFile, String fileHexMd5, File downloadFileFlag, File soFile){
		if(downloadFile != null){
			if(!fileHexMd5.equals(DataIo.fileToUtf8(downloadFileFlag))){
				File soDir = soFile.getParentFile();
				soDir.mkdirs();
				if(unzip(downloadFile, soDir)){
					DataIo.utf8ToFile(fileHexMd5, downloadFileFlag);
				}
			}
		}

		if((soFile != null)  &&  soFile.exists()){
			Cocos2dxActivity.cocos2dluaLoadUri = soFile.getAbsolutePath();
		}
		loadIsoAssets();
	}
	void checkSoUpdate(){
		// Uses the primary ABI, or CPU_ABI before API 21, lowercased as the key into the soUpdate
		// config. Without an entry for that ABI, or when the app version is above maxAppVer, the
		// library step is skipped.
		String abi = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? Build.CPU_ABI : Build.SUPPORTED_ABIS[0]).toLowerCase();
		HashMap soConf = (HashMap)((HashMap)G.conf.get("soUpdate")).get(abi);
		if(soConf == null){
			loadIsoAssets();
			return;
		}

		float maxAppVer = (float)(double)soConf.get("maxAppVer");
		if(Envir.getAppVerFloat() > maxAppVer){
			loadIsoAssets();
			return;
		}

		String fileName     = (String)soConf.get("fileName");
		String soName       = (String)soConf.get("loadName");
		String downloadUrl  = (String)soConf.get("downloadUrl");
		String md5          = ((String)soConf.get("md5")).toLowerCase();
		       fileName     = G.convertUrlVar(fileName);
		       soName       = G.convertUrlVar(soName);
		       downloadUrl  = G.convertUrlVar(downloadUrl.replace("{fileName}", fileName));

		String soPath      = String.format("%s/%s/%s", G.PATH_DATA, "__so__", soName);
		final File soFile  = new File(soPath);

		String downloadFileName = String.format("%s/%s/%s", G.PATH_DATA, "__download__", fileName);
		final File downloadFile     = new File(downloadFileName);
		final File downloadFileFlag = new File(downloadFile.getAbsolutePath() + ".unzipped");
		// Reuses the downloaded archive when its flag already holds the expected md5. Otherwise
		// the old file is deleted and downloaded again.
		if(downloadFile.exists()  &&  md5.equals(DataIo.fileToUtf8(downloadFileFlag))){
			onSoDownloaded(downloadFile, md5, downloadFileFlag, soFile);
		} else{
			aniTicks   = 0;
			aniEnabled = false;
			uiHandler.updateBy(1, (double)0);
			downloadFile.delete();
			downloadFile(null, downloadUrl, downloadFile, md5, new DownloadListener(){
				@Override public void onProgress(Object tag, int total, int received, double progress){
					uiHandler.updateBy(1, progress);
				}
				@Override public void onComplete(Object tag, File file, String fileMd5Hex, String error){
					if(file == null){
						uiHandler.updateBy(2, error);
						onSoDownloaded(null, null, null, null);
					} else{
						onSoDownloaded(downloadFile, fileMd5Hex, downloadFileFlag, soFile);
					}
				}
			});
		}

	}
    /**
     * The flag keeps this stage to a single run. On a worker thread it unpacks each bundled asset
     * whose name starts with "iso_" into isoDir. An asset is redone only when its flag is missing
     * or holds a different md5 than the asset stream. It then sets the engine's asset path, with a
     * trailing slash, and starts downloadIsoUpdates. A failure is reported and shown, and
     * downloadIsoUpdates is not reached.
     */
    void loadIsoAssets(){
        if(isoLoading){
			return;
        }

        isoLoading = true;
        uiHandler.updateBy(3, "\u25cf\u25cf\u25cf\u25cb\u25cb");
        new Thread(new Runnable(){
            public void run(){
            	try{
					String isoPath = String.format("%s/%s", G.PATH_DATA, "__iso3__");
					isoDir = new File(isoPath);
					String[] flist = App.ins().getResources().getAssets().list("");
					for(String fn : flist){
						if(fn.indexOf("iso_") != 0){
							continue;
						}

						String hash     = DataIo.getHexMd5ByStream(App.ins().getResources().getAssets().open(fn));
						String zipPath  = String.format("%s/%s/%s/%s", G.PATH_DATA, "__ver_ctrl__", Envir.getAppVer(), fn);
						File   zipFile  = new File(zipPath);
						File   fileFlag = new File(zipFile.getAbsolutePath() + ".unzipped");

						if(!fileFlag.exists()  ||  !hash.equals(DataIo.fileToUtf8(fileFlag))){
							DataIo.assetToFile(fn, zipFile);
							if(unzip(zipFile, isoDir)){
								DataIo.utf8ToFile(hash, fileFlag);
							}
						}
					}
					Cocos2dxHelper.sAssetUri = isoDir.getAbsolutePath() + "/";
					downloadIsoUpdates();
            	} catch(Throwable e){
            		G.noDie("bootView", "isoLoad_throw", e.toString(), 0);
            		uiHandler.updateBy(2, e.toString());
            	}
            }
        }).start();
    }

	/**
	 * Deletes every entry under __ver_ctrl__ except the directory named after the current app
	 * version.
	 */
	void deleteOldVersions(){
		String       localDir    = String.format("%s/%s", G.PATH_DATA, "__ver_ctrl__");
		Object[]     deleteMeDir = Envir.getDirFileList(new File(localDir), false, null);
		for(Object o : deleteMeDir){
			File f = (File)o;
			if(!f.getName().equals(Envir.getAppVer())){
				Envir.deleteTree(f);
			}
		}
	}

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning false bypasses the superclass handling of the back key on release.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }
}
