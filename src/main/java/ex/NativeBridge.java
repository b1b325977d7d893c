/*
 * Routes numbered commands from the game engine to Android features and returns a string result
 * for each. dispatchCommand splits one parameter string into fields on a fixed separator and
 * switches on the operation code. Some ops answer at once (preferences, memory, database queries,
 * recording state); others post their work to the current activity's UI thread, and most of those
 * return an empty string. Results that arrive later, such as run-command output, social logout and
 * account info, reach the engine through MainViewCocos.ins.core_call. The static helpers escape
 * text for JavaScript, save bitmaps as JPEG files and compose the share image used by the snapshot
 * and share commands.
 */
package ex;

import air.pool.App;

import alib.AudioRecordManager;
import alib.Envir;
import alib.EnvirCallback;
import alib.LocalDB;
import alib.Patch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import ex.view.LinkView;
import ex.view.MainViewCocos;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;

import wechat.WeChatLogin;

public class NativeBridge {
	
	/**
	 * The single player started by op 1805, kept so that the next 1805 or an 1806 can stop and
	 * release it before the reference is dropped.
	 */
	private static MediaPlayer mediaPlayer;
	
	/**
	 * 调用本地逻辑
	 * 
	 * @param op 操作码
	 * @param param 参数
	 * @return 返回
	 */
	@SuppressLint({"CommitPrefEdits","ApplySharedPref"})
	public static String dispatchCommand(final int op,final String param)
	{
		// Op 0 gets an empty string before Global is read or the parameter is split, so it is the
		// only code that accepts a null param.
		if(op==0)
			return "";
		
		final Global g=App.ins().g;
		String ret="";
		
		// Limit -1 keeps trailing empty fields, so "key```WXD&3LEE`" splits into ["key", ""] and
		// ops that read ps[1] get an empty value. A param with no separator yields one field equal
		// to the whole string.
		final String[] ps=param.split("```WXD&3LEE`",-1);
		
		switch(op)
		{
		case 2://trace
			Patch.trace(ps[0]);
			break;
		case 3://test
			ret="test success:" + ps[0];
			break;
		case 4://getArgv
			ret=g.getArgv();
			break;
		case 5://convertUrlVar
			ret=g.convertUrlVar(ps[0]);
			break;
		// This only installs a callback and returns empty. When the renderer later delivers a
		// frame, it is stacked above the share card, saved as snapshot_<epoch seconds>.jpg in the
		// cache folder, and passed to op 1302 only if bitmapToFile returned a non-empty path.
		case 1201:
			{
				Cocos2dxRenderer.snapshot=new Cocos2dxRenderer.SnapshotCallback() {
					@Override
					public void onComplete(Bitmap bmp) {
						String sp=g.PATH_CACHE.getAbsolutePath()+"/snapshot_"+System.currentTimeMillis()/1000+".jpg";
						if(!bitmapToFile("snapshot",sp, 	tow2one(bmp,createShareCard(Envir.getAppName(),g.convertUrlVar(g.getAppUrl())),Color.WHITE) ).isEmpty())
							dispatchCommand(1302,sp);
					}
				};
			}
			break;
		// Copies the app URL, after convertUrlVar substitution, to the clipboard; the clipboard
		// call is posted to the UI thread.
		case 1202:
			{
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        //得到剪切板管理器 
				        android.content.ClipboardManager cmb = (android.content.ClipboardManager) App.ins().getSystemService(Context.CLIPBOARD_SERVICE);
				        cmb.setPrimaryClip(ClipData.newPlainText("text", g.convertUrlVar(g.getAppUrl())));
					}
				});
			}
			break;
		// The card is written synchronously to a fixed file, so the returned path exists before
		// the viewer starts. Each call overwrites the same file.
		case 1301://shareImage
			{

				final String path=g.PATH_CACHE.getAbsolutePath()+"/qrcode_game.jpg";
				bitmapToFile("qrcode",path,createShareCard(Envir.getAppName(),g.convertUrlVar(g.getAppUrl())));
				ret=path;
				
				Activity activity=App.ins().currentActivity; 
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
					     File file = new File(path);
					     Uri imageUri;
					     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					    	 imageUri = FileProvider.getUriForFile(App.ins(),"air.en.ball.pool.e8.billiards.b2016.super.fileProvider",file);
					     }
					     else {
					    	 imageUri = Uri.fromFile(file);
					     }
					     intent.setAction(Intent.ACTION_VIEW);
					     intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					     intent.setDataAndType(imageUri, "image/*");
					     App.ins().currentActivity.startActivity(intent);
					}
				});
			}
			break;
		// Opens the image at ps[0] in an external viewer, using the same URI rules as op 1301.
		case 1302:
			{
				Activity activity=App.ins().currentActivity; 
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
					     File file = new File(ps[0]);
					     Uri imageUri;
					     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					    	 imageUri = FileProvider.getUriForFile(App.ins(),"air.en.ball.pool.e8.billiards.b2016.super.fileProvider",file);
					     }
					     else {
					    	 imageUri = Uri.fromFile(file);
					     }
					     intent.setAction(Intent.ACTION_VIEW);
					     intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					     intent.setDataAndType(imageUri, "image/*");
					     App.ins().currentActivity.startActivity(intent);
					}
				});
			}
			
			break;				
		// commit() blocks until the value is written to disk, rather than writing in the
		// background.
		case 1401://writeData  param[0]="key",  ps[1]="value"
			{
				SharedPreferences sp = App.ins().getSharedPreferences("data", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(ps[0], ps[1]);
				editor.commit();
			}
			break;
		// A missing key yields null, which the final return turns into "", so the engine can't
		// tell a missing key from a stored empty value.
		case 1402://readData  param[0]="key"
			{
				SharedPreferences sp = App.ins().getSharedPreferences("data", Activity.MODE_PRIVATE);
				ret=sp.getString(ps[0], null);
			}
			break;
		// Reports max, total and free heap in MiB with two decimals. A maxMemory of 268435456
		// bytes gives "256.00".
		case 1500://memory
			final double pr=1024*1024;
			ret=String.format(Locale.US, "%.2f | %.2f | %.2f",
					(float)( Runtime.getRuntime().maxMemory()*1.0/pr),
					(float)( Runtime.getRuntime().totalMemory()*1.0/pr),
					(float)( Runtime.getRuntime().freeMemory ()*1.0/pr)				
					);
			break;
		case 1501://keepScreen
			{
				// Only "1" turns keep-screen-on on; any other number clears it. A non-numeric
				// value makes parseInt throw here, on the calling thread.
				int kc=Integer.parseInt(ps[0]);
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(App.ins()==null)
							return;
						if(kc==1)
						{ //屏幕常亮
							App.ins().currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						else
						{ // 取消屏幕常亮
							App.ins().currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					}
				});
			}
			
			break;
						
		case 700://review
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					boolean installed=false;
					// getPackageInfo throws when the Play Store package is absent. The catch
					// leaves installed false, so the configured fallback URL is used instead.
					try {
						  PackageInfo info = App.ins().currentActivity.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
						  if( info != null )
						  {
							  installed=true;
						  }
						} catch(Throwable e){}
					
					if(installed)
					{
					String p = "market://details?id=" + Envir.getAppPackageName();
					  Intent intent = new Intent();
					  intent.setAction(Intent.ACTION_VIEW);
					  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					  intent.setData(Uri.parse(p));
					  
					  // On API 21 and up the in-app review flow is tried first. Only a failed
					  // review request falls back to the store page intent; a failed launch of the
					  // flow is just traced.
					  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
					  {
				    	  final ReviewManager r=ReviewManagerFactory.create(App.ins().currentActivity);
				    	  
				    	  r.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				    		    @Override
				    		    public void onComplete(Task<ReviewInfo> task) {
				    		      if (task.isSuccessful()) {
				    		        ReviewInfo reviewInfo = task.getResult();
				    		        Task<Void> flow = r.launchReviewFlow(App.ins().currentActivity, reviewInfo);
				    		        flow.addOnCompleteListener(result -> {
				    		        	Patch.trace("review!");
				    		        });
				    		        flow.addOnFailureListener(error -> {
				    		        	Patch.trace(error.toString());
				    		        });
				    		      } else {
				    		    	  App.ins().startActivity(intent);
				    		      }
				    		    }
				    		  });				    	  
					  }
					  else
					  {
						  App.ins().startActivity(intent);
					  }
					}
					else
					{
						// Without the Play Store, the conf value "rateUrl" is opened after
						// variable substitution.
						String url=(String) g.conf.get("rateUrl");
						url=g.convertUrlVar(url);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						App.ins().startActivity(intent);
					}
				}
			});
			
			break;
		// Uses the same Play Store check as op 700, but opens the listing directly, or the
		// substituted conf "appUrl" when the store is missing.
		case 800://openStore
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					boolean installed=false;
					try {
						  PackageInfo info = App.ins().currentActivity.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
						  if( info != null )
						  {
							  installed=true;
						  }
						} catch(Throwable e){}
					
					if(installed)
					{
						String p = "market://details?id=" + Envir.getAppPackageName();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(p));
						App.ins().startActivity(intent);
					}
					else
					{
						String url=(String) g.conf.get("appUrl");
						url=g.convertUrlVar(url);
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						App.ins().startActivity(intent);
					}
				}
			});
			
			break;
		case 1000://getEnvir
			ret=g.getEnvir(ps[0]);
			break;
		case 1001://getInstallerPackageName
			{
				PackageManager pm = App.ins().currentActivity.getPackageManager();
				
			    if(pm != null)
		        {
			        String packageName=App.ins().currentActivity.getPackageName();
		            // getInstallerPackageName returns null when no installer is recorded; the
		            // final return turns that into "".
		            ret=pm.getInstallerPackageName(packageName);	
		        }
			}
			break;
		case 1002:
			ret="MwIjYuMHZyFWasxWai5COl5Cbv9GcuwGbhJmLuVmLylWY=IXZwV3cuYT";
			break;
		case 1101://gotoWeb
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String url=ps[0];
					// Any failure to parse or start the URL is swallowed, so the engine gets no
					// signal either way.
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						App.ins().startActivity(intent);
					} catch(Throwable e){}
					}
			});
			
			break;			
		case 400://toast
			((MainViewCocos) App.ins().currentActivity).toast( ps[0] );
			break;
			
		// Opens LinkView as a separate activity, with the URL passed as the "url" extra.
		case 1102://简单网页显示
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent1 = new Intent(App.ins().currentActivity, LinkView.class);
					intent1.putExtra("url", ps[0]);
					App.ins().currentActivity.startActivity(intent1);
				}
			});
			break;
			
		case 1105://runCmd
			{
				// Output is forwarded to the engine as NativeOnRunCmd, with the command and its
				// output joined by the same separator used for incoming params. It is dropped when
				// no MainViewCocos instance exists.
				EnvirCallback cb=new EnvirCallback() {
					
					@Override
					public void onRunCmd(String cmd, String out) {
						if(MainViewCocos.ins!=null )
						{
							MainViewCocos.ins.core_call("NativeOnRunCmd", cmd+"```WXD&3LEE`"+out );
						}
					}
				};
				
				Envir.runCmdInProcess(ps[0],cb);
				
			}
			break;
		case 1103://全屏网页显示
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The renderer's isSkipRender flag is set before the web view is loaded, shown
					// and brought in front.
					Cocos2dxRenderer.isSkipRender=true;
					String url=ps[0];
					url=url.replace("{port}", g.httpPort+"");
					MainViewCocos.ins.iframe.loadUrl(url);
					MainViewCocos.ins.iframe.setVisibility( View.VISIBLE);
					MainViewCocos.ins.iframe.bringToFront();
				}
			});
			break;
		case 1104://webCall
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is sent while the web view shows about:blank.
					if("about:blank".equals( MainViewCocos.ins.iframe.getUrl() ))
						return;
					// The payload sits inside a single-quoted JavaScript literal, so it is escaped
					// first.
					String url_js = "javascript:OnWebViewCall('"+escapeJsString(ps[0])+"');";
					MainViewCocos.ins.iframe.loadUrl(url_js);
				}
			});
			
			break;			
		case 501://gotoAd			
			//return "1"=显示成功, "0"=显示失败
			{
				final String id=ps[0];
				// With no ad manager, or an id that is not allowed, the result stays "" rather
				// than "0". "1" and "0" come only from the first show call.
				if(g==null || g.ad==null)
				{
					break;
				}
				if( !g.ad.isAllow(id) )
				{
					break;
				}
				
				final int adType=g.ad.getType(id);
				
				// The first show call, passed true, runs on the calling thread and decides the
				// return value. A second call, passed false, then runs on the UI thread. For any
				// type other than 1, the activity is paused before that second call and resumed if
				// it fails. A failed type 3 reports reward 0 through onRewardAd.
				boolean suc=g.ad.show(id,true, adType==1 );
				if( !suc )
				{
					ret="0";
				}
				
				if(suc)
				{
					ret="1";
					App.ins().currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(adType!=1)
								((MainViewCocos) App.ins().currentActivity)._pause();
							
							boolean su=g.ad.show(id, false, adType==1 );
							if(!su)
							{
								if( adType!=1 )
									((MainViewCocos) App.ins().currentActivity)._resume();
								
								if(adType==3 && App.ins().currentActivity instanceof MainViewCocos)
								{
									((MainViewCocos) App.ins().currentActivity).onRewardAd(id, 0);
								}
							}
						}
					});
				}
				else
				{
					// When the first call fails, the ad is loaded for a later attempt, and a type
					// 3 ad still reports reward 0.
					App.ins().currentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							g.ad.load(id);
							if(adType==3 && App.ins().currentActivity instanceof MainViewCocos)
							{
								((MainViewCocos) App.ins().currentActivity).onRewardAd(id, 0);
							}
						}
					});
					
				}
			}
			break;
			
		case 503://adHide
			{
				// Any non-zero number sets the flag. It is kept in Global for this run and stored
				// in the "boot" preferences, where apply() writes it in the background.
				boolean show=Integer.parseInt(ps[0])!=0;
				g.isAd0=show;
				
				
				Activity activity = ((MainViewCocos) App.ins().currentActivity);
				
				SharedPreferences sp = activity.getSharedPreferences("boot", Activity.MODE_PRIVATE);
				
				SharedPreferences.Editor editor=sp.edit();
				editor.putBoolean("isAd0",show );
				editor.apply();
			}
			break;
			
		case 502://removeAd
			{
				final String ad=ps[0];
						
				App.ins().currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// g and g.ad are checked again here because this runs later, on the UI
						// thread.
						if(g!=null && g.ad!=null)
							g.ad.close(ad);
					}
				});
			}
			break;	
			
		case 900://exitApp
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					App.ins().exit();
				}
			});
			break;
		case 1600://google_pay
			{
				final String item_id=ps[0];
				final String user_id=ps[1];
				
				final MainViewCocos ctx= ((MainViewCocos) App.ins().currentActivity);
				String err=null;
				String payCh="googleplay";
				try {
					if(ctx.mBillingClient==null)
					{
						err="You may need to install \"Google Play\", or allow payment";							
					}
					else 
					{
						// Ids starting with "subs_" are queried as subscriptions: "subs_month"
						// gives "subs", while "coins_100" gives "inapp".
						String skuType= item_id.indexOf("subs_")==0 ? "subs" : "inapp";
						List<QueryProductDetailsParams.Product> skuList = new ArrayList<> ();
							skuList.add(
									QueryProductDetailsParams.Product.newBuilder()
										.setProductId(item_id)
										.setProductType(skuType)
										.build()
										
									);
						QueryProductDetailsParams params =
								QueryProductDetailsParams.newBuilder()
								.setProductList(skuList)//skuList
								.build();
						
						ctx.mBillingClient.queryProductDetailsAsync(params,
								new ProductDetailsResponseListener() {
									@Override
									public void onProductDetailsResponse(
											BillingResult br,
											List<ProductDetails> skuDetailsList) {
										
										int responseCode = br.getResponseCode();
										
										int len=skuDetailsList.size();
										// Response code 0 is BillingResponseCode.OK. Only the
										// first returned product is bought; any other code, or an
										// empty list, is reported as "Sku Error:<code>, <count>".
										if (responseCode == 0 && len > 0) {
											
											ProductDetails skuDetails = skuDetailsList.get(0);
											
											List<BillingFlowParams.ProductDetailsParams> buyList = new ArrayList<>();
											buyList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
													.setProductDetails(skuDetails)
													.setOfferToken("")
													.build());
											
											BillingFlowParams flowParams=BillingFlowParams.newBuilder()
													.setProductDetailsParamsList(buyList)
													.setObfuscatedAccountId(user_id)
													.build();
											ctx.mBillingClient.launchBillingFlow(ctx, flowParams);
											
										} else {
											ctx.onPayError("Sku Error:" + responseCode + ", " + len,"googleplay");
										}
									}
								});
					}
					
				} catch (Throwable t) {
					err=t.toString();
				}
				
				// Only errors raised before the asynchronous query, meaning no billing client or a
				// thrown exception, are reported here. Query failures are reported from the
				// listener.
				if(err!=null)
				{
					((MainViewCocos) App.ins().currentActivity).onPayError(err,payCh);
				}
			}
			break;
		case 1701://login
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					// Social SDK codes: 2 starts Google sign-in with request code 2000, and 4
					// sends a WeChat auth request; 1 and 3 do nothing.
					int socSdk=Integer.parseInt(ps[0]);
					
					switch (socSdk) {
					case 1://facebook
						break;
					case 2://google
						{
							Intent signInIntent = ((MainViewCocos) App.ins().currentActivity).mGoogleSignInClient.getSignInIntent();
							App.ins().currentActivity.startActivityForResult(signInIntent, 2000);
						}
						break;
					case 3:
						break;
					case 4://wechat
						{
							final SendAuth.Req req = new SendAuth.Req();  
							req.scope = "snsapi_userinfo";  
							req.state = "wechat_sdk_demo_test";  
							g.wxApi.sendReq(req);
						}
						break;
					}
				}
			});
			break;
		case 1702://logout
			App.ins().currentActivity.runOnUiThread(new Runnable() {
				public void run() {
					
					int socSdk=Integer.parseInt(ps[0]);
					
					switch (socSdk) {
					case 1://facebook
						break;
					case 2://google
						((MainViewCocos) App.ins().currentActivity).mGoogleSignInClient.signOut();
						break;
					case 3:
						break;
					case 4://wechat
						WeChatLogin.logout();
						break;
					}
					// Logout always reports state 1 for the given code, e.g.
					// {"socSdk":2,"state":1}, even for codes that signed nothing out.
					String json=String.format(Locale.US,"{\"socSdk\":%d,\"state\":1}",socSdk);
					
			    	MainViewCocos.ins.core_call("NativeOnSocialLogout",json);
				}
			});
			break;
		case 1703://query login state 
			{
				int socSdk=Integer.parseInt(ps[0]);
				
				// Nothing happens unless the requested code matches the current g.socSdk. For
				// Google, the account fields go back as NativeOnSocialInfo; for WeChat, the query
				// is passed to WeChatLogin.
				if(socSdk==1 && g.socSdk==1)
				{
					
				}
				else if(socSdk==2 && g.socSdk==2)
				{
					String displayName=g.tokenGL.getDisplayName();
					String givenName=g.tokenGL.getGivenName();
					String familyName=g.tokenGL.getFamilyName();
					String email=g.tokenGL.getEmail();
					String id=g.tokenGL.getId();
					String tokenId=g.tokenGL.getIdToken();
					Uri photoUrl=g.tokenGL.getPhotoUrl();
					
					String url=photoUrl!=null ? photoUrl.toString() :"";
					
					// JSONObject.quote escapes each value into a JSON string. A missing photo URL
					// is sent as "".
					String json=String.format(Locale.US,"{\"socSdk\":%d,\"displayName\":%s,\"givenName\":%s,\"familyName\":%s,\"email\":%s,\"id\":%s,\"photoUrl\":%s,\"token\":%s}",
											socSdk,JSONObject.quote(displayName),JSONObject.quote(givenName),JSONObject.quote(familyName),JSONObject.quote(email),JSONObject.quote(id),JSONObject.quote(url),JSONObject.quote(tokenId));
					
			    	MainViewCocos.ins.core_call("NativeOnSocialInfo",json);
				}
				else if(socSdk==3 && g.socSdk==3)
				{
					
				}
				else if(socSdk==4 && g.socSdk==4)
				{
					WeChatLogin.queryLoginState();
				}
			}
			
			break;
		case 1704://open_page
			{
				// ps[1] is the page id and ps[2] the web URL. Only code 1 acts, and only while the
				// current login code is also 1. The intent is built on the calling thread, and a
				// null intent shows a toast instead.
				int socSdk=Integer.parseInt(ps[0]);
				
				
				final String page=ps[1];
				String url=ps[2];
				
				if(socSdk==1 && g.socSdk==1)
				{
					
					final Intent intent=getOpenFacebookIntent(page,url);
					
					App.ins().currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							if(intent==null) {
								Toast.makeText(App.ins().currentActivity, "You need to install (facebook)", Toast.LENGTH_LONG).show();
							}else {
								App.ins().currentActivity.startActivity(intent);
							}
						}
					});
				}
				
			}
			break;
		case 1801://start rec 
			{
				final String fileName=ps[0];
				final int mode=Integer.parseInt(ps[1]);
				// The duration is parsed as an int and widened to long. Recording starts only
				// after the permission check in PermissionRecordTask.
				final long duration=Integer.parseInt(ps[2]);
				App.ins().currentActivity.runOnUiThread(new PermissionRecordTask(g,fileName,mode,duration));  
			}
			break;
		case 1802://end rec
			{
				// The file path is returned only when stop() reports success; otherwise the result
				// is empty.
				if(AudioRecordManager.ins().stop())
				{
					ret=AudioRecordManager.ins()._file.getAbsolutePath();
				}
			}
			break;
		case 1803://cancel
			AudioRecordManager.ins().cancel();
			break;
		case 1804://get vol
			ret=""+ AudioRecordManager.ins().getVol();
			break;
		case 1805://play audio
			{			
				final String fileName = ps[0];
				MediaPlayer mp = mediaPlayer;
				try {
	                // The previous player is stopped and released first, so at most one plays.
	                // prepare() is synchronous, and the result is the duration in milliseconds.
	                // Any failure clears the field and returns "1".
	                if (mp != null) {//先停止上一次的播放
	                    mp.stop();
	                    mp.release();
	                    mediaPlayer=null;
	                }
	                mp = new MediaPlayer();
	                mp.setDataSource(fileName);
	                mp.prepare();
	                mp.start();
	                ret=""+mp.getDuration();
	                mediaPlayer=mp;
	            } catch (Exception e) {
	            	mediaPlayer=null;
	            	ret="1";
	                e.printStackTrace();
	            }
			}
			break;
		case 1806://stop audio
			try {
                if (mediaPlayer != null) {
                	mediaPlayer.stop();
                	mediaPlayer.release();
                	mediaPlayer=null;
                }
			}catch(Exception e) {}
			break;
		case 1410://openDb
		{
			String dbFile=ps[0];
			String dbKey=ps[1];
	
			// A cached LocalDB for the same file name is reopened rather than replaced. An
			// instance is cached only after open succeeds, so query and write ops find nothing for
			// a database that failed to open.
			LocalDB db=g.dbs.get(dbFile);
			if(db==null)
			{
				db=new LocalDB();				
			}
			
			// Database files live under PATH_DATA, named by ps[0] as given.
			String p=String.format("%s/%s", g.PATH_DATA,dbFile); // make db file
			if(db.open(p,dbKey))
			{
				g.dbs.put(dbFile, db);
			}
		}			
			break;
		case 1411://queryDb
			{
				String dbFile=ps[0];
				String sql=ps[1];
		
				LocalDB db=g.dbs.get(dbFile);
				if(db!=null)
				{
					// The queryCsv result is returned, or "" when the database was never opened.
					ret=db.queryCsv(sql);
				}
			}
			break;
		case 1412://writeDb
			{
				String dbFile=ps[0];
				String sql=ps[1];
				LocalDB db=g.dbs.get(dbFile);
				if(db!=null)
				{
					db.execSql(sql);
					Patch.trace("[SQL write!]");
				}
			}
			break;
			
		// Ops 601 to 606 forward their fields to Global's statistics methods; 604 and 605 parse
		// the fourth field as a long.
		case 601:
			g.statSetScreen(ps[0]);
			break;
		case 602:
			g.statEvent(ps[0],ps[1],ps[2]);
			break;
		case 603:
			g.statException(ps[0]);
			break;
		case 604:
			g.statTime(ps[0],ps[1],ps[2],Long.parseLong( ps[3] ) );
			break;
		case 605:
			g.noDie(ps[0],ps[1],ps[2],Long.parseLong( ps[3] ) );
			break;
		case 606:
			g.statSetUid(ps[0]);
			break;
		}
		
		return ret!=null ? ret :"";
	}
	
	private static String escapeJsString(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == '_' || c == '-' || c == '.' || c == ',') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Keeps one file per ext key in the "recent" preferences. The previously recorded file is
	 * deleted, and the new name recorded, before writing, so each new snapshot replaces the last.
	 * Output is JPEG at quality 80, made readable by all. Returns the absolute path, or "" after
	 * tracing any exception.
	 */
	static public String bitmapToFile(String ext,String fileName, Bitmap bm) {
		
		String ret="";
		 
		try {
			
			SharedPreferences sp = App.ins().getSharedPreferences("recent", Activity.MODE_PRIVATE);
			String old_file = sp.getString(ext, "");
			if( !old_file.isEmpty() ) {
				// the stored value is already a full path
				File old=new File(old_file);
				old.delete();
			}
			
			SharedPreferences.Editor editor=sp.edit();
			editor.putString(ext, fileName);
			editor.commit();
			
			File file = new File(fileName);
			// delete first
			file.delete();
			
			try(FileOutputStream fOut = new FileOutputStream(file)){
				bm.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
				fOut.flush();
			}
			
			// The second argument false makes the file readable by everyone, not only the owner.
			file.setReadable(true,false);
			
			ret=file.getAbsolutePath();
			
		} catch (Exception e) {
			Patch.trace("%s:%s",ext,e.toString());
		}

		return ret;
	}

	
	/**
	 * Returns null when the Facebook app is not installed, because getPackageInfo throws. Version
	 * code 3002850 or higher gets the facewebmodal link with the web URL; older versions get the
	 * page link with the page id.
	 */
	static public Intent getOpenFacebookIntent(String page_id,String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			PackageInfo pkg = App.ins().getPackageManager().getPackageInfo("com.facebook.katana", 0);

			if (pkg.versionCode >= 3002850)
			{
				intent.setData(Uri.parse("fb://facewebmodal/f?href=" + url));
			}
			else {
				intent.setData(Uri.parse("fb://page/"+page_id));
			}
			return intent;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Stacks bm2 under bm1 on a canvas as wide as bm1 and as tall as both, filled with backColor,
	 * with bm2 centred horizontally. With bm1 720x1280 and bm2 600x200, the result is 720x1480 and
	 * bm2 sits at x 60, y 1280. A wider bm2 gets a negative x and is clipped on both sides.
	 * RGB_565 has no alpha channel.
	 */
	public static Bitmap tow2one(Bitmap bm1, Bitmap bm2,int backColor) {
		

		//准备画布，并画上bm1
		int w1 = bm1.getWidth();
		int h1 = bm1.getHeight();
		

		int w2 = bm2.getWidth();
		int h2 = bm2.getHeight();
		
		int disx_2 = (w1-w2)/2 ;
		
		
		Bitmap bm0 = Bitmap.createBitmap(w1, h2+h1,Config.RGB_565);
		bm0.eraseColor(backColor);

		Canvas cvs = new Canvas(bm0);
		cvs.drawBitmap(bm1, 0, 0, null);
		
		cvs.drawBitmap(bm2, disx_2, h1, null);

		return bm0;

	}

	/**
	 * Draws the title in black over the URL in blue, both at 60 px, on a white bitmap as wide as
	 * the wider text. Each line's band adds padding (30 for the title, 60 for the URL), and the
	 * text is centred in its band, with the baseline at the band offset plus the text height. A
	 * title 44 px high gets a 74 px band, offset 15 and baseline 59.
	 */
	public static Bitmap createShareCard(String title,String goHtmlUrl)
	{
		String p = goHtmlUrl.replace("http://", ""); 
		
		Paint paint = new Paint();
	    paint.setTextAlign(Align.LEFT);  
	    paint.setColor(Color.BLACK);
	    paint.setTextSize(60);
	    Rect bounds = new Rect();  
	    paint.getTextBounds(title, 0, title.length(), bounds); 
	    
	    Paint paint2 = new Paint();
	    paint2.setTextAlign(Align.LEFT);  
	    paint2.setColor(Color.BLUE);
	    paint2.setTextSize(60);
	    Rect bounds2 = new Rect();  
	    paint2.getTextBounds(p, 0, p.length(), bounds2); 
	  
	    int border=30;
	    int border2=60;
	    
	    int w1=bounds.width();
	    int h1=border+bounds.height();
	    int w2=bounds2.width();
	    int h2=border2+bounds2.height();
	    
	    int w=w1>w2 ? w1:w2;
	    int h=h1+h2;
	    
	    Bitmap bm=Bitmap.createBitmap(w,h,Config.RGB_565);
	    bm.eraseColor(Color.WHITE);
	    
	    int bw=bm.getWidth();
	    int bh=bm.getHeight();
	    
	    int disx=((bw-w1)>>1);
	    int disy=(h1-bounds.height())>>1 ;
	    
	    int disx2=((bw-w2)>>1);
	    int disy2=h1+((h2-bounds2.height())>>1) ;
	    
	    Canvas cvs = new Canvas(bm);  
	    cvs.drawText(title, disx, disy + bounds.height(), paint);  
	    cvs.drawText(p, disx2, disy2 + bounds2.height(), paint2);  
	    
		return bm;
	}

}
