/*
 * Maps a JSON object string onto a PersonInfoBean through fastjson's reflective binding, with no
 * validation of its own.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.PersonInfoBean;

import org.json.JSONException;

public class PersonInfoParser extends BaseParser<PersonInfoBean>{

	@Override
	public PersonInfoBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, PersonInfoBean.class);
	}

}
