package com.belrozo.videobox.conference.model.users;

import com.belrozo.videobox.confapp.CmmUser;
import com.belrozo.videobox.confinst.session.ConfInstSession;

import java.util.List;

/**
 * Abstract attendee lookup tied to one conference instance through ConfInstSession.
 */
public abstract class ConfUserQuery extends ConfInstSession {
	// use this class to query all conference attendees information

	public ConfUserQuery(int instType) {
		// instType is handed unchanged to ConfInstSession.
		super(instType);
	}

	/** get current user****/
	public abstract CmmUser getMyself();

	/** get user ****/
	/**
	 * get user by id
	 */
	@Deprecated
	public abstract CmmUser getUserById(long userId);
	public abstract CmmUser getUserByGuid(String guid);
	// get user by user unique id.
	public abstract CmmUser getUserByUniqueUserId(long lUniqueUserId);
	public abstract CmmUser getUserAt(int index);
	/**
	 * Users who have left are looked up separately, through the getLeft methods, rather than
	 * through the current-user lookups.
	 */
	public abstract List<CmmUser> getLeftUsers();
	public abstract CmmUser getLeftUserById(long userId);
	public abstract CmmUser getLeftUserByUniqueUserId(long lUniqueUserId);

	/** get users **/
	public abstract int getUserCount();

	public abstract CmmUser getPeerUser(boolean isLeft, boolean onlyFromRawData);

	public abstract CmmUser getHostUser();

	/**
	 * The no-argument form fixes withHost to false, so subclasses implement only the boolean
	 * overload.
	 */
	public List<CmmUser> getPureCallInUsers() {
		return getPureCallInUsers(false);
	}

	public abstract List<CmmUser> getPureCallInUsers(boolean withHost);

	public abstract int getRaiseHandCount();

	public abstract boolean hasPureCallInUser(boolean withHost);

	public abstract boolean hasPureCallInUser();

	/**
	 * @return number of users in silent mode
	 */
	public abstract int getSilentModeUserCount();

	public abstract List<CmmUser> getNoAudioClientUsers(boolean withHost);
	public abstract boolean hasNoAudioClientUser(boolean withHost);
	public abstract boolean hasNoAudioClientUser();
	public abstract List<CmmUser> getNoAudioClientUsers();
}
