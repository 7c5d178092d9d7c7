package com.almevel.admin.innercodemanage.mapper;

import com.almevel.common.base.BaseMapper;

import org.apache.ibatis.annotations.Param;

/**
 * 流水号Mapper
 */
public interface SysInnercodeMapper<T> extends BaseMapper<T> {

	/**
	 * 判断是否存在对应的code(返回不存在的count)
	 * 
	 * @param sysincode
	 * @return
	 */
	int isNotExist(String sysincode);
	
	/**
	 * 更新日期(初始化)
	 * @param model
	 * @return
	 */
	int updateInnerMadate(T model);
	
	/**
	 * 取得流水号后更新流水号
	 * @param model
	 * @return
	 */
	int updateInnerCodeLD(T model);
	
	/**
	 * 删除流水号序列(oracle)
	 * @param seqName
	 * @return
	 */
	int dropSequence(@Param("seqName")String seqName);
	
	/**
	 * 删除流水号序列(MySql)
	 * @param seqName
	 * @return
	 */
	int dropSequenceMySQL(@Param("seqName")String seqName);
	
	/**
	 * 创建流水号序列(oracle)
	 * @param dbtype
	 * @param seqName
	 * @param startNum
	 * @return
	 */
	int createSequence(@Param("dbType")String dbtype, @Param("seqName")String seqName, @Param("startNum")Long startNum);
	
	/**
	 * 创建流水号序列(MySql)
	 * @param dbtype
	 * @param seqName
	 * @param startNum
	 * @return
	 */
	int createSequenceMySQL(@Param("dbType")String dbtype, @Param("seqName")String seqName, @Param("startNum")Long startNum);
	
	/**
	 * 取得流水号序列的id(oracle)
	 * @param seqName
	 * @return
	 */
	Long querySequenceValue(@Param("seqName")String seqName);
	
	/**
	 * 取得流水号序列的id(MySql)
	 * @param seqName
	 * @return
	 */
	Long querySequenceValueMySQL(@Param("seqName")String seqName);
}
