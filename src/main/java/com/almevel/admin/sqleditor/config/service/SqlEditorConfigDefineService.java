/*
 * Maintains SQL editor definitions with their ordered source data classes and target fields, and
 * runs the generated rule SQL of editors. saveSqlEditDefEditor writes the editor row and then
 * rebuilds both child sets by delete-then-insert, delete removes children before the editor, and
 * execSqlCfgResult matches every editor of a type against every rule key and executes the stored
 * SQL with that key's parameters. The four injected mappers are the only state the service holds.
 */
package com.almevel.admin.sqleditor.config.service;

import com.almevel.admin.sqleditor.config.mapper.SysSqlEditDefEditorMapper;
import com.almevel.admin.sqleditor.config.mapper.SysSqlEditDefSourceMapper;
import com.almevel.admin.sqleditor.config.mapper.SysSqlEditDefTargetMapper;
import com.almevel.admin.sqleditor.config.model.DetailAndList;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefSourceModel;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 编辑器定义
 */
@Service
public class SqlEditorConfigDefineService extends BaseService<SysSqlEditDefEditorModel> {
	/**
	 * Returned by getMapper.
	 */
	@Autowired
	private SysSqlEditDefEditorMapper<SysSqlEditDefEditorModel> sysSqlEditDefEditorMapper;
	@Autowired
	private SysSqlEditDefSourceMapper<SysSqlEditDefSourceModel> sysSqlEditDefSourceMapper;
	@Autowired
	private SysSqlEditDefTargetMapper<SysSqlEditDefTargetModel> sysSqlEditDefTargetMapper;
	/**
	 * Holds the per-editor rule results that execSqlCfgResult reads.
	 */
	@Autowired
	private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqlEditInsCfgResultMapper;

	@Override
	public BaseMapper<SysSqlEditDefEditorModel> getMapper() {
		return sysSqlEditDefEditorMapper;
	}

	/**
	 * 删除编辑器：先删目标字段、源数据分类，再删编辑器
	 * @param beanList
	 */
	public void delete(List<SysSqlEditDefEditorModel> beanList) {
		// Children are deleted first for each editor, so no source or target row is left under a
		// removed editor code.
		for (SysSqlEditDefEditorModel model : beanList) {
			sysSqlEditDefTargetMapper.delete(model.getEditorcode());
			sysSqlEditDefSourceMapper.delete(model.getEditorcode());
			sysSqlEditDefEditorMapper.delete(model.getEditorcode());
		}
	}

	/**
	 * 按编辑器编码查询源数据分类编码（按排序序号）
	 * @param editorcode
	 * @return
	 */
	public List<String> queryDataClassCode(String editorcode) {
		return sysSqlEditDefSourceMapper.getDataClassCode(editorcode);
	}

	/**
	 * 按数据分类编码查询数据分类名称（与编码顺序一致）
	 * @param dataclasscodes
	 * @return
	 */
	public List<String> queryDataClassName(List<String> dataclasscodes) {
		return sysSqlEditDefSourceMapper.getDataClassName(dataclasscodes);
	}

	/**
	 * 目标数据分类的字段与编辑器已配置的目标字段合并后的列表
	 * @param model
	 * @return
	 */
	public List<SysSqlEditDefTargetModel> queryChangeDefTargetList(SysSqlEditDefTargetModel model) {
		return sysSqlEditDefTargetMapper.getChangeDefTargetList(model);
	}

	/**
	 * 保存编辑器、源数据分类及目标字段
	 * @param model
	 */
	public void saveSqlEditDefEditor(DetailAndList model) throws BusinessException {
		SysSqlEditDefEditorModel editor = model.getSysSqlEditDefEditorModel();
		String editorcode = editor.getEditorcode();
		// 新增时校验编辑器代码是否已存在
		if (isInsert(editor)) {
			// Insert only: a count above 0 means the code is taken and nothing is written.
			int count = sysSqlEditDefEditorMapper.validEditorCode(editorcode);
			if (count > 0) {
				throw new BusinessException("编辑器代码[" + editorcode + "]已存在");
			}
			sysSqlEditDefEditorMapper.insert(editor);
		} else {
			// Updates do not recheck the code.
			sysSqlEditDefEditorMapper.update(editor);
		}
		// 源数据分类：全部删除后按页面顺序重新插入，排序序号从1开始
		sysSqlEditDefSourceMapper.delete(editorcode);
		List<String> datasource = editor.getDatasource();
		// A null list leaves the editor with no source classes after the delete above.
		if (datasource != null) {
			int seqnum = 1;
			for (String dataclasscode : datasource) {
				SysSqlEditDefSourceModel source = new SysSqlEditDefSourceModel();
				source.setEditorcode(editorcode);
				source.setDataclasscode(dataclasscode);
				source.setSeqnum(seqnum);
				sysSqlEditDefSourceMapper.insert(source);
				seqnum++;
			}
		}
		// 目标字段：全部删除后重新插入配置了配置方式的字段
		sysSqlEditDefTargetMapper.delete(editorcode);
		List<SysSqlEditDefTargetModel> targetList = model.getSysSqlEditDefTargetList();
		if (targetList != null) {
			for (SysSqlEditDefTargetModel target : targetList) {
				if (StringUtil.isNotEmpty(target.getConfigmode())) {
					// The editor code is set from the editor so every saved target belongs to it,
					// whatever the page sent.
					target.setEditorcode(editorcode);
					sysSqlEditDefTargetMapper.insert(target);
				}
			}
		}
	}

	/**
	 * 判断编辑器代码是否已存在
	 * @param editorcode
	 * @return
	 */
	public String isNotExist(String editorcode) {
		// An empty code skips the query and also returns 'true'; a taken code returns a message,
		// not 'false'.
		if (StringUtil.isNotEmpty(editorcode)) {
			int count = sysSqlEditDefEditorMapper.validEditorCode(editorcode);
			if (count > 0) {
				return "编辑器代码已存在";
			}
		}
		return "true";
	}

	/**
	 * 判断编辑器名称是否已被其他编辑器使用
	 * @param editorname
	 * @param editorcode
	 * @return
	 */
	public String isNotExistEditorName(String editorname, String editorcode) {
		// Both values must be given for the query to run; missing either returns 'true' without
		// checking.
		if (StringUtil.isNotEmpty(editorname) && StringUtil.isNotEmpty(editorcode)) {
			int count = sysSqlEditDefEditorMapper.validEditorName(editorname, editorcode);
			if (count > 0) {
				return "false";
			}
		}
		return "true";
	}

	/**
	 * 查询编辑器关联的数据分类别名（按源数据分类排序序号）
	 * @param editorcode
	 * @return
	 */
	public List<String> queryEditorNameInfoList(String editorcode) {
		return sysSqlEditDefEditorMapper.getEditorName(editorcode);
	}

	/**
	 * 查询编辑器的目标字段（可按配置方式过滤）
	 * @param model
	 * @return
	 */
	public List<SysSqlEditDefTargetModel> queryDefTargetList(SysSqlEditDefTargetModel model) {
		return sysSqlEditDefTargetMapper.getDefTargetList(model);
	}

	/**
	 * 查询编辑器目标字段使用的配置方式
	 * @param editorcode
	 * @return
	 */
	public List<String> queryconfigmodeList(String editorcode) {
		return sysSqlEditDefTargetMapper.queryconfigmodeList(editorcode);
	}

	/**
	 * 查询目标字段提示信息
	 * @param editorcode
	 * @return
	 */
	public List<SysSqlEditDefTargetModel> queryShowMessageList(String editorcode) {
		return sysSqlEditDefTargetMapper.queryShowMessage(editorcode);
	}

	/**
	 * 查询编辑器信息及其目标字段
	 * @param editorcode
	 * @return
	 */
	public SysSqlEditDefEditorModel queryEditorInfo(String editorcode) {
		SysSqlEditDefEditorModel model = queryOne(editorcode);
		// Target fields are attached only when the editor exists; a missing editor returns null.
		if (model != null) {
			model.setListinfo(sysSqlEditDefTargetMapper.queryEditDefInfo(editorcode));
		}
		return model;
	}

	/**
	 * 根据编辑器类型执行各编辑器下规则的SQL
	 * @param editortype 编辑器类型
	 * @param paramMap 需要替换的Map参数，键为自然键（规则编码），值为该规则SQL中的变量值
	 * @param editorMap 返回的编辑器编码与已执行自然键对应的map集合
	 */
	public void execSqlCfgResult(String editortype, Map<String, Map<String, String>> paramMap,
			Map<String, List<String>> editorMap) throws Exception {
		SysSqlEditDefEditorModel editorModel = new SysSqlEditDefEditorModel();
		editorModel.setEditortype(editortype);
		// Loads every editor of the given type.
		List<SysSqlEditDefEditorModel> editorList = queryList(editorModel);
		for (SysSqlEditDefEditorModel editor : editorList) {
			// Every editor is tried against every key of paramMap, so the lookups number editors
			// times keys.
			for (Map.Entry<String, Map<String, String>> entry : paramMap.entrySet()) {
				SysSqlEditInsCfgResultModel cfgModel = new SysSqlEditInsCfgResultModel();
				cfgModel.setEditorcode(editor.getEditorcode());
				cfgModel.setConfigcode(entry.getKey());
				// The rule is found by the pair of editor code and config code, with the paramMap
				// key as config code.
				cfgModel = sysSqlEditInsCfgResultMapper.queryOne(cfgModel);
				// 无规则、未生成SQL或已停用的规则不执行
				if (cfgModel == null || StringUtil.isEmpty(cfgModel.getAnalresult()) || "0".equals(cfgModel.getStatus())) {
					continue;
				}
				List<String> sqlList = new ArrayList<>();
				// For multi-branch editors the result is a JSON object of branch value to SQL and
				// every branch SQL runs; e.g. {"1":"UPDATE ...","2":""} runs only the first, since
				// empty SQL is skipped below.
				if ("1".equals(editor.getWonmultibranch())) {
					// 多分支：解析结果为 分支值→SQL 的json
					Map<String, String> branchMap = JsonUtil.jsonToMap(cfgModel.getAnalresult());
					sqlList.addAll(branchMap.values());
				} else {
					sqlList.add(cfgModel.getAnalresult());
				}
				for (String sql : sqlList) {
					if (StringUtil.isNotEmpty(sql)) {
						// Placeholders in the SQL are filled from the key's value map before
						// execution.
						DBExecutor.doModify(StringUtil.replaceParam(sql, entry.getValue()));
					}
				}
				// The key is recorded only after its SQL has run, so editorMap lists the keys
				// executed per editor; an exception stops the loop and propagates.
				List<String> keyList = editorMap.get(editor.getEditorcode());
				if (keyList == null) {
					keyList = new ArrayList<>();
					editorMap.put(editor.getEditorcode(), keyList);
				}
				keyList.add(entry.getKey());
			}
		}
	}
}
