/*
 * Bean for one published message, used both as request filter and as response row, with paging
 * fields from BasePageModel. Besides stored columns it carries display-only fields such as names
 * and the show flag text. Release scope and release object each exist twice: a comma-joined string
 * for storage and a List for clients. Nothing in this class keeps the two forms in step;
 * MsgManageAction converts between them. validdate is built from the date range on each read.
 */
package com.almevel.admin.msgmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(title = "信息发布")
public class SysMsgPublishModel extends BasePageModel {

	/**
	 * Key of the message; getDetail fills it with a new sequence value when no record matches.
	 */
	@Schema(title = "序号")
	private String seqno;
	@Schema(title = "显示顺序")
	private Integer showno;
	@Schema(title = "标题")
	private String msgtitle;
	@Schema(title = "发布日期")
	private String adddate;
	@Schema(title = "发布类别")
	private String publishtype;
	@Schema(title = "开始日期")
	private String begindate;
	@Schema(title = "结束日期")
	private String enddate;
	@Schema(title = "是否显示")
	private String isshow;
	@Schema(title = "发布人所在机构")
	private String orgcode;
	@Schema(title = "发布人")
	private String operator;
	@Schema(title = "发布内容")
	private String content;
	/**
	 * These fields have no schema title and carry filter or display values, such as the current
	 * date and the names for the org and operator codes.
	 */
	private String curdate;
	private String orgname;
	private String operatorname;
	private String validdate;
	private String isshowval;
	@Schema(title = "发布类别")
	private String publishTypeName;
	private String attachIds;// 附件id

	private String rolestr;

	/**
	 * Comma-joined form, for example "A,B"; its list twin below holds ["A","B"] only after
	 * MsgManageAction converts it.
	 */
	@Schema(title = "发布范围")
	private String releasescope;  //发布范围
	@Schema(title = "发布范围")
	private List<String> releasescopeArr;

	/**
	 * Same pairing as release scope: a string for storage, a list for clients, joined in save and
	 * split in getDetail.
	 */
	@Schema(title = "发布对象")
	private String releaseobject;  //发布对象
	@Schema(title = "发布对象")
	private List<String> releaseobjectArr;
	private String curorgcode;

	/**
	 * Accessors for userrolestr come before its field, which is declared further down.
	 */
	public String getUserrolestr() {
		return userrolestr;
	}

	public void setUserrolestr(String userrolestr) {
		this.userrolestr = userrolestr;
	}

	private String userrolestr;

	public String getCurorgcode() {
		return curorgcode;
	}

	public void setCurorgcode(String curorgcode) {
		this.curorgcode = curorgcode;
	}

	public String getReleaseobject() {
		return releaseobject;
	}

	public void setReleaseobject(String releaseobject) {
		this.releaseobject = releaseobject;
	}

	public String getReleasescope() {
		return releasescope;
	}

	public void setReleasescope(String releasescope) {
		this.releasescope = releasescope;
	}

	public String getRolestr() {
		return rolestr;
	}

	public void setRolestr(String rolestr) {
		this.rolestr = rolestr;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public Integer getShowno() {
		return showno;
	}

	public void setShowno(Integer showno) {
		this.showno = showno;
	}

	public String getMsgtitle() {
		return msgtitle;
	}

	public void setMsgtitle(String msgtitle) {
		this.msgtitle = msgtitle;
	}

	public String getAdddate() {
		return adddate;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public String getPublishtype() {
		return publishtype;
	}

	public void setPublishtype(String publishtype) {
		this.publishtype = publishtype;
	}

	public String getBegindate() {
		return begindate;
	}

	public void setBegindate(String begindate) {
		this.begindate = begindate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getOrgname() {
		return orgname;
	}

	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getOperatorname() {
		return operatorname;
	}

	public void setOperatorname(String operatorname) {
		this.operatorname = operatorname;
	}

	public String getCurdate() {
		return curdate;
	}

	public void setCurdate(String curdate) {
		this.curdate = curdate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachIds() {
		return attachIds;
	}

	public void setAttachIds(String attachIds) {
		this.attachIds = attachIds;
	}

	public String getValiddate() {
		// Overwrites the field on every read, so a value set by setValiddate is lost. begindate
		// "0101" and enddate "0131" give "0101至0131"; a null date comes out as the text "null".
		this.validdate = begindate + "至" + enddate;
		return validdate;
	}

	/**
	 * Whatever is set here lasts only until the next getValiddate call rebuilds it.
	 */
	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}

	public String getIsshowval() {
		return isshowval;
	}

	public void setIsshowval(String isshowval) {
		this.isshowval = isshowval;
	}

	public String getPublishTypeName() {
		return publishTypeName;
	}

	public void setPublishTypeName(String publishTypeName) {
		this.publishTypeName = publishTypeName;
	}

	/**
	 * Returns the stored list itself, so changes by a caller show up in this model.
	 */
	public List<String> getReleasescopeArr() {
		return releasescopeArr;
	}

	public void setReleasescopeArr(List<String> releasescopeArr) {
		this.releasescopeArr = releasescopeArr;
	}

	/**
	 * Like the scope list, it is filled by getDetail and joined into releaseobject by save.
	 */
	public List<String> getReleaseobjectArr() {
		return releaseobjectArr;
	}

	public void setReleaseobjectArr(List<String> releaseobjectArr) {
		this.releaseobjectArr = releaseobjectArr;
	}
}
