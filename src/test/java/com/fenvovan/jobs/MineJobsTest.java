/*
 * Walks each row of the Mine tab from the screen a signed-in user reaches it by, under
 * Robolectric, with one Backend shared by the whole class. Each test registers fresh users, signs
 * one in by writing phone, id and a session cookie into preferences, then starts MainActivity or
 * opens a screen directly. Child screens are opened from the intent their parent started; that
 * intent is peeked first so results can be handed back to the parent with it. Effects are checked
 * on both sides: the Backend's user fields and records, and the text and visibility the screens
 * show after reloading.
 */
package com.fenvovan.jobs;

import static com.fenvovan.Stage.mine;
import static com.fenvovan.Stage.next;
import static com.fenvovan.Stage.open;
import static com.fenvovan.Stage.pick;
import static com.fenvovan.Stage.picture;
import static com.fenvovan.Stage.text;
import static com.fenvovan.Stage.toast;
import static com.fenvovan.Stage.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.fenvovan.R;
import com.fenvovan.Stage;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.activity.AboutActivity;
import com.fenvovan.activity.AccountActivity;
import com.fenvovan.activity.AdviceActivity;
import com.fenvovan.activity.AreaActivity;
import com.fenvovan.activity.BirthdayActivity;
import com.fenvovan.activity.ChatActivity;
import com.fenvovan.activity.CityActivity;
import com.fenvovan.activity.ComplainActivity;
import com.fenvovan.activity.EditTextActivity;
import com.fenvovan.activity.GiftActivity;
import com.fenvovan.activity.GrateHistoryActivity;
import com.fenvovan.activity.IdentityActivity;
import com.fenvovan.activity.ImageBrowserActivity;
import com.fenvovan.activity.LoverActivity;
import com.fenvovan.activity.MainActivity;
import com.fenvovan.activity.MoneyActivity;
import com.fenvovan.activity.MoneyDetailsActivity;
import com.fenvovan.activity.MyGiftDetailsActivity;
import com.fenvovan.activity.PayActivity;
import com.fenvovan.activity.PersonActivity;
import com.fenvovan.activity.ProfessionActivity;
import com.fenvovan.activity.ProfessionListActivity;
import com.fenvovan.activity.ProvinceActivity;
import com.fenvovan.activity.SetGpsActivity;
import com.fenvovan.activity.SettingActivity;
import com.fenvovan.activity.ShowTakePicActivity;
import com.fenvovan.activity.WithDrawActivity;
import com.fenvovan.adapter.MyGiftsAdapter;
import com.fenvovan.bean.MyGiftBean;
import com.fenvovan.photochoose.CropImageActivity;
import com.fenvovan.photochoose.RotaingActivity;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.User;

/** “我的”页签下的各项：资料、照片、礼物、等级、金币、设置、定位、投诉，各从用户到达它的界面开始 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	/**
	 * Created once for the class; tests share it and keep apart by registering new users.
	 */
	private static Backend server;
	/**
	 * Makes phone numbers unique within a run: the first call gives "1366600" + "0001".
	 */
	private static int serial;

	@BeforeClass
	public static void server() {
		server = Stage.server();
	}

	@After
	public void stopTimers() {
		// Stops app timers after each test so none fires into the next.
		Stage.stopTimers();
	}

	private static User user(String nikename, int gold) {
		String phone = "1366600" + String.format("%04d", ++serial);
		User u = server.addUser(phone, "123456", nikename, 1, "1990-03-05");
		u.gold = gold;
		return u;
	}

	/** 以 me 登录后的主界面 */
	private static MainActivity main(User me) {
		new File(Constant.PIC_SCREENSHOT).mkdirs(); // 启动页建的图片目录，测试不经启动页
		// Writes the sign-in state the app reads at start: phone, id and the cookie from a Backend
		// sign-in.
		PreferenceUtil.putString("phone", me.phone);
		PreferenceUtil.putString("id", me.id);
		PreferenceUtil.putCookie(server.signIn(me.phone));
		// setup() takes MainActivity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 界面 to 把它的结果交回打开它的 from */
	private static void back(Activity from, Intent started, Activity to) {
		// Unlike a plain finish, the caller supplies the intent peeked when the child was started,
		// since receiveResult matches on it.
		shadowOf(from).receiveResult(started, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private static String rowText(ListView list, int row, int id) {
		return text(Stage.row(list, row), id);
	}

	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		// Waits until the adapter has at least one row; rows arrive from the Backend
		// asynchronously.
		Stage.waitUntil("列表", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static void click(ListView list, int row) {
		// The row index doubles as the item id.
		list.performItemClick(Stage.row(list, row), row, row);
	}

	/** 以 u 的身份直接调后端（别的用户做的事） */
	private static JSONObject call(User u, String pathAndQuery) throws Exception {
		// Calls the Backend as u; a code other than "00000" fails with the whole answer as the
		// message.
		JSONObject answer = JSON.parseObject(Stage.call(u, pathAndQuery));
		assertEquals(answer.toString(), "00000", answer.getString("code"));
		return answer;
	}

	/** 资料页“添加”格 → 相册 → 裁剪 → 上传，等照片数变为 count */
	private static void upload(PersonActivity person, User me, int count) throws Exception {
		Stage.waitUntil("照片格", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != null);
		// The add cell sits in block1 for the first photo and block2 for the second: count 1 uses
		// index 0, count 2 uses index 1.
		int[] blocks = { R.id.userphoto_avatar_layout_photo_block1, R.id.userphoto_avatar_layout_photo_block2 };
		person.findViewById(blocks[count - 1]).performClick();
		pick(person, picture(60, 40));
		// Peeked rather than taken, so open() still finds it and the same intent can carry the
		// crop result back.
		Intent started = shadowOf(person).peekNextStartedActivity();
		CropImageActivity crop = open(person, CropImageActivity.class);
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		back(person, started, crop);
		// Upload is asynchronous; waits until the Backend holds count photos.
		Stage.waitUntil("照片上传", () -> me.photos.size() == count);
	}

	/** 大图浏览交回结果，等资料页重载（照片格换成新的） */
	private static void reloaded(PersonActivity person, Intent started, Activity browser) {
		// Keeps the current block view; a reload rebuilds the grid, so a different view object at
		// the same id proves it happened.
		View old = person.findViewById(R.id.userphoto_avatar_layout_photo_block1);
		back(person, started, browser);
		Stage.waitUntil("资料重载", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != old);
	}

	/** 照片格显示着：photo 为真时是照片，否则是“添加” */
	private static boolean shows(View block, boolean photo) {
		// An add cell shows the add icon, and a photo cell hides it.
		return block.getVisibility() == View.VISIBLE
				&& block.findViewById(R.id.userphoto_avatar_item_riv_avatar1).getVisibility() == (photo ? View.GONE : View.VISIBLE);
	}

	@Test
	public void mineTabShowsMeSavesVirtualLoverSwitchAndOpensEachRow() {
		User me = user("小明", 0);
		// An avatar path set on the Backend before sign-in; the tab must load it and store it in
		// preferences.
		me.photoUrl = "gift/rose.png";
		MainActivity main = main(me);
		// Row id 0 only opens the tab without tapping a row.
		mine(main, 0);
		ImageView avatar = (ImageView) main.findViewById(R.id.mine_iv_photo);
		Stage.waitUntil("头像", () -> avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.photo_defaut_icon);
		assertEquals("gift/rose.png", PreferenceUtil.getString("photoUrl"));
		assertEquals("小明", text(main, R.id.mine_tv_nikename));
		assertEquals("言趣号:" + me.phone, text(main, R.id.mine_tv_num));
		ImageView sw = (ImageView) main.findViewById(R.id.mine_iv_virtual_lover_switch);
		// The virtual-lover switch starts on; a tap must both save 0 on the Backend and swap the
		// icon.
		assertEquals(R.drawable.switch_on, shadowOf(sw.getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.mine_ll_virtual_lover).performClick();
		Stage.waitUntil("开关保存", () -> me.acceptVirtualLovers == 0
				&& shadowOf(sw.getDrawable()).getCreatedFromResId() == R.drawable.switch_off);

		// Each Mine row paired with the screen it must start; the lover and chat-level rows both
		// open LoverActivity.
		Object[][] rows = { { R.id.mine_ll_datum, PersonActivity.class }, { R.id.mine_ll_identity, IdentityActivity.class },
				{ R.id.mine_ll_lover, LoverActivity.class }, { R.id.mine_ll_chart, LoverActivity.class },
				{ R.id.mine_ll_money, MoneyActivity.class }, { R.id.mine_ll_gift, GiftActivity.class },
				{ R.id.mine_ll_setting, SettingActivity.class }, { R.id.mine_ll_settgps, SetGpsActivity.class },
				{ R.id.mine_ll_about, AboutActivity.class }, { R.id.mine_ll_account, AccountActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			// Taking the intent clears it, so each row is checked against its own start only.
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			if ((Integer) row[0] == R.id.mine_ll_chart)
				assertEquals(2, next.getIntExtra("type", 0));
		}
	}

	@Test
	public void mineRowsTappedBeforeTheProfileArrivesWait() {
		MainActivity main = main(user("还没到", 0));
		main.findViewById(R.id.tab_button_mine).performClick();
		// Runs the tab switch now so the Mine views exist before they are tapped.
		main.getSupportFragmentManager().executePendingTransactions();
		for (int id : new int[] { R.id.mine_ll_identity, R.id.mine_ll_lover, R.id.mine_ll_chart, R.id.mine_ll_virtual_lover })
			main.findViewById(id).performClick();
		// Rows tapped before the profile has loaded start nothing, including the virtual-lover
		// switch.
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
		// Once the profile is in, the identity row opens its screen.
		mine(main, R.id.mine_ll_identity);
		next(main, IdentityActivity.class);
	}

	@Test
	public void profileShowsGiftsEvaluationsInfoAndHobbies() throws Exception {
		User me = user("小明", 0), friend = user("阿花", 500);
		me.signature = "天天开心";
		me.hobbyBooks = "三体";
		// The friend gives three of gift 2 and rates me, so the profile has one gift row and one
		// evaluation row.
		call(friend, "friends/gift_giving?target_id=" + me.id + "&giftId=2&giftNumber=3");
		call(friend, "friends/evaluation?target_id=" + me.id + "&score=5&evas=%E9%98%B3%E5%85%89%E9%A3%8E%E8%B6%A3");
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		Stage.waitUntil("资料", () -> text(person, R.id.person_tv_nikename).equals("小明"));
		assertEquals("巧克力", text(person, R.id.person_tv_gift1_name));
		assertEquals("3", text(person, R.id.person_tv_gift1_num));
		assertEquals("阳光风趣", text(person, R.id.person_tv_evaluation1));
		// One evaluation with that trait is shown as "+1".
		assertEquals("+1", text(person, R.id.person_tv_evaluation1_num));
		assertEquals("天天开心", text(person, R.id.person_tv_signature));
		assertEquals("三体", text(person, R.id.person_tv_book));
		assertEquals("1990-03-05", text(person, R.id.person_tv_birthday));
		Stage.waitUntil("照片格", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != null);
		// With no photos uploaded the first block is the add cell.
		assertTrue(shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block1), false));
	}

	@Test
	public void editNicknameAndBirthdaySavedAndShownBack() {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		Stage.waitUntil("资料", () -> text(person, R.id.person_tv_nikename).equals("小明"));

		person.findViewById(R.id.person_ll_nikename).performClick();
		Intent started = shadowOf(person).peekNextStartedActivity();
		EditTextActivity edit = open(person, EditTextActivity.class);
		// An empty nickname is refused with a toast and the editor stays open.
		type(edit, R.id.edittext_et_txt, "");
		edit.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.edittext_et_txt, "大明");
		edit.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("昵称保存", edit::isFinishing);
		// Saving waits for the editor to finish; the Backend already holds the new name by then.
		assertEquals("大明", me.nikename);
		back(person, started, edit);
		assertEquals("大明", text(person, R.id.person_tv_nikename));

		person.findViewById(R.id.person_ll_birthday).performClick();
		started = shadowOf(person).peekNextStartedActivity();
		BirthdayActivity birthday = open(person, BirthdayActivity.class);
		((DatePicker) birthday.findViewById(R.id.birthday_dp_birthday)).updateDate(1992, 6, 18);
		birthday.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("生日保存", birthday::isFinishing);
		assertEquals("1992-07-18", me.birthday);
		// The birthday request carries only the birthday, so the nickname saved earlier must
		// survive it.
		assertEquals("改生日时只送生日，昵称不动", "大明", me.nikename);
		back(person, started, birthday);
		assertEquals("1992-07-18", text(person, R.id.person_tv_birthday));
	}

	@Test
	public void professionChosenAndCertifiedWithPicture() throws Exception {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		Stage.waitUntil("资料", () -> text(person, R.id.person_tv_nikename).equals("小明"));
		person.findViewById(R.id.person_ll_profession).performClick();
		Intent toProfession = shadowOf(person).peekNextStartedActivity();
		ProfessionActivity profession = open(person, ProfessionActivity.class);
		// 未选职业就保存：提示，界面不关
		profession.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请选择职业", ShadowToast.getTextOfLatestToast());
		assertFalse(profession.isFinishing());

		profession.findViewById(R.id.profession_ll_select).performClick();
		Intent toList = shadowOf(profession).peekNextStartedActivity();
		ProfessionListActivity professions = open(profession, ProfessionListActivity.class);
		ListView list = list(professions, R.id.province_lv);
		String job = rowText(list, 0, R.id.area_item_txt);
		click(list, 0);
		back(profession, toList, professions);
		// The row text chosen in the list comes back as the selected profession.
		assertEquals(job, text(profession, R.id.profession_tv_txt));

		GridView grid = (GridView) profession.findViewById(R.id.profession_gridView);
		// Proof cell 0 leads through the gallery to a preview, whose save returns the picture.
		grid.performItemClick(Stage.row(grid, 0), 0, 0);
		pick(profession, picture(60, 40));
		Intent toShow = shadowOf(profession).peekNextStartedActivity();
		ShowTakePicActivity show = open(profession, ShowTakePicActivity.class);
		show.findViewById(R.id.show_take_pic_btn_save).performClick();
		back(profession, toShow, show);

		profession.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("认证提交", profession::isFinishing);
		assertEquals(job, me.occupation);
		// Submitting stores the profession with auth state 1 and files one occupation_auth note
		// with the single proof image.
		assertEquals(1, me.occupationAuth);
		Backend.Note note = server.notes.get(server.notes.size() - 1);
		assertEquals("occupation_auth", note.kind);
		assertEquals(1, note.images.size());
		back(person, toProfession, profession);
		assertEquals(job, text(person, R.id.person_tv_profession));
	}

	@Test
	public void localityChosenThroughProvinceCityAreaAndShownBack() {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		// Built through a controller so it can be paused and resumed later; next() supplies the
		// intent the Mine row started.
		ActivityController<PersonActivity> personCtl = Robolectric.buildActivity(PersonActivity.class, next(main, PersonActivity.class)).setup();
		PersonActivity person = personCtl.get();
		Stage.waitUntil("资料", () -> text(person, R.id.person_tv_nikename).equals("小明"));

		person.findViewById(R.id.person_ll_locality).performClick();
		// This chain hands no results back; the profile re-reads the locality when it resumes.
		ProvinceActivity province = open(person, ProvinceActivity.class);
		ListView list = list(province, R.id.province_lv);
		String place = rowText(list, 0, R.id.area_item_txt);
		click(list, 0);
		CityActivity city = open(province, CityActivity.class);
		list = list(city, R.id.province_lv);
		// The place is the three chosen row texts joined by "-", province first.
		place += "-" + rowText(list, 0, R.id.area_item_txt);
		click(list, 0);
		AreaActivity area = open(city, AreaActivity.class);
		list = list(area, R.id.province_lv);
		place += "-" + rowText(list, 0, R.id.area_item_txt);
		click(list, 0);
		Stage.waitUntil("地区保存", area::isFinishing);
		assertEquals(place, me.locus);
		// Picking the area finishes all three pickers at once.
		assertTrue(province.isFinishing() && city.isFinishing());
		// Pausing and resuming the profile makes it show the saved locality.
		personCtl.pause().resume();
		assertEquals(place, text(person, R.id.person_tv_locality));
	}

	@Test
	public void photoFromCameraCroppedUploadedWithProgressAndShown() throws Exception {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		Stage.waitUntil("照片格", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Stage.MediaScanner.class, MediaStore.AUTHORITY);
		person.findViewById(R.id.userphoto_avatar_layout_photo_block1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_phone).performClick();
		Intent camera = shadowOf(person).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes an 80×50 picture where the camera was told to save.
		picture(new File(out.getPath()), 80, 50);
		shadowOf(person).receiveResult(camera, Activity.RESULT_OK, null);

		Intent toCrop = shadowOf(person).peekNextStartedActivity();
		// The crop screen receives the same path the camera wrote.
		assertEquals(out.getPath(), toCrop.getStringExtra("path"));
		CropImageActivity crop = open(person, CropImageActivity.class);
		crop.findViewById(R.id.gl_modify_avatar_rotate_right).performClick();
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		Bitmap saved = BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra("path"));
		// One right turn swaps the sides: 80×50 is saved as 50×80.
		assertEquals("右转后宽高互换", 50 + "x" + 80, saved.getWidth() + "x" + saved.getHeight());
		back(person, toCrop, crop);
		Stage.waitUntil("照片上传", () -> me.photos.size() == 1);
		// The first uploaded photo also becomes the avatar.
		assertEquals(me.photos.get(0).url, me.photoUrl);
		Stage.waitUntil("照片显示", () -> shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block1), true)
				&& shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block2), false));
		assertEquals("上传图片成功", ShadowToast.getTextOfLatestToast());
		// Progress ends at 100 and its panel is hidden.
		assertEquals(100, ((ProgressBar) person.findViewById(R.id.persion_pb)).getProgress());
		assertEquals(View.GONE, person.findViewById(R.id.persion_mll).getVisibility());
	}

	@Test
	public void pictureRotatedRightTwiceIsTurnedHalfway() throws Exception {
		RotaingActivity rotate = Robolectric.buildActivity(RotaingActivity.class,
				new Intent().putExtra("path", picture(60, 40).getPath())).setup().get();
		rotate.findViewById(R.id.rotaing_rotate_right).performClick();
		rotate.findViewById(R.id.rotaing_rotate_right).performClick();
		Bitmap shown = ((BitmapDrawable) ((ImageView) rotate.findViewById(R.id.rotaing_iv)).getDrawable()).getBitmap();
		// Two right turns make a half turn, so 60×40 turns to 40×60 and back to 60×40.
		assertEquals(60 + "x" + 40, shown.getWidth() + "x" + shown.getHeight());
	}

	/** 相册交回的内容地址：/empty 查出有图片路径列却没有行的游标，其余查出一行却没有图片路径列 */
	public static class Picks extends Stage.MediaScanner {
		/**
		 * Every cursor handed out, so the test can check each one was closed; static, so the test
		 * clears it before use.
		 */
		static final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the path selects the case: "/empty" gets a data column and no rows, and any
			// other path gets one row with only a name column.
			boolean empty = uri.getPath().equals("/empty");
			MatrixCursor c = new MatrixCursor(new String[] { empty ? MediaStore.Images.Media.DATA : "_display_name" });
			if (!empty)
				c.addRow(new Object[] { "a.png" });
			cursors.add(c);
			return c;
		}
	}

	/** 在选图对话框里点“相册”，交回 uri：提示 toast，不开下一屏 */
	private static void choose(Activity a, Uri uri, String toast) {
		// Cleared so the toast read below comes from this pick.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_choose_img).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A picture without a usable path must not lead to a crop or preview screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void editorClosedWithoutResultAndPicturesWithoutPathChangeNothing() {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		Stage.waitUntil("照片格", () -> person.findViewById(R.id.userphoto_avatar_layout_photo_block1) != null);
		person.findViewById(R.id.person_ll_nikename).performClick();
		// A cancelled editor result must leave the shown nickname unchanged.
		shadowOf(person).receiveResult(next(person, EditTextActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("小明", text(person, R.id.person_tv_nikename));

		person.findViewById(R.id.person_ll_profession).performClick();
		ProfessionActivity profession = open(person, ProfessionActivity.class);
		GridView proofs = (GridView) profession.findViewById(R.id.profession_gridView);
		// A complaint screen with its own picture grid, built directly, is checked alongside the
		// profile and profession grids.
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		GridView pictures = (GridView) complain.findViewById(R.id.complain_girdview);
		Robolectric.setupContentProvider(Picks.class, "picks");
		Picks.cursors.clear();
		// Two addresses times three screens gives six queries, one cursor each.
		for (String path : new String[] { "empty", "row" }) {
			Uri uri = Uri.parse("content://picks/" + path);
			person.findViewById(R.id.userphoto_avatar_layout_photo_block1).performClick();
			choose(person, uri, "图片没找到");
			proofs.performItemClick(Stage.row(proofs, 0), 0, 0);
			choose(profession, uri, "图片没找到");
			pictures.performItemClick(null, 0, 0);
			choose(complain, uri, complain.getString(R.string.cant_find_pictures));
		}
		// The complaint grid gains no picture; only its initial cell remains.
		assertEquals(1, pictures.getAdapter().getCount());
		assertEquals(6, Picks.cursors.size());
		// Each cursor must be closed, whether it had no rows or lacked the path column.
		assertTrue(Picks.cursors.stream().allMatch(Cursor::isClosed));
	}

	@Test
	public void photoSetAsAvatarThenDeletedButNotTheLast() throws Exception {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_datum);
		PersonActivity person = open(main, PersonActivity.class);
		upload(person, me, 1);
		Stage.waitUntil("第二格可加", () -> shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block2), false));
		upload(person, me, 2);
		Stage.waitUntil("两张照片", () -> shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block2), true));

		person.findViewById(R.id.userphoto_avatar_layout_photo_block2).performClick();
		Intent started = shadowOf(person).peekNextStartedActivity();
		ImageBrowserActivity browser = open(person, ImageBrowserActivity.class);
		// Opening block2 starts the browser on the second of two photos.
		assertEquals("2/2", text(browser, R.id.imagebrowser_ptv_page));
		browser.findViewById(R.id.bottom_btn_bar_tv_rightbtn).performClick();
		Stage.waitUntil("设为头像", browser::isFinishing);
		assertEquals(me.photos.get(1).url, me.photoUrl);
		// Setting the avatar finishes with result code 600, and the second photo becomes the
		// avatar.
		assertEquals(600, shadowOf(browser).getResultCode());
		reloaded(person, started, browser);

		person.findViewById(R.id.userphoto_avatar_layout_photo_block1).performClick();
		started = shadowOf(person).peekNextStartedActivity();
		browser = open(person, ImageBrowserActivity.class);
		String first = me.photos.get(0).photoId;
		// The left button deletes; it must hide once only one photo is left, so the last photo
		// cannot be deleted.
		View delete = browser.findViewById(R.id.bottom_btn_bar_tv_leftbtn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Stage.waitUntil("删除照片", () -> me.photos.size() == 1 && delete.getVisibility() == View.GONE);
		// The first photo is the one removed.
		assertFalse(first.equals(me.photos.get(0).photoId));
		browser.onBackPressed();
		reloaded(person, started, browser);
		// After the reload block2 is the add cell again.
		assertTrue(shows(person.findViewById(R.id.userphoto_avatar_layout_photo_block2), false));
	}

	@Test
	public void receivedGiftsListedWithDonorsAndRowOpensDetails() throws Exception {
		User me = user("小明", 0), a = user("阿花", 100), b = user("阿草", 100);
		call(a, "friends/gift_giving?target_id=" + me.id + "&giftId=1&giftNumber=1");
		// Two donors give the same gift, one and two of it.
		call(b, "friends/gift_giving?target_id=" + me.id + "&giftId=1&giftNumber=2");
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_gift);
		GiftActivity gifts = open(main, GiftActivity.class);
		ListView list = list(gifts, R.id.gift_lv_list);
		assertEquals("玫瑰", rowText(list, 0, R.id.my_gifts_item_tv_gift_name));
		// Gifts of one kind are merged into one row with their total, 1 + 2 = 3.
		assertEquals("X3", rowText(list, 0, R.id.my_gifts_item_tv_gift_num));
		// The later donor is listed first, both on the row and in the details list.
		assertEquals("阿草", rowText(list, 0, R.id.my_gifts_item_tv_name1));
		assertEquals("阿花", rowText(list, 0, R.id.my_gifts_item_tv_name2));

		click(list, 0);
		MyGiftDetailsActivity details = open(gifts, MyGiftDetailsActivity.class);
		assertEquals("玫瑰", text(details, R.id.topbar_tv_title));
		ListView donors = list(details, R.id.my_gift_details_lv_list);
		assertEquals(2, donors.getAdapter().getCount());
		assertEquals("阿花", rowText(donors, 1, R.id.my_gifts_details_item_tv_name));
	}

	@Test
	public void reusedGiftRowShowsOnlyItsOwnDonors() {
		// Three gifts with two, zero and three donors, parsed straight into beans for the adapter.
		List<MyGiftBean> gifts = JSON.parseArray("[{name:'玫瑰',donors:[{donorNikename:'阿花'},{donorNikename:'阿草'}]},"
				+ "{name:'巧克力',donors:[]},{name:'钻戒',donors:[{donorNikename:'甲'},{donorNikename:'乙'},{donorNikename:'丙'}]}]",
				MyGiftBean.class);
		MyGiftsAdapter adapter = new MyGiftsAdapter(RuntimeEnvironment.getApplication(), gifts);
		View row = adapter.getView(0, null, null);
		// Reusing row 0's view for a gift with no donors must clear the name and hide the donor
		// line.
		assertEquals("", text(adapter.getView(1, row, null), R.id.my_gifts_item_tv_name1));
		assertEquals(View.GONE, row.findViewById(R.id.my_gifts_item_ll).getVisibility());
		adapter.getView(2, row, null);
		// With three donors only the first two names fit the row.
		assertEquals("甲 乙", text(row, R.id.my_gifts_item_tv_name1) + " " + text(row, R.id.my_gifts_item_tv_name2));
		assertEquals(View.VISIBLE, row.findViewById(R.id.my_gifts_item_ll).getVisibility());
	}

	@Test
	public void identityLevelBoughtAtPriceOfTheStepsAndMineReloads() {
		User me = user("小明", 1000);
		// Level 2 is passed to the identity screen as its "identity" extra.
		me.gradeCapacity = 2;
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_identity);
		Intent started = shadowOf(main).peekNextStartedActivity();
		assertEquals(2, started.getIntExtra("identity", 0));
		IdentityActivity identity = open(main, IdentityActivity.class);
		// Levels at or below the current one are hidden.
		assertEquals(View.GONE, identity.findViewById(R.id.identity1_ll).getVisibility());
		identity.findViewById(R.id.identity5_ll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Going from level 2 to 5 costs 300, 100 per step, and takes 1000 down to 700.
		assertEquals("确定花费300金币购买？", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.dialog_tv_ok).performClick();
		Stage.waitUntil("购买", identity::isFinishing);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(5, me.gradeCapacity);
		assertEquals(700, me.gold);

		back(main, started, identity);
		// Each poll taps the row and takes its intent, until the reloaded tab passes level 5.
		Stage.waitUntil("我的页签重载", () -> {
			main.findViewById(R.id.mine_ll_identity).performClick();
			return shadowOf(main).getNextStartedActivity().getIntExtra("identity", 0) == 5;
		});
	}

	@Test
	public void identityShortOfGoldSaysSoAndKeepsLevel() {
		User me = user("小明", 250);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_identity);
		IdentityActivity identity = open(main, IdentityActivity.class);
		identity.findViewById(R.id.identity3_ll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// From level 0, level 3 also costs 300.
		assertEquals("确定花费300金币购买？", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
		dialog.findViewById(R.id.dialog_tv_ok).performClick();
		// With 250 gold the purchase is refused; level and balance stay as they were.
		toast("余额不足，请充值后再进行购买");
		assertFalse(identity.isFinishing());
		assertEquals(0, me.gradeCapacity);
		assertEquals(250, me.gold);
	}

	@Test
	public void loverLevelShownLoweredForGoldAndHistoryListed() {
		User me = user("小明", 500);
		me.gradeLover = 3;
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_lover);
		Intent started = shadowOf(main).peekNextStartedActivity();
		LoverActivity lover = open(main, LoverActivity.class);
		assertEquals("恋人等级", text(lover, R.id.topbar_tv_title));
		// The description carries the current level, 3.
		Stage.waitUntil("等级说明", () -> text(lover, R.id.love_tv_dec).startsWith("恋人等级3级"));
		lover.findViewById(R.id.lover_tv_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.grate_dialog_tv_ok).performClick();
		Stage.waitUntil("降级", lover::isFinishing);
		assertEquals("申请降级成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, me.gradeLover);
		// Lowering one level costs 100: 500 − 100 = 400.
		assertEquals(400, me.gold);
		back(main, started, lover);

		// Retries until the reloaded tab passes level 2 in the "level" extra.
		Stage.waitUntil("我的页签重载", () -> {
			main.findViewById(R.id.mine_ll_lover).performClick();
			return shadowOf(main).getNextStartedActivity().getIntExtra("level", 0) == 2;
		});
		main.findViewById(R.id.mine_ll_lover).performClick();
		LoverActivity again = open(main, LoverActivity.class);
		Stage.waitUntil("等级说明", () -> text(again, R.id.love_tv_dec).startsWith("恋人等级2级"));
		again.findViewById(R.id.topbar_tv_step).performClick();
		GrateHistoryActivity history = open(again, GrateHistoryActivity.class);
		ListView list = list(history, R.id.grate_history_lv_list);
		assertEquals(1, list.getAdapter().getCount());
		// The lowering is recorded as the only history entry.
		assertTrue(rowText(list, 0, R.id.listview_grate_tv_dec).contains("花费100金币降一级"));
	}

	@Test
	public void chatLevelAtLowestIsNotLowered() {
		User me = user("小明", 500);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_chart);
		LoverActivity chat = open(main, LoverActivity.class);
		assertEquals("聊天等级", text(chat, R.id.topbar_tv_title));
		chat.findViewById(R.id.lover_tv_btn).performClick();
		// At the lowest level the button only shows a toast; no dialog opens and no gold is taken.
		assertEquals("已是最低级别", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(500, me.gold);
	}

	@Test
	public void balanceShownAndTransactionsListedNewestFirst() throws Exception {
		User me = user("小明", 0), friend = user("阿花", 0);
		// Paying an order of 300 credits 3000 gold.
		String order = call(me, "wallet/create_order?amount=300").getString("body");
		server.payOrder(order);
		call(me, "friends/gift_giving?target_id=" + friend.id + "&giftId=3&giftNumber=1");
		call(me, "my/raiseCapacity?target=1");
		call(me, "wallet/withdrawals?gold=1000&payaccount=me%40pay.cn");
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_money);
		MoneyActivity money = open(main, MoneyActivity.class);
		// 3000 − 50 for the gift − 100 for the capacity raise − 1000 withdrawn = 1850.
		Stage.waitUntil("余额", () -> text(money, R.id.money_tv_money).equals("1850"));

		money.findViewById(R.id.topbar_tv_step).performClick();
		MoneyDetailsActivity details = open(money, MoneyDetailsActivity.class);
		ListView list = list(details, R.id.money_details_lv_list);
		// Each row reads type, newline, signed amount, newest first.
		String[] rows = { "提现\n-1000.00", "身份\n-100.00", "礼物\n-50.00", "充值\n+3000.00" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], rowText(list, i, R.id.listview_money_details_item_tv_type));
	}

	@Test
	public void rechargeCreatesOrderAndPaysThroughAlipayThenBalanceReloads() throws Exception {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_money);
		MoneyActivity money = open(main, MoneyActivity.class);
		Stage.waitUntil("余额", () -> text(money, R.id.money_tv_money).equals("0"));
		money.findViewById(R.id.money_tv_pay).performClick();
		Intent started = shadowOf(money).peekNextStartedActivity();
		PayActivity pay = open(money, PayActivity.class);
		type(pay, R.id.pay_et_money, "20");
		pay.findViewById(R.id.topbar_tv_step).performClick();
		// The payment SDK answers not paid by default, so the first attempt is cancelled but its
		// order still exists.
		toast("操作已取消");
		assertEquals(1, orders(me));

		// The SDK answer is reset in finally so it cannot leak into later tests.
		PayTask.answerPaidForTest(true);
		try {
			pay.findViewById(R.id.topbar_tv_step).performClick();
			toast("充值成功");
		} finally {
			PayTask.answerPaidForTest(false);
		}
		Backend.Order order = server.orders.get(server.orders.size() - 1);
		assertEquals(2, orders(me));
		assertEquals(20.0, order.amount, 0);
		// Settling the 20.0 order on the Backend credits 200 gold, shown once the wallet reloads.
		assertTrue(server.payOrder(order.orderId));
		pay.finish();
		back(money, started, pay);
		Stage.waitUntil("余额重载", () -> text(money, R.id.money_tv_money).equals("200"));
	}

	private static int orders(User me) {
		// Counts the orders belonging to this user only, since the Backend is shared by the class.
		return (int) server.orders.stream().filter(o -> o.userId.equals(me.id)).count();
	}

	@Test
	public void rechargeAmountMustBeAWholeNumberWithoutLeadingZero() {
		User me = user("小明", 0);
		PreferenceUtil.putCookie(server.signIn(me.phone));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		EditText amount = (EditText) pay.findViewById(R.id.pay_et_money);
		// An empty amount has its own message.
		pay.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请填写充值金额!", ShadowToast.getTextOfLatestToast());
		// Zero, a leading zero and a decimal are each refused, and the field is cleared every
		// time.
		for (String bad : new String[] { "0", "05", "1.5" }) {
			amount.setText(bad);
			pay.findViewById(R.id.topbar_tv_step).performClick();
			assertEquals(bad, "请填写正确的金额!", ShadowToast.getTextOfLatestToast());
			assertEquals("", amount.getText().toString());
		}
		// Runs any queued work, so a request posted by mistake would have reached the Backend
		// before the count.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, orders(me));
	}

	@Test
	public void withdrawRecordedGoldTakenAndConfirmClosesWallet() {
		User me = user("小明", 3500);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_money);
		MoneyActivity money = open(main, MoneyActivity.class);
		Stage.waitUntil("余额", () -> text(money, R.id.money_tv_money).equals("3500"));
		money.findViewById(R.id.money_tv_withdraw).performClick();
		WithDrawActivity withdraw = open(money, WithDrawActivity.class);
		assertEquals("3500", text(withdraw, R.id.withdraw_tv_money));
		type(withdraw, R.id.withdraw_et_withdraw, "2000");
		type(withdraw, R.id.withdraw_et_account, "me@pay.cn");
		withdraw.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("提现成功", () -> withdraw.findViewById(R.id.withdraw_ll_ok).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, withdraw.findViewById(R.id.withdraw_ll).getVisibility());
		assertEquals("提现成功", text(withdraw, R.id.topbar_tv_title1));
		// Withdrawing 2000 leaves 3500 − 2000 = 1500.
		assertEquals(1500, me.gold);
		Backend.Withdrawal w = server.withdrawals.get(server.withdrawals.size() - 1);
		assertEquals(me.id, w.userId);
		assertEquals(2000, w.gold);
		assertEquals("me@pay.cn", w.payaccount);
		withdraw.findViewById(R.id.topbar_tv_step1).performClick();
		// The confirm button on the success panel closes both the withdrawal and wallet screens.
		assertTrue(withdraw.isFinishing() && money.isFinishing());
	}

	@Test
	public void withdrawRefusesOverBalanceMissingAccountAndNonThousands() {
		User me = user("小明", 3500);
		PreferenceUtil.putCookie(server.signIn(me.phone));
		WithDrawActivity withdraw = Robolectric.buildActivity(WithDrawActivity.class,
				new Intent().putExtra("money", "3500")).setup().get();
		// Over the balance, a missing account, and 500 and 1500, which are not whole thousands
		// above 1000; each case names its own message.
		String[][] cases = { { "4000", "me@pay.cn", "取现金额不能大于金币余额" }, { "2000", "", "请输入提现账号" },
				{ "500", "me@pay.cn", "提现金币数必须大于1000且为1000的整数倍" },
				{ "1500", "me@pay.cn", "提现金币数必须大于1000且为1000的整数倍" } };
		for (String[] c : cases) {
			type(withdraw, R.id.withdraw_et_withdraw, c[0]);
			type(withdraw, R.id.withdraw_et_account, c[1]);
			withdraw.findViewById(R.id.topbar_tv_step).performClick();
			assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
		}
		// Runs any queued work first, so no balance change or withdrawal record could still be
		// pending.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3500, me.gold);
		assertFalse(server.withdrawals.stream().anyMatch(w -> w.userId.equals(me.id)));
	}

	@Test
	public void settingsChecksForUpdatesAndOpensFeedback() {
		User me = user("小明", 0);
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_setting);
		SettingActivity setting = open(main, SettingActivity.class);
		assertEquals("通用设置", text(setting, R.id.topbar_tv_title));
		setting.findViewById(R.id.setting_ll_update).performClick();
		Stage.waitUntil("版本检查", () -> ShadowDialog.getLatestDialog() != null);
		// The Backend reports no newer version, so the dialog shows the up-to-date message.
		assertEquals("\n\n当前已是最新版本\n\n",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		setting.findViewById(R.id.setting_ll_advice).performClick();
		open(setting, AdviceActivity.class);
	}

	@Test
	public void typedLocationSentInHeartbeatAndNearbyDistancesFollowIt() {
		User me = user("小明", 0), near = user("阿花", 0);
		// A nearby user placed 0.01° of latitude north of where me will set.
		near.longitude = 116.40;
		near.latitude = 39.91;
		near.online = true;
		MainActivity main = main(me);
		mine(main, R.id.mine_ll_settgps);
		SetGpsActivity gps = open(main, SetGpsActivity.class);
		type(gps, R.id.latitude, "39.90");
		type(gps, R.id.longitude, "116.40");
		gps.findViewById(R.id.top_right).performClick();
		toast("设置成功");
		// Saving the typed position sends it to the Backend in the heartbeat.
		assertEquals(39.90, me.latitude, 1e-9);
		assertEquals(116.40, me.longitude, 1e-9);

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView nearby = list(again, R.id.nealy_lv);
		int row = -1;
		// Scans every row and keeps the last one named "阿花".
		for (int i = 0; i < nearby.getAdapter().getCount(); i++)
			if (rowText(nearby, i, R.id.nealy_tv_name).equals("阿花"))
				row = i;
		assertTrue(row >= 0);
		// 0.01° of latitude on an Earth of radius about 6371 km is about 1.11 km.
		assertEquals("1.11km", rowText(nearby, row, R.id.nealy_tv_distance));
	}

	@Test
	public void locationNotANumberIsRefusedAndNotStored() {
		SetGpsActivity gps = Robolectric.buildActivity(SetGpsActivity.class).setup().get();
		type(gps, R.id.latitude, "39.90");
		// A lone "." is not a number, so nothing may be saved.
		type(gps, R.id.longitude, ".");
		gps.findViewById(R.id.top_right).performClick();
		assertEquals("请填写正确的经纬度", ShadowToast.getTextOfLatestToast());
		assertEquals("", PreferenceUtil.getString("latitude") + PreferenceUtil.getString("longitude"));
	}

	@Test
	public void complaintFromChatMenuPostedWithTextAndPictures() throws Exception {
		User me = user("小明", 0), bad = user("坏人", 0);
		PreferenceUtil.putString("id", me.id);
		PreferenceUtil.putCookie(server.signIn(me.phone));
		NealyBean peer = new NealyBean();
		peer.setId(bad.id);
		peer.setEasemobId(bad.easemobId);
		peer.setNikename(bad.nikename);
		// The chat screen is built directly with the peer as its bean; its menu holds the
		// complaint item.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("bean", peer)).setup().get();
		chat.findViewById(R.id.top_right).performClick();
		shadowOf(chat.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_menu_complain).performClick();
		ComplainActivity complain = open(chat, ComplainActivity.class);
		assertEquals("坏人", text(complain, R.id.complain_name));

		// Without text, and then without pictures, submitting is refused with a distinct toast
		// each time.
		complain.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请填写反馈建议", ShadowToast.getTextOfLatestToast());
		type(complain, R.id.complain_contant, "骂人");
		complain.findViewById(R.id.topbar_tv_step).performClick();
		assertEquals("请选择反馈图片", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) complain.findViewById(R.id.complain_girdview);
		for (int i = 1; i <= 2; i++) {
			// The last cell is the add cell, so each pick adds a picture and keeps it: the count
			// goes 1 → 2 → 3.
			grid.performItemClick(null, i - 1, i - 1);
			pick(complain, picture(640, 800));
			assertEquals(i + 1, grid.getAdapter().getCount());
		}
		complain.findViewById(R.id.topbar_tv_step).performClick();
		Stage.waitUntil("投诉提交", complain::isFinishing);
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		Backend.Note note = server.notes.get(server.notes.size() - 1);
		assertEquals("complaint", note.kind);
		assertEquals(me.id, note.userId);
		assertEquals(bad.id, note.params.get("target_id"));
		assertEquals("骂人", note.params.get("content"));
		// The note records reporter, target, text and both pictures.
		assertEquals(2, note.images.size());
		Bitmap sent = BitmapFactory.decodeByteArray(server.files.get(note.images.get(0)), 0,
				server.files.get(note.images.get(0)).length);
		// A 640×800 picture is uploaded at no more than half size on each side.
		assertTrue(sent.getWidth() <= 320 && sent.getHeight() <= 400);
	}
}
