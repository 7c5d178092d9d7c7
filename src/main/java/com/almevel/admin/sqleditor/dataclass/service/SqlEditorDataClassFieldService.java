/*
 * A service for the field definitions of a data class and for the dictionary, tree and
 * editor-scoped lookups built from them. saveDataClassField replaces a class's whole field list:
 * it deletes the stored fields, inserts the given ones numbered in order, then calls
 * updateFieldcode. updateFieldcode then deletes, per editor, target field codes that no longer
 * match any field of that class.
 */
package com.almevel.admin.sqleditor.dataclass.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.sqleditor.config.mapper.SysSqlEditDefTargetMapper;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.dataclass.mapper.SysSqlEditDefDataClassFieldMapper;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassFieldModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.TreeUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlEditorDataClassFieldService extends BaseService<SysSqlEditDefDataClassFieldModel>{
	@Autowired
	private SysSqlEditDefDataClassFieldMapper<SysSqlEditDefDataClassFieldModel> sysSqlEditDefDataClassFieldMapper;
	@Autowired
	private SysSqlEditDefTargetMapper<SysSqlEditDefTargetModel> sysSqlEditDefTargetMapper;
	@Override
	public BaseMapper<SysSqlEditDefDataClassFieldModel> getMapper() {
		return sysSqlEditDefDataClassFieldMapper;
	}
	/**
	* 按数据分类编码查询字段列表
	* @param dataclasscode
	* @return
	*/
	public List<SysSqlEditDefDataClassFieldModel> queryList(String dataclasscode) {
		return sysSqlEditDefDataClassFieldMapper.queryList(dataclasscode);
	}
	/**
	* 获取数据分类树形结构数据
	* @return
	*/
	public List<DictTree> queryDataClassTree() {
		// TreeUtil.parseTree turns the mapper's rows into the nested DictTree list that is
		// returned.
		return TreeUtil.parseTree(sysSqlEditDefDataClassFieldMapper.queryDataClassTree());
	}
	public List<DictContent> queryEwpClassificationListDictTree(String editorcode) {
		return sysSqlEditDefDataClassFieldMapper.queryDictTree(editorcode);
	}
	
	public List<SysSqlEditDefDataClassFieldModel> queryEwpClassificationListDiccod(String editorcode) {
		return sysSqlEditDefDataClassFieldMapper.queryDiccode(editorcode);
	}
	
	public List<SysSqlEditDefDataClassFieldModel> queryEwpClassificationUseListDiccod(String editorcode) {
		return sysSqlEditDefDataClassFieldMapper.queryUseDiccode(editorcode);
	}
	public List<SysSqlEditDefDataClassFieldModel> queryDatanameFieldnameList(String editorcode) {
		return sysSqlEditDefDataClassFieldMapper.queryDatanameFieldname(editorcode);
	}
	public void saveDataClassField(String dataclasscode,List<SysSqlEditDefDataClassFieldModel> list) {
		// Deleting first makes the save a full replacement. Fields missing from list are gone
		// afterwards, and an empty list leaves the class with no fields.
		sysSqlEditDefDataClassFieldMapper.delete(dataclasscode);
		// count always equals i + 1, so the stored sequence follows the list order starting from
		// 1.
		int count =1;
		for (int i = 0; i < list.size(); i++) {
		  SysSqlEditDefDataClassFieldModel data= list.get(i);
		  // Each model is changed in place, so afterwards the caller's objects carry the class
		  // code and the new seqnum.
		  data.setDataclasscode(dataclasscode);
		  data.setSeqnum(count);
		  sysSqlEditDefDataClassFieldMapper.insert(data);
		  count++;
		  }
		// This must run after the inserts, because it compares targets against the freshly saved
		// field list.
		updateFieldcode(dataclasscode);
	}
	/**
	* 删除指标中已不在数据分类字段内的字段
	* @param dataclasscode
	*/
public void updateFieldcode(String dataclasscode) {
	// Each target row carries an editorcode, which is passed on to the delete below.
	List<SysSqlEditDefTargetModel>listTarget=sysSqlEditDefTargetMapper.queryTargetFieldcodeList(dataclasscode);
	List<SysSqlEditDefDataClassFieldModel>listDefData=sysSqlEditDefDataClassFieldMapper.queryList(dataclasscode);

	for (int i = 0; i < listTarget.size(); i++) {
		int count=0;
		for (int j = 0; j < listDefData.size(); j++) {
			// Matching uses exact, case-sensitive String.equals on field codes.
			if(listTarget.get(i).getFieldcode().equals(listDefData.get(j).getFieldcode())) {
				count++;
			}
		}
		// For example, with targets using A and C against fields A and B, C ends with count 0 and
		// is deleted for its editor.
		if(count==0) {
			sysSqlEditDefTargetMapper.deleteFieldcode(listTarget.get(i).getFieldcode(),listTarget.get(i).getEditorcode());
		}
	}
}

}
