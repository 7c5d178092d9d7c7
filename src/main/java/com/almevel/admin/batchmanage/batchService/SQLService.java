/*
 * Runs the SQL rows set up for a batch step, in the order the mapper returns them. Each row's text
 * has placeholders filled from paramMap and is run according to its sqltype. Query results are
 * merged back into that same map, so a later row can use values read by an earlier one.
 * Table-clearing and statistics rows hold a table name and are wrapped in DB2, MySQL or DBMS_STATS
 * syntax.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.mapper.SysBatchRunSqlMapper;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchRunSqlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("SQLService")
public class SQLService implements BaseBatchService {

	@Autowired
	SysBatchRunSqlMapper<SysBatchRunSqlModel> sysBatchRunSqlMapper;

	/**
	 * 功能描述：下级程序调用；
	 * @see com.almevel.common.base.BaseBatchService#process(com.almevel.admin.batchmanage.model.SysBatchControlModel, java.util.Map)
	 */
	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		SysBatchRunSqlModel cond = new SysBatchRunSqlModel();
		cond.setStepId(batch.getStepId());
		// Rows are matched on the step ID only.
		List<SysBatchRunSqlModel> sqlList = sysBatchRunSqlMapper.queryRunSql(cond);
		LogUtil.logFile(batch, "发现 " + sqlList.size() + " 条下级SQL语句");
		
		for (SysBatchRunSqlModel rm : sqlList) {
			// Interruption is checked only between statements, so a running statement finishes
			// before the step stops with a ServiceException.
			if (Thread.currentThread().isInterrupted()) {
				InterruptedException e = new InterruptedException("批次线程被中断");
				throw new ServiceException(e.getMessage(), e);
			}
			String runSql = StringUtil.replaceParam(rm.getRunsql(), paramMap);
			Date beginTime=new Date();
			// An empty statement is logged and skipped without an exception.
			if (StringUtil.isEmpty(rm.getRunsql())) {
				LogUtil.logScreen(batch, "sql步骤" + rm.getOrderno() + "未定义内容，无法执行！");
			} else {
				String realSql = runSql;
				if ("query".equals(rm.getSqltype())) {
					// putAll replaces existing keys, so a query column with the same name as a
					// batch parameter overrides it for the rest of the run.
					paramMap.putAll(StringUtil.toStringMap(DBExecutor.doQueryMap(runSql)));
				} else if ("update".equals(rm.getSqltype())) {
					DBExecutor.doModify(runSql);
				} else if ("clear".equals(rm.getSqltype())) {
					// For clear, runSql is a table name, e.g. "T1" becomes "truncate table T1"
					// outside DB2.
					if (SystemUtil.isUsingDB2()) {
						realSql = "alter table " + runSql + " activate not logged initially with empty table";
					} else {
						realSql = "truncate table " + runSql;
					}
					DBExecutor.doModify(realSql);
				} else if ("runstats".equals(rm.getSqltype())) {
					if (SystemUtil.isUsingDB2()) {
						// An unqualified DB2 table is prefixed with the connection user as its
						// schema, e.g. "T1" becomes "<user>.T1".
						if(!runSql.contains(".")){
							runSql=SystemUtil.getUserName()+"."+runSql;
						}
						realSql = "{CALL SYSPROC.ADMIN_CMD ('RUNSTATS ON TABLE " + runSql + " ON KEY COLUMNS and INDEXES ALL')}";
					} else if (SystemUtil.isUsingMySQL()) {
						realSql = "analyze table " + runSql;
					} else {
						String schemaName="";
						String tableName="";
						if(runSql.contains(".")){
							// "S.T" gives schema "S" and table "T".
							String[] parts=runSql.split("\\.");
							schemaName=parts[0];
							tableName=parts[1];
						}else{
							schemaName=SystemUtil.getUserName();
							tableName=runSql;
						}
						realSql ="{CALL DBMS_STATS.GATHER_TABLE_STATS('"+schemaName+"', '" + tableName + "')}";
					}
					DBExecutor.doModify(realSql);
				} else if ("callProc".equals(rm.getSqltype())) {
					realSql = "{CALL " + runSql + "}";
					DBExecutor.doModify(realSql);
				}
				// A sqltype that matches no branch runs nothing but still logs as completed.
				LogUtil.logFile(batch, "sql[" + rm.getSqltype() + "][" + realSql + "]执行完成", beginTime);
			}
		}
	}
}
