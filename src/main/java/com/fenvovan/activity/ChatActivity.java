/*
 * One-to-one chat screen. processLogic reads the partner bean and flags from the Intent, reuses or
 * creates and schedules the partner's ChatTimerTask in the application map, hands messages to
 * ChatMessageAdapter, builds the emoticon pager, and registers a receiver for the timer, cancel,
 * background and save-chat broadcasts. Text, voice, camera or gallery images, gifts, music and
 * jokes all end in adapter.send or adapter.sendText, while control actions go out as CMD messages.
 * A cancel broadcast leads to a cost notice and a rating dialog whose dismissal closes the screen.
 */
package com.fenvovan.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.PathUtil;
import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.adapter.ChatMessageAdapter;
import com.fenvovan.bean.GiftsBean;
import com.fenvovan.bean.JokerDeatilBean;
import com.fenvovan.bean.MusicDetailBean;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.bean.ShowImageBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.ChatTimerTask;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.DownLoadFile;
import com.fenvovan.utils.Mobile;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.SmileUtils;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.ApplyendChatDialog;
import com.fenvovan.widget.ChatMenu;
import com.fenvovan.widget.EvlutionDialog;
import com.fenvovan.widget.EvlutionDialogEnd;
import com.fenvovan.widget.SendImageDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私聊/恋人聊天界面：计时与计费、文字表情图片语音礼物笑话音乐消息、聊天菜单，聊天结束时评价对方
 */
public class ChatActivity extends BaseActivity {

	/** 打开着的聊天界面，没有时为 null */
	public static ChatActivity activityInstance;
	/** 是否由我付费 */
	public boolean isPay;

	/** 长按聊天图片 */
	public interface OnImageClick {
		void onClickLong(ShowImageBean bean);
	}

	/**
	 * Camera and gallery results are sent as chat images; REQUEST_CODE_BK reuses the gallery
	 * picker but stores the result as the wallpaper instead.
	 */
	private static final int REQUEST_CODE_CAMERA = 1;
	private static final int REQUEST_CODE_LOCAL = 2;
	/** 选本地图片作聊天背景 */
	private static final int REQUEST_CODE_BK = 3;
	/** 礼物、笑话、音乐、背景，按结果码区分 */
	private static final int REQUEST_CODE_PICK = 4;
	/** 录音音量动画，由小到大 */
	private static final int[] MIC_FRAMES = { R.drawable.record_animate_01, R.drawable.record_animate_02,
			R.drawable.record_animate_03, R.drawable.record_animate_04, R.drawable.record_animate_05,
			R.drawable.record_animate_06, R.drawable.record_animate_07, R.drawable.record_animate_08,
			R.drawable.record_animate_09, R.drawable.record_animate_10, R.drawable.record_animate_11,
			R.drawable.record_animate_12, R.drawable.record_animate_13, R.drawable.record_animate_14 };

	/**
	 * Assigned in processLogic, so it is null during the earlier hooks and must not be used there.
	 */
	private Context context;
	/**
	 * Partner data taken from the Intent. Its id keys the timer map, preferences and broadcast
	 * matching, and getEasemobId is called on it at once, so the Intent must carry it.
	 */
	private NealyBean bean;
	private boolean isLover;
	/**
	 * Number of lover days bought in addLover; it is 0 when the Intent has no such extra, and 0
	 * skips the purchase.
	 */
	private int day;
	/** 对方环信 id */
	private String toChatUsername;
	private TextView top_left, top_title, top_time, top_right;
	private View middle, chat_add_more, chat_close_more, chat_expression_uncheck, chat_expression_check, chat_send;
	private View chat_ll_expression, chat_ll_more, chat_ll_photo, chat_ll_gift, chat_ll_funy, chat_ll_music;
	private View chat_speak, chat_recording, recording_container;
	private ImageView mic_image;
	private TextView recording_hint;
	private MediaRecorder recorder;
	private File voiceFile;
	/**
	 * elapsedRealtime at the start of recording. stopRecording divides the elapsed milliseconds by
	 * 1000 with truncation, so 1999 ms counts as 1 second.
	 */
	private long recordStart;
	private ListView listView;
	private EditText chat_editText;
	private ViewPager chat_viewPage;
	private ChatMessageAdapter adapter;
	private ChatMenu menu;
	private File cameraFile;
	/** 已收到结束广播 */
	private boolean ended;

	/** 录音时按音量换话筒图 */
	private Runnable micAnimation = new Runnable() {
		@Override
		public void run() {
			// getMaxAmplitude gives the peak since the last call, from 0 to 32767, scaled onto the
			// 14 frames: 16384*14/32768 = 7 selects index 7, and 32767 gives 13, the last frame.
			mic_image.setImageResource(MIC_FRAMES[recorder.getMaxAmplitude() * MIC_FRAMES.length / 32768]);
			// Reposts itself every 100 ms until stopRecording removes the callback.
			mic_image.postDelayed(this, 100);
		}
	};

	/** 按住说话：松开发送，上滑后松开取消 */
	private View.OnTouchListener recordListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger has moved above the top of the record button,
				// which switches the hint to release-to-cancel.
				boolean cancel = event.getY() < 0;
				recording_hint.setText(cancel ? R.string.release_to_cancel : R.string.move_up_to_cancel);
				recording_hint.setBackgroundResource(cancel ? R.drawable.recording_text_hint_bg : 0);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Sends only on a normal release at or below the button's top; ACTION_CANCEL or a
				// release above the button discards the clip.
				stopRecording(event.getAction() == MotionEvent.ACTION_UP && event.getY() >= 0);
				return true;
			}
			return false;
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			// Wallpaper broadcasts are matched by chat username and all other actions by partner
			// id, so broadcasts meant for other chats are ignored.
			if ("background".equals(action)) {
				if (toChatUsername.equals(intent.getStringExtra("username"))) {
					setBackground();
				}
			} else if (bean.getId().equals(intent.getStringExtra("id"))) {
				if ("timechange".equals(action)) {
					top_time.setText(intent.getStringExtra("time"));
					// Each time tick can also trigger a charge, decided in bill.
					bill();
				} else if ("chatcancel".equals(action)) {
					chatCancel(intent);
				} else if (intent.getBooleanExtra("isSure", false)) {// advice_to_save_chat
					FenvoVanApplication.getInstance().chatHistory.put(bean.getId(), toChatUsername);
					ToastUtils.show(context, "对方同意保存聊天记录");
				} else {
					ToastUtils.show(context, "对方不同意保存聊天记录");
				}
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_chat);
		FenvoVanApplication.getInstance().addActivity(this);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_title = (TextView) findViewById(R.id.top_title);
		top_time = (TextView) findViewById(R.id.top_time);
		top_right = (TextView) findViewById(R.id.top_right);
		middle = findViewById(R.id.middle);
		listView = (ListView) findViewById(R.id.listView);
		chat_add_more = findViewById(R.id.chat_add_more);
		chat_close_more = findViewById(R.id.chat_close_more);
		chat_editText = (EditText) findViewById(R.id.chat_editText);
		chat_expression_uncheck = findViewById(R.id.chat_expression_uncheck);
		chat_expression_check = findViewById(R.id.chat_expression_check);
		chat_send = findViewById(R.id.chat_send);
		chat_ll_expression = findViewById(R.id.chat_ll_expression);
		chat_viewPage = (ViewPager) findViewById(R.id.chat_viewPage);
		chat_ll_more = findViewById(R.id.chat_ll_more);
		chat_ll_photo = findViewById(R.id.chat_ll_photo);
		chat_ll_gift = findViewById(R.id.chat_ll_gift);
		chat_ll_funy = findViewById(R.id.chat_ll_funy);
		chat_ll_music = findViewById(R.id.chat_ll_music);
		chat_speak = findViewById(R.id.chat_speak);
		chat_recording = findViewById(R.id.chat_recording);
		recording_container = findViewById(R.id.recording_container);
		mic_image = (ImageView) findViewById(R.id.mic_image);
		recording_hint = (TextView) findViewById(R.id.recording_hint);
	}

	@Override
	protected void setListener() {
		for (View v : new View[] { top_left, top_right, chat_add_more, chat_close_more, chat_editText,
				chat_expression_uncheck, chat_expression_check, chat_send, chat_ll_photo, chat_ll_gift, chat_ll_funy,
				chat_ll_music, chat_speak }) {
			v.setOnClickListener(this);
		}
		chat_recording.setOnTouchListener(recordListener);
	}

	@Override
	protected void processLogic() {
		context = this;
		// Published at the start of this hook so other code can find the open chat. onDestroy
		// clears it only if it still points to this instance.
		activityInstance = this;
		Intent in = getIntent();
		bean = (NealyBean) in.getSerializableExtra("bean");
		isPay = in.getBooleanExtra("isPay", false);
		isLover = in.getBooleanExtra("isLover", false);
		day = in.getIntExtra("day", 0);
		toChatUsername = bean.getEasemobId();
		top_title.setText(bean.getNikename());
		ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(bean.getId());
		if (task == null) {
			task = new ChatTimerTask(getApplicationContext(), isPay, isLover, bean);
			task.schedule();
			FenvoVanApplication.getInstance().chatTask.put(bean.getId(), task);
			if (isPay && isLover && day > 0) {
				addLover();
			}
		}
		adapter = new ChatMessageAdapter(this, toChatUsername, bean.getPhotoUrl());
		listView.setAdapter(adapter);
		// Paired with adapter.stop in onDestroy.
		adapter.start();
		initExpression(this, chat_viewPage, chat_editText);
		setBackground();
		IntentFilter filter = new IntentFilter();
		filter.addAction("timechange");
		filter.addAction("chatcancel");
		filter.addAction("background");
		filter.addAction("advice_to_save_chat");
		// Registered last, after bean, the adapter and the views exist, because onReceive uses all
		// of them; it is unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	/** 表情面板（HelloActivity 同用）：每页 21 个，点选插入输入框 */
	static void initExpression(final Context context, ViewPager pager, final EditText edit) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final List<View> pages = new ArrayList<View>();
		List<String> codes = new ArrayList<String>(SmileUtils.emoticons.keySet());
		// Splits the emoticon codes into pages of 21. With 50 codes, the pages hold indexes 0-20,
		// 21-41 and 42-49, the last one cut short by Math.min.
		for (int i = 0; i < codes.size(); i += 21) {
			// Each page is a subList view backed by codes, so codes must not be changed after
			// paging.
			final List<String> page = codes.subList(i, Math.min(i + 21, codes.size()));
			GridView grid = (GridView) inflater.inflate(R.layout.expression_gridview, null);
			grid.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return page.size();
				}

				@Override
				public Object getItem(int position) {
					return page.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.row_expression, parent, false);
					}
					((ImageView) convertView.findViewById(R.id.iv_expression))
							.setImageResource(SmileUtils.emoticons.get(page.get(position)));
					return convertView;
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Inserts at the cursor. getSelectionStart is -1 when there is no selection,
					// and taking the max with 0 then inserts at the start.
					edit.getText().insert(Math.max(edit.getSelectionStart(), 0),
							SmileUtils.getSmiledText(context, page.get(position)));
				}
			});
			pages.add(grid);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The pages are the GridViews themselves, so instantiateItem returns the view and
				// an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/** 付费私聊每 5 分钟扣一次费；余额不足的宽限期到了也再扣一次，扣不到则由计时器结束聊天 */
	private void bill() {
		ChatTimerTask task = FenvoVanApplication.getInstance().chatTask.get(bean.getId());
		// Resetting cancelTime to -1 stops the grace-period branch from firing again on the next
		// tick until it is set back to 0. For example, hasTime 0 on a paid chat causes one charge
		// and refills PAY_TIME.
		if (task != null && task.isPay() && !task.isLover() && (task.getHasTime() <= 0 || task.getCancelTime() == 0)) {
			task.setHasTime(ChatTimerTask.PAY_TIME);
			task.setCancelTime(-1);
			task.upData(1);
		}
	}

	/** 聊天结束：对方结算时的提示（我方结算的提示由结算处打开），然后评价对方，关闭后退出 */
	private void chatCancel(Intent intent) {
		// On a cancel broadcast, isSure true means the partner refused, so the screen stays open.
		if (intent.getBooleanExtra("isSure", false)) {
			ToastUtils.show(context, "对方不同意结束");
			return;
		}
		// Keeps a second cancel broadcast from opening another notice and another rating dialog.
		if (ended) {
			return;
		}
		ended = true;
		if (!intent.getBooleanExtra("ispay", false)) {
			// 付费方看花费，收费方看收入
			Intent notice = new Intent(context, isPay ? SendCancelChatActivity.class : RevciverCancelChatActivity.class);
			notice.putExtra("name", bean.getNikename());
			notice.putExtra("cost", intent.getFloatExtra("cost", 0));
			// The lover flag passed on is true if the broadcast says isLover or carries type 1,
			// the type that applyEnd sends when ending a lover relation.
			notice.putExtra("isLover", intent.getBooleanExtra("isLover", false) || intent.getIntExtra("type", 0) == 1);
			startActivity(notice);
		}
		// 当天已评价过则只提示聊天结束
		Dialog dialog = DateUtil.getStringDateShort().equals(PreferenceUtil.getString(bean.getId() + "evlution"))
				? new EvlutionDialogEnd(context) : new EvlutionDialog(context, bean.getId(), bean.getSex());
		// The chat closes whenever either dialog kind is dismissed, whatever the way it is
		// dismissed.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}

	/** 我付费的恋人聊天开始时按天数付费成为恋人 */
	private void addLover() {
		FenvoVanRestClient.get(UrlUtil.updataLover(context, bean.getId(), day + ""), context,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						StringUtil.getCookie(headers);
						try {
							// Only code 00000 confirms the purchase; any other code goes to
							// StringUtil.ToastError, and nothing else in the chat changes either
							// way.
							JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
							String code = json.getString("code").trim();
							if ("00000".equalsIgnoreCase(code)) {
								ToastUtils.show(context, "你们已成为" + day + "天的恋人");
							} else {
								StringUtil.ToastError(code, json.getString("msg").trim(), context);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.show(context, "请求错误!");
					}
				});
	}

	/** 本地图片优先，其次双方共用的壁纸 */
	private void setBackground() {
		String local = PreferenceUtil.getString(StringUtil.getLoaclBkKey(toChatUsername));
		String remote = PreferenceUtil.getString(StringUtil.getBkKey(toChatUsername));
		String uri = !TextUtils.isEmpty(local) ? "file://" + local
				: TextUtils.isEmpty(remote) ? null : Constant.PHOTO_URI + remote;
		if (uri != null) {
			imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The background is replaced only once the bitmap has loaded, so a failed load
					// leaves it unchanged.
					middle.setBackgroundDrawable(new BitmapDrawable(getResources(), loadedImage));
				}
			});
		}
	}

	/**
	 * Builds an outgoing command message that carries only the action string; callers add
	 * attributes and send it through the adapter.
	 */
	private EMMessage cmd(String action) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.addBody(new CmdMessageBody(action));
		return message;
	}

	/** 申请结束私聊(0)或恋人(1)，等对方同意 */
	private void applyEnd(int type, String title) {
		new ApplyendChatDialog(this, R.style.mydialogstyle, title).show();
		EMMessage message = cmd(Constant.END_CHAT);
		// The sender's own id and nickname from preferences tell the receiver who is asking, and
		// type 0 or 1 separates ending a chat from ending a lover relation.
		message.setAttribute("id", PreferenceUtil.getString("id"));
		message.setAttribute("name", PreferenceUtil.getString("nickname"));
		message.setAttribute("type", type);
		adapter.send(message);
	}

	/** 打开更多或表情面板，null 全部收起 */
	private void showPanel(View panel) {
		// At most one of the more panel and the emoticon panel is open at a time, and each panel's
		// toggle buttons swap visibility with it.
		chat_ll_more.setVisibility(panel == chat_ll_more ? View.VISIBLE : View.GONE);
		chat_add_more.setVisibility(panel == chat_ll_more ? View.GONE : View.VISIBLE);
		chat_close_more.setVisibility(panel == chat_ll_more ? View.VISIBLE : View.GONE);
		chat_ll_expression.setVisibility(panel == chat_ll_expression ? View.VISIBLE : View.GONE);
		chat_expression_uncheck.setVisibility(panel == chat_ll_expression ? View.GONE : View.VISIBLE);
		chat_expression_check.setVisibility(panel == chat_ll_expression ? View.VISIBLE : View.GONE);
		// Opening a panel hides the soft keyboard; closing all panels leaves the keyboard as it
		// was.
		if (panel != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					chat_editText.getWindowToken(), 0);
		}
	}

	/** 录进语音目录，话筒图随音量动 */
	private void startRecording() {
		if (!Mobile.isExitsSdcard()) {
			ToastUtils.show(context, R.string.Send_voice_need_sdcard_support);
			return;
		}
		// An AMR narrow-band file in the SDK voice directory, named by the current milliseconds.
		voiceFile = new File(PathUtil.getInstance().getVoicePath(), System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			recorder.release();
			recorder = null;
			ToastUtils.show(context, R.string.Recording_without_permission);
			return;
		}
		recordStart = SystemClock.elapsedRealtime();
		recording_hint.setText(R.string.move_up_to_cancel);
		recording_hint.setBackgroundResource(0);
		recording_container.setVisibility(View.VISIBLE);
		// Shows the first frame at once; the runnable then reposts itself.
		micAnimation.run();
	}

	/** 停止录音，send 时把一秒以上的录音作语音消息发出 */
	private void stopRecording(boolean send) {
		// recorder is null when nothing is being recorded or setup failed, so the call from
		// onDestroy then returns at once.
		if (recorder == null) {
			return;
		}
		mic_image.removeCallbacks(micAnimation);
		recording_container.setVisibility(View.GONE);
		// The length is measured before stop; 900 ms truncates to 0 and is rejected as too short.
		int length = (int) ((SystemClock.elapsedRealtime() - recordStart) / 1000);
		try {
			// release still has to run after a failed stop to free the recorder.
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
		}
		recorder.release();
		recorder = null;
		if (send && length < 1) {
			ToastUtils.show(context, R.string.The_recording_time_is_too_short);
		}
		// Cancelled and too-short clips delete their file so that discarded recordings do not pile
		// up.
		if (!send || length < 1) {
			voiceFile.delete();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(voiceFile, length));
		adapter.send(message);
	}

	private void pick(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		// The gift screen needs the partner's photo and id, and the wallpaper screen needs the
		// chat username; the joke and music screens get no extras.
		if (screen == GiveGiftActivity.class) {
			intent.putExtra("user_url", bean.getPhotoUrl());
			intent.putExtra("id", bean.getId());
		} else if (screen == BackgroundActivity.class) {
			intent.putExtra("name", toChatUsername);
		}
		startActivityForResult(intent, REQUEST_CODE_PICK);
	}

	@Override
	public void onClick(View v) {
		// The menu items also use this listener, as the cases below show, so any click first
		// closes an open menu.
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			menu = new ChatMenu(this, this) {
				@Override
				public boolean isLover() {
					return isLover;
				}
			};
			menu.showAsDropDown(top_right);
			break;
		case R.id.chat_send:
			String text = chat_editText.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				adapter.sendText(text);
				chat_editText.setText("");
			}
			break;
		case R.id.chat_speak:
			// 在输入框与按住说话之间切换
			showPanel(null);
			// Toggles by current visibility: a hidden record button is shown and the text box
			// hidden, and the reverse on the next click.
			boolean speak = chat_recording.getVisibility() != View.VISIBLE;
			chat_recording.setVisibility(speak ? View.VISIBLE : View.GONE);
			chat_editText.setVisibility(speak ? View.GONE : View.VISIBLE);
			break;
		case R.id.chat_add_more:
			showPanel(chat_ll_more);
			break;
		case R.id.chat_expression_uncheck:
			showPanel(chat_ll_expression);
			break;
		case R.id.chat_close_more:
		case R.id.chat_expression_check:
		case R.id.chat_editText:
			showPanel(null);
			break;
		case R.id.chat_ll_photo:
			new SendImageDialog(this, R.style.mydialogstyle) {
				@Override
				public void doGoToImg() {
					dismiss();
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							REQUEST_CODE_LOCAL);
				}

				@Override
				public void doGoToPhone() {
					dismiss();
					selectPicFromCamera();
				}

				@Override
				public void doGoToBk() {
					dismiss();
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
							REQUEST_CODE_BK);
				}
			}.show();
			break;
		case R.id.chat_ll_gift:
			pick(GiveGiftActivity.class);
			break;
		case R.id.chat_ll_funy:
			pick(JokeActivity.class);
			break;
		case R.id.chat_ll_music:
			pick(MusicActivity.class);
			break;
		case R.id.chat_menu_changebk:
			pick(BackgroundActivity.class);
			break;
		case R.id.chat_menu_buy_gold:
			startActivity(new Intent(this, BuyColdActivity.class));
			break;
		case R.id.chat_menu_complain:
			Intent complain = new Intent(this, ComplainActivity.class);
			complain.putExtra("name", bean.getNikename());
			complain.putExtra("uuid", bean.getId());
			startActivity(complain);
			break;
		case R.id.chat_menu_down:
			applyEnd(0, "已向对方发出结束私聊的申请，请等待对方同意");
			break;
		case R.id.chat_menu_lover:
			applyEnd(1, "已向对方发出结束恋人关系的申请，请等待对方同意");
			break;
		case R.id.chat_menu_save:
			// The save request goes out as a command with the sender's id and nickname; the
			// partner's answer arrives later as a broadcast handled by receiver.
			EMMessage save = cmd(Constant.APPLY_TO_SAVE_CHAT);
			save.setAttribute("id", PreferenceUtil.getString("id"));
			save.setAttribute("name", PreferenceUtil.getString("nickname"));
			adapter.send(save);
			ToastUtils.show(context, "已申请保存聊天记录，请等待对方同意");
			break;
		}
	}

	private void selectPicFromCamera() {
		if (!Mobile.isExitsSdcard()) {
			ToastUtils.show(context, R.string.sd_card_does_not_exist);
			return;
		}
		// The camera writes to this timestamp-named jpg, and onActivityResult uses it only if the
		// file exists afterwards.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
	}

	/** 相册返回的图片路径，找不到时提示并返回 null */
	private String picturePath(Uri uri) {
		String path = uri.getPath();
		// Queries all columns and reads DATA by its index. A null cursor keeps Uri.getPath, and an
		// empty cursor gives null.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
			cursor.close();
		}
		if (path == null || !new File(path).exists()) {
			ToastUtils.show(context, R.string.cant_find_pictures);
			return null;
		}
		return path;
	}

	private void sendPicture(String path, EMMessage message) {
		message.addBody(new ImageMessageBody(new File(path)));
		adapter.send(message);
	}

	/** 礼物、音乐的图片先下载到本地，再作图片消息发出 */
	private void sendRemotePicture(String url, final EMMessage message) {
		// The local target path is derived from the URL by StringUtil, and the message is sent
		// only after the download succeeds.
		final String path = StringUtil.getLocalFilePath(url);
		new DownLoadFile(url, path, new DownLoadFile.Callback() {
			@Override
			public void onSuccess() {
				// The download callbacks may run off the main thread, so sending and the toast are
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendPicture(path, message);
					}
				});
			}

			@Override
			public void onProcess(int pro) {
			}

			@Override
			public void onFailed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(context, R.string.send_fail);
					}
				});
			}
		}).getFile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 300, 23, 25 and 30 come from the gift, music, joke and wallpaper screens;
		// they are checked before RESULT_OK, whatever the request code.
		if (resultCode == 300) {
			GiftsBean gift = (GiftsBean) data.getSerializableExtra("gift");
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			message.setAttribute("gift", true);
			// The gift count defaults to 1 when the extra is missing.
			message.setAttribute("number", data.getIntExtra("number", 1));
			sendRemotePicture(gift.getPicUrl(), message);
		} else if (resultCode == 23) {
			MusicDetailBean music = (MusicDetailBean) data.getSerializableExtra("bean");
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			message.setAttribute("music", true);
			message.setAttribute("songname", music.getMusicName());
			message.setAttribute("authorname", music.getMusicSinger());
			message.setAttribute("musicurl", music.getMusicUrl());
			sendRemotePicture(music.getMusicPicUrl(), message);
		} else if (resultCode == 25) {
			JokerDeatilBean joke = (JokerDeatilBean) data.getSerializableExtra("bean");
			// Jokes are sent as plain text, with the subject and the content on separate lines.
			adapter.sendText(joke.getJokeSubject() + "\n" + joke.getJokeContent());
		} else if (resultCode == 30) {
			// 换成壁纸并告诉对方
			String url = data.getStringExtra("url");
			// The local path has to be cleared because setBackground prefers a local path over the
			// remote name.
			PreferenceUtil.putString(StringUtil.getBkKey(toChatUsername), url);
			PreferenceUtil.putString(StringUtil.getLoaclBkKey(toChatUsername), "");
			setBackground();
			EMMessage message = cmd(Constant.CMDMESSAGGE_BACK);
			message.setAttribute("path", url);
			adapter.send(message);
		} else if (resultCode == RESULT_OK) {
			String path = null;
			if (requestCode == REQUEST_CODE_CAMERA) {
				// The camera path is accepted only if the file now exists.
				path = cameraFile != null && cameraFile.exists() ? cameraFile.getAbsolutePath() : null;
			} else if (data != null && data.getData() != null) {
				path = picturePath(data.getData());
			}
			if (path == null) {
				return;
			}
			// A picked wallpaper is stored only on this device and, unlike the remote wallpaper
			// above, the partner is not told.
			if (requestCode == REQUEST_CODE_BK) {
				PreferenceUtil.putString(StringUtil.getLoaclBkKey(toChatUsername), path);
				setBackground();
			} else {
				sendPicture(path, EMMessage.createSendMessage(EMMessage.Type.IMAGE));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so a newer chat screen stays registered.
		if (activityInstance == this) {
			activityInstance = null;
		}
		unregisterReceiver(receiver);
		// Abandons any recording in progress and deletes its file; adapter.stop is the counterpart
		// of adapter.start in processLogic.
		stopRecording(false);
		adapter.stop();
		super.onDestroy();
	}
}
