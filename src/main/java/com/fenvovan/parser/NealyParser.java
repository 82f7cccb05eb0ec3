/*
 * Binds one JSON object string onto a NealyBean via fastjson; NealyResultParser reads arrays of
 * the same type.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.NealyBean;

import org.json.JSONException;

public class NealyParser extends BaseParser<NealyBean> {

	@Override
	public NealyBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, NealyBean.class);
	}

	

}
