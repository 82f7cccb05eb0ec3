package com.fenvovan.bean;

import java.io.Serializable;

/**
 * 登录结果。整体序列化为 userdata 发给对方，对方按 NealyBean 解析，故属性名与 NealyBean 一致。
 */
public class LoginResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	// 环信账号
	private String easemobId;
	// 手机号码
	private String phone;
	// 昵称
	private String nikename;
	// 性别 0女 1男
	private int sex;
	// 年龄
	private int age;
	// 出生日期
	private String birthday;
	// 签名
	private String signature;
	// 职业
	private String occupation;
	// 工作地点
	private String locus;
	// 故乡
	private String hometown;
	// 头像
	private String photoUrl;
	// 上次在线时间
	private String lastactive;
	// 经度
	private double longitude;
	// 纬度
	private double latitude;
	// 与当前用户的距离(公里)
	private String distance;
	// 容量等级
	private int gradeCapacity;
	// 恋人等级
	private int gradeLover;
	// 私聊等级
	private int gradeChat;
	// 虚拟情侣 1接受
	private int acceptVirtualLovers;
	// 评价
	private String evaluation;
	// 状态 1在线 2忙碌 3离线
	private int currState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEasemobId() {
		return easemobId;
	}

	public void setEasemobId(String easemobId) {
		this.easemobId = easemobId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNikename() {
		return nikename;
	}

	public void setNikename(String nikename) {
		this.nikename = nikename;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getLocus() {
		return locus;
	}

	public void setLocus(String locus) {
		this.locus = locus;
	}

	public String getHometown() {
		return hometown;
	}

	public void setHometown(String hometown) {
		this.hometown = hometown;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLastactive() {
		return lastactive;
	}

	public void setLastactive(String lastactive) {
		this.lastactive = lastactive;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getGradeCapacity() {
		return gradeCapacity;
	}

	public void setGradeCapacity(int gradeCapacity) {
		this.gradeCapacity = gradeCapacity;
	}

	public int getGradeLover() {
		return gradeLover;
	}

	public void setGradeLover(int gradeLover) {
		this.gradeLover = gradeLover;
	}

	public int getGradeChat() {
		return gradeChat;
	}

	public void setGradeChat(int gradeChat) {
		this.gradeChat = gradeChat;
	}

	public int getAcceptVirtualLovers() {
		return acceptVirtualLovers;
	}

	public void setAcceptVirtualLovers(int acceptVirtualLovers) {
		this.acceptVirtualLovers = acceptVirtualLovers;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public int getCurrState() {
		return currState;
	}

	public void setCurrState(int currState) {
		this.currState = currState;
	}
}
