/*
 * Sends a system message for a batch event. It reads the recipient accounts from a system
 * parameter and adds a readable status name to a copy of the event data. The message is then sent
 * under a message configuration whose key is built from the status.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.common.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 批次事件消息：事件 ready（批次开始）、success（批次成功）、error（步骤出错）按消息配置 BATCH_{事件}
 * 发送给系统参数 BATCHMSGPERSON 中的人员（账号，逗号分隔），消息配置的发送时间为 no 时不发送
 */
@Service
public class BatchMsgSendService implements IMsgSendService {

	private static final Map<String, String> STATUS_NAME_MAP = new HashMap<String, String>();

	static {
		STATUS_NAME_MAP.put("ready", "开始执行");
		STATUS_NAME_MAP.put("success", "执行成功");
		STATUS_NAME_MAP.put("error", "执行出错");
	}

	/**
	 * @param param batchId、batchDate、headOrgCode、stepId、stepName、msg、status
	 */
	@Override
	public void sendMess(Map<String, Object> param) {
		String persons = AdminUtil.queryParamValue("BATCHMSGPERSON");
		// When no recipients are configured, the event is dropped without an error.
		if (StringUtil.isEmpty(persons)) {
			return;
		}
		String status = (String) param.get("status");
		// The copy matters because BatchTools.batchSendMessage hands the same map to every sender,
		// so adding statusName here would leak into the others.
		Map<String, Object> data = new HashMap<String, Object>(param);
		// A status that is not ready, success or error gives a null statusName.
		data.put("statusName", STATUS_NAME_MAP.get(status));
		// 业务编号：批次代码_批次日期_法人行
		String busiId = param.get("batchId") + "_" + param.get("batchDate") + "_" + param.get("headOrgCode");
		// For example, status error with persons "a,b" sends under BATCH_error to [a, b]; the
		// split does not trim spaces.
		AdminUtil.sendMessage(busiId, "BATCH_" + status, Arrays.asList(persons.split(",")), data);
	}
}
