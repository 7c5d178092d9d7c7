/*
 * MyBatis mapper that adds message queries to the generic BaseMapper operations; the @Param names
 * bind curdate and orgcode in the SQL for the user count.
 */
package com.almevel.admin.msgmanage.mapper;

import com.almevel.admin.msgmanage.model.SysMsgPublishModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysMsgPublishMapper<T> extends BaseMapper<T> {
    /**
     * 查询用户的消息数量
     */
    int queryUserNewsCount(@Param("curdate") String curdate, @Param("orgcode") String orgcode);

    /**
     * Takes the whole model as its single parameter, so its fields serve as the filter.
     */
    List<SysMsgPublishModel> userNewsqueryPage(SysMsgPublishModel napm);

    /**
     * 主页面获取前五条信息
     */
    List<SysMsgPublishModel> getMsgManageMain();

    List<SysMsgPublishModel> MsgPublishqueryPage(SysMsgPublishModel msg);

    /**
     * 序号查询数量
     */
    int countSeqno(SysMsgPublishModel msg);

    List<SysMsgPublishModel> getMsgManageMainDb2();
}
