/*
 * Plain holder for one friend request or notice. MyLoveDBManager maps it field by field onto a row
 * of the invite-message table.
 */
package com.melderio.mylove.domain;

/**
 * 好友申请与通知消息
 */
public class InviteMessage {
	/**
	 * Database row id, set only by getMessagesList; saveMessage returns the new id instead of
	 * writing it into the object.
	 */
	private int id;
	private String from;
	private String groupId;
	private String groupName;
	/**
	 * Stored as an INTEGER column and read back with getLong.
	 */
	private long time;
	private String reason;
	private int status;
	/**
	 * Stored as integer 1 for true, 0 for false.
	 */
	private boolean isInviteFromMe;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isInviteFromMe() {
		return isInviteFromMe;
	}

	public void setInviteFromMe(boolean isInviteFromMe) {
		this.isInviteFromMe = isInviteFromMe;
	}
}
