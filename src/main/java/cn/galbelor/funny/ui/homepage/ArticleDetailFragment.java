/*
 * Shows one article in a WebView inside a scroll view, together with its comments, up/down counts,
 * bullet curtain, share sheet and a comment input box. The article comes either from the fragment
 * arguments or from a network request by id; loadView builds the widgets once it is known and
 * starts the HTML load. When the page finishes, onPageFinished starts the image downloads, fills
 * the counts, attaches the comment list and restores the saved scroll offset. Finished downloads
 * are pushed into the page through JavaScript, and onDestroy stores the scroll offset for the next
 * visit.
 */
package cn.galbelor.funny.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.util.AndroidPlatformUtil;
import cn.cydevex.util.LogEx;
import cn.galbelor.funny.R;
import cn.galbelor.funny.background.AppInstances;
import cn.galbelor.funny.background.data.Comment;
import cn.galbelor.funny.background.data.article.ArticleDetailImpl;
import cn.galbelor.funny.background.data.article.ArticleImage;
import cn.galbelor.funny.background.manager.ReadFlagManager;
import cn.galbelor.funny.background.picture.Picture;
import cn.galbelor.funny.background.picture.PictureManager;
import cn.galbelor.funny.background.utils.ArticleHtmlFormatTool;
import cn.galbelor.funny.background.utils.SocialShareManager;
import cn.galbelor.funny.background.utils.ToastUtil;
import cn.galbelor.funny.model.beans.Article;
import cn.galbelor.funny.model.beans.ArticleProxy;
import cn.galbelor.funny.model.beans.BackPressEvent;
import cn.galbelor.funny.model.net.ArticleDetailRequest;
import cn.galbelor.funny.model.net.JsonPostRequest;
import cn.galbelor.funny.model.net.NetService;
import cn.galbelor.funny.model.net.XCError;
import cn.galbelor.funny.ui.my.account.ActivityLogin;
import cn.galbelor.funny.ui.read.ScrollBottomScrollView;
import cn.galbelor.funny.ui.read.ViewArticleComment;
import cn.galbelor.funny.ui.read.ViewCommentItem;
import cn.galbelor.funny.ui.view.ObservableWebView;
import cn.galbelor.funny.ui.widget.BulletCurtains;
import cn.galbelor.funny.ui.widget.SDEditSheet;
import cn.galbelor.funny.ui.widget.ToolBar;
import cn.galbelor.funny.ui.widget.UpDownArticle;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Implements many listener interfaces, so the scroll view, toolbar, share sheet, comment views and
 * picture downloads all call back into this one object.
 */
public class ArticleDetailFragment extends Fragment implements Picture.PictureDownloadListener, ViewCommentItem.OnClickReplyListener, View.OnClickListener, SDEditSheet.OnEditItemSelectedListener,
	ScrollBottomScrollView.OnScrollBottomListener,ImageLoader.ImageListener ,ToolBar.ToolBarActionListener, ViewArticleComment.OnCommentListener, ScrollBottomScrollView.ObservableScrollViewListener 
{
	/**
	 * Prefix of the link that is shared; onEditItemSelected appends the article id.
	 */
	private static final String URL_SHARE_ARTICLE = "http://share.example/article.html?id=";
	/**
	 * Request codes checked in onActivityResult; enableWriteCommentView starts login with
	 * WRITE_COMMENT_ACTION.
	 */
	public static final int WRITE_COMMENT_ACTION = 3442;
	public static final int SAVE_ARTICLE_ACTION = 3443;
	
	/**
	 * Tells sendComment whether the text goes out as a new comment or as a reply to
	 * _replySourceComment; actionHappened sets Post and onClickReplyButton sets Replay.
	 */
	public enum SendType{
		Post, Replay;
	}
	private View mFragmentView;
	private ObservableWebView mWebView;
	private LinearLayout linearWriteComment;	
	private Button bnSendComment;
	private EditText etInput;
	private SDEditSheet mSheet;
	private TextView tvArticleNum;
	private FrameLayout frameCommentContainer;
	private BulletCurtains mBulletCurtains;
	
	private FrameLayout mRootView;
	private UpDownArticle mToggleArticleView;
	private ViewArticleComment mCommentView;
	private Context mCtx;
	private ArticleHtmlFormatTool _htmlTool;
	private PictureManager _picManager;
	private ReadFlagManager _readFlagManager;
	/**
	 * Pictures started in onPageFinished whose downloads have not reported back yet;
	 * onPictureDownloadFinish removes each one, and onDestroy cancels whatever is left.
	 */
	private final HashSet<Picture> _downloadingPics = new HashSet<Picture>();
	
	private Article mArticle;
	private ToolBar mToolBar;
	private ScrollBottomScrollView bottomScrollView;
	/**
	 * Stays null until the toolbar comment action or a reply button sets it, and sendComment sends
	 * nothing while it is null.
	 */
	private SendType mSendType;
	/**
	 * Read only when mSendType is Replay, and its _id becomes the reply target.
	 */
	private Comment _replySourceComment;
	private Handler mHandler = new Handler();
	private SocialShareManager _socialShareManager;
	private SocializeListeners.SnsPostListener _snsPostListener;
	private ArticleProxy mArticleProxy;
	
	/**
	 * Used when the article is already in hand, so onCreate reads it directly and the page can
	 * load at once.
	 */
	public static ArticleDetailFragment newInstance(ArticleProxy articleInfo){
		ArticleDetailFragment detailFragment = new ArticleDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("articleProxy", articleInfo);
		detailFragment.setArguments(bundle);

		return detailFragment;
	}
	
	/**
	 * Carries only the id, so onCreate has to fetch the article and the views fill in after the
	 * response.
	 */
	public static ArticleDetailFragment newInstanceWithAid(long aId){
		ArticleDetailFragment detailFragment = new ArticleDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putLong("articleId", aId);
		detailFragment.setArguments(bundle);

		return detailFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();

		Bundle bundle = getArguments();
		// Returns null for fragments built by newInstanceWithAid, which sends onCreate down the
		// fetch branch.
		mArticleProxy = (ArticleProxy) bundle.getSerializable("articleProxy");

		if(mArticleProxy !=null ){
			mArticle = mArticleProxy.getArticle();
		}else{
			long aId = bundle.getLong("articleId");
			// mArticle stays null until the response arrives, so the loadView in onCreateView does
			// nothing; the response callback calls loadView again.
			requestArticleDetail(aId);
		}
		_htmlTool = AppInstances.getHtmlFormatTool();
		_picManager = AppInstances.getPictureManager();
		
		_socialShareManager = AppInstances.getsSocialShareManager();
		// Turns off the share library's own toasts; _snsPostListener shows its own instead.
		_socialShareManager.mController.getConfig().closeToast();
		_snsPostListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {

				// Code 200 shows the success toast, 40000 shows nothing, and any other code shows
				// the failure toast.
				if (eCode == 200) {
					ToastUtil.showLENGTH_SHORT("分享成功");
				} else if (eCode != 40000) {
					ToastUtil.showLENGTH_SHORT("分享失败");
				}
			}
		};
		
		_readFlagManager = AppInstances.getReadFlagManager();
		
		// Paired with the unregister in onDestroy; while registered, onEventMainThread receives
		// each BackPressEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mFragmentView=view;
	
		initViewsAndRegisterListener(view);
		
		
		initSheet();
		// Must run after initViewsAndRegisterListener, because it uses mWebView, mRootView and
		// tvArticleNum.
		loadView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(mBulletCurtains!=null){
			mBulletCurtains.onResume();
		}
		
		if(mToolBar !=null){
			mToolBar.onResume();
		}
		
		try{
		    // The method is looked up by name at run time; if the lookup or call throws, the stack
		    // trace is printed and resuming goes on.
		    mWebView.getClass().getMethod("onResume").invoke(mWebView,(Object[])null);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if(mBulletCurtains!=null){
			mBulletCurtains.onPause();
		}
		
		try{
			mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[])null);
		}catch(Throwable e){
			e.printStackTrace();	
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(mBulletCurtains!=null){
			mBulletCurtains.onDestroy();
		}
		
		if(bottomScrollView !=null){
			bottomScrollView.unRegisterOnScrollViewScrollToBottom();
		}
		
		if(mCommentView!=null){
			mCommentView.clear();
		}
		
		// Each pending download is unhooked and cancelled, so its callback can no longer reach
		// this destroyed fragment.
		for(Picture pic:_downloadingPics){
			pic.unregisterPictureDownloadListener(this);
			pic.cancelDownload();
		}
		
		// the article may not have been loaded yet when opened by id
		if(_readFlagManager!=null && mArticle!=null){
			// Saves the current scroll offset under the article id; initScrollViewPosition reads
			// it back when the article is opened again.
			_readFlagManager.addItem(mArticle.getArticleId(),bottomScrollView.getScrollY());
		}
		
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if(requestCode ==  WRITE_COMMENT_ACTION){
			// Runs after the login screen returns; the interrupted action resumes only if the
			// account is no longer a guest.
			if(AppInstances.getAccount().isGuest() == false){
				enableWriteCommentView();
			}
		}else if(requestCode == SAVE_ARTICLE_ACTION){
			if(AppInstances.getAccount().isGuest() == false){
				mToolBar.saveArticle();
			}
		}
	}
	
	
	private void initViewsAndRegisterListener(View view) {
		mWebView = (ObservableWebView) view.findViewById(R.id.webview);
		frameCommentContainer =(FrameLayout) view.findViewById(R.id.frameCommentContainer);
		// Created here rather than found in the layout, and handed to ViewArticleComment in
		// loadView.
		tvArticleNum = new TextView(mCtx);
		linearWriteComment = (LinearLayout) view.findViewById(R.id.linearInput);
		etInput = (EditText) view.findViewById(R.id.etInput);
		bnSendComment = (Button) view.findViewById(R.id.bnSendComment);
		bnSendComment.setOnClickListener(this);
		
		mRootView = (FrameLayout) view.findViewById(R.id.rootView);
		
		bottomScrollView = (ScrollBottomScrollView) view.findViewById(R.id.bottomScrollView);
		// With these registered, srollToBottom loads more comments and onScrollViewScroll closes
		// the input box.
		bottomScrollView.registerOnScrollViewScrollToBottom(this);
		bottomScrollView.setObserverListener(this);
		
		// Selections come back to onEditItemSelected with the ids given in initSheet.
		mSheet = new SDEditSheet(getActivity(), this, "分享给好友", mRootView);
		initWebView();
	}

	private void initWebView() {
		WebSettings websettings = mWebView.getSettings();
		websettings.setJavaScriptEnabled(true);// 允许Js调用.
		websettings.setDefaultTextEncodingName("UTF-8");
		websettings.setDomStorageEnabled(true);
		websettings.setAllowFileAccess(true); // 设置可以启用或禁止WebView访问文件数据
		// These file-URL setters exist only from API 16, so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			websettings.setAllowFileAccessFromFileURLs(false);
			websettings.setAllowUniversalAccessFromFileURLs(false);
		}
		websettings.setAppCacheEnabled(true);
		// Page scripts call JSInterface methods under the name "imagelistener".
		mWebView.addJavascriptInterface(new JSInterface(getActivity()), "imagelistener");
		mWebView.setWebViewClient(new ArticleWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	private void initSheet() {

		// The third argument is the id passed back to onEditItemSelected, where each of 1 to 4
		// maps to one SHARE_MEDIA target.
		mSheet.addEditItem("微信朋友圈", R.drawable.wx_circle_logo, 2, false);
		mSheet.addEditItem("微信好友", R.drawable.wx_logo, 1, false);
		mSheet.addEditItem("新浪微博", R.drawable.sina_logo, 3, false);
		mSheet.addEditItem("QQ空间", R.drawable.qzone_logo, 4, true);		
	}
	
	/**
	 * Can run twice, from onCreateView and after a fetch, and does nothing while mArticle is null.
	 */
	private void loadView() {
    	if(mArticle!=null){
    		mToolBar = new ToolBar(mFragmentView, this, mArticle, getTargetFragment(),this);
    		mToggleArticleView = new UpDownArticle(mFragmentView,mArticle);
    		mCommentView = new ViewArticleComment(mCtx,mArticle.getArticleId(),tvArticleNum);
        	mCommentView.setOnClickReplyListener(this);
        	mCommentView.setOnCommentListener(this);

	        // Only starts the page load; image downloads, counts and comments wait for
	        // onPageFinished.
	        displayArticle();
	        // The curtain rows come from the proxy and are tied to this article id; onActivate
	        // starts them according to the stored toggle state.
	        mBulletCurtains = new BulletCurtains(mRootView, mArticleProxy.getBulletCurtains(), mArticle.getArticleId());
    		mBulletCurtains.onActivate();
    	}
    	
	}
	
	private void requestArticleDetail(long aId){
		JSONObject reqParams = ArticleDetailRequest.createParams(aId);
		
		ArticleDetailRequest detailRequest =new ArticleDetailRequest(reqParams, new JsonPostRequest.PostSuccessListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject result) {
				// TypeToken supplies the full type so Gson can build an ArticleProxy from the
				// response JSON.
				Type aType = new TypeToken<ArticleProxy>(){}.getType();
				if(result!=null){
					mArticleProxy = new Gson().fromJson(result.toString(), aType);
					if(mArticleProxy!=null){
						mArticle = mArticleProxy.getArticle();
					}
					// Also reached when parsing gives null; mArticle then stays null and loadView
					// does nothing.
					loadView();
				}				
			}
		}, new  JsonPostRequest.PostErrorListener() {
			
			@Override
			public void onErrorResponse(XCError error) {
				LogEx.e("error");
				ToastUtil.showLENGTH_SHORT(error.getMessage());
			}
		});
		
		// Only queues the request; one of the two callbacks above runs later.
		NetService.getInstance(getActivity()).addToRequestQueue(detailRequest);
	}


	@Override
	public void onClickReplyButton(Comment sourceComment) {

		// Remembers which comment is being answered; sendComment sends its _id with the reply
		// text.
		_replySourceComment = sourceComment;
		
		mSendType = SendType.Replay;
		enableWriteCommentView();
	}

	/** 显示文章概要 */
	private void displayArticle() {
		String htmlString = _htmlTool.getHtmlStringBy(mArticle);
		// With the asset base URL, relative paths in the generated HTML resolve to files in the
		// app's assets.
		mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", "UTF-8", null);
	}

	/** 显示评论 */
	private void showCommentView() {
		// Once added here, the comment view has a parent, which is what onPageFinished checks to
		// skip repeat setup.
		frameCommentContainer.addView(mCommentView);
		mCommentView.initViewWhenUpdateDataBy(null);
		mCommentView.tryLoadMoreNewComments();
	}

	/** 调出键盘 */
	private void enableWriteCommentView() {

		// A guest is sent to login first, and onActivityResult reopens the input when login
		// succeeds.
		if(AppInstances.getAccount().isGuest()){
			Intent intent = new Intent(mCtx,ActivityLogin.class);
			startActivityForResult(intent, WRITE_COMMENT_ACTION);
			
			ToastUtil.showLENGTH_SHORT("请先登录!");
		}else{
			// Opens the box and keyboard only when the box is hidden, so repeated calls do not
			// show the keyboard again.
			if (linearWriteComment.getVisibility() == View.GONE) {
				linearWriteComment.setVisibility(View.VISIBLE);
				AndroidPlatformUtil.showSoftInput(etInput, getActivity());
			}
		}	
	}

	/**
	 * Returns whether the box was visible before the call, and always hides both the box and the
	 * keyboard.
	 */
	private boolean hideInputView(boolean clearInput) {
		boolean bRet = (linearWriteComment.getVisibility() == View.VISIBLE);
		if (clearInput) {
			etInput.setText("");
		}
		AndroidPlatformUtil.hideSoftInput(getActivity());
		linearWriteComment.setVisibility(View.GONE);

		return bRet;
	}
	
	/**
	 * Restores the offset saved in onDestroy, if there is one; the scroll is posted with a 100 ms
	 * delay rather than run at once.
	 */
	private void initScrollViewPosition(){
		long tempID = mArticle.getArticleId();
		
		if(_readFlagManager.containID(tempID)){
			final int position = _readFlagManager.getPositionByID(tempID);
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					bottomScrollView.scrollTo(0,position);
				}
			}, 100);
		}
	}

	/** display webviewImg */
	private class ArticleWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// A link followed in the article finishes another page; the article's own page has
			// already set up its pictures, counts and comments.
			if (mCommentView.getParent() != null) {
				return;
			}

			// downloadImgs starts downloads for the article images with this fragment as listener,
			// and returns the pictures kept for later cancelling.
			ArticleDetailImpl articleImpl = new ArticleDetailImpl(0);
			_downloadingPics.addAll(articleImpl.downloadImgs(mArticle.getImgs(),ArticleDetailFragment.this));
			
			mToggleArticleView.setUpText(mArticle.getUpCount());
			mToggleArticleView.setDownText(mArticle.getDownCount());
			
			showCommentView();
			initScrollViewPosition();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	public class JSInterface {

		private Context context;

		public JSInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void clickSmallOrNoImg(String id) {
		}

		@JavascriptInterface
		public void clickBigImg(String id) {
		}

		@JavascriptInterface
		public void changeWebViewHeight(int h) {
		}

		@JavascriptInterface
		public void clickBookPub() {
		}

		@JavascriptInterface
		public void clickPub() {
		}
	}

	/** js显示web图片 */
	private void jsDisplayWebViewImage(String path, long id, String size, float width, float height) {

		// Calls loadImage on the page's jingxuan object, passing all five values as quoted
		// strings.
		mWebView.loadUrl("javascript:jingxuan.loadImage('" + path + "','" + id + "','" + size + "','" + width + "','" + height + "')");
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.bnSendComment:
			sendComment();
			break;
		default:
			break;
		}
	}
	private void sendComment() {
		String strComment = etInput.getText().toString();
		// Empty text only shows a toast and leaves the input box open.
		if (!strComment.equals("")) {
			// The box is cleared and closed before the comment is sent.
			hideInputView(true);
			
			if (mSendType == SendType.Post) {
				mCommentView.postComment(strComment);
			} else if(mSendType == SendType.Replay && _replySourceComment !=null){
				mCommentView.replyComment(_replySourceComment._id,strComment);
			}
		}else{
			ToastUtil.showLENGTH_SHORT("还没有输入评论！");
		}
	}
	
	@Override
	public void onScrollViewScroll() {
		// Any scroll closes the input box and discards the typed text.
		hideInputView(true);

	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		LogEx.e("");
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
		LogEx.e("");
	}

	@Override
	public void actionHappened(ToolBar.ActionType actionType) {

		if(actionType == ToolBar.ActionType.Comment){
			mSendType = SendType.Post;
			enableWriteCommentView();
		}else if(actionType == ToolBar.ActionType.ShowComment){
			// Moves the scroll view to the comment section.
			bottomScrollView.skipToCommentAndReturn();
		}else if(actionType == ToolBar.ActionType.SaveArticle){
			
		}else if(actionType == ToolBar.ActionType.Share){
			mSheet.show();
		}else if(actionType == ToolBar.ActionType.ToggleBulletCurtain){
			// The toolbar has stored the new state; onActivate plays or stops the rows by it.
			mBulletCurtains.onActivate();
		}
	}

	@Override
	public void onEditItemSelected(int id) {

		// The share content is the same for every target: app name as title, article title as
		// text, and the article link.
		String title = getResources().getString(R.string.app_name);
		String content = mArticle.getTitle();
		String targetUrl = URL_SHARE_ARTICLE + mArticle.getArticleId();

		Bitmap bmp = getArticleImg();
		if (bmp == null) {
			// Falls back to the bundled logo when no article image has been downloaded yet.
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_logo);
		}

		_socialShareManager.setShareImageAndTextData(getActivity(), title, content, bmp, targetUrl);

		// Ids outside 1 to 4 post nothing.
		switch (id) {
		case 1:
			_socialShareManager.mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN, _snsPostListener);
			break;
		case 2:
			_socialShareManager.mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, _snsPostListener);
			break;
		case 3:
			_socialShareManager.mController.postShare(getActivity(), SHARE_MEDIA.SINA, _snsPostListener);
			break;
		case 4:
			_socialShareManager.mController.postShare(getActivity(), SHARE_MEDIA.QZONE, _snsPostListener);
			break;
		}
	}
	
	/**
	 * Looks only at the first article image and takes the best downloaded copy, trying big, then
	 * small, then list size. Returns null when there are no images or none of the three has been
	 * downloaded.
	 */
	private Bitmap getArticleImg(){
		Bitmap bitmap = null;	
		if(mArticle.getImgs().size()>0){
			long id = mArticle.getImgs().get(0)._id;
			Picture picBig = _picManager.getPicture(Picture.Type.kWebPicBig, id);
			Picture picSmall = _picManager.getPicture(Picture.Type.kWebPicSmall, id);
			Picture picList =  _picManager.getPicture(Picture.Type.kArticleList, id);
			if(picBig.isDownloaded()){
				bitmap = picBig.getBitmap();
			}else if(picSmall.isDownloaded()){
				bitmap = picSmall.getBitmap();
			}else if (picList.isDownloaded()) {
				bitmap = picList.getBitmap();
			}
		}
		
		return bitmap;
	}

	@Override
	public void srollToBottom() {
		// Reaching the bottom of the scroll view loads the next batch of comments.
		mCommentView.tryLoadMoreNewComments();
	}
	
	
	/**图片下载结束**/
	@Override
	public void onPictureDownloadFinish(Picture pic, boolean bSuccess, String errMsg) {
		
		// The picture is unhooked first, whether it succeeded or failed, so onDestroy will not
		// cancel it.
		_downloadingPics.remove(pic);
		pic.unregisterPictureDownloadListener(this);
		
		// Avatar downloads and failures are dropped; only big or small web pictures are sent to
		// the page.
		if (bSuccess && pic.getType() != Picture.Type.kPubAvatar) {
			
			if(pic.getType() == Picture.Type.kWebPicBig || pic.getType() == Picture.Type.kWebPicSmall){
				// Example: a finished big picture of a normal image gives "big" with the big size,
				// and a small one gives "small" with the small size. A tiny image gives "ori" with
				// the big size, whichever copy finished.
				String size = "small";

				for (ArticleImage img : mArticle.getImgs()) {					
					if (pic.getID() == img._id) {

						if (pic.getType() == Picture.Type.kWebPicBig) {
							size = "big";
						}

						if (img.isTiny()) {
							size = "ori";
						}

						float w = size.equals("small") ? img.getSmallWidth() : img.getBigWidth();
						float h = size.equals("small") ? img.getSmallHeight() : img.getBigHeight();
						
						jsDisplayWebViewImage(pic.cachePath(), img._id, size, w, h);
						break;
					}
				}
			}	
		}
	}
	
	/**
	 * EventBus calls this on the main thread for each posted BackPressEvent, and it closes the
	 * input box and clears its text.
	 */
	public void onEventMainThread(BackPressEvent data){
		hideInputView(true);
	}

	/**
	 * Called through ViewArticleComment.OnCommentListener with a comment.
	 */
	@Override
	public void commentBack(Comment comment) {
		// The curtains hold the stored list itself, so insertComment puts the new comment in it and
		// runs it as a bullet.
		mBulletCurtains.insertComment(comment.convertToCommentBean());
	}
}
