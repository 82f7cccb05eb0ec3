/*
 * Binds joke detail entries to rows, with each row showing one joke's text in a single TextView.
 */
package com.fenvovan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvovan.R;
import com.fenvovan.bean.JokerDeatilBean;

import java.util.List;

public class JokeDeatilAdapter extends ModuleAdpaer<JokerDeatilBean>{

	public JokeDeatilAdapter(Context context, List<JokerDeatilBean> result) {
		super(context, result);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.joke_detial_list_item, null);
		}
		// The bean is read fresh for each position, so a reused row always takes this position's
		// content.
		JokerDeatilBean bean = result.get(position);
		TextView tv = getViewHolder(convertView, R.id.text);
		// Null or empty content clears the text a recycled row still shows.
		if (bean.getJokeContent()!= null && !"".equals(bean.getJokeContent())) {
			tv.setText(bean.getJokeContent());
		} else {
			tv.setText("");
		}
		return convertView;
	}
}
