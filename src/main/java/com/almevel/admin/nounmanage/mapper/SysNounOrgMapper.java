package com.almevel.admin.nounmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.nounmanage.model.SysNounOrgModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 机构字典Mapper
 */
public interface SysNounOrgMapper<T> extends BaseMapper<T> {

    /**
     * 查询机构字典树
     *
     * @param orgcode 总行 或者 支行行号
     * @param nounitem
     */
    List<DictContent> queryNounOrgTree(@Param("orgcode") String orgcode, @Param("nounitem") String nounitem);

    /**
     * 查询唯一的机构字典
     *
     * @param orgcode
     * @param nounitem
     */
    SysNounOrgModel queryOnlyOneNounOrg(@Param("orgcode") String orgcode, @Param("nounitem") String nounitem);

    /**
     * 查询字典树
     *
     * @param orgcode
     * @param nounitem
     */
    List<DictContent> queryDictTreeContents(@Param("orgcode") String orgcode, @Param("nounitem") String nounitem);

    /**
     * 查询字典内容
     *
     * @param orgcode
     * @param nounitem
     */
    List<DictContent> queryDictContents(@Param("orgcode") String orgcode, @Param("nounitem") String nounitem);

    /**
     * 根据条件删除特定的nounorg
     *
     * @param nounvalue
     * @param nounitem
     */
    int deleteByNounitemAndNounValue(@Param("nounvalue") String nounvalue, @Param("nounitem") String nounitem);

    /**
     * delete by nounitem
     *
     * @param nounitem
     */
    int deleteByNounitem(@Param("nounitem") String nounitem);

    /**
     * Takes SysNounModel instead of T, so this statement reads SysNounModel properties even though
     * the mapper is for org content.
     */
    int updateSysnounOrgNounvalue(SysNounModel sysNounModel);

    int updateSysNounOrgValueByItemOrg(T data);

    /**
     * Takes no arguments, so it cannot be narrowed to one orgcode or nounitem.
     */
    List<SysNounOrgModel> queryAllNounOrg();
}
