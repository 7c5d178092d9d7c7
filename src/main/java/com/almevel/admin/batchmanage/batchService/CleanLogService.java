/*
 * A batch step that deletes batch log rows older than the BATCHLOGRETAIN parameter, counting back
 * from the run's workDate.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class CleanLogService implements BaseBatchService {

	/**
	 * 清除历史日志
	 */
	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		String workdate = paramMap.get("workDate");
		String logRetainDays = AdminUtil.queryParamValue("BATCHLOGRETAIN");
		// A retention of 30 puts the cutoff 30 days before workDate. Rows on the cutoff day are
		// deleted too, because of <=. A non-numeric parameter throws NumberFormatException.
		String delDate = DateUtil.dateToStr(DateUtil.calDay(workdate, Integer.parseInt(logRetainDays) * -1));
		DBExecutor.doModify("delete from sys_batchLogs where BATCHDATE<='" + delDate + "'");
	}

}
