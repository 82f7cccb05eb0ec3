/*
 * Shows pending add-contact requests, one row per applicant, with the applicant's photo, age,
 * name, chat and lover grades, evaluation, and cancel and confirm buttons. Cancel only drops the
 * row. Confirm first sends an add-contact request for the row's id through getData, then drops the
 * row the same way. When the last row is dropped, the hosting Activity is finished instead of the
 * list being refreshed, so the adapter's context must be an Activity.
 */
package com.fenvovan.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenvovan.R;
import com.fenvovan.bean.NealyBean;
import com.fenvovan.net.FenvoVanRestClient;
import com.fenvovan.utils.Constant;
import com.fenvovan.utils.StringUtil;
import com.fenvovan.utils.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyAddAdapter extends ModuleAdpaer<NealyBean>{

	public ApplyAddAdapter(Context context, List<NealyBean> result) {
		super(context, result);
	}

	/**
	 * Each click listener captures this call's position. After a removal, notifyDataSetChanged
	 * rebinds the visible rows, so every row gets new listeners that hold its current index.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.apply_add_contact_item,
					null);
		ImageView icon = (ImageView) getViewHolder(convertView, R.id.nealy_icon);
		TextView boy_age = (TextView) getViewHolder(convertView,
				R.id.nealy_bt_boy_age);
		TextView girl_age = (TextView) getViewHolder(convertView,
				R.id.nealy_bt_gril_age);
		TextView name = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_name);
		TextView lover = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_lover);
		TextView chat = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_private_chat);
		TextView disposition = (TextView) getViewHolder(convertView,
				R.id.nealy_tv_disposition);
		
		TextView cancel = (TextView) getViewHolder(convertView,
				R.id.cancel);
		
		TextView sure = (TextView) getViewHolder(convertView,
				R.id.sure);
		
		NealyBean bean = result.get(position);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If this is the only item left, the screen closes. Otherwise the list is redrawn
				// and the later rows shift down. For example, after index 0 of three is removed,
				// the former index 1 is rebound as 0.
				if(result.size() == 1)
				{
					result.remove(position);
					Activity activity = (Activity) context;
					activity.finish();
				}
				else
				{
					result.remove(position);
					ApplyAddAdapter.this.notifyDataSetChanged();					
				}
				
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The bean is read again when the button is clicked, so it matches whatever item
				// sits at this index now.
				NealyBean bean = result.get(position);
				// The request runs asynchronously, and the row is removed at once without waiting
				// for the server's reply.
				getData(bean.getId());
				if(result.size() == 1)
				{
					result.remove(position);
					Activity activity = (Activity) context;
					activity.finish();
				}
				else
				{
					result.remove(position);
					ApplyAddAdapter.this.notifyDataSetChanged();					
				}
			}
		});

		if(bean != null)
		{
			dispayImage(com.fenvovan.utils.Constant.PHOTO_URI + bean.getPhotoUrl(), icon);
			
			// Only a sex equal to Constant.FEMALE shows the girl age label; any other value shows
			// the boy label. Both labels get the age text, so a reused view is correct whichever
			// label is visible.
			boy_age.setVisibility(bean.getSex() == Constant.FEMALE ? View.GONE : View.VISIBLE);		
			girl_age.setVisibility( bean.getSex()== Constant.FEMALE ? View.VISIBLE : View.GONE);
			boy_age.setText(bean.getAge() + "");
			girl_age.setText(bean.getAge() + "");
			
			name.setText(bean.getNikename());
			chat.setText("私聊 "+bean.getGradeChat());
			
			if(bean.getAcceptVirtualLovers() == Constant.ACCEPTVIRTUALLOVERS)//如果该项值为1，则接受虚拟恋人
			{
				lover.setVisibility(View.VISIBLE);
				lover.setText("恋人 "+bean.getGradeLover());
			}
			else
			{
				lover.setVisibility(View.GONE);
			}			
			
			StringUtil.setBackGroundByevaluation(disposition, bean.getEvaluation());
		}		
		return convertView;
	}
	
	/**
	 * Sends the add-contact request for the given id and reacts to the reply only when it reports
	 * an error.
	 */
	private void getData(String id)
	{
		FenvoVanRestClient.get(UrlUtil.getAddContact(context, id), context,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				StringUtil.getCookie(arg1);
				try {
					// The body is decoded as UTF-8 and parsed as JSON. A non-JSON body or a
					// missing "code" throws JSONException, which is printed and otherwise ignored,
					// so no toast appears.
					String s = new String(arg2, "utf-8");
					JSONObject resultobj = new JSONObject(s);
					
					String code = resultobj.getString("code").trim();
					// optString gives "" when "body" is absent, so such a response still reaches
					// the error toast.
					resultobj.optString("body");
					// "00000" is treated as success and shows nothing. Any other code shows a
					// toast built from the code and the "msg" field.
					if(!"00000".equalsIgnoreCase(code))
					{
						String msg = resultobj.getString("msg").trim();
						StringUtil.ToastError(code, msg, context);
					}
				  } catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}
		});
	}
	
	
}
