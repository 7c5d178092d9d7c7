/*
 * Holds the sequence-existence check that InnercodeManageService.save calls. The class-level
 * REQUIRES_NEW setting makes Spring suspend any caller transaction and run each public method in a
 * fresh one, which commits or rolls back separately from the caller's.
 */
package com.almevel.admin.innercodemanage.service;

import com.almevel.admin.innercodemanage.mapper.SysInnercodeMapper;
import com.almevel.admin.innercodemanage.model.SysInnerCodeModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.SystemUtil;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流水号新的事务
 */
@Service
@Transactional(propagation = Propagation.REQUIRES_NEW)
public class InnercodeNewTransService extends BaseService<SysInnerCodeModel> {

	@Autowired
	private SysInnercodeMapper<SysInnerCodeModel> sysInnercodeMapper;

	@Override
	public SysInnercodeMapper<SysInnerCodeModel> getMapper() {
		return sysInnercodeMapper;
	}

	/**
	 * 判断序列是否存在
	 * @param curcode : 编号
	 * @return true : 存在
	 */
	public boolean hasSequence(String curcode) {
		// Existence is judged by querying the sequence value: above 0 on MySQL counts as present,
		// and 0 or below on the other branch counts as absent.
		try {
			if (SystemUtil.isUsingMySQL()) {
				if (getMapper().querySequenceValueMySQL(getSeqName(curcode)) > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				if (getMapper().querySequenceValue(getSeqName(curcode)) <= 0) {
					return false;
				}
			}
		} catch (Exception e) {
			// An SQLException cause means the sequence is absent; any other failure is rethrown as
			// ServiceException.
			if (e.getCause() instanceof SQLException) {
				return false;
			} else {
				throw new ServiceException("数据库操作失败", e);
			}
		}
		return true;
	}

	/**
	 * 取得序列名
	 * @param incode : 编号
	 * @return 序列名
	 */
	private String getSeqName(String incode) {
		// Same character rule and naming as InnercodeManageService, so both build the same name
		// for a given code.
		if (incode != null) {
			for (int i = 0; i < incode.length(); i++) {
				char c = incode.charAt(i);
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$') {
					throw new BusinessException("编号[" + incode + "]不能用作序列名");
				}
			}
		}
		return "SYSINCODE_" + incode + "_SEQ";
	}
}
