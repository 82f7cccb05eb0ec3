/*
 * Binds a JSON object string onto a FriendsListBean with fastjson's reflective mapping; the parser
 * adds no checks of its own.
 */
package com.fenvovan.parser;

import com.alibaba.fastjson.JSONObject;
import com.fenvovan.bean.FriendsListBean;

import org.json.JSONException;

/**
 * 我收藏的人列表
 *
 */
public class FriendsListParser extends BaseParser<FriendsListBean> {

	@Override
	public FriendsListBean parseJSON(String json) throws JSONException {
		return JSONObject.parseObject(json, FriendsListBean.class);
	}

}
