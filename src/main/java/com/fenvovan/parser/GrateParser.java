/*
 * Binds a JSON object string onto a GrateBean through fastjson's field mapping, with no extra
 * handling.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.GrateBean;

import org.json.JSONException;

public class GrateParser extends BaseParser<GrateBean> {

	@Override
	public GrateBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, GrateBean.class);
	}

	
}
