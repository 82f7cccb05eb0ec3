/*
 * Maps JSON object text onto an InitDataResultBean using fastjson and returns the bean exactly as
 * fastjson builds it.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.InitDataResultBean;

import org.json.JSONException;

public class InitDataResultParser extends BaseParser<InitDataResultBean> {

	@Override
	public InitDataResultBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, InitDataResultBean.class);
	}

}
