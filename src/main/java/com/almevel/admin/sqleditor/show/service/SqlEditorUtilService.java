/*
 * Turns configured statement parts into SQL text, and turns a flow-diagram XML into node and edge
 * models from which per-node branch conditions are derived. getResultJoin builds column lists and
 * select expressions from target field definitions into a SysSqlEditInsCfgSqlModel. getSqlJoin
 * wraps that model into select, insert, delete or update text according to the edit type resolved
 * through AdminUtil.queryParamProp. getDealXml parses and validates the XML and fills the caller's
 * nodeMap, edgeList and startid. recurNbranch reads node and edge data of that shape, walks from a
 * node id through Decinode nodes, and records the accumulated condition under each reached Task or
 * Shape node's businessLogic.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgEdgeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgNodeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgSqlModel;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Service;

@Service
public class SqlEditorUtilService {

    /**
     * Element names looked up as children of the diagram's inner root element; elementToNode also
     * stores the matching name as each node's nodetype.
     */
    static final String NODE_START ="start";
    
    static final String NODE_DECINODE="Decinode";
    
    static final String NODE_SHAPE ="Shape";
    
    static final String NODE_TASK ="Task";
    
    static final String EDGE_EDGE="Edge";
    
	/**
	 * 获得完整的sql语句
	 */
    public String getSqlJoin(String editType,
			SysSqlEditInsCfgSqlModel sqlModel) {
    	// The edit type is mapped through the "editortype" parameter property; a result other than
    	// the six handled names leaves the buffer empty, so an empty string is returned.
    	String sqlStr = AdminUtil.queryParamProp("editortype", editType);
     	StringBuffer sf = new StringBuffer();
   	    StringBuffer selectSf = new StringBuffer();
   	    // Select, Insert and Delete share one subquery over the non-key expressions, e.g. unpkstat
   	    // "a as x,b as y" with fromstat "t1" gives "select a as x,b as y from t1".
   	    if ("Select".equals(sqlStr)||"Insert".equals(sqlStr)||"Delete".equals(sqlStr)) {
   	    	selectSf.append("select ").append(sqlModel.getUnpkstat());
   	    	appendFromWhereGroup(selectSf, sqlModel);
   	    }
   	    if ("Select".equals(sqlStr)) {
   	    	sf.append(selectSf);
		}else if ("Insert".equals(sqlStr)) {
			// The column list and the subquery's expressions come from the same loop in
			// getResultJoin, so their positions line up.
			sf.append("insert into").append(" ")
			.append(sqlModel.getTargettab())
			.append(" ( ").append(sqlModel.getUnpkcode())
			.append(" ) ").append(selectSf);
		}else if ("Delete".equals(sqlStr)) {
			// Deletes target rows whose non-key column tuple appears in the subquery result;
			// targetCode is written right after the table name, in alias position.
			sf.append("delete from ").append(sqlModel.getTargettab()).append(" ").append(sqlModel.getTargetCode())
			.append(" where ( ").append(sqlModel.getUnpkcode()).append(" ) in (").append(selectSf+" ) ");
		}else if ("Update".equals(sqlStr)) {
			// The non-key column tuple is assigned from a subquery built from the same from, where
			// and group parts.
			sf.append("update ").append(sqlModel.getTargettab()).append(" ").append(sqlModel.getTargetCode())
			.append(" set ( ").append(sqlModel.getUnpkcode()).append(" ) = ( select  ")
			.append(sqlModel.getUnpkstat());
			appendFromWhereGroup(sf, sqlModel);
			sf.append(" ) ");
			// The key filter is added only when pkcode is non-empty, which getResultJoin leaves
			// unset when no field has wonpk "1".
			if (StringUtil.isNotEmpty(sqlModel.getPkcode())) {
				sf.append(" where ").append(sqlModel.getPkcode()).append(" in ( select ").append(sqlModel.getPkstat());
				appendFromWhereGroup(sf, sqlModel);
				sf.append(" ) ");
			}
		}else if ("SimpleDelete".equals(sqlStr)) {
			// The simple variants use wherestat directly on the target table, with no from
			// subquery.
			sf.append("delete from ").append(sqlModel.getTargettab()).append(" ")
			.append(sqlModel.getTargetCode());
			if (StringUtil.isNotEmpty(sqlModel.getWherestat())) {
				sf.append(" where ").append(sqlModel.getWherestat());
			}
		}else if ("SimpleUpdate".equals(sqlStr)) {
			sf.append("update").append(" ").append(sqlModel.getTargettab()).append(" ").append(sqlModel.getTargetCode())
			.append(" set ( ").append(sqlModel.getUnpkcode()).append(" ) = (").append(sqlModel.getUnpkstat()).append(" )");
			if (StringUtil.isNotEmpty(sqlModel.getWherestat())) {
				sf.append(" where ").append(sqlModel.getWherestat());
			}
		}
		return sf.toString();
	}
	/**
	 * 拼接from、where（有条件时）和分组子句
	 */
	private void appendFromWhereGroup(StringBuffer sf, SysSqlEditInsCfgSqlModel sqlModel) {
		// The prefix check is case-sensitive, so only a fromstat that begins with lowercase "from"
		// after trimming is left without an added " from ".
		if(!sqlModel.getFromstat().trim().startsWith("from")){
			sf.append(" from ");
		}
		sf.append(sqlModel.getFromstat());
		if (StringUtil.isNotEmpty(sqlModel.getWherestat())) {
			sf.append(" where ").append(sqlModel.getWherestat());
		}
		if (StringUtil.isNotEmpty(sqlModel.getGroupstat())) {
			// groupstat already starts with "group by" when set by getResultJoin, so only a
			// separating space is added.
			sf.append(" ").append(sqlModel.getGroupstat());
		}
	}
	/**
	 * 处理组装结果字段的sql语句
	 */
	public SysSqlEditInsCfgSqlModel getResultJoin(String editType,
			List<SysSqlEditDefTargetModel> list,Map<String,SysSqlEditDefTargetModel> map) {
		SysSqlEditInsCfgSqlModel sqlModel = new SysSqlEditInsCfgSqlModel();
		String sqlStr = AdminUtil.queryParamProp("editortype", editType);
		StringBuffer unPkCode = new StringBuffer();
		StringBuffer pkCode = new StringBuffer();
		StringBuffer unPkStat = new StringBuffer();
		StringBuffer pkStat = new StringBuffer();
   	    StringBuffer groupStat = new StringBuffer();
   	    // Counts key fields; only the Update type splits fields into key and non-key, and every
   	    // other type treats all fields as non-key.
   	    int pkflag = 0;
		for (SysSqlEditDefTargetModel obj : list) {
			if ("Update".equals(sqlStr)) {
				// In Update mode a wonpk value other than "1" or "0" puts the field in neither
				// list, though it can still add a group-by term.
				if ("1".equals(obj.getWonpk())) {
					pkflag ++;
					pkCode.append(obj.getFieldcode()).append(",");
					pkStat.append(appendStr(obj, map, false));
				}else if ("0".equals(obj.getWonpk())) {
					unPkCode.append(obj.getFieldcode()).append(",");
					unPkStat.append(appendStr(obj, map, false));
				}
			}else {
				unPkCode.append(obj.getFieldcode()).append(",");
				unPkStat.append(appendStr(obj, map, false));
			}
            if ("1".equals(obj.getIsgroup())) {
            	groupStat.append(appendStr(obj, map, true));
			}
		}
		// Every appendStr piece ends with a comma, so the last character is cut, e.g. "a as x,b as
		// y," becomes "a as x,b as y".
		if (pkflag!=0) {
			sqlModel.setPkcode(pkCode.substring(0, pkCode.length()-1));
			sqlModel.setPkstat(pkStat.substring(0, pkStat.length()-1));
		}
		if (unPkCode.length()>0) {
			sqlModel.setUnpkcode(unPkCode.substring(0, unPkCode.length()-1));
			sqlModel.setUnpkstat(unPkStat.substring(0, unPkStat.length()-1));
		}
		if (groupStat.length()>0) {
			// After the prefix is inserted, "group by a,b," is trimmed to "group by a,b".
			groupStat.insert(0, "group by ");
			sqlModel.setGroupstat(groupStat.substring(0, groupStat.length()-1));
		}
		return sqlModel;
	}
	/**
	 * 拼接结果字段的sql语句
	 */
	private StringBuffer appendStr(SysSqlEditDefTargetModel obj,
			Map<String, SysSqlEditDefTargetModel> map,boolean flag) {
		// flag true gives a bare expression for group by; flag false adds " as fieldcode" for
		// fixed mode and for non-empty labels in other modes. Complex mode and the literal
		// fallbacks get no alias. Non-fixed modes expect map to hold an entry for the field code.
		StringBuffer sf = new StringBuffer();
		if (flag) {//只拼接group
			if("fixed".equals(obj.getConfigmode())){
				sf.append(obj.getConfigcontent());
			}else if("complex".equals(obj.getConfigmode())){
				SysSqlEditDefTargetModel mod = map.get(obj.getFieldcode());
				// An empty label falls back to the literal 1 for datatype "num" and to '1' for any
				// other type.
				if (StringUtil.isEmpty(mod.getConfigcontentlabel())) {
					if ("num".equals(obj.getDatatype())) {
						sf.append(1);
					}else {
						sf.append("'1'");
					}
				}else {
					sf.append(mod.getCaseWhenStr());
				}
			}else{
				SysSqlEditDefTargetModel mod = map.get(obj.getFieldcode());
				if (StringUtil.isEmpty(mod.getConfigcontentlabel())) {
					if ("num".equals(obj.getDatatype())) {
						sf.append(1);
					}else {
						sf.append("'1'");
					}
				}else if(mod.getConfigcontentlabel().contains("追加字符串")){
					sf.append(mod.getConfigcontentlabel());
				}else {
					sf.append(mod.getConfigcontentlabel());
				}
			}
			sf.append(",");
		}else {
			if("fixed".equals(obj.getConfigmode())){
				sf.append(obj.getConfigcontent()).append(" as ").append(obj.getFieldcode());
			}else if("complex".equals(obj.getConfigmode())){
				SysSqlEditDefTargetModel mod = map.get(obj.getFieldcode());
				if (StringUtil.isEmpty(mod.getConfigcontentlabel())) {
					if ("num".equals(obj.getDatatype())) {
						sf.append(1);
					}else {
						sf.append("'1'");
					}
				}else {
					sf.append(mod.getCaseWhenStr());
				}
			}else{
				SysSqlEditDefTargetModel mod = map.get(obj.getFieldcode());
				if (StringUtil.isEmpty(mod.getConfigcontentlabel())) {
					if ("num".equals(obj.getDatatype())) {
						sf.append(1);
					}else {
						sf.append("'1'");
					}
				}else if(mod.getConfigcontentlabel().contains("追加字符串")){
					sf.append(mod.getConfigcontentlabel()).append(" as ").append(obj.getFieldcode());
				}else {
					sf.append(mod.getConfigcontentlabel()).append(" as ").append(obj.getFieldcode());
				}
			}
			sf.append(",");
		}
		return sf;
	}
	/**
	 * 把流程xml解析为element
	 */
    public Element getDealXml(String xml,Map<String, SysSqlEditInsCfgNodeModel> nodeMap,
			List<SysSqlEditInsCfgEdgeModel> edgeList, StringBuffer startid,String dictcode) throws Exception {
    	List<String> typeList = new ArrayList<>();
    	// After unescaping, every "#" becomes "&", so sequences written with "#" reach the parser
    	// as entity references.
    	xml = StringUtil.unescapeXml(xml);
    	xml = xml.replace("##xa;", "");
		xml = xml.replaceAll("#", "&");
		InputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
		SAXReader reader = new SAXReader();
		// 禁止DOCTYPE声明，防止外部实体注入
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document document = reader.read(in);
        Element root = document.getRootElement();
        // The document element must have a child named "root" that holds the node and Edge
        // elements.
        Element rootNode = root.element("root");
		List<Element> edgeElmList = rootNode.elements(EDGE_EDGE);
		List<Element> startList = new ArrayList<>();
		typeList.add(NODE_START);
		typeList.add(NODE_DECINODE);
		typeList.add(NODE_SHAPE);
		typeList.add(NODE_TASK);
		startList.addAll(rootNode.elements(NODE_START));
		// Exactly one start element is accepted; zero or more than one raises a BusinessException
		// before any maps are filled.
		if (startList.size()>1) {
			throw new BusinessException("不能有多个开始节点");
		}
		if (startList.size()==0) {
			throw new BusinessException("没有开始节点");
		}
		if (StringUtil.isNotEmpty(dictcode) && rootNode.elements(NODE_SHAPE).size()>0) {
			throw new BusinessException("配置了分支字典，不能使用自定义标签");
		}
		// nodeMap and edgeList are merged into rather than replaced, so entries the caller already
		// holds remain unless an id repeats.
		nodeMap.putAll(elementToNode(rootNode,typeList,startid));
		edgeList.addAll(elementToEdge(edgeElmList));
		return rootNode;
	}
    
    /**
	 * element转node
	 */
	public Map<String, SysSqlEditInsCfgNodeModel> elementToNode(Element rootNode,
			List<String> nodetype,StringBuffer startid) {
		// Nodes are keyed by id, so a repeated id keeps only the last one read; types are read in
		// list order: start, Decinode, Shape, Task.
		SysSqlEditInsCfgNodeModel node = null;
		Map<String, SysSqlEditInsCfgNodeModel> nodeMap = new HashMap<>();
		for (String str : nodetype) {
			List<Element> list = rootNode.elements(str);
			for (Element elm : list) {
				node = new SysSqlEditInsCfgNodeModel();
				node.setId(elm.attributeValue("id"));
				if(NODE_START.equals(str)){
					// startid is appended to, not reset; getDealXml's single-start check keeps it
					// to one id per call.
					startid.append(elm.attributeValue("id"));
				}
				node.setLabel(elm.attributeValue("label"));
				node.setBusinessLogic(elm.attributeValue("businessLogic"));
				node.setDescription(elm.attributeValue("description"));
				node.setLogicArgs(elm.attributeValue("logicArgs"));
				node.setLinecond(elm.attributeValue("lineCondition"));
				node.setNodetype(str);
				nodeMap.put(node.getId(), node);
			}
		}
		return nodeMap;
	}
	/**
	 * element转edge
	 */
	public List<SysSqlEditInsCfgEdgeModel> elementToEdge(List<Element> edgelist) {
		SysSqlEditInsCfgEdgeModel line = null;
		Element mxcellElm = null;
		List<SysSqlEditInsCfgEdgeModel> lineList = new ArrayList<>();
		for (Element tranElm : edgelist) {
			line = new SysSqlEditInsCfgEdgeModel();
			 // Source and target come from the nested mxCell child, while the id, label,
			 // description and condition are read from the Edge element itself.
			 mxcellElm = tranElm.element("mxCell");
			line.setId(tranElm.attributeValue("id"));
			line.setLabel(tranElm.attributeValue("label"));
			line.setDescription(tranElm.attributeValue("description"));
			line.setLineCondition(tranElm.attributeValue("lineCondition"));
			line.setSource(mxcellElm.attributeValue("source"));
			line.setTarget(mxcellElm.attributeValue("target"));
			lineList.add(line);
		}
		return lineList;
	}
	
    /**
	 * 递归计算各节点的分支条件
	 */
	public Map<String, String> recurNbranch(String currentID, List<SysSqlEditInsCfgEdgeModel> lineList,
			Map<String, SysSqlEditInsCfgNodeModel> nodeMap, StringBuffer transCondSf,Map<String, String> resultMap) {
		// Snapshot of the incoming condition; each outgoing edge extends this same prefix, so
		// sibling branches do not see each other's conditions.
		String beforeCond = new String(transCondSf);
		List<SysSqlEditInsCfgEdgeModel> currentLineList = new ArrayList<>();
		for (int i = 0; i < lineList.size(); i++) {
			if (currentID.equals(lineList.get(i).getSource())) {
				currentLineList.add(lineList.get(i));
			}
		}
		List<String> dictlist = new ArrayList<>();
		List<SysSqlEditInsCfgNodeModel> listvalue = new ArrayList<>();
		for (Map.Entry<String, SysSqlEditInsCfgNodeModel> entry : nodeMap.entrySet()) {
			listvalue.add(entry.getValue());
		}
		// Throws when a Task's businessLogic already appeared on any node seen earlier in map
		// iteration. The check runs again at every recursion level.
		for (int i = 0; i < listvalue.size(); i++) {
			if (NODE_TASK.equals(listvalue.get(i).getNodetype()) && dictlist.contains(listvalue.get(i).getBusinessLogic())){
				throw new BusinessException("不同节点使用相同的字典值"+listvalue.get(i).getBusinessLogic());
			}
			dictlist.add(listvalue.get(i).getBusinessLogic());
		}
			for (int i = 0; i < currentLineList.size(); i++) {
			SysSqlEditInsCfgEdgeModel edge = currentLineList.get(i);
			String transCond = edge.getLineCondition();
			SysSqlEditInsCfgNodeModel nextNode = nodeMap.get(edge.getTarget());
			if (nextNode != null) {
				// Task and Shape targets end a path. A second path to the same businessLogic is
				// ORed in, e.g. existing "x=1" plus path "a=2 and b=3" gives "(a=2 and b=3 ) or
				// (x=1 )".
				if (NODE_TASK.equals(nextNode.getNodetype()) || NODE_SHAPE.equals(nextNode.getNodetype())) {
					String resuStr = resultMap.get(nextNode.getBusinessLogic());
					if (StringUtil.isNotEmpty(resuStr)) {
						String tempCond = "(" + (beforeCond.isEmpty()?transCond:beforeCond + " and " + transCond) + " ) or (" + resuStr + " )";
						resultMap.put(nextNode.getBusinessLogic(), tempCond);
					}else {
						resultMap.put(nextNode.getBusinessLogic(), beforeCond.isEmpty()?transCond:beforeCond + " and " + transCond);
					}
				} else if (NODE_DECINODE.equals(nextNode.getNodetype())) {
					transCondSf = new StringBuffer(
							beforeCond.isEmpty() ?transCond:beforeCond + " and " + transCond);
					currentID = nextNode.getId();
					// The returned map is ignored because resultMap is shared and updated in place
					// by every call.
					recurNbranch(currentID, lineList, nodeMap, transCondSf,resultMap);
				}
			}
		}
		return resultMap;
	}
}
