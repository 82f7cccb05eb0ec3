/*
 * Turns a JSON array string into a list of MyGiftBean with fastjson, one bean per element;
 * MyGiftsDeatilsParser handles the single-object form.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.MyGiftBean;

import java.util.List;

import org.json.JSONException;

/**
 * 我的礼物列表
 *
 */
public class MyGiftsParser extends BaseParser<List<MyGiftBean>> {

	@Override
	public List<MyGiftBean> parseJSON(String json) throws JSONException {
		return JSONObject.parseArray(json, MyGiftBean.class);
	}

}
