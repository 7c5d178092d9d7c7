/*
 * Declares MyBatis operations on dictionary entries beyond those inherited from BaseMapper. Most
 * take the generic parameter object T; queryRootDicByNounitem instead binds its single string as
 * the named parameter nounitem.
 */
package com.almevel.admin.nounmanage.mapper;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysNounMapper<T> extends BaseMapper<T> {

	int validNounPK(T data);

	// 统计末级
	int countOfLeaf(T data);

	int updateSuper(T data);

	// 用于 获取item下的码值集合
	List<DictContent> queryDictContents(T data);

	int updateValue(T data);

	/**
	 * 通过字典项获取根节点字典
	 *
	 * @param nounitem
	 */
	SysNounModel queryRootDicByNounitem(@Param("nounitem") String nounitem);

	int updateItemCommonInfo(T data);

	/**
	 * 查询所有有效的条目
	 */
	List<String> queryAllValidNounitem();
}
