/*
 * Carries one message-notification configuration between the HTTP layer and the mapper: an
 * identifying code, a name, the send-schedule reference, template and content text, the delivery
 * way and a maximum send count. The paging fields inherited from BasePageModel let the same object
 * also serve as a list-query filter.
 */
package com.almevel.admin.messgsendmanage.model;

import com.almevel.common.base.BasePageModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 消息通知表Model
 */
@Schema(title = "消息通知")
public class SysMessConfigModel extends BasePageModel {

    /**
     * 消息配置代码
     */
    @Schema(title = "消息配置代码")
    private String msgconfcode;

    /**
     * 消息配置名称
     */
    @Schema(title = "消息配置名称")
    private String msgconfname;

    /**
     * 消息发送时间对应的定时任务id
     */
    @Schema(title = "消息发送时间")
    private String msgsendtime;

    /**
     * 消息发送模板
     */
    @Schema(title = "消息发送模板")
    private String msgsendtemplate;

    /**
     * 消息发送内容
     */
    @Schema(title = "消息发送内容")
    private String msgsendcontent;

    /**
     * 消息发送方式
     */
    @Schema(title = "消息发送方式")
    private String msgsendway;

    /**
     * 发送时间对应的最大发送次数
     */
    @Schema(title = "最大发送次数")
    private int msgsendmaxtimes;

    /**
     * 发送时间对应的字典编号
     */
    @Schema(title = "发送时间对应的字典编号")
    private String msgsendtimenounid;

    /**
     * The content accessors are the only pair here without Javadoc; they read and write
     * msgsendcontent with no checks.
     */
    public String getMsgsendcontent() {
        return msgsendcontent;
    }

    public void setMsgsendcontent(String msgsendcontent) {
        this.msgsendcontent = msgsendcontent;
    }

    /**
     * 获取消息配置代码
     * 
     * @return 消息配置代码
     */
    public String getMsgconfcode() {
        // msgconfcode acts as the key: MessConfigService.save deletes by it before inserting, and
        // the detail, existence and delete endpoints select by it.
        return msgconfcode;
    }

    /**
     * 设置消息配置代码
     * 
     * @param msgconfcode 消息配置代码
     */
    public void setMsgconfcode(String msgconfcode) {
        this.msgconfcode = msgconfcode;
    }

    /**
     * 获取消息配置名称
     * 
     * @return 消息配置名称
     */
    public String getMsgconfname() {
        return msgconfname;
    }

    /**
     * 设置消息配置名称
     * 
     * @param msgconfname 消息配置名称
     */
    public void setMsgconfname(String msgconfname) {
        this.msgconfname = msgconfname;
    }

    /**
     * 获取消息发送时间对应的定时任务id
     * 
     * @return 消息发送时间对应的定时任务id
     */
    public String getMsgsendtime() {
        // Although named as a time, the value held is a string id of the scheduled task, not a
        // formatted time.
        return msgsendtime;
    }

    /**
     * 设置消息发送时间对应的定时任务id
     * 
     * @param msgsendtime 消息发送时间对应的定时任务id
     */
    public void setMsgsendtime(String msgsendtime) {
        this.msgsendtime = msgsendtime;
    }

    /**
     * 获取消息发送模板
     * 
     * @return 消息发送模板
     */
    public String getMsgsendtemplate() {
        return msgsendtemplate;
    }

    /**
     * 设置消息发送模板
     * 
     * @param msgsendtemplate 消息发送模板
     */
    public void setMsgsendtemplate(String msgsendtemplate) {
        this.msgsendtemplate = msgsendtemplate;
    }

    /**
     * 获取消息发送方式
     * 
     * @return 消息发送方式
     */
    public String getMsgsendway() {
        // No set of allowed ways is enforced here; any string is stored as given.
        return msgsendway;
    }

    /**
     * 设置消息发送方式
     * 
     * @param msgsendway 消息发送方式
     */
    public void setMsgsendway(String msgsendway) {
        this.msgsendway = msgsendway;
    }

    /**
     * 获得发送时间对应的最大发送次数
     * 
     * @return 发送时间对应的最大发送次数
     */
    public int getMsgsendmaxtimes() {
        // Being a primitive int, this reads 0 when the field is never set, for example when a JSON
        // body omits it.
        return msgsendmaxtimes;
    }

    /**
     * 设置发送时间对应的最大发送次数
     * 
     * @param msgsendmaxtimes 发送时间对应的最大发送次数
     */
    public void setMsgsendmaxtimes(int msgsendmaxtimes) {
        this.msgsendmaxtimes = msgsendmaxtimes;
    }

    /**
     * 获得发送时间对应的字典编号
     * 
     * @return msgsendtimenounid 发送时间对应的字典编号
     */
    public String getMsgsendtimenounid() {
        // Like the other string fields, this stays null until it is set.
        return msgsendtimenounid;
    }

    /**
     * 设置发送时间对应的字典编号
     * 
     * @param msgsendtimenounid 发送时间对应的字典编号
     */
    public void setMsgsendtimenounid(String msgsendtimenounid) {
        this.msgsendtimenounid = msgsendtimenounid;
    }

}
