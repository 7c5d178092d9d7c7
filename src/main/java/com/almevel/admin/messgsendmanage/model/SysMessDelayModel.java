/*
 * Row of the delayed-message table, also usable as a query condition through its paging base
 * class. Each send is described by business number, content, way and a comma-separated receiver
 * string, with a status and a count of remaining attempts. The expression field is filled only by
 * the query for delay types and is otherwise null. All values are plain strings except the attempt
 * count, and no getter or setter converts or validates anything.
 */
package com.almevel.admin.messgsendmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 消息延时发送表Model
 */
@Schema(title = "延时消息")
public class SysMessDelayModel extends BasePageModel {

    /**
     * 主键
     */
    @Schema(title = "主键")
    private String id;

    /**
     * 业务编号
     */
    @Schema(title = "业务编号")
    private String busid;

    /**
     * 消息发送时间对应的定时任务id
     */
    @Schema(title = "消息发送时间")
    private String msgsendtime;

    /**
     * 消息内容
     */
    @Schema(title = "消息内容")
    private String msgsendcontent;

    /**
     * 消息发送方式
     */
    @Schema(title = "消息发送方式")
    private String msgsendway;

    /**
     * 接收人员，逗号分隔
     */
    @Schema(title = "接收人员")
    private String persons;

    /**
     * 创建时间
     */
    @Schema(title = "创建时间")
    private String createtime;

    /**
     * 发送状态：0待发送，1已发送，2发送失败
     */
    @Schema(title = "发送状态")
    private String status;

    /**
     * 剩余发送次数
     */
    @Schema(title = "剩余发送次数")
    private int msgsendextratimes;

    /**
     * 发送时间对应的定时表达式，只由查询延时发送类型返回
     */
    @Schema(title = "定时表达式")
    private String expression;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusid() {
        return busid;
    }

    public void setBusid(String busid) {
        this.busid = busid;
    }

    /**
     * Returned exactly as stored, without parsing into a time.
     */
    public String getMsgsendtime() {
        return msgsendtime;
    }

    public void setMsgsendtime(String msgsendtime) {
        this.msgsendtime = msgsendtime;
    }

    public String getMsgsendcontent() {
        return msgsendcontent;
    }

    public void setMsgsendcontent(String msgsendcontent) {
        this.msgsendcontent = msgsendcontent;
    }

    public String getMsgsendway() {
        return msgsendway;
    }

    public void setMsgsendway(String msgsendway) {
        this.msgsendway = msgsendway;
    }

    public String getPersons() {
        return persons;
    }

    /**
     * Stored and returned as one string; no splitting or trimming is done here.
     */
    public void setPersons(String persons) {
        this.persons = persons;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * No check is made here that the status is 0, 1 or 2.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Primitive int, so an unset value reads as 0 remaining attempts.
     */
    public int getMsgsendextratimes() {
        return msgsendextratimes;
    }

    public void setMsgsendextratimes(int msgsendextratimes) {
        this.msgsendextratimes = msgsendextratimes;
    }

    /**
     * Left null unless filled by the query that returns delay types.
     */
    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

}
