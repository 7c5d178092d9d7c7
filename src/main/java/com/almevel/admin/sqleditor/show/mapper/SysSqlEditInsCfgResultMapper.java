/*
 * Declares MyBatis mapper operations over SQL-editor configuration results and rules, taking
 * either named string arguments or a whole SysSqlEditInsCfgResultModel. The methods carry no SQL
 * annotations, so MyBatis pairs each one with a mapped statement of the same name. Arguments
 * marked with @Param are exposed to that statement under the given names. The model-typed methods
 * let the statement read the model's properties directly.
 */
package com.almevel.admin.sqleditor.show.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SysSqlEditInsCfgResultMapper<T> extends BaseMapper<T>{

	public int deleteBatchCopyConfig( @Param(value = "editortypeListStr") String editortypeListStr, @Param(value = "sf") String sf);
	
	public void saveCopyRuleConfig( @Param(value = "editortypeListStr") String editortypeListStr, 
			@Param(value = "rulecode") String rulecode, @Param("oldVersion")String oldVersion, 
			@Param("newVersion")String newVersion);
	
	public void saveNewRuleConfig(@Param(value = "editortypeListStr") String editortypeListStr, @Param(value = "rulecode") String rulecode,
			@Param(value = "oldVersion")String oldVersion, @Param(value = "newVersion")String newVersion, 
			@Param(value = "newRuleCode")String newRuleCode);
	
	/**
	 * With a single unannotated String argument, MyBatis lets the statement refer to it under any
	 * placeholder name.
	 */
	public List<DictContent> queryItem(String dictType);
	
	public void createNewCfgResult(@Param(value = "editorcode")String editorcode,
			@Param(value = "oldnaturalkey")String oldnaturalkey, 
			@Param(value = "newnaturalkey") String newnaturalkey);

	public int validCfgResultCode(SysSqlEditInsCfgResultModel model);

	public List<DictContent> queryDictItem(@Param(value = "edittypestr")String edittypestr);

	public int deleteBatchVersionSqlCfg(SysSqlEditInsCfgResultModel model) ;
	
	public List<SysSqlEditInsCfgResultModel> queryRuleList(SysSqlEditInsCfgResultModel model);

	/**
	 * Each row comes back as a column-to-value map rather than a model, so callers read values by
	 * column name.
	 */
	public List<Map<String, Object>> queryEditorDiccodeList(String editorcode);
}
