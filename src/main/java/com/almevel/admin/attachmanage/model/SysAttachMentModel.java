/*
 * Carries one attachment between AttachManageService and its mapper: functype, busiid and busiType
 * locate it, either as key values for database rows or as the folder path
 * ATTACHPATH/functype/busiid/busiType, and the other fields describe the file. The size setter
 * keeps attachsize and attachsizeStr in step. filecontent holds the bytes only when the functype
 * stores attachments in the database.
 */
package com.almevel.admin.attachmanage.model;

import com.almevel.common.base.BasePageModel;
import com.almevel.common.util.FileUtil;

import java.util.Arrays;

public class SysAttachMentModel extends BasePageModel {
	private String	functype;
	private String	busiid;
	private String	busiType;
	private String	attachtype;

	private String	attachname;
	private Long   	attachsize;
	private String	lastmodifytime;
	private String	uploadtime;
	private String	uploadoper;	
	/**
	 * Raw file bytes, filled on database uploads and handed to FileUtil.getContent on download.
	 */
	private byte[] 	filecontent;
	
	private String  attachsizeStr;

	public String getFunctype() {
		return functype;
	}

	public void setFunctype(String functype) {
		this.functype = functype;
	}

	public String getBusiid() {
		return busiid;
	}

	public void setBusiid(String busiid) {
		this.busiid = busiid;
	}

	public String getBusiType() {
		return busiType;
	}

	public void setBusiType(String busiType) {
		this.busiType = busiType;
	}

	public String getAttachtype() {
		return attachtype;
	}

	public void setAttachtype(String attachtype) {
		this.attachtype = attachtype;
	}

	public String getAttachname() {
		return attachname;
	}

	public void setAttachname(String attachname) {
		this.attachname = attachname;
	}

	public Long getAttachsize() {
		return attachsize;
	}

	public void setAttachsize(Long attachsize) {
		this.attachsize = attachsize;
		// The readable size label is derived here, so an earlier setAttachsizeStr call is
		// overwritten and only a later one can replace it.
		this.attachsizeStr = FileUtil.getFileSizeStr(attachsize);
	}

	public String getLastmodifytime() {
		return lastmodifytime;
	}

	public void setLastmodifytime(String lastmodifytime) {
		this.lastmodifytime = lastmodifytime;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	public String getUploadoper() {
		return uploadoper;
	}

	public void setUploadoper(String uploadoper) {
		this.uploadoper = uploadoper;
	}

	public byte[] getFilecontent() {
		return filecontent;
	}

	public void setFilecontent(byte[] filecontent) {
		this.filecontent = filecontent;
	}

	@Override
	public String toString() {
		// Omits busiType and attachsizeStr and prints every byte of filecontent, so the output
		// grows with the file.
		return "SysAttachMentModel [functype=" + functype + ", busiid=" + busiid + ", attachtype=" + attachtype
				+ ", attachname=" + attachname + ", attachsize=" + attachsize + ", lastmodifytime=" + lastmodifytime
				+ ", uploadtime=" + uploadtime + ", uploadoper=" + uploadoper + ", filecontent="
				+ Arrays.toString(filecontent) + "]";
	}

	public String getAttachsizeStr() {
		return attachsizeStr;
	}

	public void setAttachsizeStr(String attachsizeStr) {
		this.attachsizeStr = attachsizeStr;
	}


	

}
