/*
 * Collects a rating of another user and posts it to the server. The dialog shows five stars and
 * four trait labels, and the texts of the labels depend on sex. A star click sets starLevel, and a
 * label click toggles its check mark and stores or clears its text. The confirm button needs a
 * star level and at least one trait; it joins the chosen traits with commas and posts them with
 * the target id. On the success code it records today's date under the id and dismisses; pb is
 * shown while the request runs.
 */
package com.fenvovan.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fenvovan.R;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.DateUtil;
import com.fenvovan.utils.PreferenceUtil;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.ToastUtils;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EvlutionDialog extends Dialog implements android.view.View.OnClickListener{

	private Context context;
	private TextView button_right;
	private TextView button_left;
	private ImageView[] stars;
	private TextView evlution1;
	private TextView evlution2;
	private TextView evlution3;
	private TextView evlution4;
	private ImageView check1;
	private ImageView check2;
	private ImageView check3;
	private ImageView check4;
	private String evlutionText1="";
	private String evlutionText2="";
	private String evlutionText3="";
	private String evlutionText4="";
	private int starLevel;
	private String id;
	private WindowManager.LayoutParams params;
	private int sex;
	private MyLinearLayout pb;



	/**
	 * Each constructor delegates to the five-argument one; without a theme mydialogstyle is used,
	 * and without params onCreate sizes the window itself.
	 */
	public EvlutionDialog(Context context,String id,int sex) {
		this(context, R.style.mydialogstyle,null,id,sex);		
	}
	
	public EvlutionDialog(Context context, int theme,String id,int sex) {
		this(context, theme,null,id,sex);		
	}
	
	public EvlutionDialog(Context context,WindowManager.LayoutParams params,String id,int sex) {
		this(context, R.style.mydialogstyle,params,id,sex);
	}
	
	/**
	 * Only stores its arguments; the views are looked up in onCreate, so fields such as pb stay
	 * null until the dialog is created.
	 */
	public EvlutionDialog(Context context, int theme,WindowManager.LayoutParams params,String id,int sex) {
		super(context,theme);
		this.context=context;
		this.params=params;
		this.sex=sex;
		this.id=id;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_dialog);
		button_left=(TextView) findViewById(R.id.evluction_cancel);
		button_right=(TextView) findViewById(R.id.evluction_sure);
		pb=(MyLinearLayout) findViewById(R.id.pb);
		button_left.setOnClickListener(this);
		button_right.setOnClickListener(this);
		// Params from the caller are applied unchanged; otherwise the dialog's current attributes
		// are taken and the width is set to 85% of the screen, for example 918 px on a display
		// 1080 px wide.
		if(null==params){
			WindowManager m=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);;
			Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
			params = getWindow().getAttributes(); // 获取对话框当前的参数值
			params.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
		}
		getWindow().setAttributes(params); // 设置生效
		// Touches outside the window do not close it.
		setCanceledOnTouchOutside(false);
		
		stars=new ImageView[5];
		stars[0]=(ImageView) findViewById(R.id.star_1);
		stars[1]=(ImageView) findViewById(R.id.star_2);
		stars[2]=(ImageView) findViewById(R.id.star_3);
		stars[3]=(ImageView) findViewById(R.id.star_4);
		stars[4]=(ImageView) findViewById(R.id.star_5);
		
		evlution1=(TextView) findViewById(R.id.evaluate1);
		evlution2=(TextView) findViewById(R.id.evaluate2);
		evlution3=(TextView) findViewById(R.id.evaluate3);
		evlution4=(TextView) findViewById(R.id.evaluate4);
		
		check1=(ImageView) findViewById(R.id.check1);
		check2=(ImageView) findViewById(R.id.check2);
		check3=(ImageView) findViewById(R.id.check3);
		check4=(ImageView) findViewById(R.id.check4);
		evlution1.setOnClickListener(this);
		evlution2.setOnClickListener(this);
		evlution3.setOnClickListener(this);
		evlution4.setOnClickListener(this);
		
		
		// In both branches only the first three labels get a background and a text; the fourth
		// keeps what the layout gives it.
		if(sex==Constant.MALE){
			evlution1.setBackgroundResource(R.drawable.nelay_evaluation_boy01);
			evlution1.setText("成熟稳重");
			evlution2.setBackgroundResource(R.drawable.nelay_evaluation_boy02);
			evlution2.setText("阳光风趣");
			evlution3.setBackgroundResource(R.drawable.nelay_evaluation_boy03);
			evlution3.setText("深沉浪漫");
		}else{
			evlution1.setBackgroundResource(R.drawable.nelay_evaluation_girl01);
			evlution1.setTag("俏皮可爱");
			evlution1.setText("俏皮可爱");
			evlution2.setBackgroundResource(R.drawable.nelay_evaluation_girl02);
			evlution1.setTag("大方果敢");
			evlution2.setText("大方果敢");
			evlution3.setBackgroundResource(R.drawable.nelay_evaluation_girl03);
			evlution1.setTag("温婉感性");
			evlution3.setText("温婉感性");
		}
		
		
		// 星级按钮的tag为其序号
		View.OnClickListener star_click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag must hold the star's zero-based index as text, or parsing fails. For tag
				// 2, starLevel becomes 3, stars 0 to 2 show as checked and stars 3 and 4 as
				// unchecked.
				int position = Integer.parseInt(v.getTag().toString());
				starLevel=position+1;
				for (int i = 0; i < 5; i++) {

					stars[i]
							.setImageResource((i <= position ? R.drawable.evluation_star_check
									: R.drawable.evluation_star_uncheck));

				}
			}
		};
		
		for(ImageView image : stars){
			image.setOnClickListener(star_click);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate1:
			// Each label toggles: an invisible check mark is shown and the label's text stored,
			// otherwise the mark is hidden and the text cleared. A mark that starts in any other
			// state, such as gone, is first set to invisible with its text cleared.
			if(check1.getVisibility()==View.INVISIBLE){
				check1.setVisibility(View.VISIBLE);
				evlutionText1=evlution1.getText().toString();
			}else{
				check1.setVisibility(View.INVISIBLE);
				evlutionText1="";
			}
			break;
		case R.id.evaluate2:
			if(check2.getVisibility()==View.INVISIBLE){
				check2.setVisibility(View.VISIBLE);
				evlutionText2=evlution2.getText().toString();
			}else{
				check2.setVisibility(View.INVISIBLE);
				evlutionText2="";
			}
			break;
		case R.id.evaluate3:
			if(check3.getVisibility()==View.INVISIBLE){
				check3.setVisibility(View.VISIBLE);
				evlutionText3=evlution3.getText().toString();
			}else{
				check3.setVisibility(View.INVISIBLE);
				evlutionText3="";
			}
			break;
		case R.id.evaluate4:
			if(check4.getVisibility()==View.INVISIBLE){
				check4.setVisibility(View.VISIBLE);
				evlutionText4=evlution4.getText().toString();
			}else{
				check4.setVisibility(View.INVISIBLE);
				evlutionText4="";
			}
			break;

		case R.id.evluction_cancel:
			this.dismiss();
			break;
		case R.id.evluction_sure:
			// starLevel starts at 0 and only a star click sets it, so a submit before any star is
			// tapped stops here.
			if(starLevel<=0){
				ToastUtils.show(context, "请选择满意度!");
				return;
			}
			
			StringBuilder builder=new StringBuilder();
			if(!TextUtils.isEmpty(evlutionText1)){
				builder.append(evlutionText1).append(",");
			}
			if(!TextUtils.isEmpty(evlutionText2)){
				builder.append(evlutionText2).append(",");
			}
					
			if(!TextUtils.isEmpty(evlutionText3)){
				builder.append(evlutionText3).append(",");
			}
			if(!TextUtils.isEmpty(evlutionText4)){
				builder.append(evlutionText4).append(",");
			}
			if("".equals(builder.toString())){
				ToastUtils.show(context, "请选择对方性格!");
				return;
			}
			// Removes the trailing comma: choosing the first and third traits gives "A,C," and
			// then "A,C".
			builder.deleteCharAt(builder.length()-1);
			// This local shadows the window params field, which is left untouched here.
			RequestParams params=new RequestParams();
			params.put("target_id", id);
			params.put("score", starLevel);
			params.put("evas", builder.toString());
			FenvoVanRestClient.post(UrlUtil.upEvlucation(context), params, context, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					pb.setVisibility(View.VISIBLE);
					super.onStart();
				}
				@Override
				public void onSuccess(int arg0, Header[] headers,
						byte[] responseBody) {
					StringUtil.getCookie(headers);
					try {
						String json = new String(responseBody, "utf-8");
						JSONObject obj=new JSONObject(json);
						
						String code=obj.getString("code").trim();
						// The result is not used; a response without "body" gives "" here and
						// its code still decides.
						obj.optString("body");
						// Only the code 00000, compared without case, counts as success. Any other
						// code shows the server's msg through StringUtil.ToastError, and a
						// response without msg goes to the JSONException handler.
						if("00000".equalsIgnoreCase(code)){
							// The date stored next is keyed by the target id joined with evlution,
							// so each rated user keeps one date, and a later submit overwrites it.
							ToastUtils.show(context, "评价已提交");
							//保存评价时间
							PreferenceUtil.putString(id+"evlution", DateUtil.getStringDateShort());
							EvlutionDialog.this.dismiss();
						}else{
							String msg=obj.getString("msg").trim();
							StringUtil.ToastError(code, msg, context);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached after both branches and after a caught encoding or parse exception,
					// so the progress view is hidden in all of those cases.
					pb.setVisibility(View.GONE);
				}
				
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// On failure the progress view is hidden and a toast is shown, and the dialog
					// stays open so the user can submit again.
					pb.setVisibility(View.GONE);
					ToastUtils.show(context, "获取笑话数据失败!");
				}
			});
			break;

		default:
			break;
		}

	}	
	
}
