/*
 * Binds one JSON object string onto a single MyGiftBean via fastjson; MyGiftsParser reads the same
 * bean type from arrays.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.MyGiftBean;

import org.json.JSONException;

public class MyGiftsDeatilsParser extends BaseParser<MyGiftBean> {

	@Override
	public MyGiftBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, MyGiftBean.class);
	}

}
