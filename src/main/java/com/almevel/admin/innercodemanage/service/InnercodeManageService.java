/*
 * Issues formatted serial numbers and stores their definitions. For non-consecutive codes, save
 * creates or recreates a database sequence named SYSINCODE_<code>_SEQ, choosing the MySQL or the
 * other mapper statement as SystemUtil reports. getNextId loads the definition, builds the prefix
 * and restarts the count when the clear period has passed. It then either reads the next sequence
 * value or advances syscurcode through an update retried on conflict, and pads the result to
 * syslength. The sequence-existence probe in save goes through InnercodeNewTransService, so it
 * runs in its own transaction.
 */
package com.almevel.admin.innercodemanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.innercodemanage.mapper.SysInnercodeMapper;
import com.almevel.admin.innercodemanage.model.SysInnerCodeModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.sql.SQLException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流水号management
 */
@Service
public class InnercodeManageService extends BaseService<SysInnerCodeModel> {
	
	// 注入新事务Service
	@Autowired
	InnercodeNewTransService innercodeNewTransService;
	
	@Autowired
	private SysInnercodeMapper<SysInnerCodeModel> sysInnercodeMapper;

	@Override
	public SysInnercodeMapper<SysInnerCodeModel> getMapper() {
		return sysInnercodeMapper;
	}

	/**
	 * 新增或修改流水信息
	 * @param inner : 流水信息
	 */
	public void save(SysInnerCodeModel inner) {
		// Computed first so an unusable code is rejected before the date is set or anything is
		// written, even for consecutive codes that never use the name.
		String seqName = getSeqName(inner.getSysincode());
		// 初始化日期(设定为工作日)
		inner.setMadate(AdminUtil.queryWorkDateStr());
		// 判断是否应该是新增还是修改
		if (isInsert(inner)) {
			// 初始值：连续型为0，序列为1
			if (inner.getSyscurcode() == null) {
				// A consecutive code keeps the last id issued, so 0 makes the first getNextId return 1
				// (0 + 1); a sequence starts at the value itself.
				inner.setSyscurcode(isTrue(inner.getConsecutive()) ? 0L : 1L);
			}
			// 是否要求连续：0为不连续,1为连续
			if (!isTrue(inner.getConsecutive())) {
				// 不连续的时候直接新建一个序列
				if(!innercodeNewTransService.hasSequence(inner.getSysincode())) {
					// Created only when no sequence exists under this name, so an existing one
					// keeps its current value instead of being reset to syscurcode.
					if (SystemUtil.isUsingMySQL()) {
						getMapper().createSequenceMySQL(SystemUtil.getDbType(), seqName, inner.getSyscurcode());
					} else {
						getMapper().createSequence(SystemUtil.getDbType(), seqName, inner.getSyscurcode());
					}
				}
			}
			
			// The row is inserted after the sequence step, so a failing create stops before the
			// definition is stored.
			getMapper().insert(inner);
		} else {

			// update修改序列
			// 是否要求连续
			if (!isTrue(inner.getConsecutive())) {
				// 不连续的时候直接删除序列新建一个序列(修改序号值can修改)
				if (inner.getSyscurcode() != null) {
					// A sequence's start value is fixed when it is created, so applying a new
					// syscurcode means dropping the old sequence and creating one from the given
					// value; with syscurcode null the sequence is left untouched.
					if(innercodeNewTransService.hasSequence(inner.getSysincode())) {
						if (SystemUtil.isUsingMySQL()) {
							getMapper().dropSequenceMySQL(seqName);
						} else {
							getMapper().dropSequence(seqName);
						}
					}
					if (SystemUtil.isUsingMySQL()) {
						getMapper().createSequenceMySQL(SystemUtil.getDbType(), seqName, inner.getSyscurcode());
					} else {
						getMapper().createSequence(SystemUtil.getDbType(), seqName, inner.getSyscurcode());
					}
				}
			}

			// 修改
			getMapper().update(inner);
		}
	}
	
	/**
	 * 不连续流水号的序列号获取
	 * @param curcode : 编号
	 * @return 
	 */
	public Long getSequencenumber(String curcode) {
		// Every failure, including a missing sequence, becomes the same BusinessException, so
		// callers cannot tell the causes apart.
		try {
			if (SystemUtil.isUsingMySQL()) {
				return getMapper().querySequenceValueMySQL(getSeqName(curcode));
			} else {
				return getMapper().querySequenceValue(getSeqName(curcode));
			}
		} catch (Exception e) {
			throw new BusinessException("当前序号不是非连续型序号，不能使用此功能");
		}
	}

	/**
	 * 取得流水号(自动截取和补零)
	 * @param name : String
	 * @return 流水号
	 */
	public String getNextId(String name) {
		// The short overloads all pass commit as true; only the four-argument form can skip
		// storing the new value.
		return getNextId(name, true, "", 1);
	}

	/**
	 * 取得流水号(自动截取和补零)
	 * @param name : String
	 * @param sysprefix : 前缀
	 * @return 流水号
	 */
	public String getNextId(String name, String sysprefix) {
		return getNextId(name, true, sysprefix, 1);
	}

	/**
	 * 取得流水号(自动截取和补零)
	 * @param name : String
	 * @param size
	 * @return 流水号
	 */
	public String getNextId(String name, int size) {
		return getNextId(name, true, "", size);
	}

	/**
	 * 取得流水号(自动截取和补零)
	 * @param sysinCode : 流水编号
	 * @param commit : 是否提交
	 * @param sysprefix : 前缀
	 * @param size
	 * @return 流水号
	 */
	public String getNextId(String sysinCode, boolean commit, String sysprefix, int size) {
		// 系统查询工作时间
		Date sysdate = AdminUtil.queryWorkDate(); // 工作日期
		// 根据编号代码查询流水信息
		SysInnerCodeModel data = getInnerCodeLD(sysinCode);
		// 如果前缀自动是以sys_开头则工作日期为当前系统时间
		if (StringUtil.isNotEmpty(data.getAutorule()) && data.getAutorule().startsWith("sys_")) {
			// For "sys_" rules, both the prefix date and the reset check below use the current
			// system time.
			sysdate = new Date();
		}
		// 当前系统时间(yyyy-MM-dd)
		String sysdatestr = DateUtil.dateToStr(sysdate);
		// 前缀
		String prefix = "";
		// 如果给出前缀则以给出的前缀为前缀
		if (StringUtil.isNotEmpty(sysprefix)) {
			// A caller-supplied prefix replaces both fixedvalue and the date part.
			prefix = sysprefix;
		} else {
			// 如果没给前缀则以配置的前缀为前缀
			prefix = data.getFixedvalue() == null ? "" : data.getFixedvalue();
			// 自动前缀
			String autoPrefix = data.getAutorule();
			// 如果前缀自动是以sys_开头的话，把sys_去掉
			if (StringUtil.isNotEmpty(autoPrefix) && autoPrefix.startsWith("sys_")) {
				// Example: "sys_yyyyMM" becomes "yyyyMM", so the prefix ends with the year and
				// month.
				autoPrefix = autoPrefix.substring(4);
			}
			// 如果前缀自动不为空
			if (StringUtil.isNotEmpty(autoPrefix)) {
				// 前缀=固定的前缀+当前日期(按规定格式)
				prefix += DateUtil.dateToStr(sysdate, autoPrefix);
			}
		}

		// 是否在初始化日期和当前日期之间把序号清零(比方说配置的清零周期为年的时候)
		boolean needClear = false;
		// 取得清零周期
		String clearRule = data.getClearrule();
		// 取得初始化日期
		String madate = data.getMadate();
		// 判断是否要清零
		if (StringUtil.isNotEmpty(clearRule)) {
			// Index 0 is the year and index 1 the month; a madate in one year checked against a
			// date in the next year differs at index 0, so both "year" and "month" rules reset.
			String[] predate = madate.split("-");
			String[] nowdate = sysdatestr.split("-");
			// 按天、月、年的类别来判断初始化日期和当前日期是否一致
			if ("year".equals(clearRule)) {
				// 不是同一年的也得清零
				if (!nowdate[0].equals(predate[0])) {
					needClear = true;
				}
			} else if ("month".equals(clearRule)) {
				// 不是同一年同一月的也得清零
				if (!nowdate[0].equals(predate[0]) || !predate[1].equals(nowdate[1])) {
					needClear = true;
				}

			} else if ("day".equals(clearRule)) {
				// 不是同一天的也得清零
				if (!madate.equals(sysdatestr)) {
					needClear = true;
				}

			}
		}

		// 下一个id
		String idnext = null;
		// 位数
		int len = data.getSyslength();

		// 是否要求连续
		if (!isTrue(data.getConsecutive())) {
			// A sequence yields one value per query, so a block of several numbers can only come
			// from a consecutive code.
			if (size > 1) {
				throw new BusinessException("非连续类序号每次只能取一个");
			}
			// 序列名
			String seqName = getSeqName(data.getSysincode());
			// 是否在初始化日期和当前日期之间把序号清零(比方说配置的清零周期为年的时候)
			if (needClear) {
				// 取得流水锁后更新初始化日期
				int result = updateInnerMadate(sysinCode, madate, sysdatestr);
				// 更新成功后更新序列
				if (result > 0) {
					// 删除序列
					if (SystemUtil.isUsingMySQL()) {
						// Reached only when updateInnerMadate, given the madate read earlier,
						// reported a changed row; otherwise the sequence is read as it stands.
						getMapper().dropSequenceMySQL(seqName);
						// 序号清零后根据初始值新建序列
						getMapper().createSequenceMySQL(SystemUtil.getDbType(), seqName ,1L);
					} else {
						getMapper().dropSequence(seqName);
						// 序号清零后根据初始值新建序列
						getMapper().createSequence(SystemUtil.getDbType(), seqName ,1L);
					}
				}
			}
			// 取得id
			Long id = null; 
			if (SystemUtil.isUsingMySQL()) {
				id = getMapper().querySequenceValueMySQL(seqName);
			} else {
				id = getMapper().querySequenceValue(seqName);
			}
			// 拼上前缀返回
			idnext = getStandInnercode(id.toString(), len);
			return prefix + idnext;
		}
		// 当前序号
		Long curCode = data.getSyscurcode();
		// 是否在初始化日期和当前日期之间把序号清零(比方说配置的清零周期为年的时候)
		if (needClear) {
			// Counting restarts from 0, so the first number of a new period is 1, or 1 to size for
			// a block.
			curCode = 0L;
		}
		// 新增id
		Long id = curCode + size;
		// 是否要求立马commit
		if (commit) {
			// Passes the value read earlier as the old value; a count other than 1 is treated as a
			// lost race and retried.
			int num = updateInnerCodeLD(id, data.getSyscurcode(), sysinCode, sysdatestr);
			// 乐观锁更新失败时最多重试10次
			if(num != 1) {
				for (int i = 0; i < 10; i++) {
					SysInnerCodeModel sysdata = getInnerCodeLD(sysinCode);
					// Each retry re-reads the stored value and recomputes the target from it, so
					// the old value passed matches the latest row.
					id = sysdata.getSyscurcode() + size;
					num = updateInnerCodeLD(id, sysdata.getSyscurcode(), sysinCode, sysdatestr);
					if(num == 1) {
						break;
					}
				}
			}
			// 重试10次后还是失败的
			if(num != 1) {
				// After 11 attempts in total, the call fails rather than return a number it did
				// not store.
				throw new BusinessException("取流水号失败，系统繁忙，请稍后再试");
			}
		}
		// Turns the new top value into the first of the block: curCode 5 and size 3 store 8 and
		// return 6, leaving 6 to 8 to the caller. With commit false nothing is stored, so the same
		// number can be handed out again.
		id = id - size + 1;
		// 拼上前缀返回
		idnext = getStandInnercode(id.toString(), len);
		return prefix + idnext;
	}

	/**
	 * 使id符合规定长度
	 * @param id : id
	 * @param len : 长度
	 * @return id
	 */
	private String getStandInnercode(String id, int len) {
		// Examples with len 3: "12345" keeps its last three digits, "345"; "7" becomes "007";
		// "123" is returned unchanged.
		String idnext = "";
		int idlen = id.length();
		if (idlen > len) {
			idnext = id.substring(idlen - len);
		} else {
			String zero = "";
			for (int i = 0; i < len - idlen; i++) {
				zero += "0";
			}
			idnext = zero + id;
		}
		return idnext;
	}

	/**
	 * 取得流水号后的流水信息
	 * @param incode : 编号代码
	 * @return 流水信息
	 */
	private SysInnerCodeModel getInnerCodeLD(String incode) {
		// A missing definition stops id generation with a message naming the code.
		SysInnerCodeModel data = getMapper().queryOne(incode);
		if (data == null) {
			throw new BusinessException("取流水号失败：没有编号[" + incode + "]!");
		}
		return data;
	}

	/**
	 * 取得流水锁以后更新流水号
	 * @param codeid : 序号值
	 * @param oldCodeid:老序号值
	 * @param incode : 编号代码
	 * @param sysdate : 系统时间
	 * @return 更新的数量
	 */
	private int updateInnerCodeLD(Long codeid, Long oldCodeid, String incode, String sysdate) {
		// Today's date goes in as the stored madate, so the next reset check compares against the
		// day of this issue.
		SysInnerCodeModel sysinnercode = new SysInnerCodeModel();
		sysinnercode.setSyscurcode(codeid);
		sysinnercode.setMadate(sysdate);
		sysinnercode.setSysincode(incode);
		sysinnercode.setOldsyscurcode(oldCodeid);
		return getMapper().updateInnerCodeLD(sysinnercode);
	}

	/**
	 * 取得流水号后更新初始化日期
	 * @param incode : 编号代码
	 * @param oldmadate : 初化日期
	 * @param sysdate : 系统时间
	 * @return 更新的数量
	 */
	private int updateInnerMadate(String incode, String oldmadate, String sysdate) {
		SysInnerCodeModel sysinnercode = new SysInnerCodeModel();
		sysinnercode.setSysincode(incode);
		sysinnercode.setOldmadate(oldmadate);
		sysinnercode.setMadate(sysdate);
		return getMapper().updateInnerMadate(sysinnercode);
	}

	/**
	 * 判断序列是否存在
	 * @param curcode : 编号
	 * @return true : 存在
	 */
	private boolean hasSequence(String curcode) {
		// On MySQL a value above 0 counts as existing; on the other branch 0 or below counts as
		// absent. A failure caused by an SQLException counts as absent, and other failures are
		// rethrown.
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
		// Only letters, digits, '_' and '$' are allowed because the code becomes part of the
		// sequence name; for example, "ORDER_1" gives "SYSINCODE_ORDER_1_SEQ".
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
