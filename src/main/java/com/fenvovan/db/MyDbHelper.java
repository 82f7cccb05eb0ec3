/*
 * Defines the local SQLite schema: column-name constants shared with MyBaseDb, a user table keyed
 * by uuid, and a chat message table keyed by an integer id. SQLiteOpenHelper calls onCreate when
 * the database file is first created. It calls onUpgrade when DATABASE_VERSION is higher than the
 * stored version, and the upgrade discards both tables and rebuilds them through onCreate.
 */
package com.fenvovan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvovan.utils.Log;

public class MyDbHelper extends SQLiteOpenHelper {

	// 版本号，每改变一次版本需要升高
	private static final int DATABASE_VERSION = 8;
	/**
	 * The file name of the database in the app's private storage; changing it starts a fresh,
	 * empty database and leaves the old file behind.
	 */
	private static final String DBNAME = "fenvovan_db";

	// 表字段关键字
	public static final String ID = "id";
	public static final String TO_ID = "to_id";// 接受者id
	public static final String FROM_ID = "from_id";// 发送者id
	public static final String TEXT_BODY = "txt_body";// 文本消息

	public static final String GIFT = "gift";
	public static final String MUSIC = "music";
	public static final String NUMBER = "number";
	/**
	 * Here and for USER_ACCEPTLOVER, the constant name and its column string differ; code must use
	 * the constants, since the SQL column names are the string values.
	 */
	public static final String SINGER = "signer";
	public static final String NAME = "name";
	public static final String URL = "url";
	public static final String SELF_ID = "self_id";
	public static final String TARGET_ID = "target_id";
	public static final String STATUS = "status";

	public static final String DRIECT = "driect";
	public static final String MSG_TYPE = "msg_type";

	public static final String FILENAME = "file_name";
	public static final String REMOTE_PATH = "remote_path";
	public static final String THUMB_PATH = "thumb_path";
	public static final String LOCAL_PATH = "local_path";
	public static final String VIOCE_LENGTH = "vioce_length";
//用户表字段
	public static final String USER_TABLE="user_table";
	/**
	 * These strings are the literal SQL column names; the raw selections "easemobId=?" and
	 * "uuid=?" in MyBaseDb depend on USER_ID and USER_UUID keeping these values.
	 */
	public static final String USER_ID="easemobId";//易聊id
	public static final String USER_NAME="nikename";//用户昵称
	public static final String USER_SEX="sex";//用户性别
	public static final String USER_SIGN="signature";//个性签名
	public static final String USER_OCCUPATION="occupation";//职业
	public static final String USER_LOCUS="locus";//工作地点
	public static final String USER_HOME="hometown";//家乡
	public static final String USER_PHOTO="photoUrl";//用户头像
	public static final String USER_AGE="age";//用户年龄
	public static final String USER_CAPACITY="gradeCapacity";//容量等级
	public static final String USER_LOVER="gradeLover";//亲密等级
	public static final String USER_CHAT="gradeChat";//聊天等级
	public static final String USER_ACCEPTLOVER="VirtualLovers";
	public static final String USER_EVALUATION="evaluation";
	public static final String USER_UUID="uuid";
	public MyDbHelper(Context context) {
		// Passing a null cursor factory uses the default cursors; DATABASE_VERSION goes to the
		// framework, which chooses onCreate or onUpgrade on first open.
		super(context, DBNAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One builder is reused for both statements and is cleared with setLength(0) in between.
		StringBuilder sql=new StringBuilder();
		// 创建用户表，以uuid为主键
		sql.append("CREATE TABLE IF NOT EXISTS ").append(USER_TABLE)
				.append(" (").append(USER_UUID).append(" TEXT PRIMARY KEY,")
				.append(USER_NAME).append(" VARCHAR(100),")
				.append(USER_ID).append(" VARCHAR(100),")
				.append(USER_SEX).append(" INTEGER,")
				.append(USER_SIGN).append(" VARCHAR(100),")
				.append(USER_OCCUPATION).append(" VARCHAR(100),")
				.append(USER_LOCUS).append(" VARCHAR(100),")
				.append(USER_HOME).append(" VARCHAR(100),")
				.append(USER_PHOTO).append(" VARCHAR(100),")
				.append(USER_AGE).append(" INTEGER,")
				.append(USER_CAPACITY).append(" INTEGER,")
				.append(USER_LOVER).append(" INTEGER,")
				.append(USER_CHAT).append(" INTEGER,")
				.append(USER_ACCEPTLOVER).append(" INTEGER,")
				.append(USER_EVALUATION).append(" VARCHAR(100)")
				.append(")");
		Log.e("sql", sql.toString());
		// IF NOT EXISTS lets this statement run on a database that already has the table without
		// failing.
		db.execSQL(sql.toString());
		// 创建聊天表
		sql.setLength(0);
		// The id column is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so rows inserted
		// without an id get the next number automatically.
		sql.append("CREATE TABLE IF NOT EXISTS ")
				.append(CHAT_TABLE)
				.append(" (")
				.append(ID).append(" INTEGER PRIMARY KEY,")
				.append(TO_ID).append(" VARCHAR(100),")
				.append(FROM_ID).append(" VARCHAR(100),")
				.append(TEXT_BODY).append(" VARCHAR(100),")
				.append(SELF_ID).append(" VARCHAR(100),")
				.append(TARGET_ID).append(" VARCHAR(100),")
				.append(DRIECT).append(" INTEGER,")
				.append(MSG_TYPE).append(" INTEGER,")
				.append(GIFT).append(" VARCHAR(100),")
				.append(NUMBER).append(" VARCHAR(100),")
				.append(MUSIC).append(" VARCHAR(100),")
				.append(SINGER).append(" VARCHAR(100),")
				.append(NAME).append(" VARCHAR(100),")
				.append(URL).append(" VARCHAR(100),")
				.append(REMOTE_PATH).append(" VARCHAR(100),")
				.append(THUMB_PATH).append(" VARCHAR(100),")
				.append(LOCAL_PATH).append(" VARCHAR(100),")
				.append(VIOCE_LENGTH).append(" VARCHAR(100),")
				.append(FILENAME).append(" VARCHAR(100),")
				.append(STATUS).append(" INTEGER")
				.append(" )");

		db.execSQL(sql.toString());
	}

	// 聊天表
	public static final String CHAT_TABLE ="chat_table";

	/**
	 * Ignores oldVersion and newVersion: any version bump drops both tables and recreates them, so
	 * all cached users and chat messages are lost. The table names here are literals and must
	 * match USER_TABLE and CHAT_TABLE.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS user_table");
		db.execSQL("DROP TABLE IF EXISTS chat_table");
		onCreate(db);
	}
	public void closeDB() {
	}
}
