/*
 * Settings screen with three on/off switches, a cache-clearing row, an about row, a feedback row
 * and logout and close buttons. Each switch state is kept in preferences through SPUtil as the
 * string "1" or "0": onCreate draws every icon from it, and onTouch flips it. All controls share
 * one touch listener that branches on the view id. Rows dim while pressed and act when the finger
 * lifts. onResume opens any page URL waiting under "messageurl", then clears it.
 */
package com.eltetor.lovecity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.lovecity.util.SPUtil;
import com.eltetor.lovecity.util.ToastUtil;
import com.selvorix.app.appwww.R;

/**
 * The activity is its own OnTouchListener, so the single onTouch method handles all ten views
 * registered in onCreate.
 */
public class SettingAppActivity extends Activity implements OnTouchListener {

	private ImageView loadPicByMobile;
	private ImageView openPush;
	private ImageView downCashByWifi;
	private RelativeLayout clearTheCash;
	private TextView sizeOfCash;
	private RelativeLayout aboutApp;
	private TextView theAppVersion;
	private RelativeLayout getCallback;
	private Button loginOut;
	private Button closeBtn;
	private TextView aboutAppName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		loadPicByMobile=(ImageView) findViewById(R.id.loadPicByMobile);
		openPush=(ImageView) findViewById(R.id.openPush);
		downCashByWifi=(ImageView) findViewById(R.id.downToCash);
		clearTheCash=(RelativeLayout) findViewById(R.id.clearCashLayout);
		sizeOfCash=(TextView) findViewById(R.id.sizeOfCash);
		aboutApp=(RelativeLayout) findViewById(R.id.aboutTheApp);
		theAppVersion=(TextView) findViewById(R.id.appVersion);
		getCallback=(RelativeLayout) findViewById(R.id.getCallback);
		loginOut=(Button) findViewById(R.id.loginOutButton);
		closeBtn=(Button) findViewById(R.id.closeBtn);
		aboutAppName=(TextView) findViewById(R.id.setting_about_textview);
		
		//初始化加载
		if("1".equals(SPUtil.getValue(this, "loadpicmobile"))){
			loadPicByMobile.setImageResource(R.drawable.site_on);
		}else{
			loadPicByMobile.setImageResource(R.drawable.site_off);
		}
		if("1".equals(SPUtil.getValue(this, "pushswitch"))){
			openPush.setImageResource(R.drawable.site_on);
		}else{
			openPush.setImageResource(R.drawable.site_off);
		}
		if("1".equals(SPUtil.getValue(this, "downcachewifi"))){
			downCashByWifi.setImageResource(R.drawable.site_on);
		}else{
			downCashByWifi.setImageResource(R.drawable.site_off);
		}
		loadPicByMobile.setOnTouchListener(this);
		openPush.setOnTouchListener(this);
		downCashByWifi.setOnTouchListener(this);
		clearTheCash.setOnTouchListener(this);
		// sizeOfCash and theAppVersion get the listener but have no case in onTouch, so their
		// touches reach the default branch, are consumed, and do nothing.
		sizeOfCash.setOnTouchListener(this);
		aboutApp.setOnTouchListener(this);
		theAppVersion.setOnTouchListener(this);
		getCallback.setOnTouchListener(this);
		loginOut.setOnTouchListener(this);
		closeBtn.setOnTouchListener(this);
		// The heading is the "about" string resource joined directly to the app name.
		aboutAppName.setText(getString(R.string.about)+getString(R.string.app_name));
	}
	public void onBackPressed() {
		super.onBackPressed();
		// Finishing with an exit animation of 0 and push_bottom_out slides the screen down, as the
		// close button does, but this path leaves the "hide" preference unchanged.
		this.finish();
	    this.overridePendingTransition(0, R.anim.push_bottom_out);
	};
	
	/**
	 * Returning true for every event keeps the views' own click handling from running and keeps
	 * ACTION_UP arriving after ACTION_DOWN. For example, with "pushswitch" stored as "1", one tap
	 * draws site_off and writes "0", and the next tap writes "1".
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.loadPicByMobile:
			// A switch flips once per touch, when the finger lifts. The stored value is read again
			// rather than cached, so the icon and the preference stay in step.
			if(event.getAction()==MotionEvent.ACTION_UP){
				if("1".equals(SPUtil.getValue(this, "loadpicmobile"))){
					loadPicByMobile.setImageResource(R.drawable.site_off);
					SPUtil.writeKeyValue(this, "loadpicmobile", "0");
				}else{
					loadPicByMobile.setImageResource(R.drawable.site_on);
					SPUtil.writeKeyValue(this, "loadpicmobile", "1");
				}
			}
			
			break;
		case R.id.openPush:
			if(event.getAction()==MotionEvent.ACTION_UP){
				if("1".equals(SPUtil.getValue(this, "pushswitch"))){
					openPush.setImageResource(R.drawable.site_off);
					SPUtil.writeKeyValue(this, "pushswitch", "0");
				}else{
					openPush.setImageResource(R.drawable.site_on);
					SPUtil.writeKeyValue(this, "pushswitch", "1");
				}
			}
			
			break;
		case R.id.downToCash:
			if(event.getAction()==MotionEvent.ACTION_UP){
				if("1".equals(SPUtil.getValue(this, "downcachewifi"))){
					downCashByWifi.setImageResource(R.drawable.site_off);
					SPUtil.writeKeyValue(this, "downcachewifi", "0");
				}else{
					downCashByWifi.setImageResource(R.drawable.site_on);
					SPUtil.writeKeyValue(this, "downcachewifi", "1");
				}
			}
			
			break;	
		case R.id.clearCashLayout:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	  v.setAlpha(0.6f);
		      }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	  v.setAlpha(1f);
		    	  ToastUtil.show(this, R.string.startcleandata);
		    	  // Clears every WebView held in MainActivity's static allWebView list; the true
		    	  // argument also removes cached disk files. The start and finish toasts both come
		    	  // from this one call, before and after the loop.
		    	  for(int i=0;i<MainActivity.allWebView.size();i++){
		    		  WebView webviewclear=MainActivity.allWebView.get(i);
		    		  webviewclear.clearCache(true);
		    	  }
		    	  ToastUtil.show(this, R.string.cleandatacomplet);
		      }
			
			break;
		case R.id.aboutTheApp:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	  v.setAlpha(0.6f);
		      }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	  v.setAlpha(1f);
		  		Intent intent = new Intent(this, PublicWebViewActivity.class);
		  		Bundle bundle=new Bundle();
		  		bundle.putString("title", getString(R.string.aboutlovecity));
		  		// The page address comes from the static MainActivity.aboutUrl and the title from
		  		// a string resource.
		  		bundle.putString("aboutUrl", MainActivity.aboutUrl);
		  		intent.putExtras(bundle);
		  		startActivity(intent);
		  		// Only this path sets "hide" to "1"; close and logout set it to "0". Because this
		  		// screen finishes after starting the about page, going back from that page does
		  		// not return here.
		  		SPUtil.writeKeyValue(this, "hide", "1");
		  		this.finish();
			    this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);	
		      }
			
			break;
		case R.id.getCallback:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	  v.setAlpha(0.6f);
		      }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	  v.setAlpha(1f);
		  		Intent intent = new Intent(this, PublicWebViewActivity.class);
		  		Bundle bundle=new Bundle();
		  		// The feedback page takes its URL from the "callback" preference and gets no
		  		// title, and this screen stays open beneath it.
		  		bundle.putString("aboutUrl", SPUtil.getValue(this, "callback"));
		  		intent.putExtras(bundle);
		  		startActivity(intent);	
		      }
			
			break;
		// Logging out writes the flags and drops the session token and the pages' cookies.
		case R.id.loginOutButton:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	  v.setAlpha(0.6f);
		      }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	  v.setAlpha(1f);
		  		SPUtil.writeKeyValue(this, "logined", "0");
		  		SPUtil.writeKeyValue(this, "token", "");
		  		// removeAllCookie empties the whole WebView cookie store of the app, not just this
		  		// site's login cookie.
		  		CookieManager.getInstance().removeAllCookie();
		  		SPUtil.writeKeyValue(this, "hide", "0");
				this.finish();
			    this.overridePendingTransition(0, R.anim.push_bottom_out);	
		      }
			
			break;
		case R.id.closeBtn:
			if(event.getAction()==MotionEvent.ACTION_DOWN){
		    	  v.setAlpha(0.6f);
		      }else if(event.getAction()==MotionEvent.ACTION_UP){
		    	  v.setAlpha(1f);
				SPUtil.writeKeyValue(this, "hide", "0");
				this.finish();
			    this.overridePendingTransition(0, R.anim.push_bottom_out);
		      }
			
			break;
		default:
			break;
		}
		return true;
	}
	
	
    @Override
    protected void onResume() {
    	// A message URL stored under this key is opened the next time the screen resumes.
    	String messageurl = SPUtil.getValue(this, "messageurl");
		if(!"".equals(messageurl)){
			Intent mintent = new Intent(this, PublicWebViewActivity.class);
			Bundle mb=new Bundle();
			mb.putString("aboutUrl", SPUtil.getValue(this, "messageurl"));
			// The key is cleared before the page starts, so coming back here runs onResume again
			// without opening the same page twice.
			SPUtil.writeKeyValue(this, "messageurl", "");
			mintent.putExtras(mb);
			startActivity(mintent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
    	super.onResume();
    }
	
}
