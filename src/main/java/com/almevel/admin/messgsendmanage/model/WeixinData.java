/*
 * Message payload whose getters reshape the stored fields for JSON serialisation: the recipient
 * list is joined into one '|'-separated string and the text is wrapped in a map under the key
 * content.
 */
package com.almevel.admin.messgsendmanage.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 企业微信消息发送报文，由JsonUtil.toJSONString转为message/send的请求体：
 * touser为"|"分隔的微信用户ID，文本消息内容放在text.content中
 */
public class WeixinData {

    /**
     * 微信用户ID
     */
    private List<String> touser;

    /**
     * 消息类型
     */
    private String msgtype;

    /**
     * 企业应用id
     */
    private String agentid;

    /**
     * 文本消息内容
     */
    private String text;

    /**
     * 是否保密消息，0否
     */
    private String safe;

    /**
     * Joins on each read, e.g. [u1, u2] becomes 'u1|u2'; a null list makes String.join throw a
     * NullPointerException.
     */
    public String getTouser() {
        return String.join("|", touser);
    }

    public void setTouser(List<String> touser) {
        this.touser = touser;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public String getAgentid() {
        return agentid;
    }

    public void setAgentid(String agentid) {
        this.agentid = agentid;
    }

    /**
     * A new map is built on every call, so changes to it do not reach the field; a null text still
     * produces the content key with a null value.
     */
    public Map<String, String> getText() {
        Map<String, String> content = new HashMap<String, String>();
        content.put("content", text);
        return content;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSafe() {
        return safe;
    }

    public void setSafe(String safe) {
        this.safe = safe;
    }

}
