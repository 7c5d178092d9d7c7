/*
 * Keeps relation rows between data classes (related class, join mode, join condition, optional
 * intermediate class) and turns them into SQL from-clause text. save validates a batch and
 * replaces the stored rows, while getFromStatMethod joins consecutive data class codes. Both call
 * getChkRecursion, which fetches a pair's row through the mapper, follows intermediate classes
 * recursively and appends join text to a buffer the caller owns.
 */
package com.almevel.admin.sqleditor.dataclass.service;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.dataclass.mapper.SysSqleditDefDataClassRelMapper;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassModel;
import com.almevel.admin.sqleditor.dataclass.model.SysSqleditDefDataClassRelModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlEditorDataClassRelationService extends BaseService<SysSqleditDefDataClassRelModel> {

    @Autowired
    private SysSqleditDefDataClassRelMapper<SysSqleditDefDataClassRelModel> sysSqlEditorDataClassRelationMapper;
    @Autowired
    private SqlEditorDataClassBaseInfoService sqlEditorDataClassBaseInfoService;

    /**
     * 返回具体实例
     */
    @Override
    public SysSqleditDefDataClassRelMapper<SysSqleditDefDataClassRelModel> getMapper() {
        return sysSqlEditorDataClassRelationMapper;
    }

    public List<SysSqleditDefDataClassRelModel> queryList(SysSqleditDefDataClassRelModel bean) {
        return sysSqlEditorDataClassRelationMapper.queryList(bean);
    }

    public List<DictContent> getTabDictRel(SysSqleditDefDataClassRelModel bean) {
        return getMapper().getTabDictRel(bean);
    }

    /**
     * Validates the whole batch before writing anything, then replaces a direct-join batch and an
     * intermediate-class batch, each by a delete followed by an insert. Every row is assumed to
     * share the first row's dataclasscode.
     */
    public void save(List<SysSqleditDefDataClassRelModel> list) {
        List<SysSqleditDefDataClassRelModel> saveList = new ArrayList<>();
        List<SysSqleditDefDataClassRelModel> inSaveList = new ArrayList<>();
        StringBuffer sbf = new StringBuffer();
        StringBuffer inSbf = new StringBuffer();
        StringBuffer errorBuff = new StringBuffer();
        SysSqleditDefDataClassRelModel model = new SysSqleditDefDataClassRelModel();
        StringBuffer midTabCode = new StringBuffer();
        for (SysSqleditDefDataClassRelModel obj : list) {
            // A join mode without a condition, or a condition without a mode, is an error;
            // messages for all such rows are gathered, one per line, so a single exception reports
            // them together.
            if ((StringUtil.isEmpty(obj.getRelacondition()) && StringUtil.isNotEmpty(obj.getRelamode())) || (StringUtil.isNotEmpty(obj.getRelacondition()) && StringUtil.isEmpty(obj.getRelamode()))) {
                errorBuff.append("分类代码【").append(obj.getReladataclasscode()).append("】的关联方式 、关联条件必须同时为空或非空").append('\n');
            }
            if (StringUtil.isNotEmpty(obj.getRelacondition()) && StringUtil.isNotEmpty(obj.getRelamode())) {
                sbf.append("'").append(obj.getReladataclasscode()).append("',");
                saveList.add(obj);
            }
            // This check does not exclude the one above, so a row with both a condition and an
            // intermediate class goes into both batches.
            if (StringUtil.isNotEmpty(obj.getMdldataclasscode())) {
                inSbf.append("'").append(obj.getReladataclasscode()).append("',");
                inSaveList.add(obj);
            }
        }
        if (StringUtil.isNotEmpty(errorBuff.toString())) {
            throw new BusinessException(errorBuff.toString());
        }
        if (saveList.size() > 0) {
            // The delete key pairs the first row's class code with the quoted related codes: for B
            // and C, sbf holds 'B','C', and the last character is cut to leave 'B','C'.
            model.setDataclasscode(list.get(0).getDataclasscode());
            model.setReladataclasscode(sbf.substring(0, sbf.length() - 1));
            delete(model);
            getMapper().insertRelList(saveList);
        }
        if (inSaveList.size() > 0) {
            model.setDataclasscode(list.get(0).getDataclasscode());
            model.setReladataclasscode(inSbf.substring(0, inSbf.length() - 1));
            for (SysSqleditDefDataClassRelModel obj : inSaveList) {
                // Cleared for each row; getChkRecursion leaves in it the class code of the last
                // row on the chain that has a join condition, or nothing if the pair has no row.
                // It runs before delete, so it reads rows already stored.
                midTabCode.setLength(0);
                getChkRecursion(obj.getDataclasscode(), obj.getReladataclasscode(), new StringBuffer(), midTabCode);
                obj.setUnmdldataclasscode(midTabCode.toString());
            }
            delete(model);
            getMapper().insertRelList(inSaveList);
        }
    }

    public int delete(SysSqleditDefDataClassRelModel bean) {
        // 删除符合条件的记录
        return getMapper().delete(bean);
    }

    /**
     * 根据数据分类代码列表拼接from子句
     */
    public String getFromStatMethod(List<String> list) {
        StringBuffer lastBuff = new StringBuffer();// 最终返回的SQL语句
        StringBuffer sf = new StringBuffer();
        // A single code needs no join: the clause is its table name with the code as alias. An
        // empty list falls to the loop below, which does nothing, so the result is just " from ".
        if (list.size() == 1) {
            SysSqlEditDefDataClassModel model = sqlEditorDataClassBaseInfoService.queryOne(list.get(0));
            lastBuff.append(model.getTabname() + " ").append(model.getDataclasscode());
        } else {
            // Joins each consecutive pair in turn; for A,B,C it builds the A-to-B text, then the
            // B-to-C text, giving something like " from ta A left join tb B on ... inner join tc C
            // on ...".
            for (int i = 0; i < list.size() - 1; i++) {
                sf.setLength(0);
                boolean flag = getChkRecursion(list.get(i), list.get(i + 1), sf, new StringBuffer());
                if (flag) { 
                    // 1、flag为true，则返回的语句不完整，使用与第一条记录进行关联
                    for (int j = 0; j < i; j++) {
                        sf.setLength(0);
                        flag = getChkRecursion(list.get(j), list.get(i + 1), sf, new StringBuffer());
                        if (!flag) { // 2、第一条记录与最后一条有关
                            break;
                        }
                        if (flag && j == i - 1) { // 3、最后一条记录与第一条记录无关，报错
                            throw new BusinessException("查找表的关系出错");
                        }
                    }
                }
                if (i > 0) {
                    // 从第一个join开始追加（经中间分类的关联可混用多种join）
                    int start = sf.length();
                    if (sf.indexOf("inner join") > 0) {
                        start = Math.min(start, sf.indexOf("inner join"));
                    }
                    if (sf.indexOf("left join") > 0) {
                        start = Math.min(start, sf.indexOf("left join"));
                    }
                    if (sf.indexOf("right join") > 0) {
                        start = Math.min(start, sf.indexOf("right join"));
                    }
                    lastBuff.append(sf.substring(start));
                } else {
                    lastBuff.append(sf);
                }
            }
        }
        lastBuff.insert(0, " from ");
        return lastBuff.toString();
    }

    /**
     * Appends the join for the stored tabCode1-to-tabCode2 row to sf, writing the base table and
     * alias first only when sf is empty; an intermediate class adds its own join and then recurses
     * from it towards tabCode2 with the same buffers. Returns true only when this first lookup
     * finds no row.
     */
    private boolean getChkRecursion(String tabCode1, String tabCode2, StringBuffer sf, StringBuffer midTabCode) {
        boolean flag = false;
        SysSqleditDefDataClassRelModel md = new SysSqleditDefDataClassRelModel();
        md.setDataclasscode(tabCode1);
        md.setReladataclasscode(tabCode2);
        md = getMapper().queryOne(md);
        if (md != null) {
            if (sf.length() == 0) {
                sf.append(md.getTabname().trim()).append(" ").append(md.getDataclasscode()).append(" ");
            }
            if (StringUtil.isNotEmpty(md.getRelacondition())) {// 关联表同时发生嵌套，以最后一个关系为返回条件
                sf.append(md.getRelamode().trim()).append(" join ").append(md.getRelatabname()).append(" ").append(md.getReladataclasscode()).append(" on ").append(md.getRelacondition()).append(" ");
                // Overwritten rather than appended, so after recursion it holds the dataclasscode
                // of the last row that had a condition.
                midTabCode.setLength(0);
                midTabCode.append(md.getDataclasscode());
            }
            if (StringUtil.isNotEmpty(md.getMdldataclasscode())) {
                md.setDataclasscode(md.getDataclasscode());
                md.setReladataclasscode(md.getMdldataclasscode());
                md = getMapper().queryOne(md);
                if (md == null) {
                    throw new BusinessException("查找 " + tabCode1 + " " + tabCode2 + "的关系出错");
                }
                sf.append(md.getRelamode().trim()).append(" join ").append(md.getRelatabname()).append(" ").append(md.getReladataclasscode()).append(" on ").append(md.getRelacondition()).append(" ");
                getChkRecursion(md.getReladataclasscode(), tabCode2, sf, midTabCode);
            }
        } else { //返回语句不完整
            flag = true;
        }
        return flag;
    }

}
