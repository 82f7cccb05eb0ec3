/*
 * Edit screen for the user's own profile. It downloads the profile and fills the text rows,
 * evaluation tags, gift row, distance and photo strip, and stores parts of the reply in
 * preferences. Tapping a row opens an editor with startActivityForResult, and onActivityResult
 * either writes the returned text into the matching view or calls getData to reload everything.
 * The photo strip ends with a placeholder tile that opens a pick-or-shoot dialog; the chosen image
 * goes through CropImageActivity and is uploaded with a progress bar, and then the profile is
 * fetched again. The static locality, hometown and temp file name fields carry state between
 * getData, onResume and later results.
 */
package com.fenvovan.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fenvovan.BaseActivity;
import com.fenvovan.R;
import com.fenvovan.FenvoVanApplication;
import com.fenvovan.bean.PersonInfoBean;
import com.fenvovan.bean.PhotoBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.parser.PersonInfoParser;
import com.fenvovan.photochoose.CropImageActivity;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.Log;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.TextUtils;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;
import com.fenvovan.widget.ModifyAvatarDialog;
import com.fenvovan.widget.MyLinearLayout;
import com.fenvovan.widget.UserPhotosView;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑个人资料
 */
public class PersonActivity extends BaseActivity implements UserPhotosView.onPagerPhotoItemClickListener{

    /**
     * Log tag, used for the picked and cropped image paths logged in onActivityResult.
     */
    private String TAG = "PersonActivity";
    /**
     * Kept as a field so the anonymous HTTP handlers and the dialog below can hand the activity to
     * toasts, intents and the REST client as a plain Context.
     */
    private Context context = this;

    private ImageView topbar_tv_back;
    private TextView topbar_tv_title;
    private LinearLayout person_ll_gift;
    /**
     * Three gift slots. getData fills them from indices 0, 1 and 2 of the gift list and hides any
     * slot without a matching entry.
     */
    private LinearLayout person_ll_gift1,person_ll_gift2,person_ll_gift3;
    private ImageView person_iv_gift1_image,person_iv_gift2_image,person_iv_gift3_image;
    private TextView person_tv_gift1_name,person_tv_gift2_name,person_tv_gift3_name;
    private TextView person_tv_gift1_num,person_tv_gift2_num,person_tv_gift3_num;
    private LinearLayout person_ll_nikename;
    private TextView person_tv_nikename;
    private LinearLayout person_ll_birthday;
    private TextView person_tv_birthday;
    private LinearLayout person_ll_signature;
    private TextView person_tv_signature;
    private LinearLayout person_ll_profession;
    private TextView person_tv_profession;
    private ImageView person_iv_profession;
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
    private ImageView person_iv_sex;
    private TextView person_tv_age,person_tv_constellation;
    private TextView person_tv_lasttime;
    /**
     * Four evaluation slots plus the outer container person_ll_evaluation, which is hidden as a
     * whole when the profile has no evaluations.
     */
    private LinearLayout person_ll_evaluation1,person_ll_evaluation2,person_ll_evaluation3,person_ll_evaluation4,person_ll_evaluation;
    private TextView person_tv_evaluation1,person_tv_evaluation2,person_tv_evaluation3,person_tv_evaluation4;
    private TextView person_tv_evaluation1_num,person_tv_evaluation2_num,person_tv_evaluation3_num,person_tv_evaluation4_num;
    /**
     * Divider rows. line1 and line11 are shown or hidden with the evaluation section, and line2
     * and line22 with the gift section.
     */
    private LinearLayout person_line1,person_line11,person_line2,person_line22;
    private TextView person_tv_distance;
    /**
     * Upload overlay and its bar, shown only while a cropped photo is being posted.
     */
    private MyLinearLayout persion_mll;
    private ProgressBar persion_pb;
    /**
     * Loading indicator for getData. It is hidden again on every exit path of the request: the end
     * of the success branch, the catch block and onFailure.
     */
    private MyLinearLayout person_myProgressBar;

    /**
     * Recreated on every successful fetch, so no parsing state carries over between reloads.
     */
    private PersonInfoParser parser;

    /**
     * The most recently parsed profile. onItemClick reads its photo list, including the trailing
     * placeholder that getData appends.
     */
    private PersonInfoBean personInfoBean;

    /**
     * Built in processLogic before getData runs, because the gift images in the success callback
     * are displayed with these options.
     */
    private DisplayImageOptions options;
    /**
     * One listener shared by all three gift images, so each distinct gift URL fades in only on its
     * first display.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * 相册控件
     */
    private UserPhotosView person_upv_photos;

    /**
     * Request codes for the photo pipeline: gallery pick, camera capture and crop finished. They
     * differ from the codes 20, 50 and 60 used by the other editors, so onActivityResult can tell
     * the flows apart.
     */
    private static final int FLAG_CHOOSE_IMG = 5;// 从图片获取图片
    private static final int FLAG_CHOOSE_PHONE = 6;// 手机拍照图片
    private static final int FLAG_MODIFY_FINISH = 7;// 图片修改完毕
    /**
     * Name of the file the camera is asked to write. doGoToPhone sets it before launching the
     * camera, and onActivityResult rebuilds the same path from it. Because it is static, it
     * survives the activity being recreated while the process lives.
     */
    private static String localTempImageFileName = "";
    public static final String IMAGE_PATH = "fenvovan";
    /**
     * The directory chain is external storage root, then fenvovan, then images/screenshots. All of
     * these File objects are computed once, when the class loads.
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");

    /**
     * Public statics, so any class in the app can assign them. getData writes them from the
     * profile, and onResume copies them into the place rows each time the screen comes back to the
     * front.
     */
    public static String locality = "";
    public static String hometown = "";

    @Override
    protected void loadViewLayout() {
        // The lookups in findViewById resolve ids against this layout, so it has to be set before
        // them.
        setContentView(R.layout.activity_person);
    }

    @Override
    protected void findViewById() {
        // Each cast below must match the widget type declared in activity_person, or the lookup
        // throws ClassCastException.
        person_upv_photos = (UserPhotosView) findViewById(R.id.person_upv_photos);

        //上传图片的进度
        persion_mll = (MyLinearLayout) findViewById(R.id.persion_mll);
        persion_pb = (ProgressBar) findViewById(R.id.persion_pb);

        topbar_tv_back = (ImageView) findViewById(R.id.topbar_tv_back);
        topbar_tv_title = (TextView) findViewById(R.id.topbar_tv_title);

        // The whole gift row is also a click target and opens GiftActivity from onClick.
        person_ll_gift = (LinearLayout) findViewById(R.id.person_ll_gift);
        //最新收到的礼物
        person_ll_gift1 = (LinearLayout) findViewById(R.id.person_ll_gift1);
        person_iv_gift1_image = (ImageView) findViewById(R.id.person_iv_gift1_image);
        person_tv_gift1_name = (TextView) findViewById(R.id.person_tv_gift1_name);
        person_tv_gift1_num = (TextView) findViewById(R.id.person_tv_gift1_num);
        //次新收到的礼物
        person_ll_gift2 = (LinearLayout) findViewById(R.id.person_ll_gift2);
        person_iv_gift2_image = (ImageView) findViewById(R.id.person_iv_gift2_image);
        person_tv_gift2_name = (TextView) findViewById(R.id.person_tv_gift2_name);
        person_tv_gift2_num = (TextView) findViewById(R.id.person_tv_gift2_num);
        //第三新收到的礼物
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
        //评论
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
        person_tv_distance = (TextView) findViewById(R.id.person_tv_distance);
        person_line1 = (LinearLayout) findViewById(R.id.person_line1);
        person_line2 = (LinearLayout) findViewById(R.id.person_line2);
        person_line11 = (LinearLayout) findViewById(R.id.person_line11);
        person_line22 = (LinearLayout) findViewById(R.id.person_line22);

    }

    @Override
    protected void setListener() {
        // Photo taps go to onItemClick through the UserPhotosView callback, and every other row
        // below routes through the shared onClick switch on the view id.
        person_upv_photos.setOnPagerPhotoItemClickListener(this);
        topbar_tv_back.setOnClickListener(this);
        person_ll_nikename.setOnClickListener(this);
        person_ll_birthday.setOnClickListener(this);
        person_ll_signature.setOnClickListener(this);
        person_ll_profession.setOnClickListener(this);
        person_ll_locality.setOnClickListener(this);
        person_ll_hometown.setOnClickListener(this);
        person_ll_book.setOnClickListener(this);
        person_ll_film.setOnClickListener(this);
        person_ll_music.setOnClickListener(this);
        person_ll_game.setOnClickListener(this);
        person_ll_gift.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repaints both place rows from the statics. These may still hold values from an earlier
        // instance of this screen, because static fields outlive the activity.
        person_tv_locality.setText(locality);
        person_tv_hometown.setText(hometown);
    }

    @Override
    protected void processLogic() {
        topbar_tv_back.setVisibility(View.VISIBLE);
        // Shows the back arrow and sets the bar title.
        topbar_tv_title.setText("资料");

        // Placeholder, empty-URI and failure images are all the rose drawable. Images are cached
        // in memory and on disc, and RGB_565 stores two bytes per pixel instead of the four used
        // by ARGB_8888.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.gift_rose)//在加载过程中显示的图片
                .showImageForEmptyUri(R.drawable.gift_rose)//加载一组图片Uri为空或错误的时候显示的图片
                .showImageOnFail(R.drawable.gift_rose)//加载失败的时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//创建配置过得DisplayImageOption对象

        // Runs last so that options already exists when the success callback loads gift images.
        getData();
    }

    /**
     * Fetches the profile with a GET to UrlUtil.getPersonInfo2 and paints every section from the
     * parsed PersonInfoBean. It is called here at start-up and again after a photo upload, a
     * nickname edit and a result of 600 from the image browser, so each call must fully reset what
     * it shows.
     */
    private void getData(){
        FenvoVanRestClient.get(UrlUtil.getPersonInfo2(context), context, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // Shows the loading indicator before the request goes out.
                person_myProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //获取Headers
                StringUtil.getCookie(headers);

                String result;
                try {
                    // Decodes the raw body as UTF-8. A body that is not JSON makes the JSONObject
                    // constructor throw, and the catch block below handles it.
                    result = new String(responseBody,"utf-8");

                    JSONObject json = new JSONObject(result);
                    // Both code and body are required. getString throws JSONException if either
                    // key is missing, which skips straight to the catch block.
                    String code = json.getString("code").trim();
                    String body = json.getString("body");
                    System.out.println(body);
                    // Only the code "00000" is treated as success. Any other code shows the
                    // server's msg through StringUtil.ToastError and leaves the views as they
                    // were.
                    if("00000".equalsIgnoreCase(code)){
                        //数据获取成功，对数据进行处理
                        parser = new PersonInfoParser();
                        // Clearing first means a parse exception leaves personInfoBean null
                        // instead of still holding the previous profile.
                        personInfoBean = null;
                        personInfoBean = parser.parseJSON(body);
                        // The bean is serialized before the placeholder photo is appended, so the
                        // cached "userdata" JSON holds only the real photos.
                        String jsonBean = JSON.toJSONString(personInfoBean);
                        PreferenceUtil.putString("userdata", jsonBean);

                        //保存昵称及头像地址
                        PreferenceUtil.putString("nickname", personInfoBean.getNikename());
                        PreferenceUtil.putString("photoUrl", personInfoBean.getPhotoUrl());

                        // Appends a PhotoBean marked update=true as the last entry; onItemClick
                        // treats the last position as the add-photo tile. For example, with 3 real
                        // photos the list has size 4, and tapping position 3 opens the upload
                        // dialog.
                        PhotoBean photoBean = new PhotoBean();
                        photoBean.setUpdate(true);
                        personInfoBean.getPhotos().add(photoBean);
                        System.out.println(personInfoBean.getPhotos().size());
                        person_upv_photos.setPhotos(personInfoBean.getPhotos());

                        //赋值 距离
                        if(FenvoVanApplication.longitude == -1){
                            String distance = TextUtils.getDistance((int) Math.round(personInfoBean.getDistance() * 1000));
                            person_tv_distance.setText(distance);
                        }else{
                            String distance = TextUtils.getDistance(personInfoBean.getLongitude(),personInfoBean.getLatitude(),
                                    FenvoVanApplication.longitude,FenvoVanApplication.latitude);
                            person_tv_distance.setText(distance);
                        }

                        //进行4个评论赋值
                        if(personInfoBean.getEvals()==null || personInfoBean.getEvals().size()==0){
                            person_ll_evaluation.setVisibility(View.GONE);
                            person_line1.setVisibility(View.GONE);
                            person_line11.setVisibility(View.GONE);
                        }else{
                            person_ll_evaluation.setVisibility(View.VISIBLE);
                            person_line1.setVisibility(View.VISIBLE);
                            person_line11.setVisibility(View.VISIBLE);
                            // All four slots are reset on each fetch, so a reload with fewer
                            // evaluations doesn't leave stale tags showing. INVISIBLE keeps the
                            // space each slot takes in the layout.
                            person_ll_evaluation1.setVisibility(View.INVISIBLE);
                            person_ll_evaluation2.setVisibility(View.INVISIBLE);
                            person_ll_evaluation3.setVisibility(View.INVISIBLE);
                            person_ll_evaluation4.setVisibility(View.INVISIBLE);
                            // Caps the count at 4. For example, 6 evaluations give 4 and only
                            // indices 0 to 3 are shown, while 2 evaluations give 2.
                            int num = personInfoBean.getEvals().size()<4?personInfoBean.getEvals().size():4;
                            System.out.println(num);
                            // The cases have no breaks, so they fall through. num 4 fills slot 4
                            // from index 3, then slots 3, 2 and 1. num 2 enters at case 2 and then
                            // runs default. num 1 runs only default.
                            switch(num){
                                case 4:
                                    person_ll_evaluation4.setVisibility(View.VISIBLE);
                                    String eva4 = personInfoBean.getEvals().get(3).getEvaluation();
                                    person_tv_evaluation4.setText(eva4);
                                    person_tv_evaluation4_num.setText("+"+personInfoBean.getEvals().get(3).getCount());

                                    // The tag background and count colour depend on sex and on the
                                    // label text. Each sex has two named labels with their own
                                    // style, "不好说" shares the unknown style, and any other label
                                    // gets that sex's third style.
                                    if(personInfoBean.getSex() == Constant.MALE){
                                        //男
                                        if("成熟稳重".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.boy1_color));
                                        }else if("阳光风趣".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.boy2_color));
                                        }else if("不好说".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.boy3_color));
                                        }
                                    }else{
                                        //女
                                        if("俏皮可爱".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.girl1_color));
                                        }else if("大方果敢".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.girl2_color));
                                        }else if("不好说".equalsIgnoreCase(eva4)){
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation4.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
                                            person_tv_evaluation4_num.setTextColor(getResources().getColor(R.color.girl3_color));
                                        }
                                    }

                                // Reached directly when num is 3, or by falling through from case
                                // 4.
                                case 3:
                                    person_ll_evaluation3.setVisibility(View.VISIBLE);
                                    String eva3 = personInfoBean.getEvals().get(2).getEvaluation();
                                    person_tv_evaluation3.setText(eva3);
                                    person_tv_evaluation3_num.setText("+"+personInfoBean.getEvals().get(2).getCount());

                                    if(personInfoBean.getSex() == Constant.MALE){
                                        //男
                                        if("成熟稳重".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.boy1_color));
                                        }else if("阳光风趣".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.boy2_color));
                                        }else if("不好说".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.boy3_color));
                                        }
                                    }else{
                                        //女
                                        if("俏皮可爱".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.girl1_color));
                                        }else if("大方果敢".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.girl2_color));
                                        }else if("不好说".equalsIgnoreCase(eva3)){
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation3.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
                                            person_tv_evaluation3_num.setTextColor(getResources().getColor(R.color.girl3_color));
                                        }
                                    }

                                // Reached directly when num is 2, or by falling through from cases
                                // 4 and 3.
                                case 2:
                                    person_ll_evaluation2.setVisibility(View.VISIBLE);
                                    String eva2 = personInfoBean.getEvals().get(1).getEvaluation();
                                    person_tv_evaluation2.setText(eva2);
                                    person_tv_evaluation2_num.setText("+"+personInfoBean.getEvals().get(1).getCount());

                                    if(personInfoBean.getSex() == Constant.MALE){
                                        //男
                                        if("成熟稳重".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.boy1_color));
                                        }else if("阳光风趣".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.boy2_color));
                                        }else if("不好说".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.boy3_color));
                                        }
                                    }else{
                                        //女
                                        if("俏皮可爱".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.girl1_color));
                                        }else if("大方果敢".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.girl2_color));
                                        }else if("不好说".equalsIgnoreCase(eva2)){
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation2.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
                                            person_tv_evaluation2_num.setTextColor(getResources().getColor(R.color.girl3_color));
                                        }
                                    }

                                // Runs for every non-empty list, either directly when num is 1 or
                                // by fall-through, so the first evaluation is always shown when
                                // the section is visible.
                                default:
                                    person_ll_evaluation1.setVisibility(View.VISIBLE);
                                    String eva1 = personInfoBean.getEvals().get(0).getEvaluation();
                                    person_tv_evaluation1.setText(eva1);
                                    person_tv_evaluation1_num.setText("+"+personInfoBean.getEvals().get(0).getCount());

                                    //背景色 sex 1男，其他为女
                                    if(personInfoBean.getSex() == Constant.MALE){
                                        //男
                                        if("成熟稳重".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.boy1_color));
                                        }else if("阳光风趣".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.boy2_color));
                                        }else if("不好说".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.boy3_color));
                                        }
                                    }else{
                                        //女
                                        if("俏皮可爱".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.girl1_color));
                                        }else if("大方果敢".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.girl2_color));
                                        }else if("不好说".equalsIgnoreCase(eva1)){
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_unknow);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.black));
                                        }else{
                                            person_tv_evaluation1.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
                                            person_tv_evaluation1_num.setTextColor(getResources().getColor(R.color.girl3_color));
                                        }
                                    }

                            }

                        }

                        /**
                         * 礼物
                         */
                        if(personInfoBean.getGifts()==null || personInfoBean.getGifts().size()==0){
                            // No gifts: the row and both of its dividers are removed from the
                            // layout.
                            person_ll_gift.setVisibility(View.GONE);
                            person_line2.setVisibility(View.GONE);
                            person_line22.setVisibility(View.GONE);
                        }else{
                            // All three slots are hidden first, so a reload that returns fewer
                            // gifts doesn't leave earlier slots visible.
                            person_ll_gift3.setVisibility(View.GONE);
                            person_ll_gift2.setVisibility(View.GONE);
                            person_ll_gift1.setVisibility(View.GONE);
                            person_ll_gift.setVisibility(View.VISIBLE);
                            person_line2.setVisibility(View.VISIBLE);
                            person_line22.setVisibility(View.VISIBLE);
                            // Falls through like the evaluation switch. Size 1 fills slot 1 only,
                            // size 2 fills slots 2 and 1, and size 3 or more enters at case
                            // 3/default and fills all three. Gifts beyond the third are never
                            // shown here.
                            switch(personInfoBean.getGifts().size()){
                                //三个及以上时显示前三个
                                case 3:
                                default:
                                    // UrlUtil.download_photo turns the gift's pic_url into a full
                                    // image URL. The image loads asynchronously with the rose
                                    // placeholder and fades in on its first display.
                                    imageLoader.displayImage(
                                            UrlUtil.download_photo(context, personInfoBean.getGifts().get(2).getPic_url()),
                                            person_iv_gift3_image, options, animateFirstListener);

                                    person_tv_gift3_name.setText(personInfoBean.getGifts().get(2).getName());
                                    person_tv_gift3_num.setText(personInfoBean.getGifts().get(2).getGift_count());
                                    person_ll_gift3.setVisibility(View.VISIBLE);
                                case 2:
                                    imageLoader.displayImage(
                                            UrlUtil.download_photo(context, personInfoBean.getGifts().get(1).getPic_url()),
                                            person_iv_gift2_image, options, animateFirstListener);

                                    person_tv_gift2_name.setText(personInfoBean.getGifts().get(1).getName());
                                    person_tv_gift2_num.setText(personInfoBean.getGifts().get(1).getGift_count());
                                    person_ll_gift2.setVisibility(View.VISIBLE);
                                case 1:
                                    imageLoader.displayImage(
                                            UrlUtil.download_photo(context, personInfoBean.getGifts().get(0).getPic_url()),
                                            person_iv_gift1_image, options, animateFirstListener);

                                    person_tv_gift1_name.setText(personInfoBean.getGifts().get(0).getName());
                                    person_tv_gift1_num.setText(personInfoBean.getGifts().get(0).getGift_count());
                                    person_ll_gift1.setVisibility(View.VISIBLE);
                            }
                        }

                        //职业
                        person_tv_profession.setText(personInfoBean.getOccupation());
                        // The certified icon is shown only when occupationAuth equals
                        // Constant.CERTIFICATED. Every other value gets the uncertified icon.
                        if(personInfoBean.getOccupationAuth() == Constant.CERTIFICATED){//已认证
                            person_iv_profession.setImageResource(R.drawable.certificated_icon);
                        }else{
                            person_iv_profession.setImageResource(R.drawable.uncertificated_icon);
                        }

                        person_tv_nikename.setText(personInfoBean.getNikename());
                        // This formatted text is what onClick later sends, trimmed, to
                        // BirthdayActivity as the current birthday.
                        person_tv_birthday.setText(DateUtil.getShortDate(personInfoBean.getBirthday()));
                        person_tv_signature.setText(personInfoBean.getSignature());

                        //当前所在地
                        locality = personInfoBean.getLocus();
                        person_tv_locality.setText(personInfoBean.getLocus());
                        //家乡
                        hometown = personInfoBean.getHometown();
                        person_tv_hometown.setText(personInfoBean.getHometown());
                        person_tv_book.setText(personInfoBean.getHobbyBooks());
                        person_tv_film.setText(personInfoBean.getHobbyFilm());
                        person_tv_music.setText(personInfoBean.getHobbyMusic());
                        person_tv_game.setText(personInfoBean.getHobbyGame());

                        // Only Constant.FEMALE gets the pink badge and girl icon. Every other sex
                        // value gets the blue badge.
                        if(personInfoBean.getSex() == Constant.FEMALE){//女
                            person_ll_sex_age.setBackgroundResource(R.drawable.pink_btn);
                            person_iv_sex.setImageResource(R.drawable.nealy_age_gril);
                        }else{//男
                            person_ll_sex_age.setBackgroundResource(R.drawable.blue_btn);
                            person_iv_sex.setImageResource(R.drawable.nealy_age_boy);
                        }

                        // Concatenating with "" turns the int age into text. Passing the int
                        // itself to setText would make Android treat it as a string resource id.
                        person_tv_age.setText(personInfoBean.getAge()+"");
                        person_tv_constellation.setText(personInfoBean.getConstellation());

                        person_tv_lasttime.setText(DateUtil.getTime(personInfoBean.getLastactive()));
                    }else{
                        // msg is read only on non-success codes. If it is missing, getString
                        // throws and the catch block hides the spinner without a toast.
                        String msg = json.getString("msg").trim();
                        StringUtil.ToastError(code, msg, context);
                    }
                    person_myProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // Any exception in parsing or painting, such as bad JSON, a missing key or a
                    // null field, only hides the spinner and prints the trace. Views painted
                    // before the failure keep their new values.
                    person_myProgressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // Transport or HTTP failure: shows a generic network error toast and hides the
                // spinner.
                ToastUtils.show(context, "网络异常，请稍后再试");
                person_myProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent per click. Each branch sets its target class, and the back branch returns it
        // empty as the result.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.topbar_tv_back:
                // Returns result code 300 to whoever started this screen. onBackPressed returns
                // the same code, so both ways out look the same to the caller.
                setResult(300, intent);
                finish();
                break;
            case R.id.person_ll_nikename:
                //修改昵称
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("text", person_tv_nikename.getText().toString());
                // The type extra (0 nickname, 1 signature, 2 books, 3 film, 4 music, 5 game) is
                // the value onActivityResult expects back as the result code under request code
                // 20.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_birthday:
                //修改生日
                intent.setClass(context, BirthdayActivity.class);
                // Sends the birthday row's current text, trimmed, as the starting value.
                intent.putExtra("birthday", person_tv_birthday.getText().toString().trim());
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_signature:
                //个性签名
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "个性签名");
                intent.putExtra("text", person_tv_signature.getText().toString());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_profession:
                //职业
                intent.setClass(context, ProfessionActivity.class);
                // Request code 50. Only a RESULT_OK reply updates the profession row.
                startActivityForResult(intent, 50);
                break;
            case R.id.person_ll_locality:
                //所在地 0     家乡 1
                intent.setClass(context, ProvinceActivity.class);
                // Type 0 asks for the current place and type 1 for the hometown. The screen is
                // started without a result, so the displayed place changes only through the
                // locality and hometown statics that onResume repaints.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.person_ll_hometown:
                //所在地 0     家乡 1
                intent.setClass(context, ProvinceActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.person_ll_book:
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "书籍");
                intent.putExtra("text", person_tv_book.getText().toString());
                intent.putExtra("type", 2);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_film:
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "电影");
                intent.putExtra("text", person_tv_film.getText().toString());
                intent.putExtra("type", 3);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_music:
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "音乐");
                intent.putExtra("text", person_tv_music.getText().toString());
                intent.putExtra("type", 4);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_game:
                intent.setClass(context, EditTextActivity.class);
                intent.putExtra("title", "游戏");
                intent.putExtra("text", person_tv_game.getText().toString());
                intent.putExtra("type", 5);
                startActivityForResult(intent, 20);
                break;
            case R.id.person_ll_gift:
                // Opens the gift list. No result is expected back.
                intent.setClass(context, GiftActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //照片相关开始
    @Override
    public void onItemClick(View view, int position) {

        // A tap on the last position hits the placeholder tile that getData appended, so it opens
        // the add-photo dialog. Every other position opens the full-size browser.
        if (personInfoBean.getPhotos().size() == position + 1) {
            // 最后一项图片，需要执行上传图片等操作
            ModifyAvatarDialog modifyAvatarDialog = new ModifyAvatarDialog(
                    context, R.style.mydialogstyle) {

                @Override
                public void doGoToImg() {
                    // Closes the dialog before the gallery picker takes over the screen.
                    dismiss();
                    Intent intent = new Intent();
                    // Asks any gallery app for an image. The chosen content or file Uri comes back
                    // under FLAG_CHOOSE_IMG.
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    PersonActivity.this.startActivityForResult(intent, FLAG_CHOOSE_IMG);
                }

                @Override
                public void doGoToPhone() {
                    dismiss();
                    // The camera path needs mounted external storage for its output file.
                    // Otherwise the dialog just closes and nothing is launched.
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        try {
                            localTempImageFileName = "";
                            // The file name is the current time in milliseconds plus ".png", so
                            // each capture gets a fresh file in the screenshots directory.
                            localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                            File filePath = FILE_PIC_SCREENSHOT;
                            // Creates fenvovan/images/screenshots and any missing parents on first
                            // use.
                            if (!filePath.exists()) {
                                filePath.mkdirs();
                            }
                            System.out.println(filePath);
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            File f = new File(filePath, localTempImageFileName);
                            // EXTRA_OUTPUT makes the camera write the full image to this file Uri.
                            // onActivityResult therefore rebuilds the path from
                            // localTempImageFileName instead of reading it from the returned
                            // intent.
                            Uri u = Uri.fromFile(f);
                            intent.putExtra(MediaStore.Images.Media.ORIENTATION,
                                    0);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                            // If no app can handle the capture intent, the
                            // ActivityNotFoundException is caught and nothing is shown.
                            PersonActivity.this.startActivityForResult(intent, FLAG_CHOOSE_PHONE);
                        } catch (ActivityNotFoundException e) {

                        }
                    }
                }
            };
            modifyAvatarDialog.show();

        } else {
            //浏览大图
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            // Passes the whole photo list, placeholder included, with the tapped position. A
            // result code of 600 from the browser triggers a reload in onActivityResult.
            intent.putExtra("image_type", "image_myself");
            intent.putExtra("position", position);
            intent.putExtra("entity", personInfoBean.getPhotos());
            startActivityForResult(intent, 60);
            // Zoom-in enter animation with no exit animation for this screen.
            overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }


    /**
     * 分两步
     * 第一步：从相册或拍照中获取图片
     * 第二步：对图片进行裁剪
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Step one of the photo pipeline for a gallery pick. The Uri is turned into a file path
        // and handed to CropImageActivity, whose result comes back under FLAG_MODIFY_FINISH.
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {// 从相册选择完成
            if (data != null) {
                Uri uri = data.getData();
                // A Uri with an authority is a content Uri, so its file path is looked up through
                // the content resolver's DATA column. A Uri without one is taken as a file Uri and
                // its path is used directly.
                if (!android.text.TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = context
                            .getContentResolver()
                            .query(uri,
                                    new String[] { MediaStore.Images.Media.DATA },
                                    null, null, null);
                    // 返回 没找到选择图片（查不到、没有结果行或没有图片路径列）
                    if (null == cursor || !cursor.moveToFirst()
                            || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                        if (null != cursor) cursor.close();
                        Toast.makeText(context, "图片没找到", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    // 光标移动至开头 获取图片路径
                    cursor.moveToFirst();
                    // Reads the file path column from the first row, then closes the cursor before
                    // starting the crop screen.
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();

                    //从相册获取图片后也需要进行剪切。
                    Intent intent = new Intent(context, CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Log.i(TAG, "path=" + uri.getPath());

                    //从相册获取图片后也需要进行剪切。
                    Intent intent = new Intent(context, CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE && resultCode == Activity.RESULT_OK) {// 拍照完成
            // Camera result: rebuilds the output path from the same directory and the saved temp
            // name, because the camera was told to write there.
            File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            startActivityForResult(intent, FLAG_MODIFY_FINISH);
        } else if (requestCode == FLAG_MODIFY_FINISH && resultCode == Activity.RESULT_OK) {// 裁剪完成
            if (data != null) {
                // CropImageActivity returns the path of the cropped file in the "path" extra. An
                // empty or blank path skips the upload.
                String path = data.getStringExtra("path");
                Log.i(TAG, "截取到的图片路径是 = " + path);

                RequestParams params = new RequestParams();//实例化请求参数对象
                if (!"".equals(path.trim())) {
                    File file = new File(path);
                    try {
                        // The cropped file is sent as the multipart field "file". The checked
                        // exception that RequestParams.put declares for a missing file is only
                        // printed.
                        params.put("file", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FenvoVanRestClient.post(UrlUtil.uploadPhoto(context), params, context,
                            new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    // Shows the upload overlay with a 0 to 100 scale before any
                                    // bytes are sent.
                                    persion_mll.setVisibility(View.VISIBLE);
                                    persion_pb.setMax(100);
                                    persion_pb.setProgress(0);
                                }

                                @Override
                                public void onSuccess(int statusCode,
                                                      Header[] headers, byte[] responseBody) {
                                    //获取Headers
                                    StringUtil.getCookie(headers);
                                    //数据返回结果的处理
                                    String result;
                                    try {
                                        result = new String(responseBody,"utf-8");
                                        JSONObject json = new JSONObject(result);
                                        String code = json.getString("code").trim();
                                        // The body value is not used, but reading it makes a reply
                                        // without a body key throw and fall into the catch block.
                                        json.getString("body");
                                        if("00000".equalsIgnoreCase(code)){
                                            ToastUtils.show(context, "上传图片成功");
                                            // After a successful upload the whole profile is
                                            // fetched again, so the new photo appears and a fresh
                                            // placeholder tile is appended.
                                            getData();
                                            persion_mll.setVisibility(View.GONE);
                                        }else{
                                            String msg = json.getString("msg").trim();
                                            StringUtil.ToastError(code, msg, context);
                                            persion_mll.setVisibility(View.GONE);
                                        }
                                    } catch (Exception e) {
                                        // A malformed reply only hides the overlay, without any
                                        // toast.
                                        persion_mll.setVisibility(View.GONE);
                                    }
                                }
                                @Override
                                public void onProgress(int bytesWritten, int totalSize) {
                                    // Converts bytes sent into a percentage. For example, 51200 of
                                    // 204800 bytes gives 5120000 / 204800 = 25.
                                    persion_pb.setProgress(bytesWritten*100/totalSize);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      byte[] responseBody, Throwable error) {
                                    //提交失败提示
                                    System.out.println((responseBody == null ? "" : new String(responseBody))+"==="+error);
                                    ToastUtils.show(context, "上传图片失败");
                                    persion_mll.setVisibility(View.GONE);
                                }

                            });
                }
            }
        }
        // Request code 20 is shared by the text edit screens and BirthdayActivity, so the result
        // code, not the request code, says which field changed. Codes 0 to 5 match the "type"
        // extra sent in onClick (nickname, signature, books, film, music, game), and 201 is the
        // birthday. Code 0 is also RESULT_CANCELED: an editor closed without setting a result
        // comes back with no intent and changes nothing.
        if(requestCode == 20 && data != null){
            // Every editor under request code 20 returns its new text in the "txt" extra.
            String txt = data.getStringExtra("txt");
            switch (resultCode) {
                case 0:
                    person_tv_nikename.setText(txt);
                    // A nickname change also calls getData. That reload rewrites the cached
                    // "userdata" JSON and the "nickname" preference, which a plain setText would
                    // leave stale.
                    getData();
                    break;
                case 1:
                    person_tv_signature.setText(txt);
                    break;
                case 2:
                    person_tv_book.setText(txt);
                    break;
                case 3:
                    person_tv_film.setText(txt);
                    break;
                case 4:
                    person_tv_music.setText(txt);
                    break;
                case 5:
                    person_tv_game.setText(txt);
                    break;

                // 201 is the result code BirthdayActivity uses for the new birthday text.
                case 201:
                    person_tv_birthday.setText(txt);
                    break;
                default:
                    break;
            }
        }
        //修改职业后返回结果的处理
        if(requestCode == 50 && resultCode == Activity.RESULT_OK){
            // Only RESULT_OK reaches this line, and the profession text is read from the same
            // "txt" extra.
            String txt = data.getStringExtra("txt");
            person_tv_profession.setText(txt);
        }
        //从大图浏览返回时需要执行的操作
        if(requestCode == 60 && resultCode == 600){
            // Result 600 from the image browser means the photo list may have changed, so the
            // profile is fetched again.
            getData();
        }
    }

    @Override
    public void onBackPressed() {
        // The hardware back key ends the screen the same way as the top-bar arrow, with result
        // code 300.
        Intent intent = new Intent();
        setResult(300, intent);
        finish();
    }

    /**
     * Fades in each image URI only the first time it finishes loading, so later displays of the
     * same image, such as after a reload, appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of displayed URIs is shared by every listener instance and
         * outlives any single PersonActivity. It is wrapped with Collections.synchronizedList so
         * individual add and contains calls are safe from any thread.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap means nothing was loaded, so neither the animation nor the record
            // happens.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Runs a 500 ms fade-in on the image view, then records the URI so this image
                    // is not animated again.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
