package com.elravan.chuanqing.ui;

/**
 * The signed-in user as Utils keeps it: the platform's openid, nickname and avatar URL, the gender
 * and the platform it came from (the user type).
 */
public class UserInfo {
	
	private String mOpenId;
	private String mNickName;
	private String mHeadUrl;
	private String mGender;
	private String mUserType;
	
	/**
	 * Values are kept as given. Utils passes "" for any field it did not store, and never an empty
	 * openId.
	 */
	public UserInfo(String openId, String nickName, String headUrl, String gender, String userType) {
		mOpenId = openId;
		mNickName = nickName;
		mHeadUrl = headUrl;
		mGender = gender;
		mUserType = userType;
	}
	
	public String getOpenId() {
		return mOpenId;
	}
	
	public String getNickName() {
		return mNickName;
	}
	
	public String getHeadUrl() {
		return mHeadUrl;
	}
	
	public String getGender() {
		return mGender;
	}
	
	public String getUserType() {
		return mUserType;
	}
}
