/*
 * Reads and writes cached user profiles in the user table that MyDbHelper defines, converting
 * between NealyBean objects and table rows. The list form of replaceUser writes all rows in one
 * transaction, and the single-bean form wraps its argument in a one-element list. The lookups
 * return a new bean filled from the first matching row, or null when no row matches. The methods
 * that open the database synchronize on this instance and close the database after use, so each
 * call reopens it through the helper.
 */
package com.fenvovan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fenvovan.bean.NealyBean;

import java.util.ArrayList;
import java.util.List;

public class MyBaseDb{
	private SQLiteOpenHelper helper;
	public MyBaseDb(Context context){
		helper=new MyDbHelper(context);
	}
	
	/**
	 * Upserts each bean inside one transaction. The easemob id and the five integer columns are
	 * always written, while a text column is written only when isMath finds its value non-empty.
	 * SQLite REPLACE deletes any row with the same uuid before inserting, so a column left out of
	 * values ends up NULL rather than keeping its old value; for example, a bean with an empty
	 * signature erases a signature stored earlier.
	 */
	public synchronized void replaceUser(List<NealyBean> dataList) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		if (db.isOpen()) {
			for (NealyBean data : dataList) {
				if("A9661D43241A44CA83E5BCB4A757D656".equals(data.getId())){
					System.out.println("");
				}
				ContentValues values = new ContentValues();
				values.put(MyDbHelper.USER_ID, data.getEasemobId());
				if (isMath(data.getId()))
					values.put(MyDbHelper.USER_UUID, data.getId());
				if (isMath(data.getNikename()))
					values.put(MyDbHelper.USER_NAME, data.getNikename());
				if (isMath(data.getHometown()))
					values.put(MyDbHelper.USER_HOME, data.getHometown());
				if (isMath(data.getLocus()))
					values.put(MyDbHelper.USER_LOCUS, data.getLocus());
			
				if (isMath(data.getOccupation()))
					values.put(MyDbHelper.USER_OCCUPATION, data.getOccupation());
				if (isMath(data.getPhotoUrl()))
					values.put(MyDbHelper.USER_PHOTO,data.getPhotoUrl());
				// The age column is gated on birthday, not on age, so a bean with an age but no
				// birthday leaves age NULL.
				if (isMath(data.getBirthday()))
					values.put(MyDbHelper.USER_AGE, data.getAge());
				if(isMath(data.getEvaluation()))
					values.put(MyDbHelper.USER_EVALUATION, data.getEvaluation());
				if (isMath(data.getSignature()))
					values.put(MyDbHelper.USER_SIGN, data.getSignature());
		
				values.put(MyDbHelper.USER_SEX, data.getSex());
				values.put(MyDbHelper.USER_ACCEPTLOVER, data.getAcceptVirtualLovers());
				values.put(MyDbHelper.USER_LOVER, data.getGradeLover());
				values.put(MyDbHelper.USER_CHAT, data.getGradeChat());
				values.put(MyDbHelper.USER_CAPACITY, data.getGradeCapacity());
	
				db.replace(MyDbHelper.USER_TABLE, null, values);
			}
			// Marking success before endTransaction is what commits the rows; endTransaction
			// without it rolls them all back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}	
		
	}
	
	/**
	 * Routes one bean through the batch path, so it gets the same transaction and column rules.
	 */
	public void replaceUser(NealyBean data) {
		List<NealyBean> dataList=new ArrayList<NealyBean>();
		dataList.add(data);
		replaceUser(dataList);
	}
	/**
	 * 查找指定的用户的信息
	 */
	public synchronized NealyBean getUserById(String easemobId) {
		SQLiteDatabase db	=helper.getReadableDatabase();
		NealyBean nealyBean = null;
		String[] columns = { MyDbHelper.USER_NAME, MyDbHelper.USER_PHOTO };
		String[] select = { easemobId };
		Cursor c = db.query(MyDbHelper.USER_TABLE, columns, "easemobId=?",
				select, null, null, null);
		// The break ends the loop after the first row, so when several rows share the id, only the
		// first in query order is returned.
		while (c.moveToNext()) {
			nealyBean = new NealyBean();
			nealyBean.setNikename(c.getString(0));
			nealyBean.setPhotoUrl(c.getString(1));
			break;
		}
		c.close();
		db.close();
		return nealyBean;
	}
	
	/**
	 * Reads fifteen columns; the getter index for each column must match its position in the
	 * columns array, so adding or reordering a column means updating both lists.
	 */
	public synchronized NealyBean getUserBy(String easemobId) {
		SQLiteDatabase db	 = helper.getWritableDatabase();
		NealyBean nealyBean = null;
		String[] columns = { MyDbHelper.USER_NAME, MyDbHelper.USER_PHOTO ,MyDbHelper.USER_ACCEPTLOVER,MyDbHelper.USER_AGE,
				MyDbHelper.USER_CAPACITY,MyDbHelper.USER_CHAT,MyDbHelper.USER_HOME,MyDbHelper.USER_LOCUS,MyDbHelper.USER_LOVER,
				MyDbHelper.USER_OCCUPATION,MyDbHelper.USER_SEX,MyDbHelper.USER_SIGN,MyDbHelper.USER_ID,MyDbHelper.USER_EVALUATION,
				MyDbHelper.USER_UUID };
		String[] select = { easemobId };
		Cursor c = db.query(MyDbHelper.USER_TABLE, columns, "easemobId=?",
				select, null, null, null);
		while (c.moveToNext()) {
			nealyBean = new NealyBean();
			nealyBean.setNikename(c.getString(0));
			nealyBean.setPhotoUrl(c.getString(1));
			nealyBean.setAcceptVirtualLovers(c.getInt(2));
			nealyBean.setAge(c.getInt(3));
			nealyBean.setGradeCapacity(c.getInt(4));
			nealyBean.setGradeChat(c.getInt(5));
			nealyBean.setHometown(c.getString(6));
			nealyBean.setLocus(c.getString(7));
			nealyBean.setGradeLover(c.getInt(8));
			nealyBean.setOccupation(c.getString(9));
			nealyBean.setSex(c.getInt(10));
			nealyBean.setSignature(c.getString(11));
			nealyBean.setEasemobId(c.getString(12));
			nealyBean.setEvaluation(c.getString(13));
			nealyBean.setId(c.getString(14));
			break;
		}
		c.close();
		db.close();
		return nealyBean;
	}
	/**
	 * Uses the same column mapping as getUserBy but matches on the uuid primary key, so at most
	 * one row can match.
	 */
	public synchronized NealyBean getUserByUid(String uid) {
		SQLiteDatabase	db = helper.getWritableDatabase();
		NealyBean nealyBean = null;
		String[] columns = { MyDbHelper.USER_NAME, MyDbHelper.USER_PHOTO ,MyDbHelper.USER_ACCEPTLOVER,MyDbHelper.USER_AGE,
				MyDbHelper.USER_CAPACITY,MyDbHelper.USER_CHAT,MyDbHelper.USER_HOME,MyDbHelper.USER_LOCUS,MyDbHelper.USER_LOVER,
				MyDbHelper.USER_OCCUPATION,MyDbHelper.USER_SEX,MyDbHelper.USER_SIGN,MyDbHelper.USER_ID, MyDbHelper.USER_EVALUATION,
				MyDbHelper.USER_UUID };
		String[] select = { uid };
		Cursor c = db.query(MyDbHelper.USER_TABLE, columns, "uuid=?",
				select, null, null, null);
		while (c.moveToNext()) {
			nealyBean = new NealyBean();
			nealyBean.setNikename(c.getString(0));
			nealyBean.setPhotoUrl(c.getString(1));
			nealyBean.setAcceptVirtualLovers(c.getInt(2));
			nealyBean.setAge(c.getInt(3));
			nealyBean.setGradeCapacity(c.getInt(4));
			nealyBean.setGradeChat(c.getInt(5));
			nealyBean.setHometown(c.getString(6));
			nealyBean.setLocus(c.getString(7));
			nealyBean.setGradeLover(c.getInt(8));
			nealyBean.setOccupation(c.getString(9));
			nealyBean.setSex(c.getInt(10));
			nealyBean.setSignature(c.getString(11));
			nealyBean.setEasemobId(c.getString(12));
			nealyBean.setEvaluation(c.getString(13));
			nealyBean.setId(c.getString(14));
			break;
		}
		c.close();
		db.close();
		return nealyBean;
	}
	/**
	 * True only for a non-null, non-empty string; whitespace counts as a value, so " " passes
	 * while "" and null fail.
	 */
	private boolean isMath(String value){
		boolean hasValue=false;
		if(value!=null&&!"".equals(value))
			hasValue=true;
		return hasValue;
	}
	/**
	 * Looks up the row first and updates only when one exists. Empty or null arguments are
	 * dropped, and if both are empty nothing is written. The update applies to every row with that
	 * easemob id, and the return value is null in all cases because nealyBean is never assigned.
	 */
	public synchronized NealyBean UpdateUserById(String easemobId,String nikeName,String photoUrl) {
		SQLiteDatabase db	= helper.getReadableDatabase();
		NealyBean nealyBean = null;
		String[] columns = { MyDbHelper.USER_NAME, MyDbHelper.USER_PHOTO };
		String[] select = { easemobId };
		Cursor c = db.query(MyDbHelper.USER_TABLE, columns, "easemobId=?",
				select, null, null, null);
		while (c.moveToNext()) {
		
			ContentValues cv = new ContentValues();
			if (!TextUtils.isEmpty(nikeName)) {
				cv.put(MyDbHelper.USER_NAME, nikeName);
			}
			if (!TextUtils.isEmpty(photoUrl)) {
				cv.put(MyDbHelper.USER_PHOTO, photoUrl);
			}
			if (cv.size() > 0) {
				db.update(MyDbHelper.USER_TABLE, cv, "easemobId=?", select);
			}
			break;
		}
		c.close();
		db.close();
		return nealyBean;
	}
}
