/*
 * Turns a flow-chart XML from the visual editor into a multi-branch result. getDealXml parses the
 * XML into a start node ID, a node map and an edge list. caseRecur then has the util service walk
 * the branches into a map of result value to condition, and builds display text plus, for
 * conditional use, a SQL CASE WHEN expression. In config mode that result is wrapped as one target
 * and saved through the base editor service, which returns the SQL. Otherwise only the display
 * text, the XML and the optional CASE expression are returned. Failures surface as
 * BusinessException.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgEdgeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgNodeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 可视化编辑器-多分支编辑 service
 */
@Service
public class SqlEditorShowMultiBranchEditorService extends BaseService<SysSqlEditInsCfgResultModel>{

	@Autowired
	private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqlEditInsCfgResultMapper;
	
	@Autowired
	private SqlEditorShowBaseEditorService sqlEditorShowBaseEditorService;
	
	@Autowired
	private SqlEditorUtilService sqlEditorUtilService;

	@Override
	public BaseMapper<SysSqlEditInsCfgResultModel> getMapper() {
		return sysSqlEditInsCfgResultMapper;
	}
	
	//编辑区转化函数 xml转请求参数(sql、xml)
	public Map<String,Object> saveGraphConvert(String xml,String iscond,String dictcode,String columnCode,
			String datatype,String editorcode, String naturalkey,boolean configmodeflag){
		// The keys differ by mode: config mode fills configmodeflag, showStr and sqlStr, preview
		// mode fills showStr, xmlStr and, for iscond "0", caseWhenStr.
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String,SysSqlEditInsCfgNodeModel> nodeMap = new HashMap<String, SysSqlEditInsCfgNodeModel>();
		List<SysSqlEditInsCfgEdgeModel> edgeList = new ArrayList<SysSqlEditInsCfgEdgeModel>();
		List<SysSqlEditDefTargetModel> listTargetModel = new ArrayList<SysSqlEditDefTargetModel>();
		// getDealXml fills startid, nodeMap and edgeList as output parameters, so they must be
		// created empty before the call.
		StringBuffer startid = new StringBuffer();
		// Config mode persists the graph and returns generated SQL; the else branch only previews
		// it and saves nothing.
		if(configmodeflag){
			
			try {
				//解析xml，得到起始节点ID、节点map、边
				sqlEditorUtilService.getDealXml(xml, nodeMap, edgeList, startid,dictcode);
				SysSqlEditInsCfgResultModel sysSqlEditInsCfgResultModel = caseRecur(startid.toString(), edgeList,nodeMap, dictcode, columnCode,iscond,datatype);
				
				// The whole diagram is stored as a single complex target under the fixed field
				// code "_datarange", keeping the raw XML next to its display label.
				SysSqlEditDefTargetModel sysSqlEditDefTargetModel = new SysSqlEditDefTargetModel();
				sysSqlEditDefTargetModel.setFieldxml(xml);
				sysSqlEditDefTargetModel.setConfigcontentlabel(sysSqlEditInsCfgResultModel.getViewStr());
				sysSqlEditDefTargetModel.setFieldcode("_datarange");
				sysSqlEditDefTargetModel.setConfigmode("complex");
				listTargetModel.add(sysSqlEditDefTargetModel);
				sysSqlEditInsCfgResultModel.setFlag("2");
				sysSqlEditInsCfgResultModel.setTlist(listTargetModel);
				sysSqlEditInsCfgResultModel.setEditorcode(editorcode);
				sysSqlEditInsCfgResultModel.setNaturalkey(naturalkey);
				// saveInfo persists the model built above and returns the SQL text that goes back
				// to the caller as sqlStr.
				String sqlStr = sqlEditorShowBaseEditorService.saveInfo(sysSqlEditInsCfgResultModel);
				
				map.put("configmodeflag", configmodeflag);
				map.put("showStr", sysSqlEditInsCfgResultModel.getViewStr());
				map.put("sqlStr", sqlStr);
			} catch (Exception e) {
				e.printStackTrace();
				// A non-empty message is passed on as the business error so the caller sees the
				// original reason; only an empty message falls back to the generic text.
				if(StringUtil.isNotEmpty(e.getMessage())) {
					throw new BusinessException(e.getMessage(),e);
				}else {
					e.printStackTrace();
					throw new BusinessException("sql保存失败",e);
				}
			}
           
			
		}else{
			try {
				sqlEditorUtilService.getDealXml(xml, nodeMap, edgeList, startid,dictcode);
				SysSqlEditInsCfgResultModel sysSqlEditInsCfgResultModel = caseRecur(startid.toString(), edgeList,nodeMap, dictcode, columnCode,iscond,datatype);
				map.put("showStr", sysSqlEditInsCfgResultModel.getViewStr());
				map.put("xmlStr", xml);
				
				// caseWhenStr is only meaningful when iscond is "0", since caseRecur builds the
				// CASE expression only in that case.
				if("0".equals(iscond)){
					map.put("caseWhenStr", sysSqlEditInsCfgResultModel.getCaseWhenStr());
				}
			} catch (Exception e) {
				e.printStackTrace();
				if(StringUtil.isNotEmpty(e.getMessage())) {
					throw new BusinessException(e.getMessage(),e);
				}else {
					e.printStackTrace();
					throw new BusinessException("sql保存失败",e);
				}
			}
		}	
		return map;
	
	}
	
	 /**
     * <p>Description :递归多拐点分支</p>
     * @param currentID
     * @param lineList
     * @param nodeMap
     * @param dictCode
     * @param columnCode
     * @param isCond
     * @param datatype
     * @return
     */
    public  SysSqlEditInsCfgResultModel caseRecur(String currentID,List<SysSqlEditInsCfgEdgeModel> lineList,Map<String,SysSqlEditInsCfgNodeModel> nodeMap,String dictCode, String columnCode,String isCond,String datatype){
    	
    	StringBuffer condStr = new StringBuffer();
    	StringBuffer caseWhenStr = new StringBuffer();
    	StringBuffer viewStr = new StringBuffer();
    	String paramName = null;
    	SysSqlEditInsCfgResultModel cfgBean = new SysSqlEditInsCfgResultModel();
    	Map<String,String> resultMap = new HashMap<String, String>();
    	// recurNbranch walks the graph from currentID along lineList and returns a map whose key
    	// is a branch's result value and whose value is the condition leading to it.
    	resultMap=sqlEditorUtilService.recurNbranch(currentID, lineList, nodeMap, condStr, resultMap);
    	for(Map.Entry<String, String> entry:resultMap.entrySet()){
    		if("0".equals(isCond)){
    			// Example: entries 1→"a>0" and 2→"a<=0" with columnCode "col" give " ( case when
    			// a>0 then 1 when a<=0 then 2 else null end )col" for "num"; other types quote the
    			// result as then '1'. Clause order follows the map's iteration order.
    			if("num".equals(datatype)){
    				// The first entry opens the "( case" prefix and later entries add only "
    				// when"; append returns the same buffer, so the assignment leaves it
    				// unchanged.
    				caseWhenStr = caseWhenStr.toString().isEmpty()?caseWhenStr.append(" ( case when "+ entry.getValue()+ " then " +entry.getKey()):
    					caseWhenStr.append(" when "+ entry.getValue()+ " then " +entry.getKey());
    			}else{
    				caseWhenStr = caseWhenStr.toString().isEmpty()?caseWhenStr.append(" ( case when "+ entry.getValue()+ " then '" +entry.getKey()+"'"):
    					caseWhenStr.append(" when "+ entry.getValue()+ " then '" +entry.getKey()+"'");
    			}
    		}
    		// With a dict code, each result key is shown by the parameter name
    		// AdminUtil.queryParamName finds for it; otherwise the raw key is shown, one
    		// CRLF-ended "name:condition" line per branch.
    		if(StringUtil.isNotEmpty(dictCode)){
				paramName = AdminUtil.queryParamName(dictCode, entry.getKey());
				viewStr.append(" "+paramName +":"+entry.getValue()).append("\r\n");
			}else{
				viewStr.append(" "+entry.getKey()+":"+entry.getValue()).append("\r\n");
			}
		}
    	// The closing "else null end" and the column alias are added only when at least one WHEN
    	// was written, so an empty result map leaves caseWhenStr unset on the bean.
    	if("0".equals(isCond) && caseWhenStr.length() > 0){
    		caseWhenStr.append(" else null end )" + columnCode);
    		cfgBean.setCaseWhenStr(caseWhenStr.toString());
    	}
    	cfgBean.setViewStr(viewStr.toString());
    	// The raw result map is returned as well, so callers can use the result-to-condition pairs
    	// directly.
    	cfgBean.setResultMap(resultMap);
    	return cfgBean;
    }
	
}
