/*
 * Android screen where the user edits a set of search filters: sex, online state, acceptance of
 * virtual lovers, an age range, three level ranges, hometown, current location and four hobby
 * texts. processLogic reads a JSON string and four list positions from the launching intent, and
 * initview restores the fields and highlights from them. onClick then changes the fields, opens
 * bottom popups backed by the two inner adapters, or starts ProvinceActivity. saveCondition writes
 * the positions and a JSON holding only the set filters to PreferenceUtil, sets result 200 and
 * finishes. The value -1 (or an empty string) means "no filter" throughout.
 */
package com.fenvovan.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.widget.ConditionPopupWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionActivity extends BaseActivity {
	/**
	 * Scratch reference shared by both adapters' getView; it is overwritten on every row bind and
	 * holds nothing between calls.
	 */
	private TextView tv;
	/**
	 * Row position chosen in each popup list. Row 0 is always the "不限" (no limit) row. These come
	 * in as intent extras and are saved to preferences, so the popup highlight and labels can be
	 * restored.
	 */
	private int ageSelect=0;
	private int loverSelect=0;
	private int chatSelect=0;
	private int capacitySelect=0;

	private TextView top_left, top_right;
	private Context context;

	private TextView condition_sex_boy, condition_sex_girl, condition_lover_yes, condition_lover_no,
			condition_online, condition_unline, condition_busy, condition_tv_lover_level,
			condition_tv_age, condition_tv_chat_level, condition_tv_nature,
			condition_tv_status_level, clear, condition_sex_null, condition_lover_null,condition_online_null, condition_tv_homedown, condition_tv_place;
	private LinearLayout condition_ll_age, condition_ll_lover_level, condition_ll_chat_level,
			condition_ll_nature, condition_ll_homedown, condition_ll_place, condition_ll_status_level,
			condition_ll_interest;
	private EditText condition_et_interest_book, condition_et_interest_film,
			condition_et_interest_music, condition_et_interest_game;

	/**
	 * Each of these three is -1 when its group has no choice; saveCondition then leaves the key
	 * out of the JSON.
	 */
	private int sex = -1;
	private int online =-1;
	private int acceptVirtualLovers = -1;
	
	private String hobbyBooks;
	private String hobbyFilm;
	private String hobbyMusic;
	private String hobbyGame;
	
	private String occupation;
	
	/**
	 * Range bounds for the filters; -1 on either end means that end is open. The popups set them
	 * from the row position, not from any text.
	 */
	private int age_start = -1;
	private int age_end = -1;
	private int gradeLover_start = -1;
	private int gradeLover_end = -1;
	
	private int gradeChat_start = -1;
	private int gradeChat_end = -1;

	private int gradeCapacity_start = -1;
	private int gradeCapacity_end = -1;
	
	/**
	 * Static, so the values outlive one instance of the screen. onResume shows them and onDestroy
	 * and the clear button reset them to "".
	 */
	public static String locus, hometown;
	
	/**
	 * Raw filter JSON taken from the "condition" intent extra; null or "" means nothing to
	 * restore.
	 */
	private String condition_json;
	/**
	 * Both adapters and the popup are created again each time a list is opened. The item listeners
	 * read these fields, so they always act on the latest popup.
	 */
	private PopAdpater adapter;
	private levelAdpater myadapter;
	private ConditionPopupWindow pop;
	
	/**
	 * Row labels for the age popup. The index matches ageSelect and the cases in the age listener;
	 * entry 0 is "不限".
	 */
	private String[] ageList = {"不限","20岁以下","21-25岁","26-30岁","31-40岁","41岁以上"};
	private String[] levelList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_condition);
	}

	@Override
	protected void findViewById() {
		top_left = (TextView) findViewById(R.id.top_left);
		top_right = (TextView)findViewById(R.id.top_right);

		condition_sex_boy = (TextView) findViewById(R.id.condition_sex_boy);
		condition_sex_girl = (TextView) findViewById(R.id.condition_sex_girl);
		condition_lover_yes = (TextView) findViewById(R.id.condition_lover_yes);
		condition_lover_no = (TextView) findViewById(R.id.condition_lover_no);
		condition_online = (TextView) findViewById(R.id.condition_online);
		condition_unline = (TextView) findViewById(R.id.condition_unline);
		condition_busy = (TextView) findViewById(R.id.condition_busy);
		condition_ll_age = (LinearLayout) findViewById(R.id.condition_ll_age);
		condition_tv_age = (TextView) findViewById(R.id.condition_tv_age);
		condition_sex_null = (TextView) findViewById(R.id.condition_sex_null);
		condition_lover_null = (TextView) findViewById(R.id.condition_lover_null);
		condition_online_null = (TextView) findViewById(R.id.condition_online_null);
		condition_ll_lover_level = (LinearLayout)findViewById(R.id.condition_ll_lover_level);
		condition_tv_lover_level = (TextView)findViewById(R.id.condition_tv_lover_level);
		condition_ll_chat_level = (LinearLayout) findViewById(R.id.condition_ll_chat_level);
		condition_tv_chat_level = (TextView) findViewById(R.id.condition_tv_chat_level);
		condition_ll_nature = (LinearLayout) findViewById(R.id.condition_ll_nature);
		condition_tv_nature = (TextView) findViewById(R.id.condition_tv_nature);
		condition_ll_homedown = (LinearLayout) findViewById(R.id.condition_ll_homedown);
		condition_tv_homedown = (TextView) findViewById(R.id.condition_tv_homedown);
		condition_ll_place = (LinearLayout) findViewById(R.id.condition_ll_place);
		condition_tv_place = (TextView) findViewById(R.id.condition_tv_place);
		condition_ll_status_level = (LinearLayout) findViewById(R.id.condition_ll_status_level);
		condition_tv_status_level = (TextView) findViewById(R.id.condition_tv_status_level);
		clear = (TextView) findViewById(R.id.tv_clear);
		condition_ll_interest = (LinearLayout) findViewById(R.id.condition_ll_interest);
		condition_et_interest_book = (EditText) findViewById(R.id.condition_et_interest_book);
		condition_et_interest_film = (EditText) findViewById(R.id.condition_et_interest_film);
		condition_et_interest_game = (EditText) findViewById(R.id.condition_et_interest_game);
		condition_et_interest_music = (EditText) findViewById(R.id.condition_et_interest_music);
	}

	@Override
	protected void setListener() {
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		condition_sex_boy.setOnClickListener(this);
		condition_sex_girl.setOnClickListener(this);
		condition_lover_yes.setOnClickListener(this);
		condition_lover_no.setOnClickListener(this);
		condition_online.setOnClickListener(this);
		condition_unline.setOnClickListener(this);
		condition_busy.setOnClickListener(this);
		condition_ll_age.setOnClickListener(this);
		condition_ll_lover_level.setOnClickListener(this);
		condition_ll_chat_level.setOnClickListener(this);
		condition_ll_nature.setOnClickListener(this);
		condition_ll_homedown.setOnClickListener(this);
		condition_ll_place.setOnClickListener(this);
		condition_ll_status_level.setOnClickListener(this);
		clear.setOnClickListener(this);
		condition_lover_null.setOnClickListener(this);
		condition_sex_null.setOnClickListener(this);
		condition_online_null.setOnClickListener(this);
		condition_ll_interest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Dispatch on the clicked view's id; each filter group has a "null" button, a set of
		// options, or a row that opens a popup or another screen.
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.top_right:
			
			// Confirm button: only this path persists anything. The cancel button (top_left)
			// finishes without saving.
			saveCondition();
			break;
		case R.id.condition_sex_null:
			// Each "null" button sets its group back to -1 and turns every option in the group
			// white, so none stays highlighted.
			sex = -1;
			condition_sex_girl.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_sex_boy.setBackgroundColor(getResources().getColor(R.color.white_color));
			break;
		case R.id.condition_sex_boy:
			// In each option group the chosen view gets the selected background and its siblings
			// get white, so only one option in a group is highlighted at a time.
			sex = Constant.MALE;
			condition_sex_girl
					.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_sex_boy
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_sex_girl:
			sex = Constant.FEMALE;
			condition_sex_boy.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_sex_girl
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_lover_null:
			acceptVirtualLovers = -1;
			condition_lover_no.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_lover_yes.setBackgroundColor(getResources().getColor(R.color.white_color));
			break;
		case R.id.condition_lover_yes:
			acceptVirtualLovers = Constant.ACCEPTVIRTUALLOVERS;
			condition_lover_no.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_lover_yes
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_lover_no:
			acceptVirtualLovers = Constant.NOACCEPTVIRTUALLOVERS;
			condition_lover_yes.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_lover_no
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_online_null:
			// online codes: 1 for condition_online, 2 for condition_busy, 3 for condition_unline.
			// initview uses the same mapping when it restores the highlight.
			condition_unline.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_online.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_busy.setBackgroundColor(getResources().getColor(R.color.white_color));
			online =-1;
			break;
		case R.id.condition_unline:
			online = 3;
			condition_busy.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_online.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_unline
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_busy:
			online = 2;
			condition_unline.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_online.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_busy
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_online:
			online = 1;
			condition_busy.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_unline.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_online
					.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
			break;
		case R.id.condition_ll_age:
			// The adapter starts with the current ageSelect highlighted. The listener below
			// updates it, the range and the label, then closes the popup.
			adapter = new PopAdpater(ageList, ageSelect);
			pop = new ConditionPopupWindow(ConditionActivity.this, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					ageSelect = position;
					adapter.notifyDataSetChanged(ageSelect);
					// Maps the row to bounds. Row 2 ("21-25岁") gives start 20 and end 25. Row 1
					// gives end 20 with start open. Row 5 gives start 40 with end open. Row 0
					// clears both ends.
					switch (position) {
					case 0:
						 age_start = -1;
						 age_end = -1;
						 break;
					case 1:
						 age_start = -1;
						 age_end = 20;
						 break;
					case 2:
						 age_start = 20;
						 age_end = 25;
						 break;
					case 3:
						 age_start = 25;
						 age_end = 30;
						 break;
					case 4:
						 age_start = 30;
						 age_end = 40;
						 break;
					case 5:
						 age_start = 40;
						 age_end = -1;
						 break;
					default:
						break;
					}
					// The label always comes from ageList, so it matches the row just picked.
					condition_tv_age.setText(ageList[position]);
					pop.dismiss();
				}
			}, adapter);
					// condition_sex_boy only serves as the anchor view for showAtLocation;
					// Gravity.BOTTOM places the popup at the bottom of the window.
					pop.showAtLocation(condition_sex_boy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.condition_ll_lover_level:
			// Level popup with 11 rows. Row 0 sets both ends to -1 and shows "不限". Row n sets
			// start and end both to n, so the filter is a single level: picking row 3 gives 3..3
			// and the label "3级".
			myadapter = new levelAdpater(loverSelect);
			pop = new ConditionPopupWindow(ConditionActivity.this, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					loverSelect = position;
					myadapter.notifyDataSetChanged(loverSelect);
					
					if (position==0) {
						gradeLover_end = -1;
						gradeLover_start = -1;
						condition_tv_lover_level.setText("不限");
					}else {
						gradeLover_end = position;
						gradeLover_start = position;
						condition_tv_lover_level.setText(position+"级");
					}
					pop.dismiss();
				}
			}, myadapter);
					pop.showAtLocation(condition_sex_boy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.condition_ll_chat_level:
			myadapter = new levelAdpater(chatSelect);
			pop = new ConditionPopupWindow(ConditionActivity.this, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					pop.dismiss();
					// Same row-to-range rule as the lover level: chatSelect holds the row and both
					// chat bounds get the same level.
					chatSelect = position;
					if (position==0) {
						gradeChat_end = -1;
						gradeChat_start = -1;
						condition_tv_chat_level.setText("不限");
					}else {
						gradeChat_end = position;
						gradeChat_start = position;
						condition_tv_chat_level.setText(position+"级");
					}
					myadapter.notifyDataSetChanged(chatSelect);
					pop.dismiss();
				}
			}, myadapter);
					pop.showAtLocation(condition_sex_boy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.condition_ll_homedown:
			// Starts ProvinceActivity with type 1 for hometown (type 0 for location below) and flg
			// 1. No activity result is read here; onResume shows whatever hometown and locus hold
			// when this screen comes back.
			Intent homeIntent = new Intent();
			homeIntent.setClass(context, ProvinceActivity.class);
			homeIntent.putExtra("type", 1);
			homeIntent.putExtra("flg", 1);
			startActivity(homeIntent);
			break;
		case R.id.condition_ll_place:
			Intent lousIntent = new Intent();
			lousIntent.setClass(context, ProvinceActivity.class);
			lousIntent.putExtra("type", 0);
			lousIntent.putExtra("flg", 1);
			startActivity(lousIntent);
			break;
		case R.id.condition_ll_status_level:
			
			// Capacity level popup, using the same 11-row adapter and the same single-level range
			// rule as the other level popups.
			myadapter = new levelAdpater(capacitySelect);
			pop = new ConditionPopupWindow(ConditionActivity.this, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					capacitySelect = position;
					myadapter.notifyDataSetChanged(position);

					if (position==0) {
						gradeCapacity_end = -1;
						gradeCapacity_start = -1;
						condition_tv_status_level.setText("不限");
					}else {
						gradeCapacity_end = position;
						gradeCapacity_start = position;
						condition_tv_status_level.setText(position+"级");
					}
					pop.dismiss();
				}
			}, myadapter);
					pop.showAtLocation(condition_sex_boy, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.tv_clear:
			// Clear resets every field, highlight, label and text box to "no filter". Nothing is
			// written to preferences until the confirm button runs saveCondition.
			capacitySelect=0;
			chatSelect=0;
			loverSelect=0;
			ageSelect=0;
			sex = -1;
			online = -1;
			acceptVirtualLovers = -1;
			age_start = -1;
			age_end = -1;
			gradeLover_start = -1;
			gradeChat_start = -1;
			gradeChat_end = -1;
			gradeLover_end = -1;
			gradeCapacity_start = -1;
			gradeCapacity_end = -1;
			// Clearing the static fields also matters because onResume shows them again.
			hometown = "";
			locus = "";
			condition_sex_girl
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_sex_boy
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_unline
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_online
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_busy
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_lover_no
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			condition_lover_yes
			.setBackgroundColor(getResources().getColor(R.color.white_color));
			
			condition_et_interest_book.setText("");
			condition_et_interest_film.setText("");
			condition_et_interest_music.setText("");
			condition_et_interest_game.setText("");
			
			hobbyBooks = "";
			hobbyFilm = "";
			hobbyGame = "";
			hobbyMusic = "";
			
			condition_tv_status_level.setText("不限");
			condition_tv_chat_level.setText("不限");
			condition_tv_age.setText("不限");
			condition_tv_lover_level.setText("不限");
			condition_tv_place.setText("");
			condition_tv_homedown.setText("");
			
			ToastUtils.show(context, "已清空筛选数据");
			
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		// The application context is stored once here and used afterwards for the toast and the
		// ProvinceActivity intents.
		context = getApplicationContext();
		levelList = new String[10];
		top_left.setText(R.string.cancel);
		top_right.setText(R.string.make_sure);
		top_right.setVisibility(View.VISIBLE);
		condition_json = getIntent().getStringExtra("condition");
		// A missing extra defaults to 0, the "不限" row, for each popup position.
		capacitySelect=getIntent().getIntExtra("capacitySelect", 0);
		chatSelect=getIntent().getIntExtra("chatSelect", 0);
		loverSelect=getIntent().getIntExtra("loverSelect", 0);
		ageSelect=getIntent().getIntExtra("ageSelect", 0);
		// Must run after findViewById and after the extras are read, since it writes to the views
		// from these fields.
		initview();
	}

	private void initview() {
		// Labels come from the saved row positions. Position 0 leaves the label set by the layout.
		if (capacitySelect!=0) {
			condition_tv_status_level.setText(capacitySelect + "级");
		}
		if (chatSelect!=0) {
			condition_tv_chat_level.setText(chatSelect + "级");
		}
		// ageSelect is used as an index into ageList, so it must be in 0..5; any other value
		// except -1 throws.
		if (ageSelect!=-1) {
			condition_tv_age.setText(ageList[ageSelect]);
		}
		if (loverSelect!=0) {
			condition_tv_lover_level.setText(loverSelect + "级");
		}
		// Each key is applied only if isHas finds it. A missing key leaves the field at its -1 or
		// null default, which matches how saveCondition omits unset filters.
		if (condition_json != null && !"".equals(condition_json)) {
			try {
				JSONObject json = new JSONObject(condition_json);
				if (isHas(json, "sex")) {
					sex = json.getInt("sex");
					// Any sex value other than Constant.FEMALE highlights the boy option.
					if (sex == Constant.FEMALE) {
						condition_sex_girl.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					} else {
						condition_sex_boy.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					}
				}
				if (isHas(json, "online")) {
					online = json.getInt("online");
					// An online value other than 1, 2 or 3 is still stored but highlights nothing.
					if (online == 1) {
						condition_online.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					} else if (online==3) {
						condition_unline.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					}else if(online==2){
						condition_busy.setBackgroundColor(getResources().getColor(R.color.nealy_condition_sel_background));
					}
				}
				if (isHas(json, "acceptVirtualLovers")) {
					acceptVirtualLovers = json.getInt("acceptVirtualLovers");
					// Any value other than Constant.NOACCEPTVIRTUALLOVERS highlights the "yes"
					// option.
					if (acceptVirtualLovers == Constant.NOACCEPTVIRTUALLOVERS) {
						condition_lover_no.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					} else {
						condition_lover_yes.setBackgroundColor(getResources().getColor(
								R.color.nealy_condition_sel_background));
					}
				}
				// Range bounds are restored only as numbers; their labels were already set from
				// the row positions above.
				if (isHas(json, "age_start")) {
					age_start = json.getInt("age_start");
				}
				if (isHas(json, "age_end")) {
					age_end = json.getInt("age_end");
				}
				if (isHas(json, "gradeLover_start")) {
					gradeLover_start = json.getInt("gradeLover_start");
				}
				if (isHas(json, "gradeLover_end")) {
					gradeLover_end = json.getInt("gradeLover_end");
				}
				if (isHas(json, "gradeChat_start")) {
					gradeChat_start = json.getInt("gradeChat_start");
				}
				if (isHas(json, "gradeChat_end")) {
					gradeChat_end = json.getInt("gradeChat_end");
				}
				
				if (isHas(json, "locus")) {
					// Writes the static field as well as the label, so onResume shows the same
					// value.
					locus = json.getString("locus");
					condition_tv_place.setText(locus);
				}
				if (isHas(json, "hometown")) {
					hometown = json.getString("hometown");
					condition_tv_homedown.setText(hometown);
				}
				if (isHas(json, "gradeCapacity_start")) {
					gradeCapacity_start = json.getInt("gradeCapacity_start");
				}
				if (isHas(json, "gradeCapacity_end")) {
					gradeCapacity_end = json.getInt("gradeCapacity_end");
				}
				if (isHas(json, "hobbyBooks")) {
					// Hobby text is put into the edit boxes; saveCondition reads it back from
					// them.
					hobbyBooks = json.getString("hobbyBooks");
					condition_et_interest_book.setText(hobbyBooks);
				}
				if (isHas(json, "hobbyFilm")) {
					hobbyFilm = json.getString("hobbyFilm");
					condition_et_interest_film.setText(hobbyFilm);
				}
				if (isHas(json, "hobbyGame")) {
					hobbyGame = json.getString("hobbyGame");
					condition_et_interest_game.setText(hobbyGame);
				}
				if (isHas(json, "hobbyMusic")) {
					hobbyMusic = json.getString("hobbyMusic");
					condition_et_interest_music.setText(hobbyMusic);
				}
				
			} catch (JSONException e) {
				// On malformed JSON or a value of the wrong type, fields set before the failing
				// key keep their values and the rest keep their defaults.
				e.printStackTrace();
			}
		}

	}

	/**
	 * True only when the key exists and its value is not JSON null.
	 */
	private boolean isHas(JSONObject json, String key) {
		if (!json.isNull(key) && json.has(key)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 保存筛选条件
	 */
	private void saveCondition() {
		// Row positions are saved apart from the JSON, since the JSON holds only range bounds and
		// cannot give back the popup row.
		PreferenceUtil.putInt("capacitySelect", capacitySelect);
		PreferenceUtil.putInt("chatSelect", chatSelect);
		PreferenceUtil.putInt("loverSelect", loverSelect);
		PreferenceUtil.putInt("ageSelect", ageSelect);
		// The object gets only filters that are set. Values of -1, null or empty strings are left
		// out, so an absent key means "no filter".
		JSONObject object =  new JSONObject();
		try {
			if (sex != -1) {
				object.put("sex", sex);
			}
			if (online !=-1) {
				object.put("online", online);
			}
			if (acceptVirtualLovers !=-1) {
				object.put("acceptVirtualLovers", acceptVirtualLovers);
			}
			if (age_start !=-1) {
				object.put("age_start", age_start);
			}
			if (age_end !=-1) {
				object.put("age_end", age_end);
			}
			
			if (gradeLover_start !=-1) {
				object.put("gradeLover_start", gradeLover_start);
			}
			if (gradeChat_start !=-1) {
				object.put("gradeChat_start", gradeChat_start);
			}
			
			if (gradeChat_end !=-1) {
				object.put("gradeChat_end", gradeChat_end);
			}
			if (gradeLover_end !=-1) {
				object.put("gradeLover_end", gradeLover_end);
			}
			if (gradeCapacity_start !=-1) {
				object.put("gradeCapacity_start", gradeCapacity_start);
			}
			if (gradeCapacity_end !=-1) {
				object.put("gradeCapacity_end", gradeCapacity_end);
			}
			if (locus !=null && !"".equals(locus)) {
				object.put("locus", locus);
			}
			if (hometown !=null && !"".equals(hometown)) {
				object.put("hometown", hometown);
			}
			// Hobby fields are refreshed from the edit boxes only at save time, replacing any
			// value restored from JSON.
			hobbyBooks = condition_et_interest_book.getText().toString();
			if (!TextUtils.isEmpty(hobbyBooks)) {
				object.put("hobbyBooks", hobbyBooks);
			}
			hobbyFilm = condition_et_interest_film.getText().toString();
			if (!TextUtils.isEmpty(hobbyFilm)) {
				object.put("hobbyFilm", hobbyFilm);
			}
			hobbyGame = condition_et_interest_game.getText().toString();
			if (!TextUtils.isEmpty(hobbyGame)) {
				object.put("hobbyGame", hobbyGame);
			}
			hobbyMusic = condition_et_interest_music.getText().toString();
			if (!TextUtils.isEmpty(hobbyMusic)) {
				object.put("hobbyMusic", hobbyMusic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An object with no keys is stored as "" rather than "{}", the form initview treats as no
		// conditions.
		if (object.length()>0) {
			PreferenceUtil.putString("condition_json", object.toString());
		}else {
			PreferenceUtil.putString("condition_json", "");
		}
		Log.e("ok", object.toString());  
		// Result code 200 tells the caller that filters were saved; cancelling finishes without
		// setting one.
		setResult(200);
		finish();
	}
	
	
	
	
	
	@Override
	
	protected void onResume() {
		super.onResume();
		// Runs after returning from ProvinceActivity too, so the labels pick up the current static
		// values.
		condition_tv_homedown.setText(hometown);
		condition_tv_place.setText(locus);
	}
	@Override
	protected void onDestroy() {
		// Resets the shared static values so the next instance starts without them unless its JSON
		// supplies them.
		hometown="";
		locus="";
		super.onDestroy();
	}
	
	/**
	 * Adapter for the level popups. It always shows 11 rows, "不限" and then 1级 to 10级, and
	 * highlights the row at select.
	 */
	public class levelAdpater extends BaseAdapter {
		private int select;

		public levelAdpater( int select) {
			this.select = select;
		}

		@Override
		public int getCount() {
			return 11;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given; otherwise one is inflated without a
			// parent.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.popupwindow_item, null);
			}
			tv = (TextView) convertView.findViewById(R.id.text);
			if (position==0) {
				tv.setText("不限");
			}else {
				tv.setText(position+"级");
			}
			
			// Both branches set the background, so a reused row never keeps an old highlight.
			if (position == select) {
				tv.setBackgroundResource(R.drawable.popupwidowbk);
			} else {
				tv.setBackgroundDrawable(null);
			}
			return convertView;
		}
		
		/**
		 * Moves the highlight to index, then asks the list to rebind its rows.
		 */
		public void notifyDataSetChanged(int index) {
			select = index;
			super.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Adapter for popups whose rows are a fixed string array, such as ageList; select marks the
	 * highlighted row.
	 */
	public class PopAdpater extends BaseAdapter {
		private int select;
		private String[] list;
		public PopAdpater(String[] list, int select) {
			this.select = select;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.popupwindow_item, null);
			}
			tv = (TextView) convertView.findViewById(R.id.text);
			tv.setText(list[position]);
			// As in levelAdpater, the background is set in both branches so reused rows lose a
			// stale highlight.
			if (position == select) {
				tv.setBackgroundResource(R.drawable.popupwidowbk);
			} else {
				tv.setBackgroundDrawable(null);
			}
			return convertView;
		}

		
		
		/**
		 * Updates the highlighted row and rebinds the list, as in levelAdpater.
		 */
		public void notifyDataSetChanged(int index) {
			select = index;
			super.notifyDataSetChanged();
		}
		
	}
	
	public enum WidowCategory {
		CHAT,LOVER,STATUS,AGE;
	}
	
	
	
}
