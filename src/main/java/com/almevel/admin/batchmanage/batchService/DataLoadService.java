/*
 * Loads one table's data file into the configured database (DB2, Oracle or MySQL) by building
 * shell command strings and running them, either on this host through /bin/sh or remotely through
 * ShellRPCUtil.exec. process reads batch.properties, takes the system code and table name from the
 * batch's method setting, works out the load date and the data directory, and checks that the
 * success-marker file exists before any load command runs. Each database branch builds its own
 * load command from per-system keys. execCommand runs each command and masks the password in logs.
 * db2result and mysqlresult parse the tool output and throw when the counts show a problem.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 数据导入
 *
 */
@Service("dataLoadService")
public class DataLoadService implements BaseBatchService {

	/**
	 * Parsed by regex in each branch for the host and the database name; the default value has
	 * none of the separators those patterns need, so the host would come out empty.
	 */
	@Value("${jdbc.url:127.0.0.1}")
	private String jdbcurl;
	@Value("${jdbc.username:db2inst1}")
	private String username;
	/**
	 * Embedded in the load commands; maskPassword replaces it with asterisks before a command is
	 * logged.
	 */
	@Value("${jdbc.password:db2inst1}")
	private String password;

	/**
	 * useType value that runs commands locally through /bin/sh; any other value runs them remotely
	 * over ShellRPCUtil.exec with the connect settings.
	 */
	private static final String CONSTANT_USERTYPE = "db";

	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		//获取工作日期
		String workDate = paramMap.get("workDate");
		String useType = AdminUtil.queryParamValue("BATCHSTARTMODE");

		// Every failure below, including the BusinessException for a missing marker file, is
		// rethrown as a ServiceException with a load-failure prefix.
		try {
			// 从配置文件中读取
			Properties properties = SystemUtil.getProperties("batch.properties");
			// 装载表日期
			int diffdays = Integer.valueOf(properties.getProperty("diffdays"));
			//数据文件路径
			String filePath = properties.getProperty("filePath");
			// These five settings are only passed through to ShellRPCUtil for remote execution.
			String connectType = properties.getProperty("connectType");
			String connectUser = properties.getProperty("connectUser");
			String connectPwd = properties.getProperty("connectPwd");
			String keyfilepath  = properties.getProperty("keyfilepath");
			String keyfilePwd = properties.getProperty("keyfilePwd");
			//表名，系统名
			String systemName = "";
			String datafileName = "";
			String paramTabName = "";
			Map<String, String> loadMap = new HashMap<String, String>();
			//参数为 系统代码 表名
			String[] stepInfo = batch.getMethodimpls().split(" ");
			// The method setting is split on single spaces and must give exactly two tokens: "sys
			// sys_user" gives system "sys" and table "sys_user", while a doubled space gives three
			// tokens and is rejected.
			if (stepInfo.length == 2) {
				systemName = stepInfo[0];
				paramTabName = stepInfo[1];
			} else {
				throw new ServiceException("参数配置不正确：" + batch.getMethodimpls() +"正确格式系统代码 表名,例sys sys_user");
			}

			//加载日期
			String dataStr = calLoadDate(workDate, diffdays);
			// replaceParam substitutes these two keys into the filename and okfilename templates
			// read for each system.
			loadMap.put("tableName", paramTabName);
			loadMap.put("dataDate", dataStr);
			//　文件路径格式: filePath/headOrgCode/date/data/system/
			String midpath = filePath + "/" + batch.getHeadOrgCode() + "/" + dataStr + "/";
			// With filePath "/data", head org "H1" and system "sys" this is
			// "/data/H1/<dataDate>/data/sys/".
			String datapath = midpath + "data/" + systemName + "/";
			/**
			 * DB2导入
			 */
			if (SystemUtil.isUsingDB2()) {
				// DB2
				// 数据库地址
				String dbAddress = getRegex(jdbcurl,"//(.*?):");
				// 数据库名
				String dbname = jdbcurl.substring(jdbcurl.lastIndexOf("/") + 1);
				// Per-system keys look like "DB2.sys.loadtype", so one properties file can
				// describe several source systems.
				String cfgKey = "DB2" + "." + systemName + ".";

				String loadtype =  properties.getProperty(cfgKey + "loadtype");
				String coldel =  properties.getProperty(cfgKey + "coldel");
				String codepage =  properties.getProperty(cfgKey + "codepage");
				String chardel =  properties.getProperty(cfgKey + "chardel");
				String dateformat =  properties.getProperty(cfgKey + "dateformat");
				String timestampformat =  properties.getProperty(cfgKey + "timestampformat");
				String savecount = properties.getProperty(cfgKey + "savecount");
				String filename = properties.getProperty(cfgKey + "filename");
				String okfilename = properties.getProperty(cfgKey + "okfilename");
				String okfile = StringUtil.replaceParam(okfilename, loadMap);
				datafileName = StringUtil.replaceParam(filename, loadMap);
				// A data file name with no "." makes lastIndexOf return -1, so substring throws;
				// the log file name is the data file name minus its extension.
				String logName = datafileName.substring(0, datafileName.lastIndexOf("."));
				//判断成功标志文件是否存在
				fileIsOK(datapath + okfile, dbAddress, connectUser, connectPwd, useType, batch, connectType, keyfilepath,keyfilePwd);
				String commandStr = "";
				// The shell keeps LOAD's exit code in a variable named after the table and exits
				// with it after "db2 connect reset", so the reset cannot hide a failed load. With
				// codepage "1208", coldel "," and savecount "1000", dealcfg yields "codepage=1208
				// coldel, ... SAVECOUNT 1000".
				if ("del".equals(loadtype)) {
					commandStr = "db2 connect to " + dbname + " user " + username + " using " + password + " && db2 'load from "
							+ datapath + datafileName + " of del "
							+ "modified by " + dealcfg(codepage, "codepage", "=")	+ dealcfg(coldel, " coldel", "")
							+ dealcfg(chardel," chardel", "") + " delprioritychar" + dealcfg(dateformat," DATEFORMAT", "=")
							+ dealcfg(timestampformat, " TIMESTAMPFORMAT", "=") + dealcfg(savecount, " SAVECOUNT", " ")+ " "
							+ "MESSAGES " + datapath + logName + ".log replace into " + paramTabName + " nonrecoverable"
							+ "' ; " + paramTabName + "=$? ; db2 connect reset ; exit $" + paramTabName;
				} else if ("ixf".equals(loadtype)) {
					// IXF files carry their own format, so no modifier clause is built.
					commandStr = "db2 connect to " + dbname + " user " + username + " using " + password + " && db2 'load from "
							+ datapath + datafileName + " of ixf "
							+ " "
							+ "MESSAGES " + datapath + logName + ".log replace into " + paramTabName + " nonrecoverable"
							+ "' ; " + paramTabName + "=$? ; db2 connect reset ; exit $" + paramTabName;
				} else {
					// A missing loadtype is also reported here, as "null".
					throw new ServiceException("导入文件格式配置错误:" + loadtype);
				}
				Map<String, Object> map = execCommand(batch, useType, commandStr, "导入命令", connectType, dbAddress, connectUser, connectPwd,keyfilepath,keyfilePwd);
				Integer ret = (Integer) map.get("ret");
				String outStr = (String) map.get("outStr");
				// db2result throws on bad counts or exit codes; on success it returns only the
				// matched count lines for the log.
				String info = db2result(ret, outStr);
				LogUtil.debug(batch, "数据加载完成,加载信息:" + info);
			} else if (SystemUtil.isUsingOracle()) { //oracle
				String cfgKey = "ORACLE" + "." + systemName + ".";
				// For "jdbc:oracle:thin:@h:1521:orcl" the host is "h" and the name is "orcl",
				// taken after the last colon.
				String dbAddress = getRegex(jdbcurl, "@(.*?):");
				String dbname = jdbcurl.substring(jdbcurl.lastIndexOf(":") + 1);
				String filename = properties.getProperty(cfgKey + "filename");
				String okfilename = properties.getProperty(cfgKey + "okfilename");
				//oracle sqlldr 参数
				String errors = properties.getProperty(cfgKey + "errors");
				String rows = properties.getProperty(cfgKey + "rows");
				String characterset = properties.getProperty(cfgKey + "characterset");
				String str = properties.getProperty(cfgKey + "str");
				String terminated = properties.getProperty(cfgKey + "fields.terminated");
				String enclosed = properties.getProperty(cfgKey + "optionally.enclosed");
				//sqlldr　文件时间/时间戳附加转换
				String datestr = properties.getProperty(cfgKey + "date");
				String timestampstr = properties.getProperty(cfgKey + "timestamp");
				String okfile = StringUtil.replaceParam(okfilename, loadMap);
				datafileName = StringUtil.replaceParam(filename, loadMap);
				String logName = datafileName.substring(0, datafileName.lastIndexOf("."));
				//判断成功标志文件是否存在
				fileIsOK(datapath + okfile, dbAddress, connectUser, connectPwd, useType, batch, connectType, keyfilepath,keyfilePwd);
				// 生成ctl文件路径
				String ctlpath = filePath + "/" + batch.getHeadOrgCode() + "/" + "orclCtl/";
				//生成CTL文件
				StringBuffer ctlsbf = new StringBuffer();
				// The control file text is passed inside a double-quoted echo. The Java "\\\""
				// gives the shell \", which echo writes as a plain quote around the str
				// terminator. The column list with its date and timestamp masks comes from
				// oracleCtl.
				ctlsbf.append("OPTIONS (DIRECT=TRUE, ERRORS=" + errors + ", rows=" + rows + ") \n")
						.append("UNRECOVERABLE \n").append("load data \n")
						.append("CHARACTERSET " + characterset + "\n")
						.append("INFILE '" + datapath + datafileName +  "' \\\"str " + str + "\\\" \n")
						.append("truncate into table " + paramTabName + "\n")
						.append("FIELDS TERMINATED BY " + terminated + "\n")
						.append("OPTIONALLY ENCLOSED BY "+ enclosed +"\n")
						.append("trailing nullcols \n")
						.append(oracleCtl(paramTabName, datestr, timestampstr));
				//　生成ctl文件命令
				String creatCtlCmd = "echo \"" + ctlsbf + "\" > "+ ctlpath + paramTabName + ".ctl";
				// The control file must be written before sqlldr runs, so a nonzero exit code
				// stops the load here.
				Map<String,Object> map1 = execCommand(batch, useType,creatCtlCmd, "生成ctl文件命令", connectType, dbAddress, connectUser, connectPwd,keyfilepath,keyfilePwd);
				Integer ret1 = (Integer)map1.get("ret");
				if (ret1 != 0){
					throw new ServiceException("生成ctl文件失败,错误码:"+ret1);
				}

				// sqlldr writes its log and bad-record files next to the data file, under the data
				// file's base name.
				String commandStr = " sqlldr " + username + "/" +  password+"@"+ dbname + " control="+ ctlpath +paramTabName + ".ctl  " +
						"log=" + datapath + logName + ".log  " +
						"bad=" + datapath + logName + ".bad ";
				Map<String, Object> map2 = execCommand(batch, useType, commandStr, "导入命令", connectType, dbAddress, connectUser, connectPwd, keyfilepath, keyfilePwd);
				Integer ret2 = (Integer) map2.get("ret");
				String outStr = (String) map2.get("outStr");
				if (ret2 != 0) {
					throw new ServiceException("脚本执行失败,错误码:" + ret2);
				}
				// getRegex keeps the last text between "logical" and the next ".", so info holds
				// only the end of the sqlldr output.
				String info = getRegex(outStr, "logical(.*?)\\.");
				LogUtil.debug(batch, "数据加载完成,加载信息:" + info);
			} else if (SystemUtil.isUsingMySQL()) { //MySQL
				String cfgKey = "MYSQL" + "." + systemName + ".";
				String fromcode = properties.getProperty(cfgKey + "fromcode");
				String tocode = properties.getProperty(cfgKey + "tocode");
				String terminated = properties.getProperty(cfgKey + "fields-terminated-by");
				String optionally = properties.getProperty(cfgKey + "fields-optionally-enclosed-by");
				String lines = properties.getProperty(cfgKey + "lines-terminated-by");
				String filename = properties.getProperty(cfgKey + "filename");
				String okfilename = properties.getProperty(cfgKey + "okfilename");
				String okfile = StringUtil.replaceParam(okfilename, loadMap);
				datafileName = StringUtil.replaceParam(filename, loadMap);
				String logName = datafileName.substring(0, datafileName.lastIndexOf("."));
				// The host is the text between "//" and the first ":" after it.
				String dbAddress = getRegex(jdbcurl, "//(.*?):");
				String dbname = getRegex(jdbcurl, "//.*?:.*?/(.*?)\\u003F");
				//判断成功标志文件是否存在
				fileIsOK(datapath + okfile, dbAddress, connectUser, connectPwd, useType, batch, connectType, keyfilepath,keyfilePwd);
				// 临时目录
				String tmpPath = midpath + "temp";
				// The copied or converted file goes to midpath/temp/<system>/<table>.txt.
				String systmpPath = tmpPath + "/" + systemName;

				// mysqlimport takes the target table from the file's base name, which is why the
				// file is renamed to the table name below. --delete empties the table before the
				// import.
				String mysqlimport = "mysqlimport -u" + username + " -p" + password +
						" --delete --local --fields-terminated-by=" + terminated +
						" --fields-optionally-enclosed-by=" + optionally +
						" --lines-terminated-by=" + lines + " " + dbname;
				//判断临时目录是否存在,不存在则创建
				String tmpCmd = "(ls " + tmpPath + "||mkdir -p " + tmpPath + ") && " + "ls " + systmpPath + " || mkdir -p " + systmpPath;
				LogUtil.debug(batch, "执行临时文件夹是否存在命令:" + tmpCmd);
				// This step calls ShellRPCUtil directly instead of execCommand, so a remote run
				// does not source .bash_profile and the command is logged as built.
				if (CONSTANT_USERTYPE.equals(useType)) {
					String[] command = new String[]{"/bin/sh", "-c", tmpCmd};
					Map<String, Object> map = ShellRPCUtil.localexe(command);
					Integer ret = (Integer) map.get("ret");
					if (ret != 0) {
						throw new ServiceException("创建临时文件夹失败,错误码:" + ret);
					}
				} else {
					Map<String, Object> map = ShellRPCUtil.exec(connectType, tmpCmd, dbAddress, connectUser,connectPwd, keyfilepath, keyfilePwd);
					Integer ret = (Integer) map.get("ret");
					if (ret != 0) {
						throw new ServiceException("创建临时文件夹失败,错误码:" + ret);
					}
				}
				//文件转码
				if (!StringUtil.isEmpty(fromcode) && !StringUtil.isEmpty(tocode)) {
					//转资源data系统格式数据到临时系统目录并更改文件名
					String iconvCmd = "iconv -c -f " + fromcode + " -t " + tocode + " " + datapath + datafileName + " > " + systmpPath + "/" + paramTabName + ".txt ";
					// iconv -c drops characters it cannot convert instead of failing, and writes
					// the result under the table name.
					Map<String, Object> convertMap = execCommand(batch, useType, iconvCmd, "转换编码格式命令", connectType, dbAddress, connectUser, connectPwd, keyfilepath, keyfilePwd);
					Integer ret1 = (Integer) convertMap.get("ret");
					if (ret1 != 0) {
						throw new ServiceException("数据编码转换失败,错误码:" + ret1);
					}
				}else {
					//复制data系统目录数据到临时系统目录并更改文件名
					String cpcmd = "cp " + datapath + datafileName  + " " + systmpPath + "/" + paramTabName + ".txt";
					Map<String, Object> cpmap = execCommand(batch,useType, cpcmd,"复制文件命令", connectType, dbAddress, connectUser, connectPwd,keyfilepath,keyfilePwd);
					Integer ret1 = (Integer) cpmap.get("ret");
					if (ret1 != 0) {
						throw new ServiceException("复制文件失败,错误码:" + ret1);
					}
				}
				//执行导入命令（输出先写入日志文件再打印，mysqlimport 失败时命令返回其返回码）
				String impCmd = mysqlimport + " " + systmpPath + "/" + paramTabName + ".txt > " + datapath + logName + ".log && cat "
						+ datapath + logName + ".log";
				// The output goes to the log file first and is then printed with cat; because of
				// "&&" the cat runs only if mysqlimport succeeded, and a failure returns
				// mysqlimport's own exit code.
				Map<String, Object> map = execCommand(batch, useType, impCmd, "导入命令", connectType, dbAddress, connectUser, connectPwd, keyfilepath, keyfilePwd);
				Integer ret2 = (Integer) map.get("ret");
				if (ret2 != 0) {
					throw new ServiceException("导入数据失败,错误码:" + ret2);
				}
				// Concatenating with "" turns a null output into the text "null", so split in
				// mysqlresult still works.
				String outStr = "" + map.get("outStr");
				String info = mysqlresult(ret2, outStr);
				LogUtil.debug(batch, "数据加载完成,加载信息:" + info);
			}
		} catch (Exception e) {
			throw new ServiceException("数据加载失败," + e.getMessage(), e);
		}
	}

	/**
	 * 根据输入的系统用户类型执行命令
	 *
	 * @param batch
	 * @param useType : 使用哪个用户执行命令
	 * @param cmds      : 执行的命令
	 * @param printinfo : 打印信息
	 * @param connectType : 连接方式
	 * @param dbAddress :  数据库地址
	 * @param connectUser : 连接用户
	 * @param connectPwd :　连接密码
	 * @return
	 * @throws Exception
	 */
	private Map<String, Object> execCommand(SysBatchControlModel batch,
											String useType, String cmds, String printinfo, String connectType, String dbAddress, String connectUser, String connectPwd, String keyfilepath, String keyfilePwd) throws Exception {
		// "/bin/sh -c" is needed because the commands rely on "&&", ";", ">" and variable
		// expansion.
		if (CONSTANT_USERTYPE.equals(useType)) {
			String[] command = new String[] { "/bin/sh", "-c", cmds };
			LogUtil.debug(batch, "执行" + printinfo + ":" + maskPassword(cmds));
			return ShellRPCUtil.localexe(command);
		} else {
			// A remote command first loads the remote user's .bash_profile, so the database tools
			// run in that profile's environment.
			cmds = "source .bash_profile && " + cmds;
			LogUtil.debug(batch, "执行" + printinfo + ":" + maskPassword(cmds));
			return ShellRPCUtil.exec(connectType, cmds, dbAddress, connectUser, connectPwd, keyfilepath, keyfilePwd);
		}
	}

	/*
	 * 日志输出前隐藏命令中的数据库密码
	 */
	private String maskPassword(String text) {
		// With an empty password, replace("") would insert the mask between every character, so
		// the text is returned unchanged.
		if (text == null || StringUtil.isEmpty(password)) {
			return text;
		}
		return text.replace(password, "******");
	}

	/**
	 * 判断文件夹内是否存在标志文件(成功或失败标志判断)
	 *
	 * @param tableOkPath ： 判断文件绝对路径
	 * @param dbAddress : 数据库地址
	 * @param connectUser : 连接用户名
	 * @param connectPwd : 连接密码
	 * @param useType  : 使用哪个用户执行命令
	 * @param batch : 调度信息
	 * @param connectType : 连接方式
	 * @throws Exception
	 */
	private void fileIsOK(String tableOkPath, String dbAddress, String connectUser,
						  String connectPwd, String useType, SysBatchControlModel batch, String connectType, String keyfilepath, String keyfilePwd) throws Exception{
		// A local check uses File.exists on this host; a remote check relies on the exit code of
		// ls on the database host.
		if(CONSTANT_USERTYPE.equals(useType)){
			LogUtil.debug(batch, "成功标志文件路径:" + tableOkPath);
			File okFile = new File(tableOkPath);
			if(!okFile.exists()){
				throw new BusinessException("未发现成功标志文件");
			}
		}else{
			String execmd = "ls " + tableOkPath;
			LogUtil.debug(batch, "成功标志文件命令:" + execmd);
			Map<String, Object> map = ShellRPCUtil.exec(connectType, execmd, dbAddress,connectUser, connectPwd, keyfilepath, keyfilePwd);
			Integer ret = (Integer) map.get("ret");
			if(ret != 0){
				throw new BusinessException("未发现成功标志文件");
			}
		}
	}
	/**
	 * 拼接oracle ctl文件脚本sql
	 *
	 * @param tableName : 表名
	 * @param dateStr : 时间转换字符串
	 * @param timeStr : 时间戳转换字符串
	 * @return
	 */
	private String oracleCtl(String tableName, String dateStr, String timeStr){
		StringBuffer colsbf = new StringBuffer();
		// The table name is upper-cased to match the dictionary, and rows come in column_id order
		// so the fields line up with the file's columns. DATA_LENGTH is converted with to_char, so
		// the cast to String below holds.
		List<Map<String, Object>> listMap = DBExecutor.doQueryMapList("select COLUMN_NAME,DATA_TYPE,to_char(DATA_LENGTH) as DATA_LENGTH from user_tab_columns t where t.TABLE_NAME = '"+ tableName.toUpperCase() +"' order by column_id");
		colsbf.append("( ");
		int i = 0;
		for (Map<String, Object> map : listMap) {
			// A separator goes before every column except the first.
			if (i != 0){
				colsbf.append(",\n");
			}
			i++;
			String datatype = (String) map.get("DATA_TYPE");
			String colname = (String) map.get("COLUMN_NAME");
			Integer len = Integer.valueOf((String) map.get("DATA_LENGTH"));
			colsbf.append(colname);
			// VARCHAR2(300) becomes "NAME CHAR(300)"; VARCHAR2(50) stays as the bare name.
			if("VARCHAR2".equals(datatype)){
				if (len>=200){
					colsbf.append(" CHAR("+ len +")");
				}
				continue;
			}
			if("DATE".equals(datatype)){
				colsbf.append(" " + datatype).append(" " + dateStr);
				continue;
			}
			// Matches any type containing TIMESTAMP, such as "TIMESTAMP(6)". Other types, such as
			// NUMBER, keep only their name.
			if(datatype.indexOf("TIMESTAMP") >-1){
				colsbf.append(" " + datatype).append(" " + timeStr);
			}
		}
		colsbf.append(")");
		return colsbf.toString();
	}
	/*
	 * 计算装载的日期
	 */
	private String calLoadDate(String workDate, int diffdays) {
		// workDate is parsed, shifted by diffdays through DateUtil.calDay and formatted as
		// yyyy-MM-dd for paths and file names.
		return DateUtil.dateToStr(DateUtil.calDay(DateUtil.strToDate(workDate),diffdays),"yyyy-MM-dd");
	}

	/*
	 * 处理配置文件的key对应key对应val配置信息
	 */
	private String dealcfg(String keyVal, String keyCode ,String connector, String delimiter){
        if(StringUtil.isEmpty(keyVal)) {
            return "";
        }
		// ("1208", "codepage", "=") gives "codepage=1208"; (",", " coldel", "") gives " coldel,".
		// A null or empty value adds nothing.
		return keyCode + connector + delimiter + keyVal.trim() + delimiter;
	}

	private String dealcfg(String keyVal, String keyCode ,String connector){
		return dealcfg(keyVal, keyCode, connector, "");
	}

	/**
	 * 正则表达式获取指定字符串
	 *
	 * @param info: 实际字符串
	 * @param pattern:　正则表达式
	 * @return
	 */
	private String getRegex(String info, String pattern) {
		// Returns group 1 of the last match, or "" if nothing matches. A null input or a pattern
		// with no group raises an exception, which is wrapped as a ServiceException.
		String str = "";
		try {
			Pattern r = Pattern.compile(pattern);
			Matcher m = r.matcher(info);
			while(m.find()) {
				str= m.group(1);
			}
		}catch (Exception e){
			throw new ServiceException("获取数据失败" + info, e);
		}
		if(StringUtil.isEmpty(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 返回输出状态信息过滤
	 *
	 * @param ret 命令返回状态码
	 * @param outStr 过滤出来的语句
	 * @return
	 */
    private String db2result(int ret, String outStr) {
		//过滤行
		String[] result = outStr.split("\n");
		int read     = 0;
		int skipped  = 0;
		int loaded   = 0;
		int rejected = 0;
		int deleted = 0;
		int committed = 0;
		int cnt = 0;
		String info = "";
		StringBuffer bs = new StringBuffer();
		for (String str : result) {
			// Each count is the text after "=", trimmed and without "\r", so "Number of rows read
			// = 10" gives 10.
			if(("" + str).indexOf("Number of rows read") > -1){
				read =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			if(("" + str).indexOf("Number of rows skipped") > -1){
				skipped =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			if(("" + str).indexOf("Number of rows loaded") > -1){
				loaded =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			if(("" + str).indexOf("Number of rows rejected") > -1){
				rejected =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			if(("" + str).indexOf("Number of rows deleted") > -1){
				deleted =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			if(("" + str).indexOf("Number of rows committed") > -1){
				committed =  Integer.valueOf(str.substring(str.indexOf("=") + 1).trim().replace("\r", ""));
				cnt ++;
				bs.append(str+"\n");
			}
			// Scanning stops once all six count lines have been seen.
			if(cnt==6){
				break;
			}
		}
		// Each later check overwrites info, so an exit code other than 0 or 2 wins, then any
		// deleted, rejected or skipped rows, then a read/loaded/committed mismatch. Exit 2 with
		// read, loaded and committed all 10 and no rejects passes without error.
		if(ret==2 && read==0){
			info = "未发现数据文件";
		}
		if((read!=loaded || loaded!=committed || read==0) && ret!=0){
			info = "数据 read:"+read+" loaded:"+loaded+" committed:"+committed;
		}
		// With exit code 0 and three rejected rows this throws "数据 deleted:0 rejected:3
		// skipped:0".
		if(deleted!=0 || rejected!=0 || skipped!=0){
			info = "数据 deleted:"+deleted+" rejected:"+rejected+" skipped:"+skipped;
		}
		if(ret!=0 && ret!=2){
			info = "错误码:"+ret;
		}
		if(StringUtil.isNotEmpty(info)){
			throw new ServiceException(info);
		}
		return bs.toString();
	}
	/**
	 * 返回输出状态信息过滤
	 *
	 * @param ret 命令返回状态码
	 * @param outStr 过滤出来的语句
	 * @return
	 */
	private String mysqlresult(int ret, String outStr) {
		//过滤行
		String[] result = outStr.split("\n");
		String info = "";
		for (String str : result) {
			// The first line containing "Records" decides the result, but both regexes scan the
			// whole output. "Records: 5 Deleted: 0 Skipped: 0 Warnings: 0" passes; a nonzero count
			// throws.
			if(("" + str).indexOf("Records") > -1){
				String deleted = getRegex(outStr, "Deleted:(.*?)Skipped");
				String skipped = getRegex(outStr, "Skipped:(.*?)Warnings");
				if("0".equals(deleted.trim()) &&"0".equals(skipped.trim())){
					info = str;
				}else{
					throw new ServiceException("数据加载错误信息：" + str);
				}
				break;
			}
		}
		// Output with no "Records" line returns an empty string rather than failing.
		return info;
	}


}
