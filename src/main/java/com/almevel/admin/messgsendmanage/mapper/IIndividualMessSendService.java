package com.almevel.admin.messgsendmanage.mapper;

import com.almevel.common.exception.NoRollbackException;

import java.util.List;

/**
 * 各个消息通道的个性化实现
 */

public interface IIndividualMessSendService {

	/**
	 * 各个消息通道对应的消息内容发送方法
	 * 
	 * @param busiId
	 *            消息内容的业务编号
	 * @param message
	 *            消息内容
	 * @param personList
	 *            消息接受人列表
	 * @throws NoRollbackException
	 */
	public void sendMessage(String busiId, String message, List<String> personList) throws NoRollbackException;
}
