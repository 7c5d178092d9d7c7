/*
 * Carries one SQL-editor configuration result between the web layer, the services and MyBatis: the
 * stored XML and generated SQL, editor and business keys, branch and condition settings, display
 * text, and lists of targets, operation buttons and variables. It is a plain mutable bean, and
 * every field has a getter and a setter, so a JSON request body can be bound onto it and MyBatis
 * can read its properties. Its collection fields start out empty rather than null. The getters
 * hand back the live objects, so changes made through a returned list or map alter the model
 * itself.
 */
package com.almevel.admin.sqleditor.show.model;

import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.variable.model.SysSqleditDefVariableModel;
import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 概述: 配置结果表 实体类
 */
@Schema(title = "配置结果表")
public class SysSqlEditInsCfgResultModel extends BasePageModel {
	/**
	 * validCfgResultCode, deleteBatchVersionSqlCfg and queryRuleList in the mapper take this whole
	 * model. Renaming any field or accessor therefore changes the property names their SQL
	 * statements can reference.
	 */
	@Schema(title = "配置编码")
	private String configcode;

	@Schema(title = "展示内容 ，以XML格式保存SQL编辑器页面中所有的用户配置内容")
	private String showcontent;

	/**
	 * showcontent and analresult are set independently, so nothing in this class keeps the stored
	 * XML and the derived SQL in step.
	 */
	@Schema(title = "解析结果 ，即最终的SQL语句")
	private String analresult;

	@Schema(title = "编辑器代码")
	private String editorcode;

	@Schema(title = "业务主键")
	private String naturalkey;

	@Schema(title = "编辑方式")
	private String editmode;

	@Schema(title = "编辑器类型")
	private String edittype;
	@Schema(title = "目标字段")
	private List<SysSqlEditDefTargetModel> tlist = new ArrayList<SysSqlEditDefTargetModel>();

	/**
	 * Held as a String, so the values 1, 0 and 2 are compared as text, not as numbers.
	 */
	@Schema(title = "保存校验标志1校验，0暂存，2又保存，又校验")
	private String flag;

	@Schema(title = "是否多分支")
	private String wonmultibranch;

	@Schema(title = "分支字典代码")
	private String branchdic;

	@Schema(title = "编辑器类型")
	private String edittypename;

	@Schema(title = "保存配置内容的xml")
	private String savexml;

	@Schema(title = "左侧条件区")
	private String leftcond;

	@Schema(title = "右侧条件区")
	private String rightcond;

	@Schema(title = "比较运算符")
	private String compare;

	@Schema(title = "条件字典")
	private String dictcode;

	/**
	 * Kept as text like flag. Together with dictcode, datatype, editorcode, naturalkey and
	 * configmodeflag, it uses the same names as the parameters of the multi-branch saveGraph
	 * endpoint.
	 */
	@Schema(title = "是否条件 1 是 0 否(展示字段)")
	private String iscond;

	/**
	 * businessLogic and logicArgs are independent strings, and nothing in this class ties the
	 * chosen option to its arguments.
	 */
	@Schema(title = "结果（下拉框值）")
	private String businessLogic;
	@Schema(title = "自定义结果返回值")
	private String logicArgs;


	@Schema(title = "条件返回值")
	private String lineCondition;

	@Schema(title = "case when 语句")
	private String caseWhenStr;

	@Schema(title = "展示语句")
	private String viewStr;

	@Schema(title = "所属模块")
	private String module;

	/**
	 * Initialised to an empty HashMap, which accepts null keys and values and keeps no order, so
	 * code reading it must not rely on entry order.
	 */
	@Schema(title = "结果集")
	private Map<String, String> resultMap= new HashMap<String, String>();

	@Schema(title = "名称")
	private String configname;

	@Schema(title = "说明")
	private String remark;

	@Schema(title = "编辑方式")
	private String sqltype;

	@Schema(title = "编辑器名称")
	private String editorname;

	@Schema(title = "状态")
	private String status;


	/**
	 * Despite its prefix this is a String exposed through getIsstatus and setIsstatus. Its
	 * property name is therefore isstatus, which is separate from the status field above.
	 */
	@Schema(title = "编辑器类型")
	private String isstatus;

	@Schema(title = "展示变量")
	private String showVariable;

	@Schema(title = "查询信息别名及顺序展示")
	private String showmassage;

	@Schema(title = "操作列")
	private String opter;

	@Schema(title = "操作按钮")
	private List<SysSqlEditDefOperateModel> defOperList= new ArrayList<SysSqlEditDefOperateModel>();

	@Schema(title = "编辑器的条件是否为多分支且结果字段都为固定规则")
	private boolean configmodeflag;

	/**
	 * Starts empty, like tlist and defOperList.
	 */
	@Schema(title = "操作按钮")
	private List<SysSqleditDefVariableModel> varHtml  = new ArrayList<SysSqleditDefVariableModel>();

	@Schema(title = "数据类型")
	private String datatype;

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public boolean getConfigmodeflag() {
		return configmodeflag;
	}

	public void setConfigmodeflag(boolean configmodeflag) {
		this.configmodeflag = configmodeflag;
	}

	public List<SysSqleditDefVariableModel> getVarHtml() {
		return varHtml;
	}

	public void setVarHtml(List<SysSqleditDefVariableModel> varHtml) {
		this.varHtml = varHtml;
	}

	public List<SysSqlEditDefOperateModel> getDefOperList() {
		return defOperList;
	}

	public void setDefOperList(List<SysSqlEditDefOperateModel> defOperList) {
		this.defOperList = defOperList;
	}

	public String getShowVariable() {
		return showVariable;
	}
	public void setShowVariable(String showVariable) {
		this.showVariable = showVariable;
	}
	public String getShowmassage() {
		return showmassage;
	}

	public void setShowmassage(String showmassage) {
		this.showmassage = showmassage;
	}

	public String getLineCondition() {
		return lineCondition;
	}

	public String getEdittypename() {
		return edittypename;
	}

	public void setEdittypename(String edittypename) {
		this.edittypename = edittypename;
	}



	public void setLineCondition(String lineCondition) {
		this.lineCondition = lineCondition;
	}



	public String getCaseWhenStr() {
		return caseWhenStr;
	}



	public void setCaseWhenStr(String caseWhenStr) {
		this.caseWhenStr = caseWhenStr;
	}



	public String getViewStr() {
		return viewStr;
	}



	public void setViewStr(String viewStr) {
		this.viewStr = viewStr;
	}



	public Map<String, String> getResultMap() {
		return resultMap;
	}



	public void setResultMap(Map<String, String> resultMap) {
		this.resultMap = resultMap;
	}



	public String getDictcode() {
		return dictcode;
	}



	public void setDictcode(String dictcode) {
		this.dictcode = dictcode;
	}



	public String getIscond() {
		return iscond;
	}



	public void setIscond(String iscond) {
		this.iscond = iscond;
	}



	public String getConfigcode() {
		return configcode;
	}


	public String getSqltype() {
		return sqltype;
	}



	public String getRemark() {
		return remark;
	}



	public void setRemark(String remark) {
		this.remark = remark;
	}



	public void setSqltype(String sqltype) {
		this.sqltype = sqltype;
	}



	public void setConfigcode(String configcode) {
		this.configcode = configcode;
	}


	public String getShowcontent() {
		return showcontent;
	}


	public String getStatus() {
		return status;
	}



	public String getOpter() {
		return opter;
	}



	public void setOpter(String opter) {
		this.opter = opter;
	}



	public void setStatus(String status) {
		this.status = status;
	}


	public void setShowcontent(String showcontent) {
		this.showcontent = showcontent;
	}


	public String getAnalresult() {
		return analresult;
	}


	public void setAnalresult(String analresult) {
		this.analresult = analresult;
	}


	public String getEditorcode() {
		return editorcode;
	}



	public String getEditorname() {
		return editorname;
	}



	public String getIsstatus() {
		return isstatus;
	}

	public void setIsstatus(String isstatus) {
		this.isstatus = isstatus;
	}

	public void setEditorname(String editorname) {
		this.editorname = editorname;
	}


	public String getModule() {
		return module;
	}



	public String getConfigname() {
		return configname;
	}



	public void setConfigname(String configname) {
		this.configname = configname;
	}



	public void setModule(String module) {
		this.module = module;
	}


	public void setEditorcode(String editorcode) {
		this.editorcode = editorcode;
	}


	public String getNaturalkey() {
		return naturalkey;
	}


	public void setNaturalkey(String naturalkey) {
		this.naturalkey = naturalkey;
	}


	public String getWonmultibranch() {
		return wonmultibranch;
	}


	public void setWonmultibranch(String wonmultibranch) {
		this.wonmultibranch = wonmultibranch;
	}


	public String getBranchdic() {
		return branchdic;
	}


	public void setBranchdic(String branchdic) {
		this.branchdic = branchdic;
	}


	public String getSavexml() {
		return savexml;
	}


	public void setSavexml(String savexml) {
		this.savexml = savexml;
	}


	public String getEdittype() {
		return edittype;
	}


	public void setEdittype(String edittype) {
		this.edittype = edittype;
	}


	public List<SysSqlEditDefTargetModel> getTlist() {
		return tlist;
	}


	public void setTlist(List<SysSqlEditDefTargetModel> tlist) {
		this.tlist = tlist;
	}


	public String getFlag() {
		return flag;
	}


	public void setFlag(String flag) {
		this.flag = flag;
	}


	public String getLeftcond() {
		return leftcond;
	}


	public void setLeftcond(String leftcond) {
		this.leftcond = leftcond;
	}


	public String getRightcond() {
		return rightcond;
	}


	public void setRightcond(String rightcond) {
		this.rightcond = rightcond;
	}


	public String getCompare() {
		return compare;
	}


	public void setCompare(String compare) {
		this.compare = compare;
	}


	public String getBusinessLogic() {
		return businessLogic;
	}

	public void setBusinessLogic(String businessLogic) {
		this.businessLogic = businessLogic;
	}

	public String getLogicArgs() {
		return logicArgs;
	}

	public void setLogicArgs(String logicArgs) {
		this.logicArgs = logicArgs;
	}

	public String getEditmode() {
		return editmode;
	}
	public void setEditmode(String editmode) {
		this.editmode = editmode;
	}
}
