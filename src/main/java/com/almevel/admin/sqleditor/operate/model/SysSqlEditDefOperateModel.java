/*
 * A plain mutable bean that holds one data operation definition, with a getter and setter for each
 * field and no validation or derived values. It is the JSON element type for the save request and
 * the list response of SqlEditorOperateDefineAction, and the criteria object for
 * SysSqlEditDefOperateMapper.queryList.
 */
package com.almevel.admin.sqleditor.operate.model;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 数据操作定义类
 *
 */
@Schema(title = "数据操作定义")
public class SysSqlEditDefOperateModel {
    @Schema(title = "操作代码")
    private String opercode;

    @Schema(title = "操作名称")
    private String opername;

    @Schema(title = "操作使用方式")
    private String operusemode;

    @Schema(title = "数据类型")
    private String datatype;

    @Schema(title = "操作参数")
    private String operpara;

    @Schema(title = "操作说明")
    private String opercomment;

    /**
     * Because seqnum is a primitive int it cannot be null: a definition built without it, or a
     * JSON body that omits it, carries 0.
     */
    @Schema(title = "序号")
    private int seqnum;

    /**
     * The two label fields sit beside the coded datatype and operusemode values. Nothing in this
     * class keeps a label in step with its code, so whoever fills them must set both.
     */
    @Schema(title = "数据类型显示")
    private String datatypelabel;

    @Schema(title = "操作使用方式显示")
    private String operusemodelabel;

    public String getOpercode() {
        return opercode;
    }

    public void setOpercode(String opercode) {
        this.opercode = opercode;
    }

    public String getOpername() {
        return opername;
    }

    public void setOpername(String opername) {
        this.opername = opername;
    }

    public String getOperusemode() {
        return operusemode;
    }

    public void setOperusemode(String operusemode) {
        this.operusemode = operusemode;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getOperpara() {
        return operpara;
    }

    public void setOperpara(String operpara) {
        this.operpara = operpara;
    }

    public String getOpercomment() {
        return opercomment;
    }

    public void setOpercomment(String opercomment) {
        this.opercomment = opercomment;
    }

    public int getSeqnum() {
        return seqnum;
    }

    public void setSeqnum(int seqnum) {
        this.seqnum = seqnum;
    }

    public String getDatatypelabel() {
        return datatypelabel;
    }

    public void setDatatypelabel(String datatypelabel) {
        this.datatypelabel = datatypelabel;
    }

    public String getOperusemodelabel() {
        return operusemodelabel;
    }

    public void setOperusemodelabel(String operusemodelabel) {
        this.operusemodelabel = operusemodelabel;
    }

}
