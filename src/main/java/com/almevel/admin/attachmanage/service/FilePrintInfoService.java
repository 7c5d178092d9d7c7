/*
 * Writes print records through SysFilePrintInfoMapper after PageOfficeService.addPrintInfo has
 * filled them.
 */
package com.almevel.admin.attachmanage.service;

import com.almevel.admin.attachmanage.mapper.SysFilePrintInfoMapper;
import com.almevel.admin.attachmanage.model.SysFilePrintInfoModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 
* 文件打印记录service
*/
@Service
public class FilePrintInfoService {
	@Autowired
	private SysFilePrintInfoMapper<SysFilePrintInfoModel> sysFilePrintInfoMapper;
	
	/**
	 * 添加文件打印记录
	 * @param printInfoModel
	 */
	public void insert(SysFilePrintInfoModel printInfoModel){
		// Passes the model unchanged; no fields are set or checked here.
		sysFilePrintInfoMapper.insert(printInfoModel);
	}
	
}
