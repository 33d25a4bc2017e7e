/*
 * Hosts a sliding-menu screen of web pages, one page per menu item. onCreate gets the left and
 * right menu lists and four page URLs either from its launching Intent or, in offline mode, from
 * the SQLite cache, which it rewrites on a background thread when online. init then builds one
 * PullToRefreshWebView per item in allMenu order and the matching menu rows, so index i in
 * allMenu, allWebView, allPullToRefreshWebViews, saveAllItems and saveAlllogos always refers to
 * the same item. Menu clicks and in-page links to menu URLs switch the visible page, and cookies
 * carry a token between the WebViews and SPUtil preferences.
 */
package com.eltetor.lovecity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.eltetor.lovecity.model.MenuItemModel;
import com.eltetor.lovecity.pull.PullToRefreshWebView;
import com.eltetor.lovecity.push.Utils;
import com.eltetor.lovecity.util.CheckNetwork;
import com.eltetor.lovecity.util.DBHelper;
import com.eltetor.lovecity.util.DensityUtil;
import com.eltetor.lovecity.util.DownImagesAsyncTask;
import com.eltetor.lovecity.util.SPUtil;
import com.eltetor.lovecity.util.ToastUtil;
import com.eltetor.lovecity.view.PersonalScrollView;
import com.selvorix.app.appwww.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As a Handler.Callback it turns message codes into toasts; as an OnTouchListener it serves the
 * header buttons and the avatar.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnTouchListener, Handler.Callback {
	
	private PersonalScrollView personalScrollView;
	private ImageView headImageView;//头部头像
	private TextView username;//用户名
	private Button login;//登陆按钮
	private RelativeLayout webViewContainer;
	private ImageView opendrawer;
	private ImageView about;
	private ImageView setting;
	private ImageView share;
	private LinearLayout itemContainer,itemContainerRight;
	/**
	 * Static header title, set to the selected item's title on every page switch.
	 */
	public static TextView cendertitle;
	private ImageView iv_personal_bg;
	
	/**
	 * Parallel to allMenu: entry i is the WebView inside allPullToRefreshWebViews entry i, and
	 * both are filled in the same loop of initMainView.
	 */
	public static ArrayList<WebView> allWebView = new ArrayList<WebView>();
	public static ArrayList<PullToRefreshWebView> allPullToRefreshWebViews = new ArrayList<PullToRefreshWebView>(); 
	/**
	 * Row background views, left rows first and then right rows, so their index matches allMenu;
	 * their click listeners find the clicked row by this index.
	 */
	private ArrayList<ImageView> saveAllItems = new ArrayList<ImageView>();
	/**
	 * Per-row icon views in the same order as saveAllItems; init replaces their pictures with
	 * cached or downloaded icons.
	 */
	private ArrayList<ImageView> saveAlllogos = new ArrayList<ImageView>();
	private List<MenuItemModel> leftMenu,rightMenu,allMenu;
	private static RelativeLayout loadinganim;
	public static String  aboutUrl,//相对关于的url
		 registerUrl;//注册URL
	private String userCenterUrl;//用户中心URL
	public static String bgUrl;//背景图片URL
	/**
	 * The WebView the user sees; back navigation and sharing read its history, title and URL.
	 */
	public static WebView currentWebView;
	
	public static DBHelper dbHelper;
	private static MainActivity mainActivity;
	/**
	 * URL of the last page to finish loading in any WebView; stays empty until the first
	 * onPageFinished.
	 */
	private String cookieURLStr="";
	/**
	 * Set when a tapped link matches a menu URL; the sliding menu's open listener reads it to
	 * close the menu again.
	 */
	private boolean isMenuItem;
	
	/**
	 * 0 or 1; 1 means back has been pressed once within the last two seconds.
	 */
	private int PressCount=0;
	
	/**
	 * Returns the instance that onCreate stored; before any onCreate has run it builds a plain
	 * instance with new and keeps that one.
	 */
	public static MainActivity getMainActivity() {
		if(mainActivity==null){
			mainActivity  = new MainActivity();
		}
		return mainActivity;
	}

	/**
	 * Empties the page container, both menu containers and every list the indexes rely on,
	 * skipping any that are null; it builds nothing new.
	 */
	public void removeAll(){
		if(webViewContainer!=null){
			webViewContainer.removeAllViews();
		}
		if(itemContainer!=null){
			itemContainer.removeAllViews();	
		}
		if(itemContainerRight!=null){
			itemContainerRight.removeAllViews();	
		}
		if(saveAllItems!=null){
			saveAllItems.clear();
		}
		if(saveAlllogos!=null){
			saveAlllogos.clear();
		}
		if(allWebView!=null){
			allWebView.clear();
		}
		if(allPullToRefreshWebViews!=null){
			allPullToRefreshWebViews.clear();
		}
		if(leftMenu!=null){
			leftMenu.clear();
		}
		if(rightMenu!=null){
			rightMenu.clear();
		}
		if(allMenu!=null){
			allMenu.clear();
		}
	}
	
	public List<MenuItemModel> getLeftMenu() {
		return leftMenu;
	}


	public void setLeftMenu(List<MenuItemModel> leftMenu) {
		this.leftMenu = leftMenu;
	}


	public List<MenuItemModel> getRightMenu() {
		return rightMenu;
	}


	public void setRightMenu(List<MenuItemModel> rightMenu) {
		this.rightMenu = rightMenu;
	}

	public List<MenuItemModel> getAllMenu() {
		return allMenu;
	}


	/**
	 * The list must keep the left items before the right ones, because views and rows are matched
	 * to it by index.
	 */
	public void setAllMenu(List<MenuItemModel> allMenu) {
		this.allMenu = allMenu;
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored first so getMainActivity returns this instance while the rest of onCreate runs.
		mainActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		//启动推送服务
		PushManager.startWork(getApplicationContext(),
				0,
				Utils.getMetaValue(this, "api_key"));

		//初始化数据库
		dbHelper = new DBHelper(this);
		// An IOException is only printed; startup goes on and the queries below then use whatever
		// database the helper opens.
		try {
			dbHelper.createDataBase();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Offline mode, SPUtil key offline equal to "1": menus and URLs come only from the cache
		// tables.
		if ("1".equals(SPUtil.getValue(this, "offline"))) {
			//设置为离线模式,则从读取数据库
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			
			if (db != null) {
				leftMenu = new ArrayList<MenuItemModel>();
				rightMenu = new ArrayList<MenuItemModel>();
				allMenu = new ArrayList<MenuItemModel>();
				
				// Columns are read by position, so the order in this projection fixes the indexes
				// 0 to 6 used below.
				Cursor cursor = db.query("menuitem", new String[] { "id",
						"type", "iconurl", "title", "url", "hasbutton", "cannew" }, null, null,
						null, null, null);
				int id;
				int type;
				String iconurl;
				String title;
				String url;
				String hasbutton;
				String cannew;
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					id = cursor.getInt(0);
					type = cursor.getInt(1);
					iconurl = cursor.getString(2);
					title = cursor.getString(3);
					url = cursor.getString(4);
					hasbutton = cursor.getString(5);
					cannew = cursor.getString(6);
					// Type 0 rows go to the left menu and type 1 rows to the right menu; rows of
					// any other type are left out.
					if (type == 0) {
						leftMenu.add(new MenuItemModel(id, iconurl, title, url, hasbutton, cannew));

					} else if (type == 1) {
						rightMenu.add(new MenuItemModel(id, iconurl, title, url, hasbutton, cannew));
					}
				}
				cursor.close();
				// Only one settings row is expected; if there are more, the last row read wins for
				// each URL.
				cursor = db.query("otherinfo", new String[] { "id", "about", "register", "usercenter", "bgurl"
						}, null, null, null,
						null, null);
				
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					aboutUrl = cursor.getString(1);
					registerUrl = cursor.getString(2);
					userCenterUrl = cursor.getString(3);
					bgUrl = cursor.getString(4);
				}
				cursor.close();
				db.close();
				// Left items first, then right items; the views built in init follow this order.
				for (int i = 0; i < leftMenu.size(); i++) {
					allMenu.add(leftMenu.get(i));
				}
				for (int i = 0; i < rightMenu.size(); i++) {
					allMenu.add(rightMenu.get(i));
				}
				// With nothing cached the screen cannot show a page, so it toasts and finishes
				// before init touches the empty lists.
				if(leftMenu.size()==0&&rightMenu.size()==0){
					ToastUtil.show(this, R.string.nocache);
					finish();
					return;
				}
			}
		} else {
			// Online mode: the launching Intent must carry extras with a non-null leftMenu list,
			// while rightMenu may be missing or empty.
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			leftMenu = (List<MenuItemModel>) bundle.getSerializable("leftMenu");
			rightMenu = (List<MenuItemModel>) bundle.getSerializable("rightMenu");
			allMenu = new ArrayList<MenuItemModel>();
			for (int i = 0; i < leftMenu.size(); i++) {
				allMenu.add(leftMenu.get(i));
			}
			if (rightMenu != null && rightMenu.size() > 0) {
				for (int i = 0; i < rightMenu.size(); i++) {
					allMenu.add(rightMenu.get(i));
				}
			}
			
			aboutUrl = bundle.getString("about");//关于URL
			registerUrl = bundle.getString("register");//注册URL
			userCenterUrl = bundle.getString("userCenter");//用户中心URL
			bgUrl = bundle.getString("bgPicUrl");//背景图URL
			//更新离线包
			// on its own connection: init and onResume close the shared helper's
			writeDatabase(new DBHelper(this).getWritableDatabase());
		}
		// Runs in both modes once allMenu, leftMenu, rightMenu and the URLs are set.
		init();
	}

	/**
	 * initMainView needs allMenu, and the lookups below run after initSlidingMenu has attached the
	 * menu layouts. Rows are added left then right so that saveAllItems lines up with allMenu.
	 */
	public void init() {
		initMainView();
		initSlidingMenu();
		loadinganim = (RelativeLayout)findViewById(R.id.loadinganim);
		itemContainer = (LinearLayout) findViewById(R.id.addRow);
		itemContainerRight = (LinearLayout) findViewById(R.id.rightmenu);
		//头部控件
		opendrawer = (ImageView)findViewById(R.id.opendrawer);
		cendertitle = (TextView)findViewById(R.id.cendertitle);
		share = (ImageView)findViewById(R.id.share);
		about = (ImageView)findViewById(R.id.about);
		setting = (ImageView)findViewById(R.id.setting);
		//头部
		headImageView = (ImageView) findViewById(R.id.headimage);
		login = (Button) findViewById(R.id.loginImageView);
		username = (TextView) findViewById(R.id.userName);
		// The first left item is the page shown at start, so its hasbutton flag decides the share
		// button and its title fills the header.
		if(leftMenu.size()!=0&&"0".equals(leftMenu.get(0).getHasButton()))
			share.setVisibility(View.GONE);
		if(leftMenu.size()!=0)
			cendertitle.setText(String.valueOf(leftMenu.get(0).getTitle()));
		
		addLeftMenu(leftMenu);
		
		if (rightMenu != null && rightMenu.size() > 0) {
			addRightMenu();
		}
		
		//替换掉默认logo
		for(int i=0;i < saveAlllogos.size(); i++){
			if(allMenu.get(i).getIconUrl()!= null && !"".equals(allMenu.get(i).getIconUrl())){
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor pathCuror = db.query("resouce",
						new String[] { "id", "url", "path" }, "url=?", new String[]{allMenu.get(i).getIconUrl()}, null,
						null, null);
				String path = "";
				if(!pathCuror.isClosed()){
					try {
						pathCuror.moveToFirst();
						while (!pathCuror.isAfterLast()) {
							path = pathCuror.getString(2);
							pathCuror.moveToNext();
						}
						pathCuror.close();
					} catch (Exception e) {
						Log.e("error","出错了啊");
					}
				}
				// Closes the connection taken from the shared helper; the next lookup opens a new
				// one through getReadableDatabase.
				db.close();
				// A missing row leaves path as "", and new File("") does not exist, so that case
				// also falls through to the download when online.
				if(path!=null){
					File file = new File(path);
			        if(file.exists()){//资源文件存在
			        	saveAlllogos.get(i).setImageBitmap(BitmapFactory.decodeFile(path));
			        }else if(!"1".equals(SPUtil.getValue(this, "offline"))){
			        	//离线模式没有图像资源!
			        	DownImagesAsyncTask asyncTask = new DownImagesAsyncTask(saveAlllogos.get(i));
						asyncTask.execute(allMenu.get(i).getIconUrl());
			        }
				}
			}
		}
		
		// Each row's listener finds its own index by identity in saveAllItems, highlights that
		// row, shows the WebView at the same index and hides the others, then closes the menu with
		// toggle.
		for (int i=0;i<saveAllItems.size();i++) {
			saveAllItems.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int temp = -1;
					for (int j=0;j<saveAllItems.size();j++) {
						if(v==saveAllItems.get(j)){
							temp = j;
							//rightitem
							if (j < leftMenu.size()) {
								saveAllItems.get(j).setBackgroundResource(R.drawable.nav_active);
							}else{
								saveAllItems.get(j).setBackgroundResource(R.drawable.nav_active2);
							}
						}else{
							saveAllItems.get(j).setBackgroundResource(R.drawable.nav_link);
						}
					}
					for(int k=0;k<allPullToRefreshWebViews.size();k++){
						if(k!=temp){
							allPullToRefreshWebViews.get(k).setVisibility(View.INVISIBLE);
						}else{
							// The share button follows the hasbutton flag of the item stored as
							// the page's tag in initMainView.
							if("0".equals(((MenuItemModel) allPullToRefreshWebViews.get(k).getTag()).getHasButton())){
								share.setVisibility(View.GONE);
							}else{
								share.setVisibility(View.VISIBLE);
							}
							allPullToRefreshWebViews.get(k).setVisibility(View.VISIBLE);
							//刷新需要分享的webview的url
							currentWebView = allWebView.get(k);
						}
					}
					cendertitle.setText(allMenu.get(temp).getTitle());
					toggle();
				}
			});
		}
		// These views are handled in onTouch, which acts on press and release rather than on
		// click.
		opendrawer.setOnTouchListener(this);
		share.setOnTouchListener(this);
		about.setOnTouchListener(this);
		headImageView.setOnTouchListener(this);
		setting.setOnTouchListener(this);
		//登陆按钮的点击监听
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					//进行登陆
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Same cache lookup as for the icons, but here an empty path also leads to a download when
		// online.
		if(bgUrl != null && !"".equals(bgUrl)){
			//替换掉默认的背景图片
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor pathCuror = db.query("resouce",
					new String[] { "id", "url", "path" }, "url=?", new String[]{bgUrl}, null,
					null, null);
			String path = "";
			if(!pathCuror.isClosed()){
				try {
					pathCuror.moveToFirst();
					while (!pathCuror.isAfterLast()) {
						path = pathCuror.getString(2);
						pathCuror.moveToNext();
					}
					pathCuror.close();
				} catch (Exception e) {
					Log.e("error","出错啦");
				}
			}
			db.close();
			if(path!=null&&!"".equals(path)){
				File file = new File(path);
		        if(file.exists()){//资源文件存在
		        	iv_personal_bg.setImageBitmap(BitmapFactory.decodeFile(path));
		        }else if(!"1".equals(SPUtil.getValue(this, "offline"))){
		        	//离线模式没有图像资源!
		        	DownImagesAsyncTask asyncTask = new DownImagesAsyncTask(iv_personal_bg);
					asyncTask.execute(bgUrl);
		        }
			}else if(!"1".equals(SPUtil.getValue(this, "offline"))){
		        	//离线模式没有图像资源!
		        DownImagesAsyncTask asyncTask = new DownImagesAsyncTask(iv_personal_bg);
				asyncTask.execute(bgUrl);
			}
		}
		// A pending push message opens its URL in PublicWebViewActivity once; both keys are reset
		// so it does not open again.
		if("true".equals(SPUtil.getValue(this, "ismessage"))){
			Intent intent = new Intent(MainActivity.this,PublicWebViewActivity.class);
			intent.putExtra("aboutUrl", SPUtil.getValue(this, "messageurl"));
			startActivity(intent);
			SPUtil.writeKeyValue(this, "ismessage", "false");
			SPUtil.writeKeyValue(this, "messageurl", "");
		}
		// The stored has_button value "0" hides the share button whatever the first item says.
		if("0".equals(SPUtil.getValue(this, "has_button"))){
			share.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one 60dp row per item in the given list: a background view tagged with the item (the
	 * first one highlighted), a 32dp icon that starts downloading when the item has an icon URL,
	 * the title, an arrow and a 2dp divider. Each row goes into itemContainer, and its background
	 * and icon views are appended to saveAllItems and saveAlllogos.
	 */
	public void addLeftMenu(List<MenuItemModel> leftMenu) {
		for (int i = 0; i < leftMenu.size(); i++) {
			RelativeLayout itemRelativeLayout = new RelativeLayout(this);
			itemRelativeLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dip2px(this, 60)));
			ImageView backImgView = new ImageView(this);
			// The tag links the row to its MenuItemModel.
			backImgView.setTag(leftMenu.get(i));
			if (i == 0) {
				backImgView.setBackgroundResource(R.drawable.nav_active);
			} else {
				backImgView.setBackgroundResource(R.drawable.nav_link);
			}
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			itemRelativeLayout.addView(backImgView, mLayoutParams);
			
			ImageView logoImgView = new ImageView(this);
			logoImgView.setImageResource(R.drawable.nav_homepage);
			//设置logo
			if(leftMenu.get(i).getIconUrl()!= null&&!"".equals(leftMenu.get(i).getIconUrl())){
				DownImagesAsyncTask asyncTask = new DownImagesAsyncTask(logoImgView);
				asyncTask.execute(leftMenu.get(i).getIconUrl());
			}
			
			LayoutParams titleImgViewParams = new LayoutParams(DensityUtil.dip2px(this, 32), DensityUtil.dip2px(this, 32));
			titleImgViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			titleImgViewParams.setMargins(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 14), 
					DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 14));
			
			itemRelativeLayout.addView(logoImgView, titleImgViewParams);

			TextView centerTitleView = new TextView(this);// 文字标题
			centerTitleView.setText(leftMenu.get(i).getTitle());
			centerTitleView.setTextColor(Color.WHITE);
			centerTitleView.setTextSize(18);

			LayoutParams centerTitleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The 56dp left margin puts the title just past the 32dp icon and its 12dp margins.
			centerTitleViewParams.leftMargin=DensityUtil.dip2px(this, 56);
			centerTitleViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			
			itemRelativeLayout.addView(centerTitleView, centerTitleViewParams);

			ImageView arrowImgView = new ImageView(this);// 指示箭头
			arrowImgView.setImageResource(R.drawable.nav_arrow);

			LayoutParams arrowImgViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			arrowImgViewParams.setMargins(0, 0, DensityUtil.dip2px(this, 10), 0);
			arrowImgViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
			arrowImgViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			itemRelativeLayout.addView(arrowImgView, arrowImgViewParams);
			
			ImageView lineImgView = new ImageView(this);// 条目分割线
			lineImgView.setBackgroundResource(R.drawable.nav_line);
			
			LayoutParams lLayoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(this, 2));
			lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			itemRelativeLayout.addView(lineImgView,lLayoutParams);
			
			itemContainer.addView(itemRelativeLayout);
			saveAllItems.add(backImgView);
			saveAlllogos.add(logoImgView);
		}
	}
	
	/**
	 * Mirrors addLeftMenu for the right panel, with a horizontal LinearLayout weighted 1:5:1 so
	 * the title is aligned to the right. The first child, the nav_arrow2 view, is the one stored
	 * in saveAlllogos, so that is where init places the item's icon; the right-hand nav_homepage
	 * view keeps its resource.
	 */
	private void addRightMenu() {
		
		for (int i = 0; i < rightMenu.size(); i++) {
			RelativeLayout itemRelativeLayout = new RelativeLayout(this);
			itemRelativeLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,DensityUtil.dip2px(this, 60)));
			ImageView backImgView = new ImageView(this);
			backImgView.setTag(rightMenu.get(i));
			if (i == 0) {
				backImgView.setBackgroundResource(R.drawable.nav_active2);
			} else {
				backImgView.setBackgroundResource(R.drawable.nav_link);
			}
			LayoutParams mLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			itemRelativeLayout.addView(backImgView, mLayoutParams);
			
			LinearLayout linearLayout =  new LinearLayout(this);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			
			ImageView logoImgView = new ImageView(this);
			logoImgView.setImageResource(R.drawable.nav_arrow2);
			LinearLayout.LayoutParams titleImgViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,1);
			linearLayout.addView(logoImgView, titleImgViewParams);

			TextView centerTitleView = new TextView(this);// 文字标题
			centerTitleView.setGravity(Gravity.RIGHT);
			centerTitleView.setText(rightMenu.get(i).getTitle());
			centerTitleView.setTextColor(Color.WHITE);
			centerTitleView.setTextSize(16);

			LinearLayout.LayoutParams centerTitleViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT,5);
			linearLayout.addView(centerTitleView, centerTitleViewParams);

			ImageView arrowImgView = new ImageView(this);
			arrowImgView.setImageResource(R.drawable.nav_homepage);

			LinearLayout.LayoutParams arrowImgViewParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 60),DensityUtil.dip2px(this, 60),1);
			arrowImgViewParams.setMargins(DensityUtil.dip2px(this, 20), 0, DensityUtil.dip2px(this, 20), 0);
			linearLayout.addView(arrowImgView, arrowImgViewParams);
			
			itemRelativeLayout.addView(linearLayout);
			
			ImageView lineImgView = new ImageView(this);// 条目分割线
			lineImgView.setBackgroundResource(R.drawable.nav_line);
			
			LayoutParams lLayoutParams = new LayoutParams(
					LayoutParams.FILL_PARENT,
					DensityUtil.dip2px(this, 2));
			lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			itemRelativeLayout.addView(lineImgView,lLayoutParams);
			
			itemContainerRight.addView(itemRelativeLayout);
			saveAllItems.add(backImgView);
			saveAlllogos.add(logoImgView);
		}
	}


	/**
	 * Creates one PullToRefreshWebView per allMenu item, all filling the same RelativeLayout on
	 * top of each other; only the first stays visible. The static lists are cleared first so their
	 * indexes start again at zero.
	 */
	private void initMainView() {
		webViewContainer = (RelativeLayout) findViewById(R.id.mainView);
		//删除后重新添加
		allPullToRefreshWebViews.clear();
		allWebView.clear();
		for (int i = 0; i < allMenu.size(); i++) {
			
			final PullToRefreshWebView pullToRefreshWebView = new PullToRefreshWebView(this);
			LayoutParams rLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
					RelativeLayout.TRUE);
			rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			
			webViewContainer.addView(pullToRefreshWebView, rLayoutParams);
			if (i != 0) {
				pullToRefreshWebView.setVisibility(View.GONE);
			}
			WebView mWebView = pullToRefreshWebView.getRefreshableView();
			// Both views carry the item; shouldOverrideUrlLoading reads can_new from the WebView's
			// tag and the menu click code reads hasbutton from the outer view's tag.
			mWebView.setTag(allMenu.get(i));
			pullToRefreshWebView.setTag(allMenu.get(i));
			//如果是离线状态,就只从缓存加载
			if ("1".equals(SPUtil.getValue(this, "offline"))){
				mWebView.getSettings().setCacheMode(
							WebSettings.LOAD_CACHE_ONLY);
			} else {
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 正常缓存
			}
			
			mWebView.getSettings().setUserAgentString(
						getString(R.string.useragent));
			
			// Inside the loop i stays below allMenu.size(), so the item's URL is the one loaded.
			if (i != allMenu.size())
				loadWithJavaScript(mWebView, allMenu.get(i).getUrl());
			else
				loadWithJavaScript(mWebView, "");
			
			allWebView.add(mWebView);
			allPullToRefreshWebViews.add(pullToRefreshWebView);
		}
		//设置webview加载监听
		for (int i = 0; i < allWebView.size(); i++) {
			final int temp = i;
			allWebView.get(i).setWebViewClient(
				new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						System.out.println("click url:"+url);
						isMenuItem = false;
						int selectMenu = -1;
						for(int j=0;j<allMenu.size();j++){
							if (url.endsWith("/")) {
								if(url.equals(allMenu.get(j).getUrl())){
									isMenuItem = true;
									selectMenu = j;
									break;
								}
							}else {
								if((url+"/").equals(allMenu.get(j).getUrl())){
									isMenuItem = true;
									selectMenu = j;
									break;
								}
							}
						}
						// A menu match switches pages like a row click, hiding the others with
						// GONE, and updates the header title.
						if(isMenuItem){
							for(int k = 0; k < saveAllItems.size(); k++){
								if (selectMenu == k) {
									if (k < leftMenu.size()) {
										saveAllItems.get(k).setBackgroundResource(R.drawable.nav_active);
									}else{
										saveAllItems.get(k).setBackgroundResource(R.drawable.nav_active2);
									}
								}else{
									saveAllItems.get(k).setBackgroundResource(R.drawable.nav_link);
								}
							}
							for(int i = 0; i<allPullToRefreshWebViews.size();i++){
								if(i!=selectMenu){
									allPullToRefreshWebViews.get(i).setVisibility(View.GONE);
								}else{
									allPullToRefreshWebViews.get(i).setVisibility(View.VISIBLE);
									//刷新需要分享的webview的url
									currentWebView = allWebView.get(i);
								}
							}
							cendertitle.setText(allMenu.get(selectMenu).getTitle());
							
							// toggle opens the menu here, and the listener set next closes it once
							// it is fully open and clears the flag, so the user sees the menu
							// flick open and shut on the chosen item.
							toggle();
							getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
		
								@Override
								public void onOpened() {
									if (isMenuItem) {//判断点击了侧滑菜单
										toggle();
										isMenuItem = false;
									}
								}
							});
						}else{
							// Other links need a network: http and ftp open in
							// PublicWebViewActivity unless the page's item has can_new "0", in
							// which case the URL loads in place after synCookies. tel, smsto and
							// mailto go to the phone, messaging and e-mail apps, and any other
							// scheme is ignored.
							if (CheckNetwork.isNetworkUsefull(MainActivity.this)) {
								if (url.startsWith("http") || url.startsWith("ftp")) {
									if(!"0".equals(((MenuItemModel)view.getTag()).getCan_new())){
										Intent intent = new Intent(MainActivity.this, PublicWebViewActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("title", cendertitle.getText().toString());
										bundle.putString("aboutUrl", url);
										intent.putExtras(bundle);
										startActivity(intent);
										overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									}else {
										//同步一次新的cookie到jar包,只在网页内跳转,网页跳出没做处理
										synCookies(MainActivity.this, url);
										view.loadUrl(url);
									}
								} else if (url.startsWith("tel")) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri
													.parse(url));
									startActivity(intent);
								} else if (url.startsWith("smsto")) {
									Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
													.parse(url));
									startActivity(intent);
								} else if (url.startsWith("mailto")) {
									Intent i = new Intent(Intent.ACTION_SEND);
									i.setType("message/rfc822");
									i.putExtra(Intent.EXTRA_EMAIL,
											new String[] { url.replace("mailto:", "") });
									startActivity(Intent.createChooser(i, "send"));
								}
							}else{
								ToastUtil.show(MainActivity.this, R.string.offlinemode);
							}
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						loadinganim.setVisibility(View.GONE);
						cookieURLStr = url;
						//从cookie中读取token
						CookieManager cookieManager = CookieManager.getInstance();
						if (cookieManager.getCookie(url) != null) {
							String[] datas = cookieManager.getCookie(url).split("; ");
							for (int i = 0; i < datas.length; i++) {
								if(datas[i].startsWith("sp_sid=") && datas[i].split("=").length==2 && !"".equals(datas[i].split("=")[1])&&
										!SPUtil.getValue(MainActivity.this, "token").equals(datas[i].split("=")[1]))
									SPUtil.writeKeyValue(MainActivity.this, "token", datas[i].split("=")[1]);//保存token
							}
						}
					}

					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						if(!allPullToRefreshWebViews.get(temp).isRefreshing())
							loadinganim.setVisibility(View.VISIBLE);
						//写入cookie
						if (isAppHost(url)) {
							CookieManager cookieManager = CookieManager.getInstance();
							cookieManager.setCookie(url, "sp_sid=" + SPUtil.getValue(MainActivity.this, "token"));
							cookieManager.setCookie(url, "client_id=" + SPUtil.getValue(MainActivity.this, "client_id"));
						}
					}
			});

		}
		currentWebView = allWebView.get(0);
	}

	/**
	 * Returns true when the URL's host equals, ignoring case, the host of any menu URL or of the
	 * about, register or user-center URL. A null URL, a URL with no host such as tel:123, or null
	 * entries in the list give no match; bgUrl is not in the list.
	 */
	private boolean isAppHost(String url) {
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		List<String> known = new ArrayList<String>();
		if (allMenu != null) {
			for (MenuItemModel item : allMenu) {
				known.add(item.getUrl());
			}
		}
		known.add(aboutUrl);
		known.add(registerUrl);
		known.add(userCenterUrl);
		for (String k : known) {
			if (k != null && host.equalsIgnoreCase(Uri.parse(k).getHost())) {
				return true;
			}
		}
		return false;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void loadWithJavaScript(WebView webView, String url) {//加载url并开启js
		if(!"".equals(url))
			webView.loadUrl(url);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.getSettings().setJavaScriptEnabled(true);
	}
	
	/**
	 * Attaches the left menu layout and connects the scroll view to the background image view. A
	 * right-hand panel with its shadow is added, and LEFT_RIGHT mode set, only when there are
	 * right items; otherwise the mode is LEFT. Sliding from the main page works only from the
	 * screen margin.
	 */
	private void initSlidingMenu() {
		
		setBehindContentView(R.layout.menu_frame);
		
		personalScrollView = (PersonalScrollView)findViewById(R.id.personalScrollView);
		iv_personal_bg = (ImageView) findViewById(R.id.iv_personal_bg);
		personalScrollView.setImageView(iv_personal_bg);
		if (rightMenu != null && rightMenu.size() > 0) {
			getSlidingMenu().setSecondaryMenu(R.layout.menu_frame_two);
			getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		}
		SlidingMenu sm = getSlidingMenu();
		if (rightMenu != null && rightMenu.size() > 0) {
			sm.setMode(SlidingMenu.LEFT_RIGHT);
		} else {
			sm.setMode(SlidingMenu.LEFT);
		}
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.2f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}


	/**
	 * On press, about and setting get a highlighted background and the avatar is dimmed; on
	 * release each view runs its action and the look is restored. Returning true keeps later
	 * events of the gesture coming to this listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == opendrawer) {
				
			} else if (v == about) {
				about.setBackgroundResource(R.drawable.alert_bac);
			} else if (v == setting) {
				setting.setBackgroundResource(R.drawable.alert_bac);
			} else if (v == share) {
				
			} else if (v == headImageView) {
				// 更改alpha
				v.setAlpha(0.6f);
			}

		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			if (v == opendrawer) {
				toggle();
			} else if (v == about) {
				about.setBackgroundResource(R.drawable.nav_link);
				Intent intent = new Intent(this, PublicWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("title",getString(R.string.about));
				bundle.putString("aboutUrl", aboutUrl);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if (v == setting) {
				setting.setBackgroundResource(R.drawable.nav_link);
				Intent intent=new Intent(this, SettingAppActivity.class);
				startActivity(intent);
			} else if (v == share) {
				// The share text is the current page's title, a newline and its URL, and the title
				// is also the subject.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				 sendIntent.setType("text/plain");
				 sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentWebView.getTitle()); 
				 sendIntent.putExtra(Intent.EXTRA_TEXT, currentWebView.getTitle()+"\n"+currentWebView.getUrl());
				 startActivity(sendIntent);
			} else if (v == headImageView) {
				v.setAlpha(1f);
				// Logged in ("1") opens the user-center page; otherwise the login screen opens.
				if("1".equals(SPUtil.getValue(this, "logined"))){//登陆成功,进入用户中心
					Intent intent = new Intent(this, PublicWebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("title",getString(R.string.usercenter));
					bundle.putString("aboutUrl", userCenterUrl);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{//没有登陆,进入登陆界面
					Intent intent = new Intent(this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		if(currentWebView.canGoBack()){
			currentWebView.goBack();
		}else{
			if(PressCount==0){
				ToastUtil.show(this, R.string.Pressagaintoexit);
				PressCount=1;
				//当按下第一次之后如果超过两秒则从新还原
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						PressCount = 0;
					}
				}, 2000);
			}else{
				super.onBackPressed();
			}
		}
	}
	
	@Override
	protected void onResume() {
		if("1".equals(SPUtil.getValue(this, "logined"))){//已登陆,显示用户名
			username.setText(SPUtil.getValue(this, "username"));
		}else{//没有登陆,显示应用名
			username.setText(R.string.app_name);
		}
		if(!"".equals(SPUtil.getValue(this, "avatar"))){
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor pathCuror = db.query("resouce",
					new String[] { "id", "url", "path" }, "url=?", new String[]{SPUtil.getValue(this, "avatar")}, null,
					null, null);
			pathCuror.moveToFirst();
			String path = "";
			while (!pathCuror.isAfterLast()) {
				path = pathCuror.getString(2);
				pathCuror.moveToNext();
			}
			pathCuror.close();
			db.close();
			if(path!=null){
				File file = new File(path);
		        if(file.exists()){//资源文件存在
		        	headImageView.setImageBitmap(BitmapFactory.decodeFile(path));
		        }else if(!"1".equals(SPUtil.getValue(this, "offline"))){
		        	//离线模式没有图像资源!
		        	DownImagesAsyncTask asyncTask = new DownImagesAsyncTask(headImageView);
					asyncTask.execute(SPUtil.getValue(this, "avatar"));
		        }
			}
		}
		//推送功能打开url
		if(!"".equals(SPUtil.getValue(this,"messageurl"))){
			Intent intent = new Intent(this,PublicWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("aboutUrl", SPUtil.getValue(this,"messageurl"));
			SPUtil.writeKeyValue(this, "messageurl", "");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		super.onResume();
	}
	 
	/**
	 * On a new thread, deletes every cached menu row and settings row, then writes the current
	 * left items as type 0, any right items as type 1 and one settings row with the four URLs, and
	 * closes the database it was given. Only left-item and settings inserts are wrapped in try
	 * blocks. The menu lists must not change while it runs.
	 */
	private void writeDatabase(final SQLiteDatabase db) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (db != null) {
					//先删除之前的所有数据
					db.delete("menuitem", null, null);
					db.delete("otherinfo", null, null);
					for (int i = 0; i < leftMenu.size(); i++) {
						ContentValues value = new ContentValues();
						value.put("type",0);
						value.put("iconurl", leftMenu.get(i).getIconUrl());
						value.put("title", leftMenu.get(i).getTitle());
						value.put("url", leftMenu.get(i).getUrl());
						value.put("hasbutton", leftMenu.get(i).getHasButton());
						value.put("cannew", leftMenu.get(i).getCan_new());
						try {
							db.insert("menuitem", null, value);
						} catch (Exception e) {
							Log.e("error","出错啦");
						}
					}
					
					for (int i = 0; rightMenu != null && i < rightMenu.size(); i++) {
						ContentValues value = new ContentValues();
						value.put("type",1);
						value.put("iconurl", rightMenu.get(i).getIconUrl());
						value.put("title", rightMenu.get(i).getTitle());
						value.put("url", rightMenu.get(i).getUrl());
						value.put("hasbutton", rightMenu.get(i).getHasButton());
						value.put("cannew", rightMenu.get(i).getCan_new());
						db.insert("menuitem", null, value);
					}
					ContentValues value = new ContentValues();
					value.put("about", aboutUrl);
					value.put("register", registerUrl);
					value.put("usercenter", userCenterUrl);
					value.put("bgurl", bgUrl);
					try {
						db.insert("otherinfo", null, value);
					} catch (Exception e) {
						Log.e("error","出错啦");
					}
					db.close();
				}
			}
		}).start();
	}
	 
	/**
	 * Turns cookies on, removes session cookies, writes the cookie string still stored for the URL
	 * back to it, and syncs, so only persistent cookies go with the in-place load.
	 */
	public static void synCookies(Context context, String url) {
		    CookieSyncManager.createInstance(context);
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
		    cookieManager.removeSessionCookie();
		    String oldCookie = cookieManager.getCookie(url);
		    if (oldCookie != null)
		    	cookieManager.setCookie(url, oldCookie);
		    CookieSyncManager.getInstance().sync();
	}

	//覆盖默认信息处理机制
	@Override
	public boolean handleMessage(Message msg) {
		// Codes 1, 0 and -1 show the complete, cancel and error toasts; other codes do nothing.
		// Returning false lets the Handler's own handleMessage run too.
		switch (msg.what) {
			case 1:
				ToastUtil.show(this, R.string.onComplete);
				break;
			case 0:
				ToastUtil.show(this, R.string.onCancel);
				break;
			case -1:
				ToastUtil.show(this, R.string.onError);
				break;
		}
		return false;
	}
	
	 /** 打开Cookie的方法.
	 * @param view  Cookie被点击 拿到Cookie打印出来
	 */
	public void showCookie(View view) {
		    CookieManager cookieManager = CookieManager.getInstance();
		    // Nothing is shown before a page has finished loading or when the stored URL has no
		    // cookies.
		    if(cookieManager.getCookie(cookieURLStr)!=null){
				ToastUtil.show(this, cookieManager.getCookie(cookieURLStr));
			}
	}
}
