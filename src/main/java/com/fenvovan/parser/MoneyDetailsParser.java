/*
 * Turns a JSON array string into a list of MoneyDetailsBean using fastjson, one bean per array
 * element, with no filtering.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.MoneyDetailsBean;

import java.util.List;

import org.json.JSONException;

public class MoneyDetailsParser extends BaseParser<List<MoneyDetailsBean>> {

	@Override
	public List<MoneyDetailsBean> parseJSON(String json) throws JSONException {	
		return JSONObject.parseArray(json, MoneyDetailsBean.class);
	}

}
