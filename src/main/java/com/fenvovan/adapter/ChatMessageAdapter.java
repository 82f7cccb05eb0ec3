/*
 * Shows the whole chat-SDK conversation with one user. refresh reloads all messages, clears the
 * unread count and redraws; it runs on start, after each send completes, and when a new message
 * from that user arrives while started. Each message maps to one of ten row layouts by kind and
 * direction. Image rows are filled by LoadImageTask, which also receives this adapter for long
 * presses. Music and voice rows share one MediaPlayer, with playing holding the source now
 * playing. The owning screen must call start when opening and stop when closing.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.fenvovan.R;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.bean.ShowImageBean;
import com.fenvovan.net.LoadImageTask;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.NetworkUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.SmileUtils;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.widget.ChatSearchPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表（ChatActivity 与 HelloActivity 共用）：与一个用户的会话，按消息类型与方向选用
 * row_sent_* / row_received_* 行；发送消息、收到对方消息时刷新；长按图片在界面的 image_ll_detail 中查看大图，点语音播放。
 */
public class ChatMessageAdapter extends BaseAdapter implements ChatActivity.OnImageClick {
	/**
	 * The order follows getItemViewType: sent and received variants of each kind alternate. For
	 * example, a received voice message is 4*2+1 = 9, the last entry.
	 */
	private static final int[] LAYOUTS = { R.layout.row_sent_message, R.layout.row_received_message,
			R.layout.row_sent_picture, R.layout.row_received_picture, R.layout.row_sent_gift,
			R.layout.row_received_gift, R.layout.row_sent_music, R.layout.row_received_music, R.layout.row_sent_voice,
			R.layout.row_received_voice };
	private Activity activity;
	private LayoutInflater inflater;
	/** 对方环信 id */
	private String username;
	/** 对方头像 */
	private String userUrl;
	/**
	 * Replaced whole by refresh; it starts empty, so the count is 0 until start runs.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private DisplayImageOptions options;
	/**
	 * Non-null only between play and stopMusic.
	 */
	private MediaPlayer player;
	/**
	 * Source of the current player, compared in play to toggle and in showVoice to choose the
	 * animated icon.
	 */
	private String playing;

	private EMEventListener listener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Only new messages sent by this partner trigger a refresh; messages from others leave
			// the list as it is.
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
					&& username.equals(((EMMessage) event.getData()).getFrom())) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}
		}
	};

	public ChatMessageAdapter(Activity activity, String username, String userUrl) {
		this.activity = activity;
		this.username = username;
		this.userUrl = userUrl;
		inflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nealy_item_icon)
				.showImageForEmptyUri(R.drawable.nealy_item_icon).showImageOnFail(R.drawable.nealy_item_icon)
				.cacheInMemory(true).build();
	}

	/** 界面打开时：读出会话并开始接收对方消息 */
	public void start() {
		EMChatManager.getInstance().registerEventListener(listener);
		refresh();
	}

	/** 界面关闭时 */
	public void stop() {
		EMChatManager.getInstance().unregisterEventListener(listener);
		stopMusic();
	}

	/** 重新读出会话，未读数清零 */
	public void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		messages = conversation.getAllMessages();
		// Reading the conversation marks it read, so MainActivity's next badge count no longer
		// includes this partner's messages.
		conversation.resetUnreadMsgCount();
		notifyDataSetChanged();
	}

	/** 发给对方，完成后刷新列表 */
	public void send(EMMessage message) {
		// Addresses every outgoing message, text or CMD, to this partner.
		message.setReceipt(username);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				done(true);
			}

			@Override
			public void onError(int code, String error) {
				done(false);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			// Both outcomes refresh on the UI thread so the row shows its final state; a failure
			// also shows a toast.
			private void done(final boolean ok) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!ok) {
							ToastUtils.show(activity, R.string.send_fail);
						}
						refresh();
					}
				});
			}
		});
	}

	public void sendText(String text) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		send(message);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per entry of LAYOUTS, so ListView recycles rows only within the same
		// layout.
		return LAYOUTS.length;
	}

	/** 文字 0、图片 1、礼物 2、音乐 3、语音 4，乘 2 再加方向（收到为 1） */
	@Override
	public int getItemViewType(int position) {
		EMMessage message = messages.get(position);
		int kind = 0;
		if (message.getType() == EMMessage.Type.IMAGE) {
			// Image messages are split by attributes: gift wins over music, and neither means a
			// plain picture. Types other than image and voice, CMD included, stay kind 0 and use
			// text rows.
			kind = message.getBooleanAttribute("gift", false) ? 2 : message.getBooleanAttribute("music", false) ? 3 : 1;
		} else if (message.getType() == EMMessage.Type.VOICE) {
			kind = 4;
		}
		// For example, a sent gift is 2*2+0 = 4, which is row_sent_gift.
		return kind * 2 + (message.direct == EMMessage.Direct.RECEIVE ? 1 : 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final EMMessage message = messages.get(position);
		int type = getItemViewType(position);
		if (convertView == null) {
			// A recycled row already has this layout, because ListView recycles within one view
			// type.
			convertView = inflater.inflate(LAYOUTS[type], parent, false);
		}
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		// 与上一条相隔一分钟以上才显示时间
		if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > 60 * 1000) {
			// For example, messages at 10:00:00 and 10:00:45 share one stamp, while one at
			// 10:02:00 gets its own. A gap of exactly 60000 ms stays hidden because the test is
			// strictly greater.
			timestamp.setText(DateUtil.getStringDateLong2(message.getMsgTime()));
			timestamp.setVisibility(View.VISIBLE);
		} else {
			timestamp.setVisibility(View.GONE);
		}
		// Your own avatar comes from the stored photoUrl, the partner's from the constructor. An
		// empty path passes null, so the options' placeholder image is shown.
		String head = message.direct == EMMessage.Direct.SEND ? PreferenceUtil.getString("photoUrl") : userUrl;
		ImageLoader.getInstance().displayImage(TextUtils.isEmpty(head) ? null : Constant.PHOTO_URI + head,
				(ImageView) convertView.findViewById(R.id.iv_userhead), options);
		// Kind 0 is a text row: the message digest goes through SmileUtils for emoji spans, and
		// the method returns early.
		if (type / 2 == 0) {
			TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			content.setText(SmileUtils.getSmiledText(activity, NetworkUtil.getMessageDigest(message, activity)),
					TextView.BufferType.SPANNABLE);
			// 长按文字查词
			content.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					new ChatSearchPopWindow(activity).show(v);
					return true;
				}
			});
			return convertView;
		}
		if (type / 2 == 4) {
			showVoice(message, convertView);
			return convertView;
		}
		// Kinds 1 to 3 all come from messages of type IMAGE, so the body is an ImageMessageBody.
		ImageMessageBody body = (ImageMessageBody) message.getBody();
		// The thumbnail, local and remote paths, the target view and this adapter as OnImageClick
		// are all handed to LoadImageTask.
		new LoadImageTask().execute(body.getThumbnailUrl(), body.getLocalUrl(), body.getRemoteUrl(),
				message.getChatType(), convertView.findViewById(R.id.iv_sendPicture), activity, message, this);
		if (type / 2 == 2) {
			((TextView) convertView.findViewById(R.id.iv_gift_number)).setText("x" + message.getIntAttribute("number", 1));
		} else if (type / 2 == 3) {
			((TextView) convertView.findViewById(R.id.songname)).setText(message.getStringAttribute("songname", ""));
			((TextView) convertView.findViewById(R.id.authorname)).setText(message.getStringAttribute("authorname", ""));
			// An empty musicurl passes null, which play treats as a stop.
			convertView.findViewById(R.id.ll_plymusic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = message.getStringAttribute("musicurl", "");
					play(TextUtils.isEmpty(url) ? null : Constant.PHOTO_URI + url);
				}
			});
		}
		return convertView;
	}

	/** 语音行：时长，播放中的图标动起来，收到的语音播放前有未听标记 */
	private void showVoice(final EMMessage message, View convertView) {
		final VoiceMessageBody body = (VoiceMessageBody) message.getBody();
		boolean received = message.direct == EMMessage.Direct.RECEIVE;
		ImageView voice = (ImageView) convertView.findViewById(R.id.iv_voice);
		// Only the row whose local file matches playing shows the animated icon; every other row
		// shows the still icon.
		if (body.getLocalUrl().equals(playing)) {
			voice.setImageResource(received ? R.anim.voice_from_icon : R.anim.voice_to_icon);
			((AnimationDrawable) voice.getDrawable()).start();
		} else {
			voice.setImageResource(received ? R.drawable.chatfrom_voice_playing : R.drawable.chatto_voice_playing);
		}
		((TextView) convertView.findViewById(R.id.tv_length)).setText(body.getLength() + "\"");
		// Only received rows show the unread dot, and it hides once the voice has been clicked and
		// marked listened.
		if (received) {
			convertView.findViewById(R.id.iv_unread_voice).setVisibility(message.isListened() ? View.GONE : View.VISIBLE);
		}
		voice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A received file may not be downloaded yet; then only a toast is shown and
				// nothing plays.
				if (!new File(body.getLocalUrl()).exists()) {
					ToastUtils.show(activity, R.string.Is_download_voice_click_later);
					return;
				}
				// Marked listened before playing; the redraw hides the dot and starts the icon
				// animation.
				message.setListened(true);
				play(body.getLocalUrl());
				notifyDataSetChanged();
			}
		});
	}

	/** 点一次播放音乐或语音，再点同一个停止；放完时刷新语音行 */
	private void play(String source) {
		// same covers a null source and a tap on the active source, and both only stop playback.
		// Otherwise the previous player is released first, so one plays at a time. For example,
		// tapping voice A while A plays stops it, and tapping B while A plays stops A and starts
		// B.
		boolean same = source == null || source.equals(playing);
		stopMusic();
		if (same) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(source);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the natural end playing is cleared, and the redraw returns the voice icon
					// to its still image.
					stopMusic();
					notifyDataSetChanged();
				}
			});
			// Preparation is asynchronous and playback starts in onPrepared; playing is set only
			// after setup has not thrown.
			player.prepareAsync();
			playing = source;
		} catch (IOException e) {
			// A setDataSource failure releases the new player and clears playing.
			stopMusic();
			ToastUtils.show(activity, "播放失败");
		}
	}

	/**
	 * Can be called repeatedly; it clears playing even when no player exists.
	 */
	private void stopMusic() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
	}

	/** 长按图片：本地大图优先，否则按远程路径显示在 image_ll_detail 中，点一下关闭 */
	@Override
	public void onClickLong(ShowImageBean bean) {
		// The views are looked up in the owning activity, so the preview needs image_ll_detail,
		// pb_load_local and image_detail in that screen's layout.
		final View detail = activity.findViewById(R.id.image_ll_detail);
		final View progress = activity.findViewById(R.id.pb_load_local);
		detail.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);
		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detail.setVisibility(View.GONE);
			}
		});
		String uri = bean.getUri() != null ? bean.getUri().toString() : bean.getRemotepath();
		if (uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		ImageLoader.getInstance().displayImage(uri, (ImageView) activity.findViewById(R.id.image_detail),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The progress view hides whether loading completes or fails.
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						progress.setVisibility(View.GONE);
					}
				});
	}
}
