package com.almevel.admin.excelmanage.mapper;

import com.almevel.admin.excelmanage.model.ImpButtonCondConfigModel;
import com.almevel.admin.excelmanage.model.ImpRecordModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ImpRecordMapper<T> extends BaseMapper<T>{
	
	public void insertList(List<T> dataList);
	/**
	 * 查询当前操作可用权限
	 * 
	 * @param model
	 * @return
	 */
	public List<ImpButtonCondConfigModel> queryDealCond(ImpButtonCondConfigModel model);
	/**
	 * 修改状态
	 * 
	 * @param object
	 */
	public void updateState(T object);
	/**
	 * 删除导入记录
	 * 
	 * @param importSeqNum
	 */
	public void deleteRecord(@Param(value="importSeqNum")String importSeqNum);
	
	//分页查询
	public List<ImpRecordModel> dataqueryPage(ImpRecordModel model);
	
	//单个查询
	public ImpRecordModel queryOneInfo(ImpRecordModel model);
	
	/**
	 * Returns a count for one term. No mapper XML maps it yet; a mapping must refer to the
	 * parameter as term.
	 */
	public int queryTerm(@Param(value="term")String term);

	//根据年份查询批次号
	public List<ImpRecordModel> getImpSeq(ImpRecordModel model);
	
	//根据模板代码、学期、范围查询相关导入记录
	public List<ImpRecordModel> addCheck(ImpRecordModel model);

	//根据批次号查询学期
	public List<ImpRecordModel> queryTermBySeq(ImpRecordModel model);
}
