/*
 * MyBatis-style mapper for the organization relation rows, each pairing orgcode with underorg plus
 * an underflag value. OrgManageService uses these methods to add and remove relation rows when
 * organizations are created or deleted, to check whether a code is taken, and to load data for
 * dictionaries and trees. Several queries come in pairs, where the second has a Mysql suffix and
 * takes the same arguments.
 */
package com.almevel.admin.orgmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.orgmanage.model.SysOrgRelationalModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

/**
 * sysOrgRelationMapper继承基类
 */
public interface SysOrgRelationMapper<T> extends BaseMapper<T> {
	
	public String getRootorgcode();
	public int deleteDepartmentInfo(String orgcode);
	/**
	 * Called with orgcode set to the superior and underorg set to the new organization, so rows
	 * are derived from the superior's existing relations.
	 */
	public int insertorgRelationBySelect(SysOrgRelationalModel sysOrgRelationInfo);
	public int insertorgRelationInfo(SysOrgRelationalModel sysOrgRelationInfo);
	/**
	 * The service puts the organization whose flag changes into underorg and the new flag value
	 * into underflag.
	 */
	public int updateorgRelationInfoSuperNodeFlag(SysOrgRelationalModel sysOrgRelationInfo);
	public int deleteorgRelationByUnderorg(String underorg);
	/**
	 * The service counts the returned rows to decide whether a superior's flag should be reset
	 * after a deletion.
	 */
	public List<SysOrgRelationalModel> selectorgRelationByorgcode(String orgcode);
	/**
	 * Returns a flat list that the service turns into a tree with TreeUtil.parseTree.
	 */
	public List<DictContent> selectorgTree(String orgcode);
	
	/**
	 * 获取字典
	 * @param orgCode 初始机构编号
	 * @return 机构字典
	 */
	public List<DictContent> selectOrgDict(String orgCode);
	/**
	 * MySQL-named counterpart of selectOrgDict, taking the same argument.
	 */
	public List<DictContent> selectOrgDictMysql(String orgCode);
	
	/**
	 * 获取字典
	 * @param orgCode 初始机构编号
	 * @return 机构字典
	 */
	public List<DictContent> selectOrgNoDeptDict(String orgCode);
	/**
	 * MySQL-named counterpart of selectOrgNoDeptDict.
	 */
	public List<DictContent> selectOrgNoDeptDictMysql(String orgCode);
	
	/**
	 * Takes no argument, unlike the dictionary queries above.
	 */
	public List<DictContent> selectallOrgDict();
	public List<DictContent> selectallOrgDictMysql();
	
	/**
	 * 根据机构编号统计机构数量
	 * @param orgCode 机构编号
	 * @return 数量
	 */
	public Integer validOrgcode(String orgCode);
	
	/**
	 * 获取字典
	 * @return 机构字典
	 */
	public List<DictContent> selectAllOrgNoDeptDict();
    /**
     * MySQL-named counterpart of selectAllOrgNoDeptDict.
     */
    public List<DictContent> selectAllOrgNoDeptDictMysql();

}
