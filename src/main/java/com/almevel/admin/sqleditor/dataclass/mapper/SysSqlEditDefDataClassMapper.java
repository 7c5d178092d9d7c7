/*
 * MyBatis mapper for data-class definitions. It adds uniqueness counts for codes and names, a
 * table-name dictionary, and single-row, insert, update, list and paging methods with a Mysql
 * suffix that sit beside the generic BaseMapper ones.
 */
package com.almevel.admin.sqleditor.dataclass.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysSqlEditDefDataClassMapper<T> extends BaseMapper<T> {

    /**
     * Returns a count of matching codes, not a boolean; callers compare it against zero.
     */
    int validDataClassCode(@Param("dataclasscode") String dataclasscode);

    int validDataClassName(@Param("dataclassname") String dataclassname, @Param("dataclasscode") String dataclasscode);

    List<DictContent> getTabName();

    SysSqlEditDefDataClassModel queryOneMysql(SysSqlEditDefDataClassModel bean);

    void insertMysql(SysSqlEditDefDataClassModel bean);

    int updateMysql(SysSqlEditDefDataClassModel bean);

    /**
     * With a single unannotated parameter, MyBatis binds the string whatever name the statement
     * uses for it.
     */
    List<SysSqlEditDefDataClassModel> queryListMysql(String dataclasscode);

    List<SysSqlEditDefDataClassModel> mysqlqueryPage(SysSqlEditDefDataClassModel bean);
}
