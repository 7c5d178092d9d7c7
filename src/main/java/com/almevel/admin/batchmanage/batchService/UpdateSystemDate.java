/*
 * Moves the working date forward by one day and stores it for the head organization through
 * AdminUtil.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.util.DateUtil;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @describe: 更新系统日期
 */
@Service("updateSystemDate")
public class UpdateSystemDate implements BaseBatchService {

	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {

		String workDate=paramMap.get("workDate");
		String headOrgCode=paramMap.get("headOrgCode");
		String nextDay=DateUtil.dateToStr(DateUtil.nextDay(workDate));
		AdminUtil.updateWorkDate(headOrgCode,nextDay);
		// Writing the new date back into paramMap lets later steps in the same run use it.
		paramMap.put("workDate",nextDay);
	}
	
}
