/*
 * Hosts four tabs (nearby, message, contact, mine) whose button ids, containers, titles, icons and
 * fragments sit in parallel arrays indexed 0 to 3. Only the nearby fragment is added at start; the
 * others are added on first visit and are afterwards only hidden and shown, so each keeps its
 * state. While resumed, an SDK event listener updates the unread badge on the message tab and
 * refreshes the message list when that tab is current. Launch or new intents carrying conflict or
 * account_removed extras raise a one-time dialog that logs out, clears stored ids and opens the
 * login screen.
 */
package com.fenvovan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.fenvovan.BaseActivity;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.R;
import com.fenvovan.fragment.ContactFragment;
import com.fenvovan.fragment.MessageFragment;
import com.fenvovan.fragment.MineFragment;
import com.fenvovan.fragment.NearlyFragment;
import com.fenvovan.helper.HXSDKHelper;
import com.fenvovan.utils.PreferenceUtil;

import java.util.Hashtable;

/**
 * 主界面：附近、消息、联系人、我的四个页签
 */
public class MainActivity extends BaseActivity {
	/**
	 * All five arrays share one index: entry i of each belongs to tab i, and tabIcons and
	 * tabTitles below are sized 4 to match.
	 */
	private static final int[] TAB_IDS = { R.id.tab_button_nearby, R.id.tab_button_message, R.id.tab_button_contact, R.id.tab_button_mine };
	private static final int[] CONTAINER_IDS = { R.id.fragment_nealy, R.id.fragment_message, R.id.fragment_contact, R.id.fragment_mine };
	private static final int[] TITLES = { R.string.tab_nealy_title, R.string.tab_message_title, R.string.tab_contact_title, R.string.tab_mine_title };
	private static final int[] ICONS_NOR = { R.drawable.tab_internal_nor, R.drawable.tab_chat_nor, R.drawable.tab_contact_nor, R.drawable.tab_me_nor };
	private static final int[] ICONS_SEL = { R.drawable.tab_internal_select, R.drawable.tab_chat_sel, R.drawable.tab_contact_sel, R.drawable.tab_me_sel };

	/** 账号在别处登录或被移除后为true，消息页不再刷新 */
	public boolean isConflict = false;

	/**
	 * Initialised from this when the activity object is built; used for the alert dialog and the
	 * login intent.
	 */
	private Context context = this;
	private NearlyFragment nearlyFragment;
	private Fragment[] fragments;
	private ImageView[] tabIcons = new ImageView[4];
	private TextView[] tabTitles = new TextView[4];
	private TextView tab_unread_notify;
	/**
	 * Index of the visible tab; index 1 is the message tab, which the event listener checks before
	 * refreshing.
	 */
	private int currentIndex;

	/** 新消息到达：更新未读数，正在看消息页时刷新列表 */
	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Only new-message events are handled, and the badge and list updates are posted to
			// the UI thread.
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUnreadLabel();
						if (currentIndex == 1) {
							((MessageFragment) fragments[1]).refresh();
						}
					}
				});
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_main);
		FenvoVanApplication.getInstance().addActivity(this);
		// 登录成功，关闭启动、登录、注册页
		FenvoVanApplication.getInstance().exitLogin();
	}

	@Override
	protected void findViewById() {
		for (int i = 0; i < TAB_IDS.length; i++) {
			ViewGroup tab = (ViewGroup) findViewById(TAB_IDS[i]);
			// Inflating with a root attaches the button layout into the tab container and returns
			// that container, so the lookups below search inside it.
			View button = getLayoutInflater().inflate(R.layout.native_tab_button, tab);
			tabIcons[i] = (ImageView) button.findViewById(R.id.tab_btn_default);
			tabTitles[i] = (TextView) button.findViewById(R.id.tab_btn_title);
			tabTitles[i].setText(TITLES[i]);
			// Only the message tab keeps a reference to its unread badge view.
			if (TAB_IDS[i] == R.id.tab_button_message) {
				tab_unread_notify = (TextView) button.findViewById(R.id.tab_unread_notify);
			}
		}
	}

	@Override
	protected void setListener() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void processLogic() {
		nearlyFragment = new NearlyFragment();
		fragments = new Fragment[] { nearlyFragment, new MessageFragment(), new ContactFragment(), new MineFragment() };
		// Only the first fragment is added now; onClick adds each of the others the first time its
		// tab is chosen.
		getSupportFragmentManager().beginTransaction().add(CONTAINER_IDS[0], nearlyFragment).commit();
		showTab(0);
		// The launch intent may already carry a conflict or removal flag.
		checkAccount(getIntent());
	}

	@Override
	public void onClick(View v) {
		int index = 0;
		// Finds the tapped tab by matching its view id against TAB_IDS; for example, a tap on
		// tab_button_contact stops at index 2.
		while (TAB_IDS[index] != v.getId()) {
			index++;
		}
		// Tapping the current tab changes nothing.
		if (index == currentIndex) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		// The old tab is hidden, not removed, so its fragment keeps its views and state.
		trx.hide(fragments[currentIndex]);
		if (!fragments[index].isAdded()) {
			trx.add(CONTAINER_IDS[index], fragments[index]);
		}
		trx.show(fragments[index]).commit();
		// showTab also updates currentIndex, which the event listener relies on.
		showTab(index);
	}

	private void showTab(int index) {
		currentIndex = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Only the tab at index gets the selected icon and colour; all others are reset to
			// normal.
			tabIcons[i].setImageResource(i == index ? ICONS_SEL[i] : ICONS_NOR[i]);
			tabTitles[i].setTextColor(getResources().getColor(i == index ? R.color.tab_select_color : R.color.tab_nor_color));
		}
		updateUnreadLabel();
	}

	/** 消息页签上显示所有会话的未读消息数 */
	public void updateUnreadLabel() {
		// Sums unread counts over every conversation while holding the table's lock. For example,
		// 60 and 45 give 105, shown as 99+, and a total of 0 hides the badge.
		int count = 0;
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		synchronized (conversations) {
			for (EMConversation conversation : conversations.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		tab_unread_notify.setText(count > 99 ? "99+" : String.valueOf(count));
		tab_unread_notify.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
		// The listener is registered only while the activity is resumed and removed in onPause.
		// Messages that arrive in between are picked up by the recount here.
		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkAccount(intent);
	}

	/** 账号在其他设备登录或被移除：提示后回到登录页 */
	private void checkAccount(Intent intent) {
		boolean conflict = intent.getBooleanExtra("conflict", false);
		boolean removed = intent.getBooleanExtra("account_removed", false);
		// Returns when a dialog has already been raised or when neither flag is set. Where both
		// flags are set, removed decides the texts below.
		if (isConflict || !(conflict || removed)) {
			return;
		}
		// Set before the dialog is shown, so later intents do not stack further dialogs.
		isConflict = true;
		new AlertDialog.Builder(context)
				.setTitle(removed ? R.string.Remove_the_notification : R.string.Logoff_notification)
				.setMessage(removed ? R.string.em_user_remove : R.string.connect_conflict)
				.setCancelable(false)
				.setPositiveButton(R.string.make_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Logs out of the chat SDK, deletes the stored ids and cookie, opens the
						// login screen, then calls the application's exit.
						HXSDKHelper.getInstance().logout(null);
						PreferenceUtil.removeString("id");
						PreferenceUtil.removeString("easemobId");
						PreferenceUtil.removeString("userd");
						PreferenceUtil.removeString("cookie");
						startActivity(new Intent(context, LoginActivity.class));
						FenvoVanApplication.getInstance().exit();
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 附近页的筛选条件确认后刷新列表
		if (requestCode == 100 && resultCode == 200) {
			// nearlyFragment is the same instance kept in fragments[0].
			nearlyFragment.onMakeSureCondition();
		}
	}
}
