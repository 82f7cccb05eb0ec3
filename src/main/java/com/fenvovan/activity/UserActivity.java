/*
 * Shows another user's profile and starts the social actions on it: greeting, private chat,
 * "lover" chat and adding a contact. processLogic reads the target's ids from the launching
 * Intent, registers a receiver for chat-state results, sends a state-check command message and
 * calls getData. getData fetches the profile over HTTP and fills photos, distance, evaluations,
 * gifts and basic fields, and it also sets the flags (isChating, hasLover, hasLover_CurrUser,
 * relationship) that onClick checks. Requests go out either as chat-SDK command messages addressed
 * to username or as HTTP checks whose "flag" decides between sending a request and showing a pay
 * dialog.
 */
package com.fenvovan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.PersonInfoBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.PersonInfoParser;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.NetworkUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.TextUtils;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.AdvicePayDialog;
import com.fenvovan.widget.AdviceToSMS;
import com.fenvovan.widget.MyLinearLayout;
import com.fenvovan.widget.SelectedDaysDialog;
import com.fenvovan.widget.UserPhotosView;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the photo pager's item-click callback, so a tap on a profile photo reaches
 * onItemClick.
 */
public class UserActivity extends BaseActivity implements UserPhotosView.onPagerPhotoItemClickListener {
	/**
	 * Receiver created and registered in processLogic and unregistered in onDestroy; both calls
	 * must stay paired.
	 */
	private BroadcastReceiverCheckChatState broad;
	/**
	 * Holds the activity itself, so the anonymous callbacks below can pass it to toasts, dialogs
	 * and URL builders without writing UserActivity.this.
	 */
	private Context context = this;
	private UserPhotosView person_upv_photos;
	private LinearLayout person_ll_gift;
	private LinearLayout person_ll_gift1;
	private ImageView person_iv_gift1_image;
	private TextView person_tv_gift1_name;
	private TextView person_tv_gift1_num;
	private LinearLayout person_ll_gift2;
	private ImageView person_iv_gift2_image;
	private TextView person_tv_gift2_name;
	private TextView person_tv_gift2_num;
	private LinearLayout person_ll_gift3;
	private ImageView person_iv_gift3_image;
	private TextView person_tv_gift3_name;
	private TextView person_tv_gift3_num;
	private LinearLayout person_ll_nikename;
	private TextView person_tv_nikename;
	private LinearLayout person_ll_birthday;
	private TextView person_tv_birthday;
	private LinearLayout person_ll_signature;
	private TextView person_tv_signature;
	private LinearLayout person_ll_profession;
	private TextView person_tv_profession;
	private LinearLayout person_ll_locality;
	private TextView person_tv_locality;
	private LinearLayout person_ll_hometown;
	private TextView person_tv_hometown;
	private LinearLayout person_ll_book;
	private TextView person_tv_book;
	private LinearLayout person_ll_film;
	private TextView person_tv_film;
	private LinearLayout person_ll_music;
	private TextView person_tv_music;
	private LinearLayout person_ll_game;
	private TextView person_tv_game;
	private LinearLayout person_ll_sex_age;
	private TextView person_tv_age;
	private TextView person_tv_constellation;
	private TextView person_tv_lasttime;
	private MyLinearLayout person_myProgressBar;

	private LinearLayout person_ll_evaluation;
	private LinearLayout person_ll_evaluation1;
	private TextView person_tv_evaluation1;
	private TextView person_tv_evaluation1_num;
	private LinearLayout person_ll_evaluation2;
	private TextView person_tv_evaluation2;
	private TextView person_tv_evaluation2_num;
	private LinearLayout person_ll_evaluation3;
	private TextView person_tv_evaluation3;
	private TextView person_tv_evaluation3_num;
	private LinearLayout person_ll_evaluation4;
	private TextView person_tv_evaluation4;
	private TextView person_tv_evaluation4_num;

	private String nickname;
	/**
	 * Filled from the "uuid" Intent extra. It is the key for every server URL built here and for
	 * the application's chatTask lookup.
	 */
	private String id;
	private String user_url;
	private int sex;
	private LinearLayout user_chat_hello;
	private LinearLayout user_chat_private;
	private LinearLayout user_chat_lover;
	private TextView user_tv_chat_private;
	private TextView user_tv_chat_lover;
	private String loverTimeout;
	private int relationship;//关系：1已是恋人，-1没关系
	/**
	 * True when a private chat with this user is known to be running. Set from chatTask, the
	 * server profile or the check-state broadcast, and read by onClick to refuse new chat
	 * requests.
	 */
	private boolean isChating;
	/**
	 * Comes from the profile's isHasLover. When true, both the private and the lover request are
	 * refused with a toast.
	 */
	private boolean hasLover;
	private boolean isSeeker;
	/**
	 * Chat-SDK account name of the viewed user, taken from the "username" extra. Every command
	 * message is addressed to it, and the receiver matches it against the broadcast's "user"
	 * extra.
	 */
	public String username;
	/**
	 * Static, so the values outlive this instance. getData overwrites them with the last loaded
	 * profile's locus and hometown.
	 */
	public static String locality = "";
	public static String hometown = "";
	/**
	 * Whether the logged-in user already has a lover, per the profile response. It blocks a second
	 * lover request.
	 */
	private boolean hasLover_CurrUser;
	private LinearLayout person_line1;
	private LinearLayout person_line2;
	private LinearLayout person_line11;
	private LinearLayout person_line22;
	/**
	 * Created in getData on each successful load, to store the fastjson-parsed NealyBean through
	 * replaceUser.
	 */
	private MyBaseDb db;
	private NealyBean bean;
	private TextView person_tv_distance;
	
	private TextView top_left;
	private TextView top_right;
	private TextView top_title;
	private PersonInfoBean personInfoBean;
	private PersonInfoParser parser;
	private DisplayImageOptions options;
	private ImageView person_iv_sex;
	private ImageView person_iv_profession;
	/**
	 * Static handle to the live instance. Set in processLogic and cleared in onDestroy so that it
	 * does not keep a destroyed activity reachable.
	 */
	public static UserActivity activityInstance = null;

	@Override
	public void onClick(View v) {
		// Dispatches the four clickable areas. The private and lover branches check network first,
		// then the flags set by getData and the receiver, so their result depends on whether the
		// profile has loaded yet.
		switch (v.getId()) {
		case R.id.top_right:
			ToastUtils.show(context, "申请添加好友!");
			// The toast appears at once; the contact request itself goes out as a command message
			// whose outcome is not reported back here.
			sentCMDMessageToAddContact();

			break;
		case R.id.user_ll_chat_hello:
			checkLastLogin();// 检查上次登录的时间

			break;

		case R.id.user_ll_chat_private:
			// Order of checks: network, then hasLover, then isChating; only if all pass does
			// upData ask the server whether private chat is allowed.
			if (NetworkUtil.isNetworkValidate(context)) {
				if (hasLover) {
					ToastUtils.show(context, "对方处于热恋聊天中", Toast.LENGTH_LONG);
				} else {
					if (!isChating) {
						ToastUtils.show(context, "正在申请,请稍后..", Toast.LENGTH_LONG);
						upData();// 检测是否可以私聊
					} else {
						ToastUtils.show(context, "对方正在私聊", Toast.LENGTH_LONG);
					}
				}
			} else {
				ToastUtils.show(context, R.string.network_error);
			}
			break;
		case R.id.user_ll_chat_lover:
			// Checks run in this order: network, not chatting, relationship not already 1, target
			// has no lover, current user has no lover. Only then does the day picker open.
			if (NetworkUtil.isNetworkValidate(context)) {
				if (!isChating) {
					if (relationship == 1) {
						ToastUtils.show(context, "已是恋人关系");
					} else {
						if (hasLover) {
							ToastUtils.show(context, "对方热恋中..");
						} else {
							if (hasLover_CurrUser) {
								ToastUtils.show(context, "您已经有恋人了,只能有一个哦!");
							} else {
								// Anonymous subclass that overrides doData. The chosen day count
								// is handed to upLoverData, which checks the balance before any
								// request is sent.
								SelectedDaysDialog dialog = new SelectedDaysDialog(
										context, R.style.mydialogstyle) {

									@Override
									public void doData(int days) {
										ToastUtils.show(UserActivity.this.context, "我选择了" + days);
										upLoverData(days);// 校验余额是否够
										ToastUtils.show(UserActivity.this.context,
												"正在申请对方同意,请稍后!");
										// Dismissed right after the check starts; the HTTP result
										// arrives later on its own callback.
										dismiss();
									}
								};
								dialog.show();
							}
						}
					}
				} else {
					ToastUtils.show(context, "对方正在私聊", Toast.LENGTH_LONG);
				}

			} else {
				ToastUtils.show(context, R.string.network_error);
			}

			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		// Layout that every view id looked up in findViewById must belong to.
		setContentView(R.layout.activity_userdata);
	}

	@Override
	protected void findViewById() {
		// Looks up every view once and keeps it in a field. All later code assumes these fields
		// are non-null, so this must run before processLogic and setListener use them.
		top_right = (TextView) findViewById(R.id.top_right);
		// The top-right button becomes the add-contact action and stays visible until getData
		// finds an existing relationship.
		top_right.setText(R.string.user_add);
		top_left = (TextView) findViewById(R.id.top_left);
		top_left.setVisibility(View.GONE);
		top_title = (TextView) findViewById(R.id.top_title);
		top_right.setVisibility(View.VISIBLE);

		person_upv_photos = (UserPhotosView) findViewById(R.id.person_upv_photos);
		person_ll_gift = (LinearLayout) findViewById(R.id.person_ll_gift);
		person_ll_gift1 = (LinearLayout) findViewById(R.id.person_ll_gift1);
		person_iv_gift1_image = (ImageView) findViewById(R.id.person_iv_gift1_image);
		person_tv_gift1_name = (TextView) findViewById(R.id.person_tv_gift1_name);
		person_tv_gift1_num = (TextView) findViewById(R.id.person_tv_gift1_num);
		person_ll_gift2 = (LinearLayout) findViewById(R.id.person_ll_gift2);
		person_iv_gift2_image = (ImageView) findViewById(R.id.person_iv_gift2_image);
		person_tv_gift2_name = (TextView) findViewById(R.id.person_tv_gift2_name);
		person_tv_gift2_num = (TextView) findViewById(R.id.person_tv_gift2_num);
		person_ll_gift3 = (LinearLayout) findViewById(R.id.person_ll_gift3);
		person_iv_gift3_image = (ImageView) findViewById(R.id.person_iv_gift3_image);
		person_tv_gift3_name = (TextView) findViewById(R.id.person_tv_gift3_name);
		person_tv_gift3_num = (TextView) findViewById(R.id.person_tv_gift3_num);
		person_ll_nikename = (LinearLayout) findViewById(R.id.person_ll_nikename);
		person_tv_nikename = (TextView) findViewById(R.id.person_tv_nikename);
		person_ll_birthday = (LinearLayout) findViewById(R.id.person_ll_birthday);
		person_tv_birthday = (TextView) findViewById(R.id.person_tv_birthday);
		person_ll_signature = (LinearLayout) findViewById(R.id.person_ll_signature);
		person_tv_signature = (TextView) findViewById(R.id.person_tv_signature);
		person_ll_profession = (LinearLayout) findViewById(R.id.person_ll_profession);
		person_tv_profession = (TextView) findViewById(R.id.person_tv_profession);
		person_iv_profession = (ImageView) findViewById(R.id.person_iv_profession);
		person_ll_locality = (LinearLayout) findViewById(R.id.person_ll_locality);
		person_tv_locality = (TextView) findViewById(R.id.person_tv_locality);
		person_ll_hometown = (LinearLayout) findViewById(R.id.person_ll_hometown);
		person_tv_hometown = (TextView) findViewById(R.id.person_tv_hometown);
		person_ll_book = (LinearLayout) findViewById(R.id.person_ll_book);
		person_tv_book = (TextView) findViewById(R.id.person_tv_book);
		person_ll_film = (LinearLayout) findViewById(R.id.person_ll_film);
		person_tv_film = (TextView) findViewById(R.id.person_tv_film);
		person_ll_music = (LinearLayout) findViewById(R.id.person_ll_music);
		person_tv_music = (TextView) findViewById(R.id.person_tv_music);
		person_ll_game = (LinearLayout) findViewById(R.id.person_ll_game);
		person_tv_game = (TextView) findViewById(R.id.person_tv_game);
		person_ll_sex_age = (LinearLayout) findViewById(R.id.person_ll_sex_age);
		person_iv_sex = (ImageView) findViewById(R.id.person_iv_sex);
		person_tv_age = (TextView) findViewById(R.id.person_tv_age);
		person_tv_constellation = (TextView) findViewById(R.id.person_tv_constellation);
		person_tv_lasttime = (TextView) findViewById(R.id.person_tv_lasttime);
		person_myProgressBar = (MyLinearLayout) findViewById(R.id.person_myProgressBar);

		person_ll_evaluation = (LinearLayout) findViewById(R.id.person_ll_evaluation);
		person_ll_evaluation1 = (LinearLayout) findViewById(R.id.person_ll_evaluation1);
		person_tv_evaluation1 = (TextView) findViewById(R.id.person_tv_evaluation1);
		person_tv_evaluation1_num = (TextView) findViewById(R.id.person_tv_evaluation1_num);
		person_ll_evaluation2 = (LinearLayout) findViewById(R.id.person_ll_evaluation2);
		person_tv_evaluation2 = (TextView) findViewById(R.id.person_tv_evaluation2);
		person_tv_evaluation2_num = (TextView) findViewById(R.id.person_tv_evaluation2_num);
		person_ll_evaluation3 = (LinearLayout) findViewById(R.id.person_ll_evaluation3);
		person_tv_evaluation3 = (TextView) findViewById(R.id.person_tv_evaluation3);
		person_tv_evaluation3_num = (TextView) findViewById(R.id.person_tv_evaluation3_num);
		person_ll_evaluation4 = (LinearLayout) findViewById(R.id.person_ll_evaluation4);
		person_tv_evaluation4 = (TextView) findViewById(R.id.person_tv_evaluation4);
		person_tv_evaluation4_num = (TextView) findViewById(R.id.person_tv_evaluation4_num);

		// 聊天事件
		user_chat_hello = (LinearLayout) findViewById(R.id.user_ll_chat_hello);
		user_chat_private = (LinearLayout) findViewById(R.id.user_ll_chat_private);
		user_chat_lover = (LinearLayout) findViewById(R.id.user_ll_chat_lover);

		user_tv_chat_private = (TextView) findViewById(R.id.user_tv_chat_private);
		user_tv_chat_lover = (TextView) findViewById(R.id.user_tv_chat_lover);

		person_line1 = (LinearLayout) findViewById(R.id.person_line1);
		person_line2 = (LinearLayout) findViewById(R.id.person_line2);
		person_line11 = (LinearLayout) findViewById(R.id.person_line11);
		person_line22 = (LinearLayout) findViewById(R.id.person_line22);

		person_tv_distance = (TextView) findViewById(R.id.person_tv_distance);
	}

	@Override
	protected void setListener() {
		// Wires the photo pager and the three chat areas plus the add button to this activity.
		// onClick and onItemClick tell the sources apart by view id or position.
		person_upv_photos.setOnPagerPhotoItemClickListener(this);
		top_right.setOnClickListener(this);
		user_chat_hello.setOnClickListener(this);
		user_chat_private.setOnClickListener(this);
		user_chat_lover.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		// Reads the Intent extras, sets up state and starts loading. It depends on the views
		// already being found.
		activityInstance = this;
		// Action string the receiver checks again in onReceive.
		IntentFilter cmdFilter = new IntentFilter("result_check_state");
		username = getIntent().getStringExtra("username");
		nickname = getIntent().getStringExtra("nickname");
		user_url = getIntent().getStringExtra("user_url");
		id = getIntent().getStringExtra("uuid");
		broad = new BroadcastReceiverCheckChatState();
		// Registered before the check-state command is sent, so a result broadcast arriving after
		// that send finds a receiver. Any broadcast with this action that arrives earlier would be
		// missed.
		registerReceiver(broad, cmdFilter);
		sentCMDMessageToCheckState();
		isChating = false;
		// 判断用户是否在私聊状态
		if(FenvoVanApplication.getInstance().chatTask.get(id)!=null){
			isChating = true;
			user_tv_chat_private.setText("私聊中");
		}
		
		// The title keeps its layout default when the nickname extra is null or empty; getData
		// sets it again from the profile.
		if (nickname != null && !"".equals(nickname)) {
			top_title.setText(nickname);
		}

		// Options for the gift images. The rose drawable stands in while loading, for an empty URI
		// and on failure; images are cached in memory and on disk and decoded as RGB_565, two
		// bytes per pixel.
		options = new DisplayImageOptions.Builder()
		// 设置加载图片时的图片
				.showStubImage(R.drawable.gift_rose)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.gift_rose)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.gift_rose).cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build(); // 构建完成
		// Started last, after the flags and options above are set, because its callback reads
		// options and overwrites isChating.
		getData();
	}

	/**
	 * One listener instance shared by all three gift image loads.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in the first time its URI finishes loading in this process; later loads of
	 * the same URI show without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance and safe for the loader's
		 * callback threads. Entries are only ever added, so a URI fades in once per process.
		 */
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first load of a URI fades over 500 ms and records the URI;
				// reopening the profile shows the same gift image with no fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	/**
	 * Loads the profile with one GET and fills the whole screen from it on success. It also sets
	 * relationship, hasLover, hasLover_CurrUser and isChating, which onClick relies on, so clicks
	 * made before the response use their default values.
	 */
	private void getData() {// 获取个人资料
		
		String url = UrlUtil.getPersonInfo2(context, id);
		FenvoVanRestClient.get(url, context, new AsyncHttpResponseHandler() {
			// 请求开始
			@Override
			public void onStart() {
				// Shows the progress layout; every exit path of onSuccess and onFailure hides it
				// again.
				person_myProgressBar.setVisibility(View.VISIBLE);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 处理返回的cookie
				StringUtil.getCookie(headers);

				try {
					// Decodes the body as UTF-8. Missing "code", bad JSON or a parse error drops
					// into the catch below, which only hides the progress bar.
					String result = new String(responseBody, "utf-8");
					JSONObject json = new JSONObject(result);
					String code = json.getString("code").trim();
					String body = json.optString("body");
					System.out.println(body);

					// 如果错误码是成功的，则进行数据的提取，和刷新ui
					if ("00000".equalsIgnoreCase(code)) {
						// The same body is parsed twice: into PersonInfoBean for the UI and,
						// below, with fastjson into NealyBean for the database.
						parser = new PersonInfoParser();
						personInfoBean = parser.parseJSON(body);
						top_title.setText(personInfoBean.getNikename());
						// Server value replaces whatever processLogic or the receiver set, so a
						// false here clears an earlier true.
						isChating = personInfoBean.isChating();
						//如果在私聊中，则显示
						if(isChating){
							user_tv_chat_private.setText("私聊中");
						}
						// fastjson maps the body's fields onto NealyBean by name. replaceUser
						// stores it through MyBaseDb.
						bean = JSON.parseObject(body, NealyBean.class);// fastjson
						db = new MyBaseDb(context);
						db.replaceUser(bean);
						relationship = personInfoBean.getRelationship();// 关系

						isSeeker = personInfoBean.isSeeker();

						hasLover_CurrUser = personInfoBean
								.isHasLover_CurrUser();// 当前登录用户是否有恋人
						// 已有关系时隐藏申请添加好友按钮
						if (relationship != -1) {
							// Any relationship value other than -1 hides the add button; INVISIBLE
							// keeps its space in the top bar.
							top_right.setVisibility(View.INVISIBLE);
						}

						loverTimeout = personInfoBean.getLoverTimeout();// 热恋剩余时间
						hasLover = personInfoBean.isHasLover();// 对方是否有恋人
						if (hasLover) {
							user_tv_chat_lover.setText("热恋中");
						}

						// 个人图片
						person_upv_photos.setPhotos(personInfoBean.getPhotos());

						// 距离
						if (FenvoVanApplication.longitude == -1) {
							// When the device's own longitude is the -1 marker, the server's
							// distance value is used: it is multiplied by 1000 and rounded, so
							// 2.3456 becomes 2345.6 and then 2346 before formatting.
							String distance = TextUtils
									.getDistance((int) (Math
											.round(personInfoBean.getDistance()
													* 1000.0)));

							person_tv_distance.setText(distance);
						} else {
							// Otherwise the distance is computed from the user's coordinates and
							// the device's coordinates held on FenvoVanApplication.
							String distance = TextUtils
									.getDistance(
											personInfoBean.getLongitude(),
											personInfoBean.getLatitude(),
											FenvoVanApplication.longitude,
											FenvoVanApplication.latitude);
									
							person_tv_distance.setText(distance);
						}

						// 评语
						if (personInfoBean.getEvals() != null
								&& personInfoBean.getEvals().size() != 0) {

							// All four rows start INVISIBLE and only the filled ones are shown.
							// Unused rows keep their space, so the row layout does not shift.
							person_line1.setVisibility(View.VISIBLE);
							person_line11.setVisibility(View.VISIBLE);
							person_ll_evaluation1.setVisibility(View.INVISIBLE);
							person_ll_evaluation2.setVisibility(View.INVISIBLE);
							person_ll_evaluation3.setVisibility(View.INVISIBLE);
							person_ll_evaluation4.setVisibility(View.INVISIBLE);
							// Caps the number of rows at four: six evaluations give 4, two give 2.
							int eval_length = 4;
							if (personInfoBean.getEvals().size() < 4) {
								eval_length = personInfoBean.getEvals().size();
							}
							System.out.println(eval_length);
							// The cases have no breaks on purpose: entry at eval_length runs that
							// case and every lower one. With 3 evaluations, cases 3, 2 and 1 fill
							// rows 3, 2 and 1 from list indexes 2, 1 and 0.
							switch (eval_length) {
							// Each case does the same work for its row: text from getEvaluation,
							// "+" plus getCount, then a background and count color picked by sex
							// and by the evaluation text.
							case 4:
								person_ll_evaluation4
										.setVisibility(View.VISIBLE);
								
								String evals4 = personInfoBean.getEvals().get(3)
										.getEvaluation();
								person_tv_evaluation4
										.setText(evals4);
								person_tv_evaluation4_num.setText("+"
										+ personInfoBean.getEvals().get(3)
												.getCount());
								// sex 1 uses the boy palette; any other value uses the girl
								// palette. "不好说" gets the neutral drawable and black in both
								// palettes, and any unmatched text falls to the third style.
								if (personInfoBean.getSex() == 1) {
									if ("成熟稳重".equalsIgnoreCase(evals4)) {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy1_color));
									} else if("不好说".equalsIgnoreCase(evals4)){
										person_tv_evaluation4
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									}else if ("阳光风趣".equalsIgnoreCase(evals4)) {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy2_color));
									} else {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy3_color));
									}
								} else {
									if ("俏皮可爱".equalsIgnoreCase(evals4)) {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl1_color));
									} else if("不好说".equalsIgnoreCase(evals4)){
										person_tv_evaluation4
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									} else if ("大方果敢".equalsIgnoreCase(evals4)) {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl2_color));
									} else {
										person_tv_evaluation4
												.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
										person_tv_evaluation4_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl3_color));
									}
								}
							// Falls into this case from case 4 or starts here when there are
							// exactly three evaluations; it fills row 3 from index 2.
							case 3:
								person_ll_evaluation3
										.setVisibility(View.VISIBLE);
								String evals3 = personInfoBean.getEvals().get(2)
										.getEvaluation();
								person_tv_evaluation3
										.setText(evals3);
								person_tv_evaluation3_num.setText("+"
										+ personInfoBean.getEvals().get(2)
												.getCount());
								if (personInfoBean.getSex() == 1) {
									if ("成熟稳重".equalsIgnoreCase(evals3)) {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy1_color));
									} else if("不好说".equalsIgnoreCase(evals3)){
										person_tv_evaluation3
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									}else if ("阳光风趣".equalsIgnoreCase(evals3)) {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy2_color));
									} else {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy3_color));
									}
								} else {
									if ("俏皮可爱".equalsIgnoreCase(evals3)) {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl1_color));
									} else if("不好说".equalsIgnoreCase(evals3)){
										person_tv_evaluation3
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									} else if ("大方果敢".equalsIgnoreCase(evals3)) {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl2_color));
									} else {
										person_tv_evaluation3
												.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
										person_tv_evaluation3_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl3_color));
									}
								}
							// Reached from cases 4 and 3 or entered directly with two evaluations;
							// it fills row 2 from index 1.
							case 2:
								person_ll_evaluation2
										.setVisibility(View.VISIBLE);
								
								String evals2 = personInfoBean.getEvals().get(1)
										.getEvaluation();
								person_tv_evaluation2
										.setText(evals2);
								person_tv_evaluation2_num.setText("+"
										+ personInfoBean.getEvals().get(1)
												.getCount());
								if (personInfoBean.getSex() == 1) {
									if ("成熟稳重".equalsIgnoreCase(evals2)) {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy1_color));
									} else if("不好说".equalsIgnoreCase(evals2)){
										person_tv_evaluation2
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									}else if ("阳光风趣".equalsIgnoreCase(evals2)) {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy2_color));
									} else {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy3_color));
									}
								} else {
									if ("俏皮可爱".equalsIgnoreCase(evals2)) {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl1_color));
									} else if("不好说".equalsIgnoreCase(evals2)){
										person_tv_evaluation2
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									} else if ("大方果敢".equalsIgnoreCase(evals2)) {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl2_color));
									} else {
										person_tv_evaluation2
												.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
										person_tv_evaluation2_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl3_color));
									}
								}

							// Always reached when there is at least one evaluation; it fills row 1
							// from index 0.
							case 1:
								person_ll_evaluation1
										.setVisibility(View.VISIBLE);
								String evals1 = personInfoBean.getEvals().get(0)
										.getEvaluation();
								person_tv_evaluation1
										.setText(evals1);
								person_tv_evaluation1_num.setText("+"
										+ personInfoBean.getEvals().get(0)
												.getCount());
								if (personInfoBean.getSex() == 1) {
									if ("成熟稳重".equalsIgnoreCase(evals1)) {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy1_color));
									} else if("不好说".equalsIgnoreCase(evals1)){
										person_tv_evaluation1
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									}else if ("阳光风趣".equalsIgnoreCase(evals1)) {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy2_color));
									} else {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.boy3_color));
									}
								} else {
									if ("俏皮可爱".equalsIgnoreCase(evals1)) {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl1_color));
									}  else if("不好说".equalsIgnoreCase(evals1)){
										person_tv_evaluation1
										.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.black));
									}else if ("大方果敢".equalsIgnoreCase(evals1)) {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl2_color));
									} else {
										person_tv_evaluation1
												.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
										person_tv_evaluation1_num
												.setTextColor(getResources()
														.getColor(
																R.color.girl3_color));
									}
								}

							// Never entered, since eval_length is between 1 and 4 here.
							default:
								break;
							}
						} else {

							// With no evaluations, the whole block and both divider lines are
							// removed with GONE, so they take no space.
							person_line1.setVisibility(View.GONE);
							person_line11.setVisibility(View.GONE);
							person_ll_evaluation.setVisibility(View.GONE);
						}

						// 礼物
						if (personInfoBean.getGifts() != null
								&& personInfoBean.getGifts().size() != 0) {
							// All three gift rows start GONE and are shown one by one as the
							// fall-through switch fills them.
							person_ll_gift3.setVisibility(View.GONE);
							person_ll_gift2.setVisibility(View.GONE);
							person_ll_gift1.setVisibility(View.GONE);
							person_line2.setVisibility(View.VISIBLE);
							person_line22.setVisibility(View.VISIBLE);
							// Falls through like the evaluation switch: size 2 runs cases 2 and 1
							// and shows gift rows 2 and 1.
							switch (personInfoBean.getGifts().size()) {
							case 3:
							// Sharing a label with case 3, default sends any list larger than
							// three here, so only the first three gifts (indexes 2, 1, 0) are
							// shown.
							default:
								// imageLoader comes from the base class. The download URL is built
								// from the gift's pic_url, and options and animateFirstListener
								// control placeholder and fade.
								imageLoader.displayImage(
										UrlUtil.download_photo(context,
												personInfoBean.getGifts()
														.get(2).getPic_url()),
										person_iv_gift3_image, options,
										animateFirstListener);
								person_tv_gift3_name.setText(personInfoBean
										.getGifts().get(2).getName());
								person_tv_gift3_num.setText(personInfoBean
										.getGifts().get(2).getGift_count());
								person_ll_gift3.setVisibility(View.VISIBLE);

							case 2:
								imageLoader.displayImage(
										UrlUtil.download_photo(context,
												personInfoBean.getGifts()
														.get(1).getPic_url()),
										person_iv_gift2_image, options,
										animateFirstListener);
								person_tv_gift2_name.setText(personInfoBean
										.getGifts().get(1).getName());
								person_tv_gift2_num.setText(personInfoBean
										.getGifts().get(1).getGift_count());
								person_ll_gift2.setVisibility(View.VISIBLE);

							// Every non-empty list ends here; the break stops the switch after row
							// 1.
							case 1:
								imageLoader.displayImage(
										UrlUtil.download_photo(context,
												personInfoBean.getGifts()
														.get(0).getPic_url()),
										person_iv_gift1_image, options,
										animateFirstListener);
								person_tv_gift1_name.setText(personInfoBean
										.getGifts().get(0).getName());
								person_tv_gift1_num.setText(personInfoBean
										.getGifts().get(0).getGift_count());
								person_ll_gift1.setVisibility(View.VISIBLE);

								break;
							}
						} else {
							// With no gifts, the gift block and its dividers go GONE.
							person_ll_gift.setVisibility(View.GONE);
							person_line2.setVisibility(View.GONE);
							person_line22.setVisibility(View.GONE);
						}

						// 基本资料

						person_tv_profession.setText(personInfoBean
								.getOccupation());
						// An occupationAuth of 1 shows the certified icon; any other value shows
						// the uncertified one.
						if (personInfoBean.getOccupationAuth() == 1) {
							person_iv_profession
									.setImageResource(R.drawable.certificated_icon);
						} else {
							person_iv_profession
									.setImageResource(R.drawable.uncertificated_icon);
						}
						person_tv_nikename.setText(personInfoBean.getNikename());
						// Birthday is formatted only when present. If it is null or empty the
						// field keeps its layout text.
						if(personInfoBean.getBirthday()!=null&&!"".equals(personInfoBean.getBirthday())){
							person_tv_birthday.setText(DateUtil.getShortDate(personInfoBean
									.getBirthday()));
						}
						person_tv_signature.setText(personInfoBean
								.getSignature());
						// Copies locus and hometown into the static fields as well as the views.
						locality = personInfoBean.getLocus(); // 居住地
						person_tv_locality.setText(personInfoBean.getLocus());
						hometown = personInfoBean.getHometown(); // 家乡
						person_tv_hometown.setText(personInfoBean.getHometown());

						person_tv_book.setText(personInfoBean.getHobbyBooks());
						person_tv_film.setText(personInfoBean.getHobbyFilm());
						person_tv_music.setText(personInfoBean.getHobbyMusic());
						person_tv_game.setText(personInfoBean.getHobbyGame());

						sex = personInfoBean.getSex();
						// sex 0 picks the pink background and girl icon; any other value picks
						// blue and the boy icon.
						if (personInfoBean.getSex() == 0) {
							person_ll_sex_age
									.setBackgroundResource(R.drawable.pink_btn);
							person_iv_sex
									.setImageResource(R.drawable.nealy_age_gril);
						} else {
							person_ll_sex_age
									.setBackgroundResource(R.drawable.blue_btn);
							person_iv_sex
									.setImageResource(R.drawable.nealy_age_boy);
						}
						// Appending "" makes the int age a string, so setText does not take it for
						// a resource id.
						person_tv_age.setText(personInfoBean.getAge() + "");
						person_tv_constellation.setText(personInfoBean
								.getConstellation());
						// lastactive is turned into relative text by DateUtil.friendly_time2.
						person_tv_lasttime.setText(DateUtil
								.friendly_time2(personInfoBean.getLastactive()));

					} else {
						// For a failure code, the server's msg is shown through
						// StringUtil.ToastError.
						String msg = json.getString("msg").trim();
						// 如果请求失败，则弹出具体的错误信息
						StringUtil.ToastError(code, msg, context);
					}
					// Hides the progress bar on both the success and the error-code paths.
					person_myProgressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					// Any exception while parsing or filling views ends here: the progress bar is
					// hidden, the trace is printed and the screen keeps whatever was filled so
					// far.
					person_myProgressBar.setVisibility(View.GONE);
					e.printStackTrace();
				}
			}

			// 请求失败
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Transport or HTTP failure: a generic network toast and the progress bar hidden.
				ToastUtils.show(context, "网络异常，请稍后再试");
				person_myProgressBar.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onItemClick(View view, int position) {
		// 跳入查看大图界面
		Intent intent = new Intent(context, ImageBrowserActivity.class);
		// Opens the image browser at the tapped position, with the loaded photo list as "entity"
		// and "image_others" as the type. It relies on personInfoBean having been set by getData.
		intent.putExtra("image_type", "image_others");
		intent.putExtra("position", position);
		intent.putExtra("entity", personInfoBean.getPhotos());
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, 0);

	}
	
	private void sentCMDMessageToAddContact() {
		// Builds a command message with action "request_contact", addresses it to username and
		// attaches the saved "userdata" preference for the receiver's side.
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action="request_contact";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(username);// 发送给某个人
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		cmdMsg.addBody(cmdBody);
		// Sent asynchronously; all three callbacks are empty, so neither success nor failure
		// changes this screen.
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new EMCallBack() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
					}
				});

	}
	
	private void sentCMDMessageToCheckState() {
		// Asks the other side for its chat state with action "request_check_state". The answer is
		// expected back as the "result_check_state" broadcast handled by
		// BroadcastReceiverCheckChatState.
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action="request_check_state";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(username);// 发送给某个人
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		// "time" is the send moment in milliseconds since the epoch, as a decimal string.
		cmdMsg.setAttribute("time", System.currentTimeMillis()+"");
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new EMCallBack() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
					}
				});

	}
	
	// 申请私聊
	private void sentCMDMessageToApplyChat() {

		// Sent only after upData's server check returns flag true. It carries action
		// "request_private_chat", the time and the current user's userdata.
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action = "request_private_chat";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(username);// 发送给某个人
		cmdMsg.setAttribute("time", System.currentTimeMillis()+"");
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		Log.e("userdata",  PreferenceUtil.getString("userdata"));
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
					}
				});

	}

	// 申请的热恋聊天
	private void sentCMDMessageToApplyLover(int day) {

		// Sent only after upLoverData's check returns flag true. It adds the chosen day count as
		// the int attribute "day".
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action = "request_private_lover";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(username);// 发送给某个人
		cmdMsg.setAttribute("time", System.currentTimeMillis()+"");
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		// day is the number picked in SelectedDaysDialog and passed through upLoverData unchanged.
		cmdMsg.setAttribute("day", day);
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new EMCallBack() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
					}
				});

	}

	/**
	 * Inner class so it can read and update isChating and the private-chat label of this activity.
	 */
	public class BroadcastReceiverCheckChatState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the matching action, for this username, and while not already chatting.
			// Once isChating is true, later broadcasts cannot set it back to false.
			if ("result_check_state".equals(intent.getAction())&&username.equals(intent.getStringExtra("user"))&&!isChating) {
				//只要有一个人在设置过了就不能再设置
				isChating = intent
						.getBooleanExtra("ischating",false);
				if(isChating){
					user_tv_chat_private.setText("私聊中");
				}
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// Clears the flag and the static instance before the base class tears down.
		isChating = false;
		activityInstance = null;
		// Must match the registerReceiver call in processLogic.
		unregisterReceiver(broad);
		super.onDestroy();
	};
	
	private void upData(){
		// Asks the server whether the current user may open a private chat with this uuid.
		String url=UrlUtil.checkChatstate(context, id);
		FenvoVanRestClient.get(url,
				context, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {

						// 处理返回的cookie
						StringUtil.getCookie(headers);

						try {
							String result = new String(
									responseBody, "utf-8");
							JSONObject json = new JSONObject(
									result);
							String code = json.getString(
									"code").trim();
							// "body" is read as an object, or null when it is not one, before the
							// code is checked.
							JSONObject resultJson = json
									.optJSONObject("body");
							// A code other than "00000" shows the server's msg. A flag of true means
							// the check passed and the private-chat request is sent. False opens
							// the pay-advice dialog instead.
							if ("00000"
									.equalsIgnoreCase(code)) {
								// The flag decides between sending the request and offering
								// payment; "gold" is only logged.
								boolean flag=resultJson.getBoolean("flag");
								Log.e("gold", resultJson.getInt("gold"));
								if(flag){
									sentCMDMessageToApplyChat();
								}else {
									AdvicePayDialog dialog = new AdvicePayDialog(context,
											R.style.mydialogstyle);
									dialog.show();
								}
							} else {
								// On an error code, "msg" is read and shown through
								// StringUtil.ToastError.
								StringUtil.ToastError(code, json.getString("msg").trim(), context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

				});
	}
	private void upLoverData(final int day){
		// Same check-then-act shape as upData, against the lover URL. day is final so the callback
		// can pass it on.
		String url=UrlUtil.checkLover(context, id);
		FenvoVanRestClient.get(url,
				context, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {

						// 处理返回的cookie
						StringUtil.getCookie(headers);

						try {
							String result = new String(
									responseBody, "utf-8");
							JSONObject json = new JSONObject(
									result);
							String code = json.getString(
									"code").trim();
							JSONObject resultJson = json
									.optJSONObject("body");
							Log.e("lover", result);
							if ("00000"
									.equalsIgnoreCase(code)) {
								// flag true sends the lover request with the chosen days; false
								// opens the pay-advice dialog instead.
								boolean flag=resultJson.getBoolean("flag");
								if(flag){
									sentCMDMessageToApplyLover(day);
								}else {
									AdvicePayDialog dialog = new AdvicePayDialog(context,
											R.style.mydialogstyle);
									dialog.show();
								}
							} else {
								StringUtil.ToastError(code, json.getString("msg").trim(), context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

				});
	}
	private void sendToChat(){
		
		EMMessage cmdMsg = EMMessage
				.createSendMessage(EMMessage.Type.CMD);
		String action="advice_to_chatlove";
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(username);// 发送给某个人
		cmdMsg.setAttribute("time", System.currentTimeMillis()+"");
		cmdMsg.setAttribute("userdata", PreferenceUtil.getString("userdata"));
		cmdMsg.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(cmdMsg,
				new EMCallBack() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String error) {
					}
				});
	}
	
	private void removeLover(){
		String url =UrlUtil.remove(context, id);
		FenvoVanRestClient.get(url,
				context, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {

						// 处理返回的cookie
						StringUtil.getCookie(headers);
					}

				});
	};
	
	private void checkLastLogin(){
		// Checks this user's last login before the hello screen opens. The result chooses between
		// opening it directly and first asking through AdviceToSMS.
		String url = UrlUtil.checkLastLogin(context, id);
		FenvoVanRestClient.get(url,
				context, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error) {
						ToastUtils.show(context, "请求错误!");
					}

					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						// 处理返回的cookie
						StringUtil.getCookie(headers);
						StringUtil.getCookie(headers);
						try {
							String result = new String(
									responseBody, "utf-8");
							JSONObject json = new JSONObject(
									result);
							String code = json.getString(
									"code").trim();
							Log.e("lover", result);
							if ("00000"
									.equalsIgnoreCase(code)) {
								// Here "body" is a plain boolean. Only the "00000" code leads
								// anywhere, and any other code ends the request silently.
								boolean body =json.getBoolean("body");
								if(body){
									// Cancel opens the hello screen with ispay 0 and confirm with
									// ispay 1; each override calls the dialog's own handler after
									// starting the activity.
									AdviceToSMS dialog = new AdviceToSMS(
											context,
											R.style.mydialogstyle) {
										@Override
										public void oncancle() {
											toHello(0);
											super.oncancle();
										}

										@Override
										public void onsure() {
											toHello(1);
											super.onsure();
										}
									};
									dialog.show();
								}else {
									// body false goes straight to the hello screen with ispay 0.
									toHello(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

					}

				});
	}
	private void toHello(int isPay){
		// Forwards the nickname, username, user_url and uuid this activity received, plus the
		// ispay choice.
		Intent hellointent = new Intent(
				UserActivity.this,
				HelloActivity.class);
		hellointent.putExtra("nickname",
				nickname);
		hellointent.putExtra("username", username);
		hellointent.putExtra("user_url", user_url);
		hellointent.putExtra("ispay", isPay);// 是否支付: 0 否 1 是
		hellointent.putExtra("uuid", id);
		startActivity(hellointent);
	}
}
