/*
 * Builds the conversation list. Each row pairs a chat conversation with the local profile of its
 * user, looked up by username in MyBaseDb on every bind. The profile fills in the avatar, level,
 * name, sex and age, the chat and lover grades and an evaluation badge. The application's chatTask
 * map, keyed by user id, marks users in an active chat and whether that chat is a lover chat. The
 * conversation itself supplies the unread badge, a text digest of the last message and that
 * message's time.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.MessageChatBean;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.db.MyBaseDb;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.SmileUtils;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.List;

public class MessageChatAdapter extends ModuleAdpaer<MessageChatBean> {
	/**
	 * Opened once in the constructor and queried by getView for each row's user.
	 */
	private MyBaseDb db;
	public MessageChatAdapter(Context context, List<MessageChatBean> result) {
		super(context, result);
		db = new MyBaseDb(context);
		// resetViewBeforeLoading clears a recycled avatar before the new one loads. The fallback
		// icon covers a failed load or an empty uri, and RGB_565 uses two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageOnFail(R.drawable.nealy_item_icon)
				.showImageForEmptyUri(R.drawable.nealy_item_icon)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("ok", "getview");
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, null);
		}
		LinearLayout rowLayout = getViewHolder(convertView, R.id.ll);
		RoundAngleImageView icon = getViewHolder(convertView, R.id.nealy_icon);
		ImageView level = getViewHolder(convertView, R.id.nealy_iv_level);
		TextView name = getViewHolder(convertView, R.id.nealy_tv_name);
		LinearLayout nealy_ll_sex = getViewHolder(convertView, R.id.nealy_ll_sex);
		ImageView nealy_iv_sex = getViewHolder(convertView, R.id.nealy_iv_sex);
		TextView  nealy_tv_sex = getViewHolder(convertView, R.id.nealy_tv_sex);
		TextView lover = getViewHolder(convertView, R.id.nealy_tv_lover);
		TextView chat = getViewHolder(convertView, R.id.nealy_tv_private_chat);
		TextView disposition = getViewHolder(convertView, R.id.nealy_tv_disposition);
		TextView state = getViewHolder(convertView, R.id.nealy_tv_state);
		TextView sign = getViewHolder(convertView, R.id.nealy_tv_sign);
		TextView unread_msg_number = getViewHolder(convertView, R.id.unread_msg_number);
		TextView nealy_tv_state_chart = getViewHolder(convertView, R.id.nealy_tv_state_chart);
		LinearLayout nealy_ll_state = getViewHolder(convertView, R.id.nealy_ll_state);
		// Stays false unless a local profile exists, which lets the later chatTask lookup rely on
		// bean being non-null.
		boolean isCharting=false;
		// 获取与此用户/群组的会话
		final MessageChatBean con = result.get(position);
		NealyBean bean = db.getUserBy(con.getUsername());
		// Without a local user the badges are hidden and the avatar, level and name reset, so a
		// recycled row keeps nothing of the user it showed before.
		nealy_ll_sex.setVisibility(bean != null ? View.VISIBLE : View.GONE);
		chat.setVisibility(bean != null ? View.VISIBLE : View.GONE);
		disposition.setVisibility(bean != null ? View.VISIBLE : View.GONE);
		if (bean!= null) {
			dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getPhotoUrl(), icon,options);
			StringUtil.setLevel(level, bean.getGradeCapacity());
			setSexandAge(nealy_iv_sex, nealy_tv_sex, nealy_ll_sex, bean.getSex(), bean.getAge());
			name.setText(bean.getNikename());
			chat.setText("私聊 "+bean.getGradeChat());
			if (bean.getAcceptVirtualLovers()== Constant.ACCEPTVIRTUALLOVERS) {
				lover.setVisibility(View.VISIBLE);
				lover.setText("恋人 "+bean.getGradeLover());
			} else {
				lover.setVisibility(View.GONE);
			}
			StringUtil.setBackGroundByevaluation(disposition, bean.getEvaluation());
			isCharting = FenvoVanApplication.getInstance().chatTask.containsKey(bean.getId()) ? true : false;
		} else {
			lover.setVisibility(View.GONE);
			dispayImage(null, icon, options);
			StringUtil.setLevel(level, 0);
			name.setText(con.getUsername());
		}
		// During an active chat the status line shows the chat label in place of the time. The
		// time stays hidden further down because state is set GONE here.
		if (isCharting) {
			nealy_ll_state.setVisibility(View.VISIBLE);
			state.setVisibility(View.GONE);
			boolean isLover = FenvoVanApplication.getInstance().chatTask.get(bean.getId()).isLover();
			nealy_tv_state_chart.setText(isLover ? "[恋人中]" : "[私聊中]");
		}else {
			nealy_ll_state.setVisibility(View.GONE);
		}
		// 显示未读消息数
		if (con.getUnreadMsgCount() > 0) {
			unread_msg_number.setText(String.valueOf(con.getUnreadMsgCount()));
			unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the badge's space, so the row layout does not shift
			// when the count drops to zero.
			unread_msg_number.setVisibility(View.INVISIBLE);
		}
		 
		// 把最后一条消息的内容作为item的message内容
		if (con.getMsgCount() != 0) {
			EMMessage lastMessage = con.getLastMessage();
			// The digest goes through SmileUtils.getSmiledText and is set as spannable text, so
			// any spans that call returns are kept.
			sign.setText(
					SmileUtils.getSmiledText(context,
							(getMessageDigest(lastMessage, (context)))),
					TextView.BufferType.SPANNABLE);
			if (isCharting) {
				
			} else {
				state.setText(DateUtil.getStringDateLong2(lastMessage.getMsgTime()));
				state.setVisibility(View.VISIBLE);
			}
		} else {
			// With no messages, the digest and time are cleared so a recycled row shows nothing of
			// its former conversation.
			sign.setText("");
			state.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Maps the message type to one line. A text message gives its body, prefixed with the voice
	 * call label when the is_voice_call attribute is true. An image gives the picture label plus
	 * its file name. Voice and file messages give only their labels, and any other type gives an
	 * empty string.
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest = "";
		switch (message.getType()) {
			case TXT:
				if (message.getBooleanAttribute("is_voice_call", false)) {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
				} else {
					TextMessageBody txtBody = (TextMessageBody) message.getBody();
					digest = txtBody.getMessage();
				}
				break;
			case IMAGE:
				ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
				digest = getStrng(context, R.string.picture) + imageBody.getFileName();
				break;
			case VOICE:
				digest = getStrng(context, R.string.voice);
				break;
			case FILE:
				digest = getStrng(context, R.string.file);
				break;
			default:
				System.err.println("error, unknow type");
				digest = "";
				break;
		}
	
		return digest;
	}
	
	String getStrng(Context context, int resId) {
		return context.getResources().getString(resId);
	}
	
	
	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
		return result== null ? 0 : result.size();
	}
	private void setSexandAge(ImageView iv,TextView tv,LinearLayout ll,int sex ,int age) {
		// Only the FEMALE constant selects the girl drawables; any other value, including unknown
		// ones, gets the boy style.
		if (sex == Constant.FEMALE) {
			ll.setBackgroundResource(R.drawable.pro_sex_girl_btn);
			iv.setImageResource(R.drawable.nealy_age_gril);
		} else {
			ll.setBackgroundResource(R.drawable.pro_sex_boy_btn);
			iv.setImageResource(R.drawable.nealy_age_boy);
		}
		tv.setText(age+ "");
	}
}
