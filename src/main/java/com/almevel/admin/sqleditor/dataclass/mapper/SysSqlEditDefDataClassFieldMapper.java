/*
 * MyBatis mapper for data-class fields that adds dictionary and tree lookups to the generic
 * BaseMapper operations. The lookups keyed by one editor code name it with @Param("editorcode"),
 * so their mapped statements refer to it by that name.
 */
package com.almevel.admin.sqleditor.dataclass.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.sqleditor.dataclass.model.SysSqlEditDefDataClassFieldModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysSqlEditDefDataClassFieldMapper<T> extends BaseMapper<T> {

    List<DictContent> getDiccodeDict();

    List<DictContent> queryDictTree(@Param("editorcode") String editorcode);

    List<DictContent> queryDataClassTree();

    List<SysSqlEditDefDataClassFieldModel> queryDiccode(@Param("editorcode") String editorcode);

    List<SysSqlEditDefDataClassFieldModel> queryUseDiccode(@Param("editorcode") String editorcode);

    List<SysSqlEditDefDataClassFieldModel> queryDatanameFieldname(@Param("editorcode") String editorcode);
}
