package com.almevel.admin.batchmanage.batchService;

import java.util.Map;

/**
 * 消息发送接口
 *
 */
public interface IMsgSendService {

    /**
     * 发送消息
     * @param param : 发送参数
     */
    void sendMess (Map<String, Object> param);

}
