/*
 * A service for data class records that validates codes and names, saves and reads records, and
 * deletes a class together with its fields and relations. Most reads and writes pick a
 * MySQL-specific mapper statement when SystemUtil.getDbType() returns "mysql" and the generic
 * statement otherwise, so the two forms must be kept in step. The validation methods return the
 * string "true" on success and a message or "false" otherwise instead of throwing. save and delete
 * throw BusinessException. Deletion refuses any class still used by an SQL editor and removes
 * dependent rows before the class row.
 */
package com.almevel.admin.sqleditor.dataclass.service;

import com.almevel.admin.sqleditor.config.mapper.SysSqlEditDefEditorMapper;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.dataclass.mapper.SysSqlEditDefDataClassMapper;
import com.almevel.admin.sqleditor.dataclass.mapper.SysSqleditDefDataClassRelMapper;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqleditDefDataClassRelModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlEditorDataClassBaseInfoService extends BaseService<SysSqlEditDefDataClassModel>{
	@Autowired
	private SysSqlEditDefDataClassMapper<SysSqlEditDefDataClassModel> sysSqlEditDefDataClassMapper;
	@Autowired
	private SysSqlEditDefEditorMapper<SysSqlEditDefEditorModel> sysSqlEditDefEditorMapper;
	@Autowired
	private SysSqleditDefDataClassRelMapper<SysSqleditDefDataClassRelModel>sysSqlEditorDataClassRelationMapper;
	@Autowired
	private SqlEditorDataClassFieldService sqlEditorDataClassFieldService;
	
	@Override
	public BaseMapper<SysSqlEditDefDataClassModel> getMapper() {
		return sysSqlEditDefDataClassMapper;
	}
	/**
	 * 判断核心表主键是否合法
	 * @param model
	 * @return
	 */
	public String isNotExist(SysSqlEditDefDataClassModel model) {
		// An empty code skips every check and returns "true". The format checks run only after the
		// database reports the code unused.
		if(StringUtil.isNotEmpty(model.getDataclasscode())) {
			int count=sysSqlEditDefDataClassMapper.validDataClassCode(model.getDataclasscode());
			if(count > 0) {
				return "数据库表别名已存在";
			}else {
				String dataclasscodeStr = model.getDataclasscode();
				// Chinese characters are rejected here because Character.isLetter would accept
				// them in the loop below. The loop then rejects anything else that is neither a
				// letter nor a digit.
				if(StringUtil.containsChinese(dataclasscodeStr)) {
					return "数据库表别名只能是字母和数字";
				}else {
					for (int i = 0; i < dataclasscodeStr.length(); i++) {
						// For example, with "ab_1" the underscore fails both tests at index 2, so
						// the message is returned there.
						if(!(Character.isDigit(dataclasscodeStr.charAt(i))|
								Character.isLetter(dataclasscodeStr.charAt(i)))){
							return "数据库表别名只能是字母和数字";
						}
					}
				}
			}
		}
		return "true";
	}
	/**
	 * 判断数据分类名称是否已存在
	 * @param dataclassname
	 * @param dataclasscode
	 * @return
	 */
	public String isNotExistDataclassname(String dataclassname, String dataclasscode) {
		// If either argument is empty, the check is skipped and "true" is returned. Otherwise any
		// count above 0 from validDataClassName yields "false".
		if(StringUtil.isNotEmpty(dataclassname) && StringUtil.isNotEmpty(dataclasscode)) {
			int count=sysSqlEditDefDataClassMapper.validDataClassName(dataclassname,dataclasscode);
			if(count > 0) {
				return "false";
			}
		}
		return "true";
	}
	/**
	* 保存数据分类信息
	* @param model
	*/
	public void save(SysSqlEditDefDataClassModel model) throws BusinessException {
		// 当插入主表数据的时候需要校验表别名是否存在、
		if(isInsert(model)) {
			// A duplicate code throws with the code in the message before anything is written.
			int count=sysSqlEditDefDataClassMapper.validDataClassCode(model.getDataclasscode());
			if(count > 0) {
				throw new BusinessException("数据分类代码[" + model.getDataclasscode() + "]已存在");
			}else{
				if ("mysql".equals(SystemUtil.getDbType())) {
					sysSqlEditDefDataClassMapper.insertMysql(model);
				}else {
					sysSqlEditDefDataClassMapper.insert(model);
				}
			}
		}else{
		// A model that isInsert treats as existing is updated through the statement that matches
		// the database type.
		if ("mysql".equals(SystemUtil.getDbType())) {
			sysSqlEditDefDataClassMapper.updateMysql(model);
		}else {
			sysSqlEditDefDataClassMapper.update(model);
		}
	}
	}
	@Override
	public SysSqlEditDefDataClassModel queryOne(SysSqlEditDefDataClassModel model) {
		// 查询不到时返回传入的对象
		SysSqlEditDefDataClassModel sysSqlEditDefDataClassModel = null;
		if ("mysql".equals(SystemUtil.getDbType())) {
			sysSqlEditDefDataClassModel=sysSqlEditDefDataClassMapper.queryOneMysql(model);
		}else {
			sysSqlEditDefDataClassModel=getMapper().queryOne(model);
		}
		// Returning the argument instead of null gives the caller a non-null object whenever one
		// is passed in. With no match, the caller gets back its own filter values.
		if(sysSqlEditDefDataClassModel == null) {
			return model;
		}
		return sysSqlEditDefDataClassModel;
	}
	
	
	@Override
	public SysSqlEditDefDataClassModel queryOne(String  dataclasscode) {
		// This overload does not branch on the database type and returns the mapper result
		// directly, without the fallback of the model overload.
		return getMapper().queryOne(dataclasscode);
	}
	public void delete(List<SysSqlEditDefDataClassModel> beanList) {
		// Classes are handled one at a time, so an in-use class stops the loop after earlier
		// entries in beanList have already been deleted.
		for (SysSqlEditDefDataClassModel model : beanList) {
			List<String> liststr=sysSqlEditDefEditorMapper.getEditorNameList(model.getDataclasscode());
			// The message embeds the editor names through the list's string form, for example [e1,
			// e2].
			if(liststr != null && !liststr.isEmpty()) {
				throw new BusinessException("已经由"+liststr+"SQl编辑器使用，不允许删除！");
			}
			// Fields and relations are removed before the class row itself.
			sqlEditorDataClassFieldService.delete(model.getDataclasscode());
			// Only dataclasscode is set on this relation model before it reaches the relation
			// mapper's delete.
			SysSqleditDefDataClassRelModel sysSqleditDefDataClassRelModel=new SysSqleditDefDataClassRelModel();
			sysSqleditDefDataClassRelModel.setDataclasscode(model.getDataclasscode());
			sysSqlEditorDataClassRelationMapper.delete(sysSqleditDefDataClassRelModel);
			sysSqlEditDefDataClassMapper.delete(model.getDataclasscode());
		}
	}
	
	public List<SysSqlEditDefDataClassModel> queryList(String cond) {
		List<SysSqlEditDefDataClassModel> list =null;
		if ("mysql".equals(SystemUtil.getDbType())) {
			list=sysSqlEditDefDataClassMapper.queryListMysql(cond);
		}else {
			list = getMapper().queryList(cond);
		}
		return list;
	}
	/**
	 * This always uses the MySQL paging statement, whatever the database type. buildPageResult
	 * combines the returned rows with the paging values carried in the model.
	 */
	public TableData<SysSqlEditDefDataClassModel> queryPageMysql(SysSqlEditDefDataClassModel model) {
		List<SysSqlEditDefDataClassModel> dataList = sysSqlEditDefDataClassMapper.mysqlqueryPage(model);
		return buildPageResult(model, dataList);
	}

	
}
