/*
 * Represents the signed-in account's profile, keeping the storage quota figures in a separate
 * Space object that the quota getters and setters read and write through. The object reaches other
 * Android components as a Parcelable: CREATOR rebuilds it by reading fields in exactly the
 * sequence writeToParcel writes them. It is kept in preferences as a fastjson string: saveData
 * writes it under SHARED_PREFERENCES_KEY and then notifies the listeners registered on that
 * instance, and loadData turns such a string back into a User. setUserInfo refreshes an existing
 * instance from another one while keeping its listeners and its Space object.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.ArrayList;

public class User implements Parcelable {

	/**
	 * Receives the instance itself from dispatchChange, which only runs at the end of saveData, so
	 * plain setter calls never trigger it.
	 */
	public interface OnUserChangedListener {
		void onUserChanged(User user);
	}

	/**
	 * Codes kept in emailState; setEmailState stores any int without checking it against these,
	 * and a new User starts at EMAIL_STATUS_NO_EMAIL (3).
	 */
	public static final int EMAIL_STATUS_NO_VERIFY = 0;
	public static final int EMAIL_STATUS_VERIFYING = 1;
	public static final int EMAIL_STATUS_VERIFYED = 2;
	public static final int EMAIL_STATUS_NO_EMAIL = 3;

	/**
	 * Values for pwdState, which starts as PWDSTATE_NONE.
	 */
	public static final String PWDSTATE_EDIT = "edit";
	public static final String PWDSTATE_ADD = "add";
	public static final String PWDSTATE_NONE = "none";

	/**
	 * Preference key that saveData writes the JSON form under.
	 */
	public static final String SHARED_PREFERENCES_KEY = "user_info";
	/**
	 * Reads each value in the same sequence writeToParcel writes it, so adding, removing or
	 * reordering a field on one side alone shifts every later read onto the wrong value. The
	 * listener list is not part of the parcel, so a rebuilt copy starts with none.
	 */
	public static final Creator<User> CREATOR = new Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			user.objectId = source.readString();
			user.rewardCode = source.readString();
			user.service = source.readString();
			user.sessionToken = source.readString();
			user.ecode = source.readString();
			user.headpic = source.readString();
			user.username = source.readString();
			user.password = source.readString();
			user.email = source.readString();
			user.nickname = source.readString();
			user.snsNickname = source.readString();
			user.addDate = source.readLong();
			user.attribute = source.readLong();
			user.regFrom = source.readInt();
			user.emailState = source.readInt();
			user.socialUserSetPwd = source.readInt();
			user.bindPhone = source.readInt();
			user.phone = source.readString();
			user.phoneCountryCode = source.readString();
			user.pwdState = source.readString();
			// Space brings its own class loader so its own CREATOR can be found.
			user.space = source.readParcelable(Space.class.getClassLoader());
			user.vipExpiration = source.readString();
			// The flag travels as one byte; any nonzero byte reads back as true.
			user.validVip = source.readByte() != 0;
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
	/**
	 * Starts non-null so the delegating quota getters and setters work on a fresh User; setSpace
	 * replaces it.
	 */
	private Space space = new Space();

	private String pwdState = PWDSTATE_NONE;
	private String phone;
	private String snsNickname;
	private long attribute;
	private int isFirstLogin;
	private String headpic;
	private String sessionToken;
	private String username;
	private String objectId;
	private long addDate;
	private int socialUserSetPwd;
	private int emailState = EMAIL_STATUS_NO_EMAIL;
	private int regFrom;
	private String service;
	private int bindPhone;
	private String phoneCountryCode;
	private String nickname;
	private String email;
	private String rewardCode;

	private String vipExpiration;
	private boolean validVip;

	private String ecode;
	private String password;
	/**
	 * Belongs to this instance only; it is neither copied by setUserInfo nor written to the
	 * parcel.
	 */
	private ArrayList<OnUserChangedListener> mListeners = new ArrayList<>();

	/**
	 * Calls listeners in registration order; a listener must not register or unregister from
	 * inside onUserChanged, because changing mListeners during this for-each loop throws
	 * ConcurrentModificationException.
	 */
	private void dispatchChange() {
		for (OnUserChangedListener listener : mListeners) {
			if (listener != null) {
				listener.onUserChanged(this);
			}
		}
	}

	/**
	 * A null or empty string gives a default User, whose isLogin is false because objectId and
	 * sessionToken are unset; anything else goes to fastjson, which throws on text it cannot
	 * parse.
	 */
	public static User loadData(String string) {
		if (!TextUtils.isEmpty(string)) {
			return JSON.parseObject(string, User.class);
		} else {
			return new User();
		}
	}

	/**
	 * Stores first and notifies afterwards, so a listener that reads the preference sees the new
	 * value; only listeners registered on this exact instance are told.
	 */
	public static void saveData(User user) {
		PreferenceUtil.putString(SHARED_PREFERENCES_KEY, JSON.toJSONString(user));
		user.dispatchChange();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getAddDate() {
		return addDate;
	}

	public long getAttribute() {
		return attribute;
	}

	public int getBindPhone() {
		return bindPhone;
	}

	public String getEcode() {
		return ecode;
	}

	public void setEcode(String ecode) {
		this.ecode = ecode;
	}

	public String getEmail() {
		return email;
	}

	public int getEmailState() {
		return emailState;
	}

	/**
	 * Each quota accessor reads the current Space object and throws NullPointerException if
	 * setSpace was given null.
	 */
	public long getFreeSpace() {
		return space.getFreeSpace();
	}

	public String getHeadpic() {
		return headpic;
	}

	public long getInvitedSpace() {
		return space.getInvitedSpace();
	}

	public long getInviterSpace() {
		return space.getInviterSpace();
	}

	public int getIsFirstLogin() {
		return isFirstLogin;
	}

	public String getNickname() {
		return nickname;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneCountryCode() {
		return phoneCountryCode;
	}

	public long getProSpace() {
		return space.getProSpace();
	}

	public String getPwdState() {
		return pwdState;
	}

	public int getRegFrom() {
		return regFrom;
	}

	public String getRewardCode() {
		return rewardCode;
	}

	public long getRewardSpace() {
		return space.getRewardSpace();
	}

	public String getService() {
		return service;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public String getSnsNickname() {
		return snsNickname;
	}

	public int getSocialUserSetPwd() {
		return socialUserSetPwd;
	}

	public Space getSpace() {
		return space;
	}

	public int getStorageNums() {
		return space.getStorageNums();
	}

	public long getTotalSpace() {
		return space.getTotalSpace();
	}

	public long getUsedSpace() {
		return space.getUsedSpace();
	}

	public String getUsername() {
		return username;
	}

	public String getVipExpiration() {
		return vipExpiration;
	}

	/**
	 * Both identifiers must be non-empty: objectId "a" with sessionToken "" gives false.
	 */
	public boolean isLogin() {
		return !TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(sessionToken);
	}

	public boolean isValidVip() {
		return this.validVip;
	}

	/**
	 * Null is ignored, but the same listener can be added twice and is then called twice per
	 * saveData.
	 */
	public void registerOnUserChangedListener(OnUserChangedListener changedListener) {
		if (changedListener == null) {
			return;
		}
		mListeners.add(changedListener);
	}

	public void setAddDate(long addDate) {
		this.addDate = addDate;
	}

	public void setAttribute(long attribute) {
		this.attribute = attribute;
	}

	public void setBindPhone(int bindPhone) {
		this.bindPhone = bindPhone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailState(int emailState) {
		this.emailState = emailState;
	}

	public void setFreeSpace(long freeSpace) {
		space.setFreeSpace(freeSpace);
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public void setInvitedSpace(long invitedSpace) {
		space.setInvitedSpace(invitedSpace);
	}

	public void setInviterSpace(long inviterSpace) {
		space.setInviterSpace(inviterSpace);
	}

	public void setIsFirstLogin(int isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneCountryCode(String phoneCountryCode) {
		this.phoneCountryCode = phoneCountryCode;
	}

	public void setProSpace(long proSpace) {
		space.setProSpace(proSpace);
	}

	public void setPwdState(String pwdState) {
		this.pwdState = pwdState;
	}

	public void setRegFrom(int regFrom) {
		this.regFrom = regFrom;
	}

	public void setRewardCode(String rewardCode) {
		this.rewardCode = rewardCode;
	}

	public void setRewardSpace(long rewardSpace) {
		space.setRewardSpace(rewardSpace);
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public void setSnsNickname(String snsNickname) {
		this.snsNickname = snsNickname;
	}

	public void setSocialUserSetPwd(int socialUserSetPwd) {
		this.socialUserSetPwd = socialUserSetPwd;
	}

	/**
	 * Swaps the whole object; later quota calls go to the new Space.
	 */
	public void setSpace(Space space) {
		this.space = space;
	}

	public void setStorageNums(int storageNums) {
		space.setStorageNums(storageNums);
	}

	public void setTotalSpace(long totalSpace) {
		space.setTotalSpace(totalSpace);
	}

	public void setUsedSpace(long usedSpace) {
		space.setUsedSpace(usedSpace);
	}

	/**
	 * Copies every profile value except ecode and password, which keep this instance's values; the
	 * source must be non-null.
	 */
	public void setUserInfo(User user) {
		setPhone(user.getPhone());
		setSnsNickname(user.getSnsNickname());
		setAttribute(user.getAttribute());
		setPwdState(user.getPwdState());
		setHeadpic(user.getHeadpic());
		setSessionToken(user.getSessionToken());
		setUsername(user.getUsername());
		setObjectId(user.getObjectId());
		setAddDate(user.getAddDate());
		setSocialUserSetPwd(user.getSocialUserSetPwd());
		setBindPhone(user.getBindPhone());
		setPhoneCountryCode(user.getPhoneCountryCode());
		setNickname(user.getNickname());
		setEmail(user.getEmail());
		setEmailState(user.getEmailState());
		setService(user.getService());
		setRegFrom(user.getRegFrom());
		setRewardCode(user.getRewardCode());
		setIsFirstLogin(user.getIsFirstLogin());
		setVipExpiration(user.getVipExpiration());
		setValidVip(user.isValidVip());

		// Quota figures go value by value into this instance's own Space, so the two Users never
		// share one Space object.
		setStorageNums(user.getStorageNums());
		setRewardSpace(user.getRewardSpace());
		setUsedSpace(user.getUsedSpace());
		setProSpace(user.getProSpace());
		setFreeSpace(user.getFreeSpace());
		setTotalSpace(user.getTotalSpace());
		setInviterSpace(user.getInviterSpace());
		setInvitedSpace(user.getInvitedSpace());
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setValidVip(boolean isValidVip) {
		this.validVip = isValidVip;
	}

	public void setVipExpiration(String vipExpiration) {
		this.vipExpiration = vipExpiration;
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
	 * calls.
	 */
	public void unregisterOnUserChangedListener(OnUserChangedListener changedListener) {
		if (changedListener == null) {
			return;
		}
		mListeners.remove(changedListener);
	}

	/**
	 * Field sequence here is the contract CREATOR reads against.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.objectId);
		dest.writeString(this.rewardCode);
		dest.writeString(this.service);
		dest.writeString(this.sessionToken);
		dest.writeString(this.ecode);
		dest.writeString(this.headpic);
		dest.writeString(this.username);
		dest.writeString(this.password);
		dest.writeString(this.email);
		dest.writeString(this.nickname);
		dest.writeString(this.snsNickname);
		dest.writeLong(this.addDate);
		dest.writeLong(this.attribute);
		dest.writeInt(this.regFrom);
		dest.writeInt(this.emailState);
		// same order as read in CREATOR.createFromParcel
		dest.writeInt(this.socialUserSetPwd);
		dest.writeInt(this.bindPhone);
		dest.writeString(this.phone);
		dest.writeString(this.phoneCountryCode);
		dest.writeString(this.pwdState);
		// Passes the write-return-value flag on to Space.writeToParcel.
		dest.writeParcelable(space, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(this.vipExpiration);
		// The boolean becomes a single byte, 1 or 0.
		dest.writeByte((byte) (this.validVip ? 1 : 0));
	}
}
