/*
 * Holds one social-gaming request and its recipients so they can be replayed to native code. The
 * constructor stores the request data and addRecipient collects recipients. createNativeRequest
 * then fires one create callback, followed by one callback per recipient, through
 * SocialGamingManager.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class SocialGamingRequest {
	private class RecipientEntry {
		public String playerId;
		public RecipientStatus status;
		public boolean notifyFlag;
	};
	
	public static enum RecipientStatus { RECIPIENT_STATUS_PENDING, RECIPIENT_STATUS_ACCEPTED };
	public static enum RequestType { GIFT, WISH };
	
	private HashMap<String, RecipientEntry> recipients;
	private byte[] payload;
	private String backendName;
	private String requestIdentifier;
	private RequestType type;
	private String senderId;
	
	public SocialGamingRequest(String backendName, String requestIdentifier, String senderId, RequestType type, byte[] payload)
	{
		this.backendName = backendName;
		this.requestIdentifier = requestIdentifier;
		this.senderId = senderId;
		this.type = type;
		this.payload = payload;
		this.recipients = new HashMap<String, RecipientEntry>();
	}
	
	/**
	 * Recipients are keyed by id, so adding the same id again overwrites its status and notify
	 * flag instead of adding a second entry.
	 */
	public void addRecipient(String recipientId, RecipientStatus recipientStatus, boolean notify)
	{
		RecipientEntry entry = this.recipients.get(recipientId);
		
		if (entry == null) {
			entry = new RecipientEntry();
			this.recipients.put(recipientId, entry);
		}
		
		entry.playerId = recipientId;
		entry.status = recipientStatus;
		entry.notifyFlag = notify;
	}
	
	/**
	 * HashMap iteration order is unspecified, so the recipients may be announced in any order, but
	 * always after the create callback.
	 */
	public void createNativeRequest()
	{
		SocialGamingManager.fireOnCreateNativeRequest(this.backendName, this.requestIdentifier, this.senderId, this.type, this.payload);
		
		for (RecipientEntry entry : this.recipients.values()) {
			SocialGamingManager.fireOnAddNativeRequestRecipient(this.backendName, this.requestIdentifier, entry.playerId, entry.status, entry.notifyFlag);
		}
	}
	
	public String getRequestIdentifier() {
		return this.requestIdentifier;
	}
}
