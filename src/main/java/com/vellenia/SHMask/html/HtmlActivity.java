/*
 * Shows a web page in a WebView beneath a header image, with a like button and WeChat sharing.
 * init reads the intent extras, records a view with the server and then loads the page, while a
 * loading dialog covers the content until WebView progress reaches 100. Scrolling fades the title
 * bar from transparent to solid as the header image scrolls away. Successful like and view
 * requests are posted on EventBus tagged with the list position. init uses views found in
 * initView, so initView must already have run.
 */
package com.vellenia.SHMask.html;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.vellenia.SHMask.R;
import com.vellenia.SHMask.app.MvpApp;
import com.vellenia.SHMask.bean.eventbus.EventBusMessage;
import com.vellenia.SHMask.html.dialog.WeChatSelect;
import com.vellenia.SHMask.mvp.BaseActivity;
import com.vellenia.SHMask.okhttp.CallBackUtil;
import com.vellenia.SHMask.okhttp.OkhttpUtil;
import com.vellenia.SHMask.utils.DensityUtils;
import com.vellenia.SHMask.utils.InputUtils;
import com.vellenia.SHMask.utils.LogUtils;
import com.vellenia.SHMask.utils.SPUtils;
import com.vellenia.SHMask.utils.ToastUtil;
import com.vellenia.SHMask.view.CornerTransform;
import com.vellenia.SHMask.view.LoadDialog;
import com.vellenia.SHMask.view.MyScrollView;
import com.vellenia.SHMask.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HtmlActivity extends BaseActivity<HtmlContract.View, HtmlPresenter> implements HtmlContract.View, View.OnClickListener, MyScrollView.ScrollViewListener, WeChatSelect.SetOnClickListen{

	private WebView webView;
	private ImageView settingBackIv;
	private ImageView topIv;
	private ImageView titleImage;
	private LinearLayout titleRl;
	private MyScrollView myScrollView;
	private RelativeLayout mainRl;
	/**
	 * Header image height in pixels, measured after the first layout, and used as the full range
	 * of the title fade.
	 */
	private int imageHeight;
	/**
	 * True once the page is liked, either from the intent or after a successful like request; it
	 * blocks repeat like requests.
	 */
	private boolean toped;
	/**
	 * Taken from the "htmlId" extra; it is either a full URL or a page name resolved against the
	 * site's html path.
	 */
	private String contentUrl ;
	private String titleName;
	private String titleBg;
	private ImageView linkIv;
	/**
	 * List position sent back in EventBus messages; it is -1 when the extra is absent.
	 */
	private int position;
	/**
	 * Server id from the "HtmlId" extra, sent as toId in the view and like requests.
	 */
	private String htmlId;
	private String htmlDesc;

	@Override
	protected int getLayOutId() {
		return R.layout.activity_html;
	}
	private IWXAPI api;
	private WeChatSelect weChatSelect;
	private LoadDialog loadDialog;
	@Override
	protected void init() {
		// Registering the app id lets later sendReq calls reach WeChat.
		api = WXAPIFactory.createWXAPI(this,WXEntryActivity.WX_APP_ID,true);
		api.registerApp(WXEntryActivity.WX_APP_ID);
		loadDialog =new LoadDialog(this);
		loadDialog.setText("正在加载，请稍后");
		loadDialog.isLoadTvShow(true);
		// Content stays hidden behind the dialog until the page finishes loading or turns out to
		// have no URL.
		mainRl.setVisibility(View.GONE);
		loadDialog.show();
		weChatSelect = new WeChatSelect();
		weChatSelect.setListen(this);

		// On API 21 and up, content is laid out under a transparent status bar, so the header
		// image reaches the top of the screen.
		if(Build.VERSION.SDK_INT>=21){
			View decorView = getWindow().getDecorView();
			int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			decorView.setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		initListeners();
//		绘制圆角图片
		CornerTransform transformation = new CornerTransform(this, DensityUtils.dp2px(this, 30));
//      只是绘制左上角和右上角圆角
		transformation.setExceptCorner(true, true, false, false);
		if(getIntent()!=null) {
			contentUrl = getIntent().getStringExtra ( "htmlId" );
			htmlId = getIntent().getStringExtra("HtmlId");
			toped = getIntent().getBooleanExtra("toped",false);
			titleName = getIntent().getStringExtra("titleName");
			titleBg = getIntent().getStringExtra("titleBg");
			position = getIntent().getIntExtra("position",-1);
			// A bare file name is prefixed with the server's file path, so "a.png" becomes that
			// path plus "a.png", while http and https values are kept as they are.
			if(!titleBg.startsWith("http://") && !titleBg.startsWith("https://")){
				titleBg = "https://app.vendor.example/webFile/file/" + titleBg;
			}
			htmlDesc = getIntent().getStringExtra ( "htmlDesc" );
			Glide.with ( this ).load ( titleBg ).bitmapTransform ( transformation ).into ( titleImage );
			// Shows the liked icon straight away when the caller says the page is already liked.
			if(toped){
				topIv.setImageResource ( R.mipmap.like_select);
			}
			// The view is recorded before and independently of the page load.
			addWatch();
			initWbView ( contentUrl );
		}
	}

	/**
	 * Chooses the page address, enables JavaScript, zoom and uncached loading, and wires the
	 * clients that reveal the content once loading completes.
	 */
	private void initWbView(String url) {
		if(url!=null) {
			if (url.contains ( "http://" ) || url.contains ( "https://" )) {
				webView.loadUrl ( url );
			} else {
				webView.loadUrl ( "https://app.vendor.example/webHtml/html/" + url );
			}
			// Page scripts can reach this activity under the name android.
			webView.addJavascriptInterface(this, "android");
			WebSettings settings= webView.getSettings();
			settings.setJavaScriptEnabled(true);
			// Every load goes to the network instead of the WebView cache.
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			//WebView加载web资源
			webView.setWebViewClient(new WebViewClient() {
				// Each link loads inside this same WebView rather than leaving the app, and
				// returning true stops the WebView from handling the link a second time.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.setWebChromeClient(new WebChromeClient(){
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// Progress 100 can arrive more than once, so the reveal and dismiss may
					// repeat.
					if (newProgress == 100) {
						// 网页加载完成
						mainRl.setVisibility(View.VISIBLE);
						loadDialog.dismiss();
					}
				}
			});
		} else {
			// Without an id, the content is still revealed so the screen is not left behind the
			// dialog.
			ToastUtil.showShortToast("未找到id");
			mainRl.setVisibility(View.VISIBLE);
			loadDialog.dismiss();
		}

	}
	/**
	 * Posts a view record with the saved cookie, and on status "200" broadcasts a WatchMessage
	 * event with the list position; the failure callback does nothing.
	 */
	private void addWatch() {
		Map<String, String> headers = new HashMap <> (  );
		Map<String, String> paramsMap = new HashMap<>();
		paramsMap.put("toId",htmlId);
		headers.put ( "Cookie" , SPUtils.get ( "Cookie", "" ) );
		OkhttpUtil.okHttpPost("https://app.vendor.example/vendorApi/app/see/addWithHtml", paramsMap, headers, new CallBackUtil.CallBackString() {
			@Override
			public void onFailure(Call call, Exception e) {

			}
			@Override
			public void onResponse(String response) {
				try {
					JSONObject object = new JSONObject ( response );
					// status is compared as the string "200", and a reply lacking status throws
					// JSONException, which is caught and printed.
					if(object.getString("status").equals("200")){
						EventBusMessage eventBusMessage = new EventBusMessage(  );
						eventBusMessage.setMsg("WatchMessage");
						eventBusMessage.setPosition(position);
						EventBus.getDefault().post(eventBusMessage);
						Log.e("=======",response);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initListeners() {
        // The height is read after layout because before it getHeight returns 0, and the listener
        // removes itself so it runs only once.
        titleImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /**
                 * 获取到高度后，取消监听
                 * 否则该回调会被触发多次
                 */
                titleImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                imageHeight = titleImage.getHeight();
                // The scroll listener is attached only after imageHeight is set, so the fade never
                // uses an unmeasured height.
                myScrollView.setScrollViewListener(HtmlActivity.this);

            }
        });

    }

	@Override
	protected void initView() {
		webView=(WebView)findViewById(R.id.webView);
		settingBackIv=(ImageView)findViewById(R.id.settingBackIv);
		settingBackIv.setOnClickListener ( this );
		titleImage =  findViewById(R.id.titleImage);
		titleRl = findViewById(R.id.titleRl);
		myScrollView = findViewById(R.id.myScrollView);
		topIv = findViewById(R.id.topIv);
		topIv.setOnClickListener ( this );
		mainRl = findViewById(R.id.mainRl);
		linkIv = findViewById(R.id.linkIv);
		linkIv.setOnClickListener ( this );
	}

	@Override
	public void showToast(String message) {
		ToastUtil.showShortToast(message);
	}

	@Override
	public void onClick(View v) {
		// The back icon closes the screen, the like icon sends a like request, and the link icon
		// opens the share choice dialog.
		switch (v.getId()){
			case R.id.settingBackIv:
				finish();
				break;
			case R.id.topIv:
				// Only the local flag is checked, so a page already marked as liked sends no
				// request.
				if(toped){
					ToastUtil.showShortToast("已经点过赞啦，不然再点哦");
				}else {
					Map<String , String> headers = new HashMap <> (  );
					Map<String, String> paramsMap = new HashMap<>();
					headers.put ( "Cookie" , SPUtils.get ( "Cookie", "" ) );
					paramsMap.put ( "toId" , htmlId);
					OkhttpUtil.okHttpPost("https://app.vendor.example/vendorApi/app/top/addWithHtml", paramsMap, headers, new CallBackUtil.CallBackString() {
						@Override
						public void onFailure(Call call, Exception e) {
							ToastUtil.showShortToast ( MvpApp.ERROR_MESSAGE );
						}
						@Override
						public void onResponse(String response) {
							LogUtils.e ( response );
							try {
								JSONObject object = new JSONObject ( response );
								if(object.getString("status").equals("200")){
									// On success the flag and icon change together, and the list
									// position is broadcast so the liked state can be reflected
									// elsewhere.
									toped=true;
									topIv.setImageResource ( R.mipmap.like_select );
									ToastUtil.showShortToast("点赞成功");
									EventBusMessage eventBusMessage = new EventBusMessage(  );
									eventBusMessage.setMsg(MvpApp.HTML_MESSAGE);
									eventBusMessage.setPosition ( position );
									EventBus.getDefault().post(eventBusMessage);
								}else {
									// Any other status shows the server's own message text.
									ToastUtil.showShortToast(object.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				break;
			case R.id.linkIv:
				weChatSelect.show(this);
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * ScrollViewListener 接口的回调方法，用Activity实现了此接口
	 */
	@Override
	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldx, int oldy) {
		// scrollView.getScrollY()  > h ,则渐变颜色为纯色
		// scrollView.getScrollY()  = 0 , 则颜色为透明
		if (y <= 0) {   //设置标题的背景颜色
			titleRl.setBackgroundColor(Color.argb(0, 222, 69, 115));
		} else if (y > 0 && y <= imageHeight) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
			// With imageHeight 400 and y 100, scale is 0.25 and alpha is 63.75, which is cast to
			// 63, so the bar grows more opaque as the image scrolls off.
			float scale = (float) y / imageHeight;
			float alpha = (255 * scale);
			titleRl.setBackgroundColor(Color.argb((int) alpha, 222, 69, 115));
		} else {    //滑动到banner下面设置普通颜色
			titleRl.setBackgroundColor(getResources().getColor(R.color.title_bar));

		}

	}
	/*
     * 分享网页到微信，flag 为分享场景
     */
    private void shareWeChat(final int flag) {
        // Runs on a worker thread because returnBitmap does network I/O, which Android forbids on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化一个WXWebpageObject对象，填写分享的网页地址
                WXWebpageObject textObj = new WXWebpageObject();
                // Uses the same full-URL or page-name rule as initWbView, so the shared link
                // matches the loaded page.
                if (contentUrl.contains ( "http://" )||contentUrl.contains ( "https://" )){
                    textObj.webpageUrl = contentUrl;
                }else {
                    textObj.webpageUrl = "https://app.vendor.example/webHtml/html/" + contentUrl;
                }
                //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage(textObj);
                msg.title =titleName;
                msg.description = htmlDesc ;
                // The thumbnail comes from downloading the header image on this thread.
                msg.thumbData = InputUtils.bmpToByteArray(returnBitmap(titleBg), true);

                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string is "webpage" followed by the current milliseconds, which
                // tags this request.
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = flag;
                //调用api接口，发送数据到微信
                if (api != null && api.isWXAppInstalled()) {
                    api.sendReq(req);
                } else {
                    HtmlActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast("用户未安装微信");
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * A null type yields the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	@Override
	public void pengYouQuan(Dialog dialog) {
		// Shares to the WeChat timeline; the dialog closes right away while the share continues on
		// its thread.
		shareWeChat(SendMessageToWX.Req.WXSceneTimeline);
		dialog.dismiss();
	}




	@Override
	public void haoYou(Dialog dialog) {
		// Shares to a WeChat chat; the dialog closes right away while the share continues on its
		// thread.
		shareWeChat(SendMessageToWX.Req.WXSceneSession);
		dialog.dismiss();
	}
	/**
	 * 通过URL转为Bitmap
	 *
	 * @param url
	 * @return
	 */
	private Bitmap returnBitmap(String url) {
		// Opens an HTTP connection and decodes the response stream; the result is null when an
		// IOException occurs or the bytes are not an image, so it blocks and must run off the main
		// thread.
		URL fileUrl = null;
		Bitmap bitmap = null;

		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

}
