/*
 * Batch step that only calls NounManageService.refreshOrgDict. It ignores the batch record and the
 * parameter map, so every run does the same thing.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.base.BaseBatchService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @describe: 重刷机构参数
 */
@Service("refreshOrgDict")
public class RefreshOrgDict implements BaseBatchService {
	@Autowired
	private NounManageService nounManageService;

	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		nounManageService.refreshOrgDict();
	}
}
