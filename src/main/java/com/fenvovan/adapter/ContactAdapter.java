/*
 * Binds a contact list into adapter rows, lovers first and then friends, with a header row opening
 * each group. getCount adds the sizes of both lists and treats a null list as empty. getView maps
 * a position below lover.size() to the lover list, and any other position to friends at position
 * minus lover.size(). Each row is filled from one NealyBean: state label, last-active time,
 * distance from the application-wide coordinates, name, level, sex and age badge, chat and lover
 * grades, evaluation tag and signature. The avatar loads asynchronously through Universal Image
 * Loader. The private setters and the fade-in listener are reached only from getView.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.TextUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Both lists are held by reference, not copied, so edits the caller makes to them are seen on
	 * the next getCount and getView; either may be null.
	 */
	private ArrayList<NealyBean> friends;
	private ArrayList<NealyBean> lover;

	public ContactAdapter(Context context, ArrayList<NealyBean> friends,
			ArrayList<NealyBean> lover) {
		super();
		this.context = context;
		this.friends = friends;
		this.lover = lover;
		// The loader is the shared singleton. These options show default_image for a missing,
		// empty or failed avatar, cache decoded images in memory and on disk, and decode as
		// RGB_565, which takes two bytes per pixel instead of four.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Null counts as empty. For example, 2 lovers and 3 friends give 5 rows, and a null lover
		// list with 3 friends gives 3 rows.
		if (lover == null) {
			if (friends == null) {
				return 0;
			} else {
				return friends.size();
			}
		} else {
			if (friends == null) {
				return lover.size();
			} else {
				return friends.size() + lover.size();
			}
		}

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id points to the same contact only while
		// neither list changes.
		return position;
	}

	ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Field initialisers run before the constructor body, so this listener exists before options
	 * is built; one instance serves every row.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and its child views cached in a ViewHolder tag only when no recycled
		// view is passed in. A recycled view brings back its holder, so every view field below
		// must be written on each call, or values from the contact it last showed would stay.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.listview_contact_item, null);
			viewHolder = new ViewHolder();
			viewHolder.listview_contact_item_ll_title = (LinearLayout) convertView
					.findViewById(R.id.listview_contact_item_ll_title);
			viewHolder.listview_contact_item_tv_title = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_title);
			viewHolder.listview_contact_item_iv_icon = (RoundAngleImageView) convertView
					.findViewById(R.id.listview_contact_item_iv_icon);
			viewHolder.listview_contact_item_tv_name = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_name);
			viewHolder.listview_contact_item_iv_level = (ImageView) convertView
					.findViewById(R.id.listview_contact_item_iv_level);
			viewHolder.listview_contact_item_iv_sex = (ImageView) convertView
					.findViewById(R.id.listview_contact_item_iv_sex);
			viewHolder.listview_contact_item_tv_age = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_age);
			viewHolder.listview_contact_item_tv_private_chat = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_private_chat);
			viewHolder.listview_contact_item_tv_lover = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_lover);
			viewHolder.listview_contact_item_tv_disposition = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_disposition);
			viewHolder.listview_contact_item_tv_sign = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_sign);
			viewHolder.listview_contact_item_tv_state = (TextView) convertView
					.findViewById(R.id.listview_contact_item_tv_state);
			viewHolder.listview_contact_item_ll_sex_age = (LinearLayout) convertView
					.findViewById(R.id.listview_contact_item_ll_sex_age);
			// spite is looked up as a plain View, and every state branch below hides it.
			viewHolder.spite = convertView.findViewById(R.id.spite);
			viewHolder.nealy_tv_time = (TextView) convertView
					.findViewById(R.id.nealy_tv_time);
			viewHolder.nealy_tv_distance = (TextView) convertView
					.findViewById(R.id.nealy_tv_distance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A header shows only on the first row of each group and is hidden on every other row.
		// With no lovers, only position 0 gets the friends title. With lovers, position 0 gets the
		// lovers title and position lover.size() gets the friends title; with 2 lovers, for
		// example, the friends header sits on position 2.
		if (lover == null || lover.size() == 0) {
			if (position == 0) {
				viewHolder.listview_contact_item_ll_title
						.setVisibility(View.VISIBLE);
				viewHolder.listview_contact_item_tv_title.setText("好友");
			} else {
				viewHolder.listview_contact_item_ll_title
						.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				viewHolder.listview_contact_item_ll_title
						.setVisibility(View.VISIBLE);
				viewHolder.listview_contact_item_tv_title.setText("恋人");
			} else if (position == lover.size()) {
				viewHolder.listview_contact_item_ll_title
						.setVisibility(View.VISIBLE);
				viewHolder.listview_contact_item_tv_title.setText("好友");
			} else {
				viewHolder.listview_contact_item_ll_title
						.setVisibility(View.GONE);
			}
		}

		String photoUrl = "";
		// With no lovers, the position indexes friends directly. getCount then equals
		// friends.size(), or 0 when friends is null, so the position is always in range here.
		if (lover == null || lover.size() == 0) {
			int state = friends.get(position).getCurrState();
			String stateCh = "离线";
			String stateColor = "#A9A69D";
			// State 2 alone makes the state label visible; states 1 and 3 and any other value hide
			// it. Text and colour are still written on every call, so a recycled row that turns
			// busy shows the right text. An unknown state keeps the offline text and colour set
			// just above.
			if (state == 1) {
				stateCh = "在线";
				stateColor = "#00A3FF";
				viewHolder.spite.setVisibility(View.GONE);
				viewHolder.listview_contact_item_tv_state
						.setVisibility(View.GONE);
			} else if (state == 2) {
				stateCh = "忙碌";
				stateColor = "#FE2475";
				viewHolder.spite.setVisibility(View.GONE);
				viewHolder.listview_contact_item_tv_state
						.setVisibility(View.VISIBLE);
			} else if (state == 3) {
				stateCh = "离线";
				stateColor = "#A9A69D";
				viewHolder.spite.setVisibility(View.GONE);
				viewHolder.listview_contact_item_tv_state
						.setVisibility(View.GONE);
			} else {
				viewHolder.spite.setVisibility(View.GONE);
				viewHolder.listview_contact_item_tv_state
						.setVisibility(View.GONE);
			}
			viewHolder.listview_contact_item_tv_state.setTextColor(Color
					.parseColor(stateColor));
			viewHolder.listview_contact_item_tv_state.setText(stateCh);

			viewHolder.nealy_tv_time.setText(DateUtil.friendly_time(friends
					.get(position).getLastactive()));
			// TextUtils here is the app's own helper, not android.text.TextUtils, which is written
			// out in full below for the empty check. An empty distance is shown as 0.
			String distance = TextUtils.getDistance(friends.get(position)
					.getLongitude(), friends.get(position).getLatitude(),
					FenvoVanApplication.longitude, FenvoVanApplication.latitude);
			viewHolder.nealy_tv_distance
					.setText((android.text.TextUtils.isEmpty(distance) ? "0"
							: distance));
			viewHolder.listview_contact_item_tv_name.setText(friends
					.get(position).getNikename());
			photoUrl = friends.get(position).getPhotoUrl();
			setLevel(viewHolder.listview_contact_item_iv_level,
					friends.get(position).getGradeCapacity());
			setSexandAge(viewHolder.listview_contact_item_iv_sex,
					viewHolder.listview_contact_item_tv_age,
					viewHolder.listview_contact_item_ll_sex_age, friends
							.get(position).getSex(), friends.get(position)
							.getAge());
			// Each grade is appended to a fixed label by string concatenation, so a chat grade of
			// 3 shows as the label followed by 3.
			viewHolder.listview_contact_item_tv_private_chat.setText("私聊"
					+ friends.get(position).getGradeChat());
			viewHolder.listview_contact_item_tv_lover.setText("恋人"
					+ friends.get(position).getGradeLover());
			setEva(viewHolder.listview_contact_item_tv_disposition, friends
					.get(position).getSex(), friends.get(position)
					.getEvaluation());
			viewHolder.listview_contact_item_tv_sign.setText(friends
					.get(position).getSignature());
		} else {
			// Positions below lover.size() are lovers, and the rest fall through to friends with
			// the offset removed. For example, with 2 lovers, position 4 reads friends.get(2).
			if (position < lover.size()) {
				// This repeats the friends-only binding on the lover bean; the setText calls come
				// in a different order, but every field is still written.
				int state = lover.get(position).getCurrState();
				String stateCh = "离线";
				String stateColor = "#A9A69D";
				if (state == 1) {
					stateCh = "在线";
					stateColor = "#00A3FF";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				} else if (state == 2) {
					stateCh = "忙碌";
					stateColor = "#FE2475";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.VISIBLE);
				} else if (state == 3) {
					stateCh = "离线";
					stateColor = "#A9A69D";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				} else {
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				}
				viewHolder.nealy_tv_time.setText(DateUtil.friendly_time(lover
						.get(position).getLastactive()));
				String distance = TextUtils.getDistance(lover.get(position)
						.getLongitude(), lover.get(position).getLatitude(),
						FenvoVanApplication.longitude, FenvoVanApplication.latitude);
				viewHolder.nealy_tv_distance
						.setText((android.text.TextUtils.isEmpty(distance) ? "0"
								: distance));
				viewHolder.listview_contact_item_tv_state.setTextColor(Color
						.parseColor(stateColor));
				viewHolder.listview_contact_item_tv_state.setText(stateCh);
				viewHolder.listview_contact_item_tv_name.setText(lover.get(
						position).getNikename());
				photoUrl = lover.get(position).getPhotoUrl();
				setLevel(viewHolder.listview_contact_item_iv_level, lover.get(
						position).getGradeCapacity());
				setSexandAge(viewHolder.listview_contact_item_iv_sex,
						viewHolder.listview_contact_item_tv_age,
						viewHolder.listview_contact_item_ll_sex_age, lover
								.get(position).getSex(), lover.get(position)
								.getAge());
				viewHolder.listview_contact_item_tv_private_chat.setText("私聊"
						+ lover.get(position).getGradeChat());
				viewHolder.listview_contact_item_tv_lover.setText("恋人"
						+ lover.get(position).getGradeLover());
				setEva(viewHolder.listview_contact_item_tv_disposition, lover
						.get(position).getSex(), lover.get(position)
						.getEvaluation());
				viewHolder.listview_contact_item_tv_sign.setText(lover.get(
						position).getSignature());
			} else {

				// position - lover.size() is at most friends.size() - 1 because getCount is the
				// sum of both sizes. If friends were null, getCount would be lover.size() and this
				// branch would not be reached.
				int state = friends.get(position - lover.size())
						.getCurrState();
				String stateCh = "离线";
				String stateColor = "#A9A69D";
				if (state == 1) {
					stateCh = "在线";
					stateColor = "#00A3FF";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				} else if (state == 2) {
					stateCh = "忙碌";
					stateColor = "#FE2475";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.VISIBLE);
				} else if (state == 3) {
					stateCh = "离线";
					stateColor = "#A9A69D";
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				} else {
					viewHolder.spite.setVisibility(View.GONE);
					viewHolder.listview_contact_item_tv_state
							.setVisibility(View.GONE);
				}
				viewHolder.listview_contact_item_tv_state.setTextColor(Color
						.parseColor(stateColor));
				viewHolder.listview_contact_item_tv_state.setText(stateCh);

				viewHolder.nealy_tv_time.setText(DateUtil
						.friendly_time(friends.get(position - lover.size())
								.getLastactive()));
				String distance = TextUtils.getDistance(friends.get(
						position - lover.size()).getLongitude(), friends.get(
						position - lover.size()).getLatitude(),
						FenvoVanApplication.longitude,
						FenvoVanApplication.latitude);
				viewHolder.nealy_tv_distance
						.setText((android.text.TextUtils.isEmpty(distance) ? "0"
								: distance));

				viewHolder.listview_contact_item_tv_name.setText(friends
						.get(position - lover.size()).getNikename());
				photoUrl = friends.get(position - lover.size()).getPhotoUrl();
				setLevel(viewHolder.listview_contact_item_iv_level,
						friends.get(position - lover.size()).getGradeCapacity());
				setSexandAge(viewHolder.listview_contact_item_iv_sex,
						viewHolder.listview_contact_item_tv_age,
						viewHolder.listview_contact_item_ll_sex_age,
						friends.get(position - lover.size()).getSex(),
						friends.get(position - lover.size()).getAge());
				viewHolder.listview_contact_item_tv_private_chat.setText("私聊"
						+ friends.get(position - lover.size())
								.getGradeChat());
				viewHolder.listview_contact_item_tv_lover.setText("恋人"
						+ friends.get(position - lover.size()).getGradeLover());
				setEva(viewHolder.listview_contact_item_tv_disposition,
						friends.get(position - lover.size()).getSex(),
						friends.get(position - lover.size()).getEvaluation());
				viewHolder.listview_contact_item_tv_sign.setText(friends
						.get(position - lover.size()).getSignature());
			}
		}

		// This runs once per bind, after the chosen branch has set photoUrl.
		// UrlUtil.download_photo builds the URL from the bean's photo path, and the listener fades
		// the image in the first time a given URI finishes loading.
		imageLoader.displayImage(
				UrlUtil.download_photo(context, photoUrl),
				viewHolder.listview_contact_item_iv_icon, options,
				animateFirstListener);

		return convertView;
	}

	/**
	 * Sets the evaluation text and picks its background from sex and text. The string "null" and
	 * the empty string, compared ignoring case, become the unknown label; a Java null skips that
	 * swap and falls to the last background. For Constant.MALE, two named evaluations and the
	 * unknown label each get their own background and any other text gets boy03. Every other sex
	 * value uses the girl set the same way, so an unmatched text for a female gets girl03.
	 */
	private void setEva(TextView textView, int sex, String evals) {
		if ("null".equalsIgnoreCase(evals) || "".equalsIgnoreCase(evals)) {
			evals = "不好说";
		}
		textView.setText(evals);
		if (sex == Constant.MALE) {
			if ("成熟稳重".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
			} else if ("不好说".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
			} else if ("阳光风趣".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
			} else {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
			}
		} else {
			if ("俏皮可爱".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
			} else if ("不好说".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
			} else if ("大方果敢".equalsIgnoreCase(evals)) {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
			} else {
				textView.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
			}
		}
	}

	/**
	 * Only a sex equal to Constant.FEMALE gets the girl background and icon; any other value gets
	 * the boy pair. The age is shown as its decimal text, so an age of 0 shows as 0.
	 */
	private void setSexandAge(ImageView imageView_item_discover_sex,
			TextView textView_item_discover_age,
			LinearLayout linearLayout_item_discover_sex, int sex, int age) {
		if (sex == Constant.FEMALE) {
			linearLayout_item_discover_sex
					.setBackgroundResource(R.drawable.pro_sex_girl_btn);
			imageView_item_discover_sex
					.setImageResource(R.drawable.nealy_age_gril);
		} else {
			linearLayout_item_discover_sex
					.setBackgroundResource(R.drawable.pro_sex_boy_btn);
			imageView_item_discover_sex
					.setImageResource(R.drawable.nealy_age_boy);
		}
		textView_item_discover_age.setText(age + "");

	}

	/** 显示用户等级 */
	private void setLevel(ImageView imageView_item_discover_level, int level) {
		// Visibility is reset to VISIBLE first because a recycled row may have been made INVISIBLE
		// for level 0. Level 0 hides the badge but keeps its space, and levels 1 to 9 each get
		// their own icon. Every other value, such as 10, 15 or -1, gets the level 10 icon.
		imageView_item_discover_level.setVisibility(View.VISIBLE);
		switch (level) {
		case 0:
			imageView_item_discover_level.setVisibility(View.INVISIBLE);
			break;
		case 1:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_1_icon);
			break;
		case 2:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_2_icon);
			break;
		case 3:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_3_icon);
			break;
		case 4:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_4_icon);
			break;
		case 5:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_5_icon);
			break;
		case 6:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_6_icon);
			break;
		case 7:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_7_icon);
			break;
		case 8:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_8_icon);
			break;
		case 9:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_9_icon);
			break;

		default:
			imageView_item_discover_level
					.setImageResource(R.drawable.level_10_icon);
			break;
		}

	}

	/**
	 * Fades an avatar in over 500 ms only the first time its URI completes loading with a bitmap.
	 * Later loads of the same URI, such as on a recycled row, show at once. The URI record is
	 * static, so every adapter instance shares it. Nothing here removes entries, and the list is
	 * wrapped as synchronized so each single call is locked.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a URI that came back without a
			// bitmap can still fade in on a later load.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * One holder per inflated row, stored as its tag, so findViewById runs only at inflation and
	 * not on every bind.
	 */
	class ViewHolder {
		LinearLayout listview_contact_item_ll_title;
		TextView listview_contact_item_tv_title;
		LinearLayout listview_contact_item_ll_sex_age;
		RoundAngleImageView listview_contact_item_iv_icon;
		TextView listview_contact_item_tv_name;
		ImageView listview_contact_item_iv_level;
		ImageView listview_contact_item_iv_sex;
		TextView listview_contact_item_tv_age;
		TextView listview_contact_item_tv_sign;
		TextView listview_contact_item_tv_private_chat;
		TextView listview_contact_item_tv_lover;
		TextView nealy_tv_time;
		TextView nealy_tv_distance;
		TextView listview_contact_item_tv_disposition;
		TextView listview_contact_item_tv_state;
		View spite;

	}

}
