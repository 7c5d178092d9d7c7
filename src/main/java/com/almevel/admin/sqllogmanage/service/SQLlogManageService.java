/*
 * Runs one SQL statement from the request, picks query or modify handling from its leading
 * keyword, and records the run in the log table. A query returns column keys, up to 100 rows and a
 * message, while other statements return only a message. The log row is written last, so a
 * statement that throws leaves no entry.
 */
package com.almevel.admin.sqllogmanage.service;

import com.almevel.admin.sqllogmanage.mapper.SysSQLlogMapper;
import com.almevel.admin.sqllogmanage.model.SysSQLlogModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SQLlogManageService extends BaseService<SysSQLlogModel>{
	
	@Autowired
	private SysSQLlogMapper<SysSQLlogModel> sysSQLlogMapper;

	@Override
	public BaseMapper<SysSQLlogModel> getMapper() {
		return sysSQLlogMapper;
	}

	public Map<String, Object> doSQL(SysSQLlogModel sqllog,String account) {
		String sqlType;
		String sqlStr=sqllog.getExesql();
		
		// Null or empty SQL stops here before any execution or logging.
		if(StringUtil.isEmpty(sqlStr)){
			throw new BusinessException("SQL语句包含非法字符，未能传递到后台！");
		}
		
		//SQL类型取第一个空白字符前的关键字（忽略开头的空白），无空白时取整条语句
		String head = sqlStr.trim().replaceAll("\\s", " ");
		// Example: "  SELECT\n* FROM t" trims and normalizes to "SELECT * FROM t", space at index
		// 6, type "select". "COMMIT" has no space and is used whole.
		int spaceIndex = head.indexOf(' ');
		sqlType = (spaceIndex < 0 ? head : head.substring(0, spaceIndex)).toLowerCase();
		// So a statement opening with WITH, such as a common table expression, goes down the query
		// path.
		if(sqlType.startsWith("with")){
			sqlType = "select";
		}
		sqllog.setSqltype(sqlType);
		Map<String, Object> map = new HashMap<>();
		int num =0;
		if("select".equals(sqlType)){
			List<Map<String, Object>> list = null;
			try{
				list = DBExecutor.doQueryMapList(sqlStr);
			}catch(Exception e){
				throw new BusinessException("SQL语句执行失败！错误信息："+e.getMessage(),e);
			}
			map.put("type", "list");
			num = list.size();
			
			if(num>0){
				// Column names come from the first row. An empty result puts no "keys" entry in
				// the map.
				map.put("keys", list.get(0).keySet());
			}
			// Only the first 100 rows are returned, so 250 rows give a 100-row sublist and a
			// message naming 250.
			int maxSize = 100;
			if(num > maxSize){
				map.put("list", list.subList(0, maxSize));
				map.put("msg", "SQL执行成功，共查询数据" + num +"条，数据量过多，仅显示前" + maxSize +"条");
			}else{
				map.put("list", list);
				map.put("msg", "SQL执行成功，共查询数据"+num+"条");
			}
		}else{
			try{
				num = DBExecutor.doModify(sqlStr);
			}catch(Exception e){
				throw new BusinessException("SQL语句执行失败！错误信息："+e.getMessage(),e);
			}
			// Other modify statements still log the count from doModify but report a plain success
			// message.
			if("insert".equals(sqlType) || "update".equals(sqlType) || "delete".equals(sqlType)){
				map.put("msg", "SQL执行成功，共处理数据"+num+" 条");
			}else{
				map.put("msg", "SQL执行成功");
			}
		}
		// Reached only after execution succeeded, since both failure paths throw first.
		sqllog.setExeoper(account);
		sqllog.setExedate(DateUtil.getCurTime());
		sqllog.setResultNum(num);
		sysSQLlogMapper.add(sqllog);
		return map;
	}
	
	
}
