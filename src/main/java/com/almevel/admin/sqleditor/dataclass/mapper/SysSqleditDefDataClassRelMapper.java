/*
 * MyBatis mapper for the relations between data classes and dictionary entries. It adds a
 * dictionary lookup filtered by a relation bean, and a batch insert whose list the statement
 * iterates under the name "list".
 */
package com.almevel.admin.sqleditor.dataclass.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.dataclass.model.SysSqleditDefDataClassRelModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysSqleditDefDataClassRelMapper<T> extends BaseMapper<T> {

    List<DictContent> getTabDictRel(SysSqleditDefDataClassRelModel bean);

    /**
     * The int result is the row count reported by the insert statement.
     */
    int insertRelList(@Param("list") List<SysSqleditDefDataClassRelModel> beanList);
}
