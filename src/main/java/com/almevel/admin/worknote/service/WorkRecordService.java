/*
 * Wraps the work-note mapper: insert replaces, the main-note query is picked per database type,
 * the count comes back as text, and paged rows get shortened memos. getMapper gives BaseService
 * this mapper for its inherited operations.
 */
package com.almevel.admin.worknote.service;

import com.almevel.admin.worknote.mapper.SysWorkNoteMapper;
import com.almevel.admin.worknote.model.SysWorkNoteModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BasePageModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.util.SystemUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkRecordService extends BaseService<SysWorkNoteModel>{
	@Autowired
	private SysWorkNoteMapper<SysWorkNoteModel> workRecordMapper;
	public void insertWork(SysWorkNoteModel workNoteModel){
		// delNote runs first with the same model, so whatever rows it matches are removed before
		// the new one is written.
		workRecordMapper.delNote(workNoteModel);
		workRecordMapper.insertWork(workNoteModel);
	}
	public List<SysWorkNoteModel> getMainNote(SysWorkNoteModel workNoteModel){
		// Constant-first equals keeps a null type from throwing; anything other than "oracle" or
		// "mysql", null included, uses the Db2 query.
		if("oracle".equals(SystemUtil.getDbType())){
			return workRecordMapper.getMainNoteOracle(workNoteModel);
		}else if("mysql".equals(SystemUtil.getDbType())){
			return workRecordMapper.getMainNoteMysql(workNoteModel);
		}else{
			return workRecordMapper.getMainNoteDb2(workNoteModel);
		}	
	}
	public SysWorkNoteModel getNote(SysWorkNoteModel workNoteModel){
		return workRecordMapper.getNote(workNoteModel);
	}
	
	public void deleteNote(SysWorkNoteModel workNoteModel){
		workRecordMapper.delNote(workNoteModel);
	}
	/**
	 * 工作笔记数量
	 */
	public String queryWorkNoteCount(String userId,String org){
		SysWorkNoteModel workNoteModel =  new SysWorkNoteModel ();
		workNoteModel.setUserId(userId);
		workNoteModel.setRgstOrg(org);
		// The int count becomes text, e.g. 7 gives "7".
		return String.valueOf(workRecordMapper.queryWorkNoteCount(workNoteModel));
	}
	@Override
	public BaseMapper<SysWorkNoteModel> getMapper() {
		return workRecordMapper;
	}
	
	/**
	 * 分页查询工作笔记，并截取返回内容
	 */
	public TableData<SysWorkNoteModel> SubStringQueryPage(BasePageModel model) {
		List<SysWorkNoteModel> dataList = getMapper().queryPage(model);
		for (SysWorkNoteModel sysWorkNoteModel : dataList) {
			// Null memos and memos of 15 characters or fewer stay as they are; longer ones are
			// shortened in place before buildPageResult wraps the list.
			if (sysWorkNoteModel.getContentMemo() != null && sysWorkNoteModel.getContentMemo().length()> 15 ) {
				sysWorkNoteModel.setContentMemo(sysWorkNoteModel.getContentMemo().substring(0,15)+"...");
			}
		}
		return buildPageResult(model, dataList);
	}
	
}
