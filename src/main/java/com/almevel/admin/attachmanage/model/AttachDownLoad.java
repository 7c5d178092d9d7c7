/*
 * Plain bean for one row of an attachment download list: a uid, a display name and the stored file
 * name, with accessors and a toString that prints all three.
 */
package com.almevel.admin.attachmanage.model;

/** 
* 附件下载列表项model
*/
public class AttachDownLoad {
	private String uid;//'附件唯一标识,functype_busiid_busiType_附件名称',
	private String name;//'显示名称',
	private String fileName;//'附件名称',
	
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	@Override
	public String toString() {
		// Fields that are unset print as the text null.
		return "AttachDownLoad [uid=" + uid + ", name=" + name + ", fileName=" + fileName + "]";
	}
	
}
