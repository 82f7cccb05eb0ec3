/*
 * Builds the absolute request URLs the app sends to its server, without sending anything itself.
 * Most methods join Constant.BASE_URI, a path segment read from string resources (sys, profile,
 * my, wallet or friends) and a fixed endpoint name by plain string concatenation. That text is
 * parsed with Uri.parse, and arguments are added through Uri.Builder.appendQueryParameter, which
 * percent-encodes keys and values. getNealyContact instead uses a literal "friends/nearbylist"
 * path and reads coordinates from the application object. The class holds no state, and each call
 * returns a new string.
 */
package com.fenvovan.utils;

import android.content.Context;
import android.net.Uri;

import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;

/**
 * No separator is inserted between BASE_URI, the resource text and the endpoint name. Any slash
 * between them must come from those strings themselves; a sys value without a trailing slash would
 * yield "...sysgetver".
 */
public class UrlUtil {// 服务器接口的URL
	public static String getCode(String num, Context context) {

		// The number is percent-encoded into the phone parameter; a leading '+' becomes %2B.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys)
						+ "getver").buildUpon()
				.appendQueryParameter("phone", num);
		String url = uribBuilder.build().toString();

		return url;
	}

	public static String getCodeReg(String num, Context context) {

		// Same shape as getCode, but the endpoint is "getver_reg", so the two URLs differ only in
		// that name.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys)
						+ "getver_reg").buildUpon()
				.appendQueryParameter("phone", num);
		String url = uribBuilder.build().toString();

		return url;
	}

	public static String validatever(String code, Context context) {

		// Only vercode is added here, with no phone parameter, unlike findPwd and changePhone,
		// which send both.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys)
						+ "validatever").buildUpon()
				.appendQueryParameter("vercode", code);
		String url = uribBuilder.build().toString();

		return url;
	}

	public static String register(Context context) {

		// Carries no query parameters; any registration fields are not part of this URL.
		Uri.Builder uribBuilder = Uri
				.parse(Constant.BASE_URI
						+ context.getString(R.string.profile) + "register")
				.buildUpon();
		String url = uribBuilder.build().toString();

		return url;
	}

	// phone 与 password 不放进地址，由调用方放在 POST 表单里发送
	public static String signin(String num, String pwd, Context context) {

		Uri.Builder uribBuilder = Uri
				.parse(Constant.BASE_URI
						+ context.getString(R.string.profile) + "signin")
				.buildUpon();
		String url = uribBuilder.build().toString();

		return url;
	}


	public static String findPwd(String num, String code, Context context) {

		// Appends phone and then vercode, so the query reads ?phone=...&vercode=... against the
		// endpoint "findup".
		Uri.Builder uribBuilder = Uri
				.parse(Constant.BASE_URI
						+ context.getString(R.string.profile) + "findup")
				.buildUpon().appendQueryParameter("phone", num)
				.appendQueryParameter("vercode", code);
		String url = uribBuilder.build().toString();

		return url;
	}

	/**
	 * 获取个人信息 1.获取自己
	 */
	public static String getPersonInfo1(Context context) {
		// No user id is sent, in contrast to the getPersonInfo2 overload taking an id, which adds
		// target_id.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.my)
						+ "getPersonInfo1").buildUpon();
		String url = uribBuilder.build().toString();

		return url;
	}

	/**
	 * 获取个人信息2
	 */
	public static String getPersonInfo2(Context context) {
		// This overload uses the my path. The overload taking an id uses friends plus
		// "frienddetails" instead.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.my)
						+ "getPersonInfo2").buildUpon();
		String url = uribBuilder.build().toString();

		return url;
	}

	/**
	 * 获取头像完整路径
	 */
	public static String download_photo(Context context, String photoUrl) {

		// photoUrl is concatenated before parsing rather than appended as an encoded segment. Its
		// slashes stay path separators, so "u1/a.jpg" gives ".../download_photo/u1/a.jpg", and a
		// '?' or '#' in it would start a query or fragment.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys)
						+ "download_photo/" + photoUrl).buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}

	/**
	 * 附近联系人
	 */
	public static String getNealyContact(Context context, int page,
			String condition_json) {

		// 附近
		Uri.Builder builder = Uri.parse(
				Constant.BASE_URI + "friends/nearbylist").buildUpon();
		// appendQueryParameter returns the same builder, so withPage, withLongitude and
		// uribBuilder all name one object, and each step adds to it. Page 3 becomes page=3.
		Uri.Builder withPage = builder.appendQueryParameter("page",
				page + "");

		// The coordinates are read from fields on the application singleton at call time and
		// turned into text by concatenation. The URL holds whatever values were stored there last.
		Uri.Builder withLongitude = withPage
				.appendQueryParameter("longitude",
						FenvoVanApplication.getInstance().longitude + "");
		Uri.Builder uribBuilder = withLongitude
				.appendQueryParameter("latitude",
						FenvoVanApplication.getInstance().latitude + "");
		// Only an empty string omits condition_json. Any other text, such as a JSON object, is
		// percent-encoded into one parameter, so braces and quotes become %7B and %22.
		if (!("".equals(condition_json))) {
			uribBuilder.appendQueryParameter("condition_json", condition_json);
		}

		String url = uribBuilder.build().toString();
		return url;

	}

	/**
	 * No parameters; the photo data is not part of this URL.
	 */
	public static String uploadPhoto(Context context) {

		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.my)
						+ "uploadPhoto").buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}

	public static String deletePhoto(Context context, String photoId) {
		// deletePhoto and setHeadPic both send photoId and differ only in endpoint name.
		Uri.Builder uribBuilder = Uri
				.parse(Constant.BASE_URI
						+ context.getString(R.string.my) + "deletePhoto")
				.buildUpon().appendQueryParameter("photoId", photoId);
		String url = uribBuilder.build().toString();
		return url;
	}

	public static String setHeadPic(Context context, String photoId) {
		Uri.Builder uribBuilder = Uri
				.parse(Constant.BASE_URI
						+ context.getString(R.string.my) + "setHeadPic")
				.buildUpon().appendQueryParameter("photoId", photoId);
		String url = uribBuilder.build().toString();
		return url;

	}

	public static String modifyPersonInfo(Context context) {

		// No parameters; the changed profile fields are not part of this URL.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.my) + "modifyPersonInfo")
				.buildUpon();
		String url = uribBuilder.build().toString();
		return url;

	}

	public static String heartbeat(Context context, double latitude,double longitude,int state) {

		// String.valueOf uses Java's double text form: 30.5 gives "30.5", but 0.0001 gives
		// "1.0E-4". State 1 becomes "1".
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.profile) + "heartbeat")
				.buildUpon()
				.appendQueryParameter("latitude", String.valueOf(latitude))
				.appendQueryParameter("longitude", String.valueOf(longitude))
				.appendQueryParameter("state", String.valueOf(state));
		// build() runs twice on an unchanged builder, so the logged text equals the returned URL.
		System.out.println("GPSuRL==>>"+uribBuilder.build().toString());
		String url = uribBuilder.build().toString();
		return url;

	}

	public static String getGiveGiftInfo(Context context) {

		// This list comes from sys "get_gifts", while giftlist reads "giftlist" under the my path.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys) + "get_gifts")
				.buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}
	
	/*
	 * 获取音乐类型列表
	 */
	public static String getMusicClass(Context context) {

		// The no-argument overload returns the category list. The three-argument overload below
		// lists the music within one category.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys) + "get_music_classify")
				.buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}
	/**
	 * 获取某个音乐类型下列表
	 */
	
	public static String getMusicClass(Context context,String classifyId,int page) {

		// page is turned into text by concatenation, so page 1 gives page=1. classifyId is sent as
		// given, then percent-encoded.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys) + "get_musics")
				.buildUpon()
				.appendQueryParameter("classifyId", classifyId)
				.appendQueryParameter("page", page+"");
		String url = uribBuilder.build().toString();
		return url;
	}

	public static String signout(Context context) {

		// No parameters are added.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.profile) + "signout")
				.buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}



	/**
	 * 获取笑话类型列表
	 */
	public static String getJokeClass(Context context) {

		// Mirrors getMusicClass, using "get_joke_classify" for the category list.
		Uri.Builder uribBuilder = Uri.parse(
				Constant.BASE_URI + context.getString(R.string.sys) + "get_joke_classify")
				.buildUpon();
		String url = uribBuilder.build().toString();
		return url;
	}
	/**
	 * 获取某个笑话类型下笑话列表
	 */

    public static String getJokeClass(Context context,String classifyId,int page) {

        // Uses the same parameter pair as the music list, classifyId then page, against
        // "get_jokes".
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "get_jokes")
                .buildUpon()
                .appendQueryParameter("classifyId", classifyId)
                .appendQueryParameter("page", page+"");
        String url = uribBuilder.build().toString();
        return url;
    }
    /**
     * 获取账户余额
     */
    public static String goldbalance(Context context){
        // Wallet path, no parameters.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.wallet) + "goldbalance")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }
    /**
     * 获取我的金币列表
     */
    public static String goldlist(Context context){
        // No page parameter is added, so this URL names only the list endpoint.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.wallet) + "goldlist")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String checkForUpdates(Context context){
        // No version parameter is sent.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "checkForUpdates")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String download(Context context,String name){
        // name is concatenated into the path unencoded, as in download_photo, so slashes in it add
        // path levels.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "download/"+name)
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }


    // password 与 password_new 不放进地址，由调用方放在 POST 表单里发送
    public static String changePassword(Context context,String password, String password_new){
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.profile) + "changePassword")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 获取背景列表
     */
    public static String getBackGroundList(Context context) {
        // Shares the sys "getInitData" endpoint with getProfessionList. Only the key value
        // differs: "wallpaper" here, "occupation" there.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "getInitData")
                .buildUpon()
                .appendQueryParameter("key", "wallpaper");
        String url = uribBuilder.build().toString();
        return url;
    }
    /**
     * 获取等级信息列表
     */

    public static String getGradeList(Context context,int type,boolean isall) {
        Uri.Builder uribBuilder;
        // When isall is true, only gradeType is sent. Otherwise count=5 is added, so type 2 with
        // isall false gives ?gradeType=2&count=5.
        if(isall){
            uribBuilder = Uri.parse(
                    Constant.BASE_URI + context.getString(R.string.my) + "getGradeList")
                    .buildUpon()
                    .appendQueryParameter("gradeType", String.valueOf(type));
        }else{
            uribBuilder = Uri.parse(
                    Constant.BASE_URI + context.getString(R.string.my) + "getGradeList")
                    .buildUpon()
                    .appendQueryParameter("gradeType", String.valueOf(type))
                    .appendQueryParameter("count", String.valueOf(5));
        }
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 降低等级
     */
    public static String reduceGrade(Context context,int type) {
        Uri.Builder uribBuilder;
        // Only type 1 selects "reduceLover". Every other int, including 0 and negatives, falls to
        // "reduceChat".
        switch (type) {
            // 情侣等级
            case 1:
                uribBuilder = Uri.parse(
                        Constant.BASE_URI + context.getString(R.string.my) + "reduceLover")
                        .buildUpon();
                break;
            default:
                uribBuilder = Uri.parse(
                        Constant.BASE_URI + context.getString(R.string.my) + "reduceChat")
                        .buildUpon();
                break;

        }
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 礼物列表
     */

    public static String giftlist(Context context) {
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.my) + "giftlist")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 礼物详细列表
     */

    public static String giftdetails(Context context,String giftId){
        // giftId is percent-encoded into the query.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.my) + "giftdetails")
                .buildUpon()
                .appendQueryParameter("giftId", giftId);
        String url = uribBuilder.build().toString();
        return url;
    }


    /**
     * 申请提现
     */

    public static String withdrawals(Context context,int gold,String payaccount){
        // gold is converted with String.valueOf, so 100 gives gold=100. payaccount is
        // percent-encoded, so an '@' becomes %40.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.wallet) + "withdrawals")
                .buildUpon()
                .appendQueryParameter("gold", String.valueOf(gold))
                .appendQueryParameter("payaccount", payaccount);
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 获取职业信息列表
     */
    public static String getProfessionList(Context context) {
        // Same endpoint as getBackGroundList, with key=occupation.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "getInitData")
                .buildUpon()
                .appendQueryParameter("key", "occupation");
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 修改职业信息
     */

    public static String  occupation_auth(Context context){
        // No parameters are added.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.my) + "occupation_auth")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 建议反馈
     */

    public static String  suggestion(Context context){
        // Profile path, no parameters.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.profile) + "suggestion")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String  shareWallpaper(Context context){
        // My path, no parameters.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.my) + "shareWallpaper")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 获取某类音乐的随机一首音乐
     */
    public static String getRandomMusic(Context context, String id) {
        // Uses the same classifyId key as the music list, so one category id serves both.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "get_random_music")
                .buildUpon().appendQueryParameter("classifyId", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 提取某笑话类型下随机一个笑话
     */
    public static String getRandomJoke(Context context, String id) {
        // Joke counterpart of getRandomMusic, with the same classifyId key.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "get_random_joke")
                .buildUpon().appendQueryParameter("classifyId", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String changePhone(Context context, String phone, String vercode) {
        // Sends phone and then vercode, the same pair and order as findPwd, but to profile
        // "changePhone".
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.profile) + "changePhone")
                .buildUpon().appendQueryParameter("phone", phone).appendQueryParameter("vercode", vercode);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String friendlist(Context context) {
        // Friends path, no parameters.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "friendlist")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String upLoadComplain(Context context) {
        // The endpoint name is "complaint"; no parameters are added.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "complaint")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String getPersonInfo2(Context context,String id){
        // Looks up another user through friends "frienddetails", with the id as target_id.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "frienddetails")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String upEvlucation(Context context){
        // The endpoint name is "evaluation"; no parameters are added.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "evaluation")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String raiseCapacity(Context context,String num){
        // num is sent under the key "target", not the "target_id" used by the friends endpoints.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.my) + "raiseCapacity")
                .buildUpon().appendQueryParameter("target", num);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String getAddContact(Context context,String id){
        // Endpoint "addfriend", with the id as target_id.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "addfriend")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();

        return url;
    }

    public static String addChat(Context context,String id){
        // addChat, endChat and checkChatstate share one pattern: the id as target_id against
        // "chat_billing", "chat_finish_billing" and "chat_check_billing" respectively.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "chat_billing")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();

        return url;
    }

    public static String endChat(Context context, String id){
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "chat_finish_billing")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();

        return url;
    }
    public static String checkChatstate(Context context, String id){
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "chat_check_billing")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();

        return url;
    }

    public static String updataLover(Context context, String id, String day) {
        // day is sent as the given string, after target_id.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "addlover")
                .buildUpon().appendQueryParameter("target_id", id).appendQueryParameter("day", day);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String remove(Context context, String id) {
        // removeFriend is always the fixed text "0"; the caller cannot change it.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "removelover")
                .buildUpon().appendQueryParameter("target_id", id).appendQueryParameter("removeFriend", "0");
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String checkLover(Context context, String id) {
        // Endpoint "lover_check_billing", with the id as target_id.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "lover_check_billing")
                .buildUpon().appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String helloPay(Context context) {
        // No target id is added.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "greet_billing")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String givegift(Context context, String target_id, String giftId, String giftNumber) {
        // Appends target_id, giftId and giftNumber in that order, all as given strings.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "gift_giving")
                .buildUpon().appendQueryParameter("target_id", target_id).appendQueryParameter("giftId", giftId).appendQueryParameter("giftNumber", giftNumber);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String pay(Context context, String money) {
        // amount passes through as given; digits and '.' are left unencoded, so "6.00" stays
        // "6.00".
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string. wallet) + "create_order")
                .buildUpon().appendQueryParameter("amount",money);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String restoreChat(Context context) {
        // Friends "recover_billing", no parameters.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "recover_billing")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String postError(Context context) {
        // Sys "error_log", no parameters; any error details are not part of this URL.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "error_log")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String getcity( Context context, String id) {
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "area")
                .buildUpon();
        // A separate statement on the same builder, with the same effect as chaining. The id is
        // sent as parentId.
        uribBuilder.appendQueryParameter("parentId", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    public static String getRegisterCode( String num,Context context) {

        // Produces the same URL as getCode for the same number.
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys)
                        + "getver")
                .buildUpon()
                .appendQueryParameter("phone", num);
        String url = uribBuilder.build().toString();

        return url;
    }

    public static String getMusicSearch(Context context, String keyword, int page) {
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.sys) + "get_musics_keyword")
                .buildUpon();
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 判断用户的活跃态
     */
    public static String checkLastLogin(Context context, String id) {
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "check_user_last_active")
                .buildUpon();
        // The id is added as target_id before build.
        uribBuilder.appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();
        return url;
    }

    /**
     * 打招呼短信接口
     */

    public static String sayhellosms(Context context, String id) {
        Uri.Builder uribBuilder = Uri.parse(
                Constant.BASE_URI + context.getString(R.string.friends) + "send_greet_sms")
                .buildUpon();
        // The id is added as target_id against "send_greet_sms".
        uribBuilder.appendQueryParameter("target_id", id);
        String url = uribBuilder.build().toString();
        return url;
    }
}
