/*
 * Turns the per-field settings of a SQL editor configuration into SQL fragments, checks them
 * against the database and stores the result. getCheckSql assembles the select, where, from,
 * data-scope and group pieces and runs a test query for each where condition. saveInfo uses it
 * according to a flag, then serialises every field into one XML string and updates or replaces the
 * stored result row. getInitCfg and getTarget parse that stored XML to fill the fields back in for
 * display. getReplaceAssistSql rewrites display labels into column names, operator codes and
 * ${var} placeholders before any fragment is executed. The remaining methods serve operator,
 * variable and dictionary lists, and write or read graph XML files in a local directory.
 */
package com.almevel.admin.sqleditor.show.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefEditorModel;
import com.almevel.admin.sqleditor.config.model.SysSqlEditDefTargetModel;
import com.almevel.admin.sqleditor.config.service.SqlEditorConfigDefineService;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassFieldModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassModel;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassBaseInfoService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassFieldService;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassRelationService;
import com.almevel.admin.sqleditor.operate.model.SysSqlEditDefOperateModel;
import com.almevel.admin.sqleditor.operate.service.SqlEditorOperateDefineService;
import com.almevel.admin.sqleditor.show.mapper.SysSqlEditInsCfgResultMapper;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgEdgeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgNodeModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgResultModel;
import com.almevel.admin.sqleditor.show.model.SysSqlEditInsCfgSqlModel;
import com.almevel.admin.sqleditor.variable.model.SysSqleditDefVariableModel;
import com.almevel.admin.sqleditor.variable.service.SqlEditorVariableDefineService;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.TreeUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础编辑器配置引用服务
 */
@Service
public class SqlEditorShowBaseEditorService extends BaseService<SysSqlEditInsCfgResultModel> {

    /**
     * Returned by getMapper, so the queryOne inherited from BaseService and every getMapper() call
     * in this class use this mapper.
     */
    @Autowired
    private SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> sysSqleditInsCfgResultMapper;
    @Autowired
    private SqlEditorDataClassFieldService sqlEditorDataClassFieldService;
    @Autowired
    private SqlEditorOperateDefineService sqlEditorOperateDefineService;
    @Autowired
    private SqlEditorConfigDefineService sqlEditorConfigDefineService;
    @Autowired
    private SqlEditorVariableDefineService sqlEditorVariableDefineService;
    @Autowired
    private SqlEditorDataClassRelationService sqlEditorDataClassRelationService;
    @Autowired
    private SqlEditorDataClassBaseInfoService sqlEditorDataClassBaseInfoService;
    @Autowired
    private NounManageService nounManageService;
    @Autowired
    private SqlEditorUtilService sqlEditorUtilService;

    /**
     * A relative path, so it resolves against the process working directory. writeXmlFile and
     * getXmlFile both name files inside it as "TX" + editorcode + naturalkey + ".xml".
     */
    private final String DIRECTORY = "sqlEditorMxGraph";


    @Override
    public SysSqlEditInsCfgResultMapper<SysSqlEditInsCfgResultModel> getMapper() {
        return sysSqleditInsCfgResultMapper;
    }

    /**
     * Needs map to hold a "_datarange" entry, because it is dereferenced without a check.
     * fieldList supplies the target columns and sourList the candidate table names. Returns the
     * model with rewritten fragments, a where map, fromstat and datascope, or throws
     * BusinessException when the graph cannot be walked or a test query fails.
     */
    public SysSqlEditInsCfgSqlModel getCheckSql(String editorcode, String editType, List<SysSqlEditDefTargetModel> fieldList, Map<String, SysSqlEditDefTargetModel> map, List<String> sourList) {
        SysSqlEditInsCfgSqlModel sqlModel = new SysSqlEditInsCfgSqlModel();
        String fromSql = null;
        StringBuffer tarFieldSf = new StringBuffer();
        String chkSql = null;
        String sqlStr = "";

        //拼接执行sql
        Map<String, SysSqlEditInsCfgNodeModel> nodeMap = new HashMap<>();
        List<SysSqlEditInsCfgEdgeModel> edgeList = new ArrayList<>();
        StringBuffer startid = new StringBuffer();
        StringBuffer condsf = new StringBuffer();
        Map<String, String> condMap = new HashMap<>();
        //仅拼接查询字段,数据范围,统计结果,分组
        sqlModel = sqlEditorUtilService.getResultJoin(editType, fieldList, map);
        // unpkstat is always rewritten, while pkstat and groupstat are rewritten only when
        // non-empty.
        sqlModel.setUnpkstat(getReplaceAssistSql(editorcode, sqlModel.getUnpkstat()));
        if (StringUtil.isNotEmpty(sqlModel.getPkstat())) {
            sqlModel.setPkstat(getReplaceAssistSql(editorcode, sqlModel.getPkstat()));
        }
        if (StringUtil.isNotEmpty(sqlModel.getGroupstat())) {
            sqlModel.setGroupstat(getReplaceAssistSql(editorcode, sqlModel.getGroupstat()));
        }

        //目标字段sf拼接
        for (SysSqlEditDefTargetModel obj : fieldList) {
            //Update只查询非主键字段
            if ("Update".equals(AdminUtil.queryParamProp("editortype", editType)) && !"0".equals(obj.getWonpk())) {
                continue;
            }
            tarFieldSf.append("num".equals(obj.getDatatype()) ? " 1" : " '1'").append(",");
        }
        // Drops the trailing comma. For example, fields num, text, num give " 1, '1', 1," and then
        // "select  1, '1', 1". If no field qualifies, a single 'num' column is used.
        if (tarFieldSf.length() > 0) {
            sqlStr = "select " + tarFieldSf.substring(0, tarFieldSf.length() - 1);
        } else {
            sqlStr = "select 'num'";
        }
        //数据范围处理
        String configMode = map.get("_datarange").getConfigmode();
        // In complex mode the data range is a branch graph. getDealXml splits fieldxml into nodes
        // and edges and records the start id, then recurNbranch walks from that id and puts one
        // condition per branch key into condMap.
        if ("complex".equals(configMode)) {
            String dataRange = map.get("_datarange").getFieldxml();

            //图形转换树结构
            try {
                sqlEditorUtilService.getDealXml(dataRange, nodeMap, edgeList, startid, null);
                sqlEditorUtilService.recurNbranch(startid.toString(), edgeList, nodeMap, condsf, condMap);
            } catch (Exception e) {
                throw new BusinessException("校验条件语句出错");
            }
            for (Map.Entry<String, String> entry : condMap.entrySet()) {
                sqlModel.getWhereMap().put(entry.getKey(), getReplaceAssistSql(editorcode, entry.getValue()));
            }
        } else {
            // In simple mode the whole label becomes both wherestat and the single where-map
            // entry, under the key "_datarange".
            sqlModel.setWherestat(getReplaceAssistSql(editorcode, map.get("_datarange").getConfigcontentlabel()));
            sqlModel.getWhereMap().put("_datarange", getReplaceAssistSql(editorcode, map.get("_datarange").getConfigcontentlabel()));
        }
        //遍历where字段
        for (Map.Entry<String, String> entry : sqlModel.getWhereMap().entrySet()) {
            StringBuffer sb = new StringBuffer();
            String tmpWhere = entry.getValue();
            //where构建from语句
            List<String> tabList = getUsedTabList(sourList, sqlModel.getUnpkstat(), tmpWhere);
            fromSql = sqlEditorDataClassRelationService.getFromStatMethod(tabList);
            sqlModel.setFromstat(fromSql);
            // The column buffer is reused here to hold the test query; the column list itself was
            // already copied into sqlStr.
            tarFieldSf.setLength(0);
            for (int i = 0; i < tabList.size(); i++) {
                // queryOne is expected to find a base record for every table in tabList, since its
                // datascope is read without a null check.
                SysSqlEditDefDataClassModel modelinfo = sqlEditorDataClassBaseInfoService.queryOne(tabList.get(i));
                if (StringUtil.isNotEmpty(modelinfo.getDatascope())) {
                    sb.append(" " + modelinfo.getDatascope()).append(" and ");
                }
            }
            // Each scope ends in " and ", and only the last four characters are cut. So " a=1 and
            // " becomes " a=1 ", keeping the space.
            if (sb.length() > 4) {
                sb.setLength(sb.length() - 4);
            }
            sqlModel.setDatascope(sb.toString());
            // The test query has the form "select <literals> from dual union select <unpkstat>
            // <from> where 1=2 and <cond> and <scope> <group>". Because of 1=2 the second branch
            // returns no rows, while the database still parses it and checks that its column count
            // matches the literals.
            tarFieldSf.append(sqlStr).append(" from dual union select ");
            // If there is no select part, a single 'num' literal stands in, to match the "select
            // 'num'" form built above.
            if (StringUtil.isEmpty(sqlModel.getUnpkstat())) {
                tarFieldSf.append("'num'");
            } else {
                tarFieldSf.append(sqlModel.getUnpkstat());
            }
            tarFieldSf.append(" ").append(fromSql).append(" where 1=2 ");
            if (StringUtil.isNotEmpty(tmpWhere)) {
                tarFieldSf.append(" and ").append(tmpWhere);
            }
            if (StringUtil.isNotEmpty(sb.toString())) {
                tarFieldSf.append(" and ").append(sb.toString());
            }
            if (StringUtil.isNotEmpty(sqlModel.getGroupstat())) {
                tarFieldSf.append(" ").append(sqlModel.getGroupstat());
            }
            // Variable codes are substituted for this editor type first, so ${...} placeholders
            // are not sent to the database as they are.
            chkSql = sqlEditorVariableDefineService.queryVarCodeReplace(editType, tarFieldSf.toString());
            //check sql
            try {
                // The rows are ignored; only whether the query runs matters. Any failure becomes
                // the generic "校验失败" error.
                DBExecutor.doQuery(chkSql);
            } catch (Exception e) {
                throw new BusinessException("校验失败");
            }
        }
        return sqlModel;
    }

    /**
     * flag "1" only validates and returns null. flag "0" only saves the XML and stores a null
     * analresult. flag "2" validates, builds the SQL, saves and returns the SQL. Any other flag
     * does nothing and returns null.
     */
    public String saveInfo(SysSqlEditInsCfgResultModel model) {
        Map<String, SysSqlEditDefTargetModel> map = new HashMap<>();
        SysSqlEditInsCfgSqlModel sqlModel = new SysSqlEditInsCfgSqlModel();
        SysSqlEditDefTargetModel tarModel = new SysSqlEditDefTargetModel();
        String sqlStr = null;
        tarModel.setEditorcode(model.getEditorcode());

        String condmode = null;
        // The editor definition must exist, because its editor type and target table are read
        // unguarded.
        SysSqlEditDefEditorModel defmodel = sqlEditorConfigDefineService.queryOne(model.getEditorcode());
        SysSqlEditDefDataClassModel sysSqlEditDefDataClassModel = sqlEditorDataClassBaseInfoService.queryOne(defmodel.getTargetdataclasscode());
        //拼接sql结构
        if ("1".equals(model.getFlag()) || "2".equals(model.getFlag())) {
            List<String> sourList = sqlEditorConfigDefineService.queryEditorNameInfoList(model.getEditorcode());
            List<SysSqlEditDefTargetModel> colList = sqlEditorConfigDefineService.queryDefTargetList(tarModel);
            // Indexes the submitted fields by fieldcode for getCheckSql, and remembers the
            // data-range mode so that the branch below can choose between one SQL and a JSON map
            // of SQL.
            for (SysSqlEditDefTargetModel obj : model.getTlist()) {
                if ("_datarange".equals(obj.getFieldcode())) {
                    condmode = obj.getConfigmode();
                }
                map.put(obj.getFieldcode(), obj);
            }
            //目标字段校验
            try {
                // colList comes from the stored target definitions, not from the submitted list,
                // so the test columns follow the saved configuration.
                sqlModel = getCheckSql(model.getEditorcode(), defmodel.getEditortype(), colList, map, sourList);
                sqlModel.setTargetCode(defmodel.getTargetdataclasscode());
                sqlModel.setTargettab(defmodel.getTabname());
            } catch (Exception e) {
                // Rewraps any failure, which replaces the specific BusinessException message from
                // getCheckSql with a generic one.
                e.printStackTrace();
                throw new BusinessException("校验失败");
            }
        }
        if ("0".equals(model.getFlag()) || "2".equals(model.getFlag())) {
            if ("2".equals(model.getFlag())) {
                // In complex mode, one SQL is built per branch key, and the result is a JSON
                // object from branch key to SQL. tmpModel is reused, but every field that
                // getSqlJoin reads is set again on each pass.
                if ("complex".equals(condmode)) {
                    SysSqlEditInsCfgSqlModel tmpModel = new SysSqlEditInsCfgSqlModel();
                    Map<String, String> tmpMap = new HashMap<>();
                    for (Map.Entry<String, String> entry : sqlModel.getWhereMap().entrySet()) {

                        if (StringUtil.isNotEmpty(sqlModel.getDatascope())) {
                            tmpModel.setWherestat(entry.getValue() + " and " + sqlModel.getDatascope());
                        } else {
                            tmpModel.setWherestat(entry.getValue());
                        }
                        tmpModel.setTargetCode(sqlModel.getTargetCode());
                        tmpModel.setTargettab(sqlModel.getTargettab());
                        tmpModel.setUnpkcode(sqlModel.getUnpkcode());
                        tmpModel.setUnpkstat(sqlModel.getUnpkstat());
                        tmpModel.setFromstat(sqlModel.getFromstat());
                        tmpModel.setGroupstat(sqlModel.getGroupstat());
                        tmpModel.setPkcode(sqlModel.getPkcode());
                        tmpModel.setPkstat(sqlModel.getPkstat());
                        tmpMap.put(entry.getKey(), sqlEditorUtilService.getSqlJoin(defmodel.getEditortype(), tmpModel));
                    }
                    sqlStr = JsonUtil.toJSONString(tmpMap);
                } else {
                    // Merges the data scope into the condition. For example, where "a=1" with
                    // scope "b=2" gives "a=1 and b=2", and an empty where gives "b=2". With no
                    // scope, wherestat stays as it is.
                    if (StringUtil.isNotEmpty(sqlModel.getWherestat()) && StringUtil.isNotEmpty(sqlModel.getDatascope())) {
                        sqlModel.setWherestat(sqlModel.getWherestat() + " and " + sqlModel.getDatascope());
                    }
                    if (StringUtil.isEmpty(sqlModel.getWherestat()) && StringUtil.isNotEmpty(sqlModel.getDatascope())) {
                        sqlModel.setWherestat(sqlModel.getDatascope());
                    }
                    sqlStr = sqlEditorUtilService.getSqlJoin(defmodel.getEditortype(), sqlModel);
                }
            }
            //组装保存结构
            StringBuffer sfXml = new StringBuffer("<suproot>");
            for (SysSqlEditDefTargetModel obj : model.getTlist()) {
                String configcontentlabel = "";
                if (StringUtil.isNotEmpty(obj.getConfigcontentlabel())) {
                    // Labels are XML-escaped so that characters such as < or & inside a condition
                    // do not break the document.
                    configcontentlabel = StringEscapeUtils.escapeXml10(obj.getConfigcontentlabel().trim());
                }
                sfXml.append("<").append(obj.getFieldcode().trim()).append(">");
                if ("complex".equals(obj.getConfigmode())) {
                    // A complex field stores <distext> and <caseWhenStr> (a single space when it
                    // is empty), followed by its graph XML. fieldxml arrives entity-escaped, as
                    // getTarget hands it out, so it is unescaped back into real elements here.
                    sfXml.append("<distext>").append(configcontentlabel).append("</distext>").append("<caseWhenStr>");
                    if (StringUtil.isNotEmpty(obj.getCaseWhenStr())) {
                        sfXml.append(StringEscapeUtils.escapeXml10(obj.getCaseWhenStr().trim()));
                    } else {
                        sfXml.append(" ");
                    }
                    sfXml.append("</caseWhenStr>").append(StringUtil.unescapeHtml(obj.getFieldxml()));
                } else {
                    sfXml.append(configcontentlabel);
                }
                sfXml.append("</").append(obj.getFieldcode().trim()).append(">");
            }
            sfXml.append("</suproot>");
            model.setShowcontent(sfXml.toString());
            // configcode takes the naturalkey, which is the key that getInitCfg and getTarget use
            // to find this row again.
            model.setConfigcode(model.getNaturalkey());
            model.setAnalresult(sqlStr);

            // An existing row is updated in place; otherwise delete is run before insert.
            if (validCfgResultCode(model)) {
                getMapper().update(model);
            } else {
                getMapper().delete(model);
                getMapper().insert(model);
            }
        }
        return sqlStr;
    }

    /**
     * 查询表及字段信息
     */
    public List<DictTree> queryTabAndFieldList(String editorcode) {
        // Converts the flat field list of the editor into a tree with TreeUtil.parseTree.
        return TreeUtil.parseTree(sqlEditorDataClassFieldService.queryEwpClassificationListDictTree(editorcode));

    }

    /**
     * 获取关系配置历史保存xml信息
     */
    public SysSqlEditInsCfgResultModel getInitCfg(String editorcode, String naturalkey) {
        // Two display paths exist. A graph-only editor gets the saved mxGraphModel of its data
        // range. Any other editor gets operator and variable lists, target fields and the stored
        // SQL.
        String dictcode = "";
        String mxghrep = "";
        SysSqlEditInsCfgResultModel retModel = new SysSqlEditInsCfgResultModel();
        retModel.setEditorcode(editorcode);
        retModel.setNaturalkey(naturalkey);
        SysSqlEditDefEditorModel defmodel = sqlEditorConfigDefineService.queryOne(editorcode);
        if (defmodel != null) {
            dictcode = defmodel.getBranchdic();
        }
        //配置根据configmode进行界面的渲染
        List<String> configmodeList = sqlEditorConfigDefineService.queryconfigmodeList(editorcode);
        boolean flag = false;
        //判断是否数据范围字段配置是否为复杂模式
        if (defmodel != null && configmodeList != null) {
            // True only when none of the editor's config modes is "simple" or "complex". Combined
            // with wonmultibranch "1", this marks an editor whose only configurable part is the
            // multi-branch data range.
            boolean configmodeflag = !configmodeList.contains("simple") && !configmodeList.contains("complex");
            if ("1".equals(defmodel.getWonmultibranch()) && configmodeflag) {
                flag = true;
            }
        }
        retModel.setConfigmodeflag(flag);
        if (flag) {
            //查询关系配置信息
            SysSqlEditInsCfgResultModel remodel = new SysSqlEditInsCfgResultModel();
            remodel.setEditorcode(editorcode);
            remodel.setConfigcode(naturalkey);
            // Looks up the saved row by editorcode and configcode, which matches the key that
            // saveInfo writes.
            SysSqlEditInsCfgResultModel model = this.queryOne(remodel);
            //查询XML
            if (model != null && StringUtil.isNotEmpty(model.getShowcontent())) {
                try {
                    org.dom4j.Document doc = DocumentHelper.parseText(model.getShowcontent());
                    org.dom4j.Element rootElt = doc.getRootElement();
                    // Only the mxGraphModel child of _datarange is returned. If the row, the
                    // element or the graph is missing, savexml stays "".
                    org.dom4j.Element nextnode = rootElt.element("_datarange");
                    if (nextnode != null) {
                        org.dom4j.Element mxgh = nextnode.element("mxGraphModel");
                        if (mxgh != null) {
                            mxghrep = mxgh.asXML();
                        }
                    }
                } catch (DocumentException e) {
                    // A stored XML that cannot be parsed aborts with a BusinessException that
                    // carries no message.
                    throw new BusinessException();
                }
            }
            retModel.setSavexml(mxghrep);
            retModel.setEditorcode(editorcode);
            retModel.setNaturalkey(naturalkey);

            retModel.setDictcode(dictcode);
            //复杂模式标识
            retModel.setIscond("1");
        } else {
            //加载所有操作符
            List<SysSqlEditDefOperateModel> functionlist = sqlEditorOperateDefineService.queryList(null);
            retModel.setDefOperList(functionlist);
            //加载所有变量
            SysSqlEditDefEditorModel sysSqlEditDefEditorModel = new SysSqlEditDefEditorModel();
            sysSqlEditDefEditorModel.setEditorcode(editorcode);
            // The editor lookup must return a record, since its editortype is read without a
            // check.
            SysSqlEditDefEditorModel sysSqlEditDefEditorData = sqlEditorConfigDefineService.queryOne(sysSqlEditDefEditorModel);
            SysSqleditDefVariableModel sysSqleditDefVariableModel = new SysSqleditDefVariableModel();
            sysSqleditDefVariableModel.setEditortype(sysSqlEditDefEditorData.getEditortype());
            List<SysSqleditDefVariableModel> list = sqlEditorVariableDefineService.queryList(sysSqleditDefVariableModel);
            retModel.setVarHtml(list);
            //目标字段结构体组装
            List<SysSqlEditDefTargetModel> tlist = getTarget(editorcode, "simple','complex", naturalkey, dictcode);
            retModel.setTlist(tlist);

            //查询合法sql
            SysSqlEditInsCfgResultModel cfgremodel = new SysSqlEditInsCfgResultModel();
            cfgremodel.setEditorcode(editorcode);
            cfgremodel.setConfigcode(naturalkey);
            // analresult is the SQL stored by the last saveInfo call. It is null when that call
            // used flag "0".
            SysSqlEditInsCfgResultModel model = getMapper().queryOne(cfgremodel);
            if (model != null) {
                retModel.setAnalresult(model.getAnalresult());
            }
            retModel.setDictcode(dictcode);
        }
        return retModel;
    }

    /**
     * 生成函数下拉框html
     */
    public SysSqlEditInsCfgResultModel generateSelectFunctionsHtml(String editorcode) {
        // Fills the same operator list and editor-type variable list as the non-graph path of
        // getInitCfg, without target fields or saved SQL.
        SysSqlEditInsCfgResultModel retModel = new SysSqlEditInsCfgResultModel();
        //加载所有操作符
        List<SysSqlEditDefOperateModel> functionlist = sqlEditorOperateDefineService.queryList(null);
        retModel.setDefOperList(functionlist);
        //加载所有变量
        SysSqlEditDefEditorModel sysSqlEditDefEditorModel = new SysSqlEditDefEditorModel();
        sysSqlEditDefEditorModel.setEditorcode(editorcode);
        SysSqlEditDefEditorModel sysSqlEditDefEditorData = sqlEditorConfigDefineService.queryOne(sysSqlEditDefEditorModel);
        SysSqleditDefVariableModel sysSqleditDefVariableModel = new SysSqleditDefVariableModel();
        sysSqleditDefVariableModel.setEditortype(sysSqlEditDefEditorData.getEditortype());
        List<SysSqleditDefVariableModel> list = sqlEditorVariableDefineService.queryList(sysSqleditDefVariableModel);
        retModel.setVarHtml(list);
        return retModel;
    }

    /**
     * 获取目标字段结果集
     */
    public List<SysSqlEditDefTargetModel> getTarget(String editorcode, String configmode, String naturalkey, String dictcode) {
        // Returns the stored target fields plus a synthetic "_datarange" field. Each field is
        // filled from the saved XML: complex fields get escaped graph XML, distext and
        // caseWhenStr, and simple fields get their element text.
        SysSqlEditDefTargetModel tarObj = new SysSqlEditDefTargetModel();
        SysSqlEditInsCfgResultModel remodel = new SysSqlEditInsCfgResultModel();
        tarObj.setConfigmode(configmode);
        tarObj.setEditorcode(editorcode);
        String mxghrep = "";
        List<SysSqlEditDefTargetModel> list = new ArrayList<>();
        list.addAll(sqlEditorConfigDefineService.queryDefTargetList(tarObj));
        //构建数据范围
        SysSqlEditDefEditorModel defmodel = sqlEditorConfigDefineService.queryOne(editorcode);
        if (defmodel != null) {
            // The dictcode parameter is reassigned from the editor's branchdic whenever the editor
            // exists.
            dictcode = defmodel.getBranchdic();
        }
        SysSqlEditDefTargetModel tarModel = new SysSqlEditDefTargetModel();
        tarModel.setFieldcode("_datarange");
        tarModel.setFieldname("数据范围");
        if (defmodel != null) {
            // The data range is "complex" when wonmultibranch is "1" and "simple" otherwise. Its
            // configmode stays null if the editor is not found.
            tarModel.setConfigmode("1".equals(defmodel.getWonmultibranch()) ? "complex" : "simple");
        }
        list.add(tarModel);
        //查询
        if (StringUtil.isNotEmpty(naturalkey)) {
            remodel.setConfigcode(naturalkey);
        }
        remodel.setEditorcode(editorcode);

        SysSqlEditInsCfgResultModel model = getMapper().queryOne(remodel);
        //查询XML
        if (model != null && StringUtil.isNotEmpty(model.getShowcontent())) {
            try {
                org.dom4j.Document doc = DocumentHelper.parseText(model.getShowcontent());
                org.dom4j.Element rootElt = doc.getRootElement();
                for (SysSqlEditDefTargetModel obj : list) {
                    if ("complex".equals(obj.getConfigmode())) {
                        org.dom4j.Element nextnode = rootElt.element(obj.getFieldcode());
                        if (nextnode != null) {
                            org.dom4j.Element mxgh = nextnode.element("mxGraphModel");
                            if (mxgh != null) {
                                mxghrep = mxgh.asXML();
                            }
                            // The graph XML is turned into entities (&lt; &gt; &quot;) so that it
                            // can travel as text; saveInfo unescapes it back when saving.
                            String mxghrep1 = mxghrep.replace("<", "&lt;");
                            String mxghrep2 = mxghrep1.replace(">", "&gt;").replace("\"", "&quot;");
                            obj.setFieldxml(mxghrep2);
                            // distext and caseWhenStr give null when the child element is absent,
                            // as dom4j's elementTextTrim does.
                            obj.setConfigcontentlabel(nextnode.elementTextTrim("distext"));
                            obj.setCaseWhenStr(nextnode.elementTextTrim("caseWhenStr"));
                        } else {
                            // A complex field without a saved element gets an empty label, and its
                            // fieldxml is left untouched.
                            obj.setConfigcontentlabel("");
                        }
                    } else {
                        // A simple field reads the trimmed text of its own element, or null when
                        // the saved XML has no such element.
                        obj.setConfigcontentlabel(rootElt.elementTextTrim(obj.getFieldcode()));

                    }
                }
            } catch (DocumentException e) {
                e.printStackTrace();
                throw new BusinessException();
            }
        } else {
            // With no saved row, every label, including the data range, is cleared to null.
            for (SysSqlEditDefTargetModel obj : list) {
                obj.setConfigcontentlabel(null);
            }
        }
        return list;
    }

    /**
     * 完全名称替换为别名,替换操作符,数据类型,字段
     */
    public String getReplaceAssistSql(String editorcode, String sql) {

         //替换字典
       List<SysSqlEditDefDataClassFieldModel> dictList1 = sqlEditorDataClassFieldService.queryEwpClassificationListDiccod(editorcode);
        // Runs literal, global String.replace passes in a fixed order: the two dictionary lists,
        // then field labels, then operators, then variables. Each pass works on the output of the
        // one before, so the order decides the result when labels overlap. Dictionary and field
        // labels become their diccodename padded with spaces.
        for (SysSqlEditDefDataClassFieldModel obj : dictList1) {
            sql = sql.replace(obj.getDatatypelabel(), " " + obj.getDiccodename() + " ");
        }


        List<SysSqlEditDefDataClassFieldModel> dictList2 = sqlEditorDataClassFieldService.queryEwpClassificationUseListDiccod(editorcode);
        for (SysSqlEditDefDataClassFieldModel obj : dictList2) {
            sql = sql.replace(obj.getDatatypelabel(), " " + obj.getDiccodename() + " ");
        }

        List<SysSqlEditDefDataClassFieldModel> fieldList = sqlEditorDataClassFieldService.queryDatanameFieldnameList(editorcode);
        for (SysSqlEditDefDataClassFieldModel obj : fieldList) {
            sql = sql.replace(obj.getDatatypelabel(), " " + obj.getDiccodename() + " ");
        }

        // Operators whose name differs from their code are swapped only where the name stands
        // between spaces. For 大于, 小于 and 等于 the spaces are consumed too: with a code of "=", "a 等于
        // 1" would become "a=1".
        List<SysSqlEditDefOperateModel> operList = sqlEditorOperateDefineService.queryList(null);
        for (SysSqlEditDefOperateModel obj : operList) {
            if (!obj.getOpercode().equals(obj.getOpername())) {
                if(!("大于".equals(obj.getOpername())||"小于".equals(obj.getOpername())||"等于".equals(obj.getOpername()))){
                    sql = sql.replace(" " + obj.getOpername() + " ", " " + obj.getOpercode() + " ");
                }else{
                    sql = sql.replace(" " + obj.getOpername() + " ", obj.getOpercode());
                }

            }
        }
        List<SysSqleditDefVariableModel> varList = sqlEditorVariableDefineService.queryList(null);
        for (SysSqleditDefVariableModel mod : varList) {
            // Each variable name becomes a placeholder padded with spaces. A "num" variable x
            // gives " ${x} ", and any other datatype gives " '${x}' ", which is quoted as a string
            // literal.
            sql = sql.replace(mod.getVarname(), "num".equals(mod.getDatatype()) ? " ${" + mod.getVarcode() + "} " : " '${" + mod.getVarcode() + "}' ");
        }
        return sql;
    }

    /**
     * 获取包含正在编辑的表的表名list
     */
    public List<String> getUsedTabList(List<String> list, String resultStat, String condStat) {
        // A table is added at most once, in the order of list. It is kept if "table." begins a
        // word in the select part or, failing that, in the condition.
        List<String> ls = new ArrayList<>();
        for (String obj : list) {
            if (StringUtil.isNotEmpty(resultStat) && containsAtWordStart(resultStat, obj + ".")) {
                ls.add(obj);
            } else if (StringUtil.isNotEmpty(condStat) && containsAtWordStart(condStat, obj + ".")) {
                ls.add(obj);
            }
        }
        return ls;
    }

    /**
     * Finds str where it starts the text or follows a non-word character (\W). An occurrence that
     * follows a word character is skipped by cutting the text after it and searching again. For
     * example, "t_a." in "xt_a.id=t_a.id" first matches after 'x', then matches after '='.
     */
    private boolean containsAtWordStart(String oldStr, String str) {
        boolean flag = false;
        do {
            int index = oldStr.indexOf(str);
            if (index == -1) {
                break;
            } else if (index + str.length() > oldStr.length()) {
                break;
            }
            if (index == 0) {
                flag = true;
                break;
            } else if (oldStr.substring(index - 1, index).matches("\\W")) {
                flag = true;
                break;
            } else {
                oldStr = oldStr.substring(index + str.length());
            }
        } while (true);
        return flag;
    }

    /**
     * 数据类型/操作类型查询操作符列表
     */

    public List<SysSqlEditDefOperateModel> queryFunction(String datatype, String operusemode) {
        // Filters operators by both datatype and use mode. Either value may be null, and how a
        // null filter is treated is left to the operator query.
        SysSqlEditDefOperateModel model=new SysSqlEditDefOperateModel();
        model.setDatatype(datatype);
        model.setOperusemode(operusemode);
        return sqlEditorOperateDefineService.queryList(model);
    }


    /**
     * 根据操作符类型查询所有操作符
     */
    public Map<String,List<SysSqlEditDefOperateModel>> queryFunctionAll(String operusemode) {
        // Groups the operators of one use mode by datatype, keeping query order inside each group.
        // A null datatype becomes its own HashMap key.
        SysSqlEditDefOperateModel model=new SysSqlEditDefOperateModel();
        model.setOperusemode(operusemode);
        List<SysSqlEditDefOperateModel> list=sqlEditorOperateDefineService.queryList(model);
        Map<String,List<SysSqlEditDefOperateModel>> map=new HashMap<>();
        for(SysSqlEditDefOperateModel md:list){
            if(map.containsKey(md.getDatatype())){
                map.get(md.getDatatype()).add(md);
            }else{
                List<SysSqlEditDefOperateModel> ls=new ArrayList<>();
                ls.add(md);
                map.put(md.getDatatype(),ls);
            }
        }
        return map;
    }



    /**
     * 获取字典list
     */
    public Map<String, List<DictTree>>  getDictList(String editorcode) {
        Map<String, List<DictTree>> retMap = new HashMap<>();
        // Each row is expected to carry a "diccode" value. Rows without one are skipped, and a
        // repeated code replaces the earlier tree under the same key.
        List<Map<String, Object>> lm = getMapper().queryEditorDiccodeList(editorcode);

        for (Map map : lm) {
            String dictcode = (String) map.get("diccode");
            if (StringUtil.isEmpty(dictcode)) continue;
            Collection<DictContent> dlist = nounManageService.queryDictList(dictcode, null);
            List<DictTree> listTree = TreeUtil.parseTree(dlist);
            retMap.put(dictcode, listTree);
        }
        return retMap;
    }


    /**
     * 获取路径并写入到文件
     */
    public void writeXmlFile(SysSqlEditInsCfgResultModel model) {
        // Copies the graph XML and the file key from the model into the map form and delegates to
        // it.
        Map<String,String> parammap = new HashMap<>();
        parammap.put("savexml",model.getSavexml());
        parammap.put("editorcode",model.getEditorcode());
        parammap.put("naturalkey",model.getNaturalkey());
        writeXmlFile(parammap);
    }

    /**
     * 获取路径并写入到文件
     */
    public void writeXmlFile(Map<String,String> parammap) {
        // Writes savexml into the directory file for editorcode and naturalkey, replacing any
        // existing file.
        String savexml = parammap.get("savexml");
        String editorcode = parammap.get("editorcode");
        String naturalkey = parammap.get("naturalkey");
        OutputStream out =null;
        try {
            // mkdir creates only the last path level; any missing parent makes the later file
            // creation fail.
            File folderFile = new File(DIRECTORY );
            if (!folderFile.exists()) {
                folderFile.mkdir();
            }
            String path= DIRECTORY+File.separator;
            File file =  new File(path,"TX" + editorcode +naturalkey+".xml");// 文件路径（路径+文件名）
            // Both paths are normalised before the prefix check, so a key that contains ".." and
            // resolves outside the directory raises an IOException. That exception is then wrapped
            // in a ServiceException.
            if (!file.toPath().toAbsolutePath().normalize().startsWith(folderFile.toPath().toAbsolutePath().normalize())) {
                throw new IOException("文件不在目录" + DIRECTORY + "内");
            }
            if (file.exists()) {	//已存在则先删除
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            // A non-empty payload is written as UTF-8 behind an XML declaration; an empty or null
            // one leaves a zero-byte file.
            if (StringUtil.isNotEmpty(savexml)) {
                savexml ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ savexml;
                out.write(savexml.getBytes("utf-8"));
            } else {
                out.write("".getBytes());
            }

        } catch (Exception e) {
            throw new ServiceException("写SQL文件失败：编辑器编号"+editorcode, e);
        }finally {
            // Failures while flushing or closing are only printed, so they do not replace the
            // outcome of the write.
            if(out!=null){
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /**
     * 读取文件并写入到响应
     */
    public void getXmlFile(HttpServletResponse response,SysSqlEditInsCfgResultModel model) {
        String xmlStr = null;
        try {
            String path= DIRECTORY+File.separator;
            // Builds the same name as writeXmlFile and applies the same normalised-prefix check
            // before reading.
            File file = new File(path+"TX" + model.getEditorcode() +model.getNaturalkey()+".xml");
            if (!file.toPath().toAbsolutePath().normalize().startsWith(new File(DIRECTORY).toPath().toAbsolutePath().normalize())) {
                throw new IOException("文件不在目录" + DIRECTORY + "内");
            }
            // readFile returns "" for a missing file, so the response body is then empty rather
            // than an error.
            xmlStr =readFile(file.getPath());
            // Entities are decoded before the text is sent back as UTF-8 bytes.
            xmlStr = StringUtil.unescapeXml(xmlStr);
            byte[] byteArray = xmlStr.getBytes("utf-8");

            response.getOutputStream().write(byteArray);
        } catch (Exception e) {
            // The partly read content is logged so that a failed response can be traced; it is
            // null if the failure came before the read.
            LogUtil.logger.info("多分支配置："+xmlStr);
            throw new ServiceException("生成多分支数据失败", e);
        }
    }

    /**
     * 校验配置结果是否已存在
     */
    public boolean validCfgResultCode(SysSqlEditInsCfgResultModel model) {
        boolean flag = false;
        // Any count above zero means a matching row exists, which makes saveInfo update instead of
        // insert.
        int count = getMapper().validCfgResultCode(model);
        if (count > 0) {
            flag = true;
        }
        return flag;
    }
    /**
     * Reads the whole file as UTF-8 and joins the lines with no separators, so line breaks are
     * lost. A path that is missing or is a directory gives "".
     */
    public static String readFile(String filePath ){
        String fileContent ="";
        InputStreamReader read=null;
        BufferedReader reader =null;
        try{
            File f = new File(filePath);
            if(f.isFile() && f.exists()){
                 read = new InputStreamReader(new FileInputStream(f),"UTF-8");// 考虑到编码格式
                 reader= new BufferedReader(read);
                String line;
                while ((line = reader.readLine()) != null) {
                    fileContent = fileContent+line;
                }
            }
        }catch (Exception e){
            throw new ServiceException("读取文件内容操作出错", e);
        }finally {
            // Each close is wrapped in its own try, so a failure on the first does not skip the
            // second.
            if(read!=null){
                try {
                    read.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(reader!=null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileContent;
    }
}
