/*
 * Holds one editor variable definition and travels between the REST body, the service and the
 * mapper. Because it extends BasePageModel, the same object also carries paging settings when
 * passed to queryPage. The service builds one with only editortype set, to fetch every row of an
 * editor type as a replacement list.
 */
package com.almevel.admin.sqleditor.variable.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(title="编辑器变量")
public class SysSqleditDefVariableModel extends BasePageModel {
    @Schema(title="编辑器类型")
    private String editortype;
    @Schema(title="变量编码")
    private String varcode;
    @Schema(title="变量名称")
    private String varname;
    /**
     * The service checks this value against "date". That value yields the placeholder 2000-01-01,
     * and any other value, null included, yields 1.
     */
    @Schema(title="数字类型")
    private String datatype;
    @Schema(title="变量说明")
    private String varcomment;
    /**
     * Boxed, so it stays null when a request leaves it out rather than defaulting to 0.
     */
    @Schema(title="序号")
    private Integer seqnum;
    
    /**
     * This field and the ones below carry no Schema title, unlike the fields above.
     */
    private String editortypename;
    private String datatypename;
    
    private String namecode;
    private String isview;
    private String isviewname;

    public String getNamecode() {
        return namecode;
    }

    public void setNamecode(String namecode) {
        this.namecode = namecode;
    }

    public String getEditortype() {
        return editortype;
    }

    public void setEditortype(String editortype) {
        this.editortype = editortype;
    }

    public String getVarcode() {
        return varcode;
    }

    public void setVarcode(String varcode) {
        this.varcode = varcode;
    }

    public String getVarname() {
        return varname;
    }

    public void setVarname(String varname) {
        this.varname = varname;
    }

    public String getVarcomment() {
        return varcomment;
    }

    public void setVarcomment(String varcomment) {
        this.varcomment = varcomment;
    }

    public Integer getSeqnum() {
        return seqnum;
    }
    
    public String getIsview() {
		return isview;
	}

	public void setIsview(String isview) {
		this.isview = isview;
	}

    
	public void setSeqnum(Integer seqnum) {
        this.seqnum = seqnum;
    }

    public String getEditortypename() {
        return editortypename;
    }

    public String getIsviewname() {
		return isviewname;
	}

	public void setIsviewname(String isviewname) {
		this.isviewname = isviewname;
	}

	public void setEditortypename(String editortypename) {
        this.editortypename = editortypename;
    }

    public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getDatatypename() {
		return datatypename;
	}

	public void setDatatypename(String datatypename) {
		this.datatypename = datatypename;
	}
    
    
}
