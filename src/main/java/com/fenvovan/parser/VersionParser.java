/*
 * Maps a JSON object string onto a VersionBean via fastjson; the returned bean is whatever
 * fastjson builds from the text.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.VersionBean;

import org.json.JSONException;

public class VersionParser extends BaseParser<VersionBean> {

	@Override
	public VersionBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, VersionBean.class);
	}

}
