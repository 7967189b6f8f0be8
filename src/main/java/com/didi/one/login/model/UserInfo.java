/*
 * Holds a user's profile together with the errno and errmsg of the answer it came in, and moves it
 * between Android components as a Parcel. The Parcel constructor and writeToParcel are a matched
 * pair: writeToParcel writes two ints and then eighteen strings in a fixed order, and the
 * constructor, reached through CREATOR, reads them back in that same order. Getters and setters
 * read and store each field with no checks, and writeToLog gives a short text for logging.
 */
package com.didi.one.login.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in user's profile (/passenger/getprofile).
 */
public class UserInfo implements Parcelable {
    /**
     * Both ints come first in the Parcel. Any field added later must be written and read at the
     * same position in writeToParcel and the Parcel constructor, or every value after it shifts
     * into the wrong field.
     */
    private int errno;
    private int level;
    private String errmsg;
    private String nick;
    private String nickname;
    private String levelName;
    private String levelIcon;
    private String userLevelURL;
    private String pid;
    private String phone;
    private String sign;
    private String trade;
    private String corp;
    private String employ;
    private String auth_state;
    private String auth_desc;
    private String carinfo;
    private String avatar;
    private String gender;
    private String age;

    /**
     * Leaves every String null and both ints 0 until the setters fill them.
     */
    public UserInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: errno, level, then the strings from errmsg
     * to age; readString gives back null for a null that was written.
     */
    protected UserInfo(Parcel in) {
        errno = in.readInt();
        level = in.readInt();
        errmsg = in.readString();
        nick = in.readString();
        nickname = in.readString();
        levelName = in.readString();
        levelIcon = in.readString();
        userLevelURL = in.readString();
        pid = in.readString();
        phone = in.readString();
        sign = in.readString();
        trade = in.readString();
        corp = in.readString();
        employ = in.readString();
        auth_state = in.readString();
        auth_desc = in.readString();
        carinfo = in.readString();
        avatar = in.readString();
        gender = in.readString();
        age = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild UserInfo objects and
     * arrays from a Parcel; newArray returns an array of nulls of the given size.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * 0 because the Parcel carries no file descriptors, only ints and strings.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; the write order here is the contract the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errno);
        dest.writeInt(level);
        dest.writeString(errmsg);
        dest.writeString(nick);
        dest.writeString(nickname);
        dest.writeString(levelName);
        dest.writeString(levelIcon);
        dest.writeString(userLevelURL);
        dest.writeString(pid);
        dest.writeString(phone);
        dest.writeString(sign);
        dest.writeString(trade);
        dest.writeString(corp);
        dest.writeString(employ);
        dest.writeString(auth_state);
        dest.writeString(auth_desc);
        dest.writeString(carinfo);
        dest.writeString(avatar);
        dest.writeString(gender);
        dest.writeString(age);
    }

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public String getUserLevelURL() {
        return userLevelURL;
    }

    public void setUserLevelURL(String userLevelURL) {
        this.userLevelURL = userLevelURL;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTrade() {
        return trade;
    }

    public void setTrade(String trade) {
        this.trade = trade;
    }

    public String getCorp() {
        return corp;
    }

    public void setCorp(String corp) {
        this.corp = corp;
    }

    public String getEmploy() {
        return employ;
    }

    public void setEmploy(String employ) {
        this.employ = employ;
    }

    public String getAuth_state() {
        return auth_state;
    }

    public void setAuth_state(String auth_state) {
        this.auth_state = auth_state;
    }

    public String getAuth_desc() {
        return auth_desc;
    }

    public void setAuth_desc(String auth_desc) {
        this.auth_desc = auth_desc;
    }

    public String getCarinfo() {
        return carinfo;
    }

    public void setCarinfo(String carinfo) {
        this.carinfo = carinfo;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Only errno, errmsg, pid and nick go into the text; phone, avatar and the other profile
     * fields stay out. A null field prints as null, so errno 0, errmsg null, pid "7" and nick "x"
     * give UserInfo{errno=0, errmsg=null, pid=7, nick=x}.
     */
    public String writeToLog() {
        return "UserInfo{errno=" + errno + ", errmsg=" + errmsg + ", pid=" + pid + ", nick=" + nick + "}";
    }
}
