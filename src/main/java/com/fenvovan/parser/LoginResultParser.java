/*
 * Maps JSON object text onto a LoginResultBean via fastjson's reflective binding; no checks happen
 * here.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.LoginResultBean;

import org.json.JSONException;

public class LoginResultParser extends BaseParser<LoginResultBean> {

	@Override
	public LoginResultBean parseJSON(String json) throws JSONException {				
		return JSONObject.parseObject(json, LoginResultBean.class);
	}

}
