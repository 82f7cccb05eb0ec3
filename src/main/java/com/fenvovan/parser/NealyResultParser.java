/*
 * Turns a JSON array string into a list of NealyBean using fastjson, one bean per element, in
 * array order.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.NealyBean;

import java.util.List;

import org.json.JSONException;

public class NealyResultParser extends BaseParser<List<NealyBean>> {

	@Override
	public List<NealyBean> parseJSON(String json) throws JSONException {
		return JSONObject.parseArray(json, NealyBean.class);
	}

}
