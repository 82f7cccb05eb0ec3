/*
 * Binds a JSON array string into a list of GiftsBean via fastjson, so each array element becomes
 * one bean.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.GiftsBean;

import java.util.List;

import org.json.JSONException;

public class GiftResultParser extends BaseParser<List<GiftsBean>> {
	public List<GiftsBean> parseJSON(String json) throws JSONException
	{
		return JSONObject.parseArray(json, GiftsBean.class);
	}
}
