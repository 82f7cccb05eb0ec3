/*
 * Holds one user's profile as a mutable, serializable value object. It covers identity, contact
 * and personal details, interest strings, location, grade levels, and collections of photos, gifts
 * and evaluations. Every field is private and is reached only through a matching getter and setter
 * pair, which stores or returns the value as is, with no checks, conversions or derived values.
 * Fields left unset keep Java defaults: 0 for numbers, false for flags, and null for strings,
 * lists and the single evaluation.
 */
package com.fenvovan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PersonInfoBean implements Serializable {

    /**
     * Fixes the stream identity used by Java serialization; changing this number makes previously
     * serialized instances fail to deserialize, while adding or removing fields under the same
     * number is tolerated, with defaults filled in.
     */
    private static final long serialVersionUID = 781062144451118178L;
    private String id;
    private String easemobId;
    // 手机号码
    private String phone;
    // 昵称
    private String nikename;

    // 性别
    private int sex;

    // 出生日期
    private String birthday;

    // 年龄
    private int age;
    // 星座
    private String constellation;
    // 签名
    private String signature;

    // 职业
    private String occupation;

    /**
     * Stored as a plain int alongside occupation; nothing here ties its value to whether
     * occupation is set.
     */
    private int occupationAuth;

    // 工作地点
    private String locus;

    // 故乡
    private String hometown;

    /** 兴趣偏好 */
    private String hobbyBooks;

    private String hobbyFilm;

    private String hobbyMusic;

    private String hobbyGame;

    // 经度
    private double longitude;
    // 纬度
    private double latitude;
    // 上次在线时间
    private String lastactive;

    // 容量等级
    private int gradeCapacity;

    /**
     * Kept separately from gradeCapacity and gradeChat; the bean never compares or combines the
     * three grade values.
     */
    private int gradeLover;
    // 互动等级
    private int gradeChat;
    // 虚拟情侣
    private int acceptVirtualLovers;

    private String photoUrl;

    /**
     * Declared as ArrayList rather than List because the concrete class is Serializable; the
     * elements of this list and the other lists must also be Serializable, or serializing a bean
     * with a non-null list throws NotSerializableException.
     */
    private ArrayList<PhotoBean> photos;
    // 与当前用户的距离

    private double distance;

    private ArrayList<GiftsBean> gifts;
    private ArrayList<EvalsBean> evals;
    /**
     * A single evaluation held independently of the evals list; setting one never updates the
     * other.
     */
    private EvalsBean eval;
    private int relationship;
    // 是否有对象
    private boolean hasLover;
    // 当前用户是否有对象
    private boolean hasLover_CurrUser;
    private String loverTimeout;
    private boolean chating;
    private boolean seeker;
 
    /**
     * A plain string, distinct from the eval bean; the two can hold unrelated values.
     */
    private String evaluation;



    /**
     * The boolean accessors use the is prefix, which the JavaBeans convention accepts for
     * primitive boolean properties.
     */
    public boolean isChating() {
        return chating;
    }

    public void setChating(boolean chating) {
        this.chating = chating;
    }

    public EvalsBean getEval() {
        return eval;
    }

    public void setEval(EvalsBean eval) {
        this.eval = eval;
    }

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

    public int getOccupationAuth() {
        return occupationAuth;
    }

    public void setOccupationAuth(int occupationAuth) {
        this.occupationAuth = occupationAuth;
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

    public String getHobbyBooks() {
        return hobbyBooks;
    }

    public void setHobbyBooks(String hobbyBooks) {
        this.hobbyBooks = hobbyBooks;
    }

    public String getHobbyFilm() {
        return hobbyFilm;
    }

    public void setHobbyFilm(String hobbyFilm) {
        this.hobbyFilm = hobbyFilm;
    }

    public String getHobbyMusic() {
        return hobbyMusic;
    }

    public void setHobbyMusic(String hobbyMusic) {
        this.hobbyMusic = hobbyMusic;
    }

    public String getHobbyGame() {
        return hobbyGame;
    }

    public void setHobbyGame(String hobbyGame) {
        this.hobbyGame = hobbyGame;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Stored without range checks, so a longitude outside -180 to 180 is kept unchanged.
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLastactive() {
        return lastactive;
    }

    public void setLastactive(String lastactive) {
        this.lastactive = lastactive;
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

    /**
     * Returns the live list, or null if it was never set, so callers should check for null before
     * iterating.
     */
    public ArrayList<PhotoBean> getPhotos() {
        return photos;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes the caller makes to
     * that list show through getPhotos; the same holds for setGifts and setEvals.
     */
    public void setPhotos(ArrayList<PhotoBean> photos) {
        this.photos = photos;
    }

    public int getAge() {
        return age;
    }

    /**
     * Accepts any int; age is not derived from or checked against birthday, so the two can
     * disagree.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public String getConstellation() {
        return constellation;
    }

    /**
     * Stored as given, with no derivation from birthday.
     */
    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * Returns the stored value only; it is not computed from longitude and latitude here, so it
     * stays 0.0 until setDistance is called.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public ArrayList<GiftsBean> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<GiftsBean> gifts) {
        this.gifts = gifts;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public ArrayList<EvalsBean> getEvals() {
        return evals;
    }

    public void setEvals(ArrayList<EvalsBean> evals) {
        this.evals = evals;
    }

    public int getRelationship() {
        return relationship;
    }

    public void setRelationship(int relationship) {
        this.relationship = relationship;
    }

    public String getLoverTimeout() {
        return loverTimeout;
    }

    public void setLoverTimeout(String loverTimeout) {
        this.loverTimeout = loverTimeout;
    }

    public boolean isHasLover() {
        return hasLover;
    }

    public void setHasLover(boolean hasLover) {
        this.hasLover = hasLover;
    }

    /**
     * The accessor name keeps the underscore of the field, so JavaBeans-style introspection sees
     * the property as hasLover_CurrUser.
     */
    public boolean isHasLover_CurrUser() {
        return hasLover_CurrUser;
    }

    public void setHasLover_CurrUser(boolean hasLover_CurrUser) {
        this.hasLover_CurrUser = hasLover_CurrUser;
    }

    public boolean isSeeker() {
        return seeker;
    }

    public void setSeeker(boolean seeker) {
        this.seeker = seeker;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }
}
