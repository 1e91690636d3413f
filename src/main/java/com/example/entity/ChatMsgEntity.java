package com.example.entity;

/**
 * 一条聊天消息 (表 listservice 的一行)。isComMeg: "0" 收到的文字, "1" 发出的文字, "2" 收到的图片, "3" 发出的图片。
 */
public class ChatMsgEntity {

	private long date;
	private String text;
	private String isComMeg;
	private String siteid;
	private String sellerid;
	private String userid;
	private String msgtype;
	private String settingid;
	private String url;
	private String sourceurl;
	private String format;
	private String voiceurl;
	private String length;
	private String remark;
	private String msgid;
	private String sendstatus;
	private String username;
	private String mgroup;
	private String total;
	private String localimage;
	private String pcid;

	public ChatMsgEntity() {
	}

	public ChatMsgEntity(long date, String text, String isComMeg, String siteid, String sellerid, String userid, String msgtype, String settingid, String url, String sourceurl, String format, String voiceurl, String length, String remark, String msgid, String sendstatus, String username, String mgroup, String total) {
		this.date = date;
		this.text = text;
		this.isComMeg = isComMeg;
		this.siteid = siteid;
		this.sellerid = sellerid;
		this.userid = userid;
		this.msgtype = msgtype;
		this.settingid = settingid;
		this.url = url;
		this.sourceurl = sourceurl;
		this.format = format;
		this.voiceurl = voiceurl;
		this.length = length;
		this.remark = remark;
		this.msgid = msgid;
		this.sendstatus = sendstatus;
		this.username = username;
		this.mgroup = mgroup;
		this.total = total;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIsComMeg() {
		return isComMeg;
	}

	public void setIsComMeg(String isComMeg) {
		this.isComMeg = isComMeg;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getSellerid() {
		return sellerid;
	}

	public void setSellerid(String sellerid) {
		this.sellerid = sellerid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getSettingid() {
		return settingid;
	}

	public void setSettingid(String settingid) {
		this.settingid = settingid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public void setSourceurl(String sourceurl) {
		this.sourceurl = sourceurl;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getSendstatus() {
		return sendstatus;
	}

	public void setSendstatus(String sendstatus) {
		this.sendstatus = sendstatus;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getGroup() {
		return mgroup;
	}

	public void setGroup(String mgroup) {
		this.mgroup = mgroup;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getLocalimage() {
		return localimage;
	}

	public void setLocalimage(String localimage) {
		this.localimage = localimage;
	}

	public String getPcid() {
		return pcid;
	}

	public void setPcid(String pcid) {
		this.pcid = pcid;
	}

}
