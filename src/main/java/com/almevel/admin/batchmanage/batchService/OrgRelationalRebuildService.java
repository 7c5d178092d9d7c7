/*
 * Rebuilds SYS_ORGRELATIONAL, the ancestor-to-descendant table, from the parent links in
 * SYS_ORGANIZATION. It clears the table and seeds a self pair for each root org. Then it descends
 * one level per loop pass, adding a self pair for each org on that level and a pair from each
 * ancestor already recorded for its parent. Finally it flags every pair whose underorg has no
 * descendants.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.util.DBExecutor;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * Title: OrgRelationalRebuildService:
 * </p>
 * <p>
 * Description: 机构归属表SYS_ORGRELATIONAL重建
 * </p>
 * 
 * 
 */
@Service("orgRelationalRebuildService")
public class OrgRelationalRebuildService implements BaseBatchService {

	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		// 根机构编码
		String rootOrgSql = "select orgcode from SYS_ORGANIZATION where orgtype='0root'";	
		// 验证下级机构是否存在
		String orgSubSubExistsSqlFormatter = "select orgcode from SYS_ORGANIZATION where superorgcode in ( SQL )";
		// The existence check and both inserts start one level below the root. Each loop pass
		// nests the existence subquery once more, moving all three one level deeper.
		String orgSubSubExistsSql=orgSubSubExistsSqlFormatter.replace(" SQL ", rootOrgSql);
		// 向机构归属表插入下级机构机构自身关系语句
		String insertOrgSqlFormatter="insert into SYS_ORGRELATIONAL (orgcode,underorg) select orgcode,orgcode from SYS_ORGANIZATION where superorgcode in ( SQL )";
		String insertOrgSql=insertOrgSqlFormatter.replace(" SQL ", rootOrgSql);
		// 向机构归属表插入下级机构归属关系语句
		String insertSubSqlFormatter="insert into SYS_ORGRELATIONAL (orgcode,underorg) select b.orgcode,a.orgcode from (select superorgcode,orgcode from SYS_ORGANIZATION where superorgcode in ( SQL )) a,(select orgcode,underorg from SYS_ORGRELATIONAL) b where a.superorgcode=b.underorg";
		String insertSubSql=insertSubSqlFormatter.replace(" SQL ", rootOrgSql);

		LogUtil.logScreen(batch, "机构归属表处理：-->开始。。。");
		
		// 清空机构归属表
		String cleanSqlStr = "delete from SYS_ORGRELATIONAL";
		// The table must be empty first, or pairs from the last run would be inserted again as
		// duplicates.
		DBExecutor.doModify(cleanSqlStr);
		// 向机构归属表插入根机构自身关系记录
		DBExecutor.doModify("insert into SYS_ORGRELATIONAL (orgcode,underorg) select orgcode,orgcode from SYS_ORGANIZATION where orgtype='0root'");
		// 遍历特定机构及下级机构依次向下构造归属关系
		while (true) {
			String subExistsNum = DBExecutor
					.doQuery("select count(1) as num from (" + orgSubSubExistsSql + ") a");
			// The loop ends at the first level with no orgs. For a root R, child C and grandchild
			// G, pass one adds (C,C) and (R,C), pass two adds (G,G), (R,G) and (C,G), and the
			// pass-three count is 0.
			if (subExistsNum.equals("") || (Integer.parseInt(subExistsNum) == 0))
				break;
			// 向机构归属表插入下级机构机构及归属关系
			DBExecutor.doModify(insertOrgSql);
			DBExecutor.doModify(insertSubSql);
			// These two inserts are rebuilt from the existence query before that query is
			// deepened, so after pass one all three target C's children.
			insertOrgSql=insertOrgSqlFormatter.replace(" SQL ", orgSubSubExistsSql);
			insertSubSql=insertSubSqlFormatter.replace(" SQL ", orgSubSubExistsSql);
			orgSubSubExistsSql=orgSubSubExistsSqlFormatter.replace(" SQL ", orgSubSubExistsSql);
		}
		// 数据处理
		cleanSqlStr="update SYS_ORGRELATIONAL a set underflag='1' where not exists (select 1 from (select * from SYS_ORGRELATIONAL) b where a.underorg=b.orgcode AND b.orgcode<>b.underorg)";
		// underflag becomes '1' where underorg is not the orgcode of any non-self pair, meaning
		// that org has no descendants; in the example that is every row whose underorg is G.
		DBExecutor.doModify(cleanSqlStr);
		cleanSqlStr="update SYS_ORGRELATIONAL set underflag='0' where underflag is null";
		// The rows the previous update skipped get '0', so no row keeps a null flag.
		DBExecutor.doModify(cleanSqlStr);
		LogUtil.logScreen(batch, "机构归属表处理：-->结束。。。");
		
	}

}
