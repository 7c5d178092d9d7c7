package com.almevel.admin.batchmanage.batchService;

import ch.ethz.ssh2.ChannelCondition;
import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.KnownHosts;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 
 * 功能描述 ： 远程／本地 方式执行 shell命令工具类
 */
public class ShellRPCUtil { 
	
	private static String charset = Charset.defaultCharset().toString();// 字符编码
	
	/**
	 * This is 60,000 ms, one minute. It only bounds the wait for the exit status after both output
	 * streams have been read.
	 */
	private static final int TIME_OUT = 1000 * 60;

	/**
	 * 方法描述：连接远程服务器,执行shell命令
	 * 
	 */
	public static Map<String, Object> exec(String connectType,String cmds, String ip, String userName, String password,String keyfilepath, String keyfilePwd) throws Exception {
		// A connectType of "pwd" authenticates with the password, and any other value uses the key
		// file. Failed login throws ServiceException. The result map holds ret, outStr and outErr.
		InputStream stdOut = null;
		InputStream stdErr = null;
		String outStr = "";
		String outErr = "";
		Map<String, Object> map = new HashMap<String, Object>();
		int ret =-1;

		Connection conn = null;
		try {
			conn = new Connection(ip);
			// As ssh does, the server's host key must be the one known for this address in the user's
			// ~/.ssh/known_hosts; an unknown or changed key fails the connection.
			KnownHosts knownHosts = new KnownHosts(new File(System.getProperty("user.home"), ".ssh/known_hosts"));
			conn.connect((hostname, port, serverHostKeyAlgorithm, serverHostKey) -> knownHosts.verifyHostkey(hostname,
					serverHostKeyAlgorithm, serverHostKey) == KnownHosts.HOSTKEY_IS_OK);

			Boolean result=false;
			if("pwd".equals(connectType)){
				result = conn.authenticateWithPassword(userName, password);// 使用密码认证登陆目标服务器 
			}else{
				result = conn.authenticateWithPublicKey(userName, new File(keyfilepath), keyfilePwd);//公钥

			}

			if (result) {
				
				Session session = conn.openSession();
				session.requestPTY("bash");
				
				LogUtil.logger.debug("执行命令:" + cmds);
				session.execCommand(cmds); // 执行命令				
				
				stdOut = new StreamGobbler(session.getStdout());
				String charcode="UTF-8";
				// Stdout is read to its end before stderr is read. Both are decoded as UTF-8, not
				// with the charset field.
				outStr = processStream(stdOut, charcode);
				if(SystemUtil.isUsingOracle() && StringUtil.isNotEmpty(outStr)){
					// On Oracle only the text from the last "Commit" onward is logged. For
					// example, "x Commit y Commit z" logs "Commit z".
					String[] parts=(""+outStr).split("Commit");
					if(parts.length>0){
						LogUtil.logger.debug(("输出流信息:Commit" +parts[parts.length -1]).trim());							
					}else{
						LogUtil.logger.debug("输出流信息:" + outStr);				
					}
				}else{
					LogUtil.logger.debug("输出流信息:" + outStr);				
				}
				
				stdErr = new StreamGobbler(session.getStderr());
				outErr = processStream(stdErr, charcode);
				LogUtil.logger.debug("错误流信息:" + outErr);
				
	            session.waitForCondition(ChannelCondition.EXIT_STATUS, TIME_OUT);
				ret = session.getExitStatus();
				LogUtil.logger.debug("返回值:"+ ret);
				map.put("ret", ret);
				map.put("outStr", outStr);
				map.put("outErr", outErr);
			}  else {
				throw new ServiceException("登录远程机器失败");
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged. The finally block closes the connection first,
			// then the streams.
			throw e;
		} finally {
			if (conn != null) {
				conn.close();
			}
			
			if (stdOut != null) {
				stdOut.close();
			}
			
			if (stdErr != null) {
				stdErr.close();
			}
		}
		return map;
	}

	/**
	 * 方法描述：连接远程服务器,执行shell命令
	 * @param cmds 命令参数
	 * @param ip 服务器IP
	 * @param userName 登录用户
	 * @param password 登录密码
	 */
	public static Map<String, Object> exec(String cmds, String ip,
			String userName, String password) throws Exception {
		return exec("pwd",cmds, ip, userName, password,null,null);
	}

	/**
	 * 方法描述：连接远程服务器,执行shell命令
	 * @param cmds 命令参数
	 * @param ip 服务器IP
	 * @param userName 登录用户
	 * @param keyfilepath 钥匙文件路径
	 */
	public static Map<String, Object> exec(String cmds, String ip,
			String userName, String keyfilepath, String keyfilePwd) throws Exception {
		return exec("key",cmds, ip, userName,null,keyfilepath,keyfilePwd);
	}

 
	/**
	 * 功能描述： 输出缓冲区
	 */
	private static String processStream(InputStream in, String charset) throws Exception {

		byte[] buf = new byte[1024];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int n;
		while ((n = in.read(buf)) != -1) {
			// The bytes are decoded once at the end, so a character split between chunks stays whole.
			bytes.write(buf, 0, n);
		}
		return bytes.toString(charset);
	}

	/**
	 * 方法描述：本地执行shell命令
	 */
	
	public static Map<String, Object> localexe(String[] cmdStr) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Process process = null;
		String outStr = "";
		String errStr = "";
		int exitValue = -1;

		try {
				LogUtil.logger.debug("执行命令:" + ArrayUtils.toString(cmdStr));
				// Each array element is passed as one argument, without shell parsing. Unlike the
				// String overload, a nonzero exit code is returned, not thrown.
				process = Runtime.getRuntime().exec(cmdStr);
				// The error stream is read in its own thread while standard output is read here.
				InputStream errIn = process.getErrorStream();
				FutureTask<String> errTask = new FutureTask<String>(() -> convertStreamToStr(errIn));
				new Thread(errTask).start();
				outStr = convertStreamToStr(process.getInputStream());  // 获取本地执行Shell脚本的返回值
				errStr = errTask.get();
				exitValue = process.waitFor();
				
				LogUtil.logger.debug("返回值:"+ exitValue);
				
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		} catch (InterruptedException e) {
			// Only the waits for the error stream and for the exit throw InterruptedException here, so
			// process is already set. The child is killed before rethrowing.
			process.destroy();
			throw new ServiceException("命令执行中断", e);
		}
		
		map.put("ret", exitValue);
		map.put("outStr", outStr );
		map.put("outErr", errStr);
		
		return map;
	}
	
	/**
	 * 方法描述：本地执行shell命令
	 * @param cmdStr 命令
	 * @return map.get("outStr" 输出内容 ;   map.get("outErr" 错误内容 ; map.get("ret")返回码
	 */
	public static Map<String, Object> localexe(String cmdStr) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		Process process = null;
		String outStr = "";
		String errStr = "";
		int exitValue = -1;

		try {
			LogUtil.logger.debug("执行命令:" + cmdStr);
			// Runtime.exec splits this string on whitespace and uses no shell, so pipes and
			// redirects are passed as plain arguments.
			process = Runtime.getRuntime().exec(cmdStr);
			// The error stream is read in its own thread while standard output is read here.
			InputStream errIn = process.getErrorStream();
			FutureTask<String> errTask = new FutureTask<String>(() -> convertStreamToStr(errIn));
			new Thread(errTask).start();
			outStr = convertStreamToStr(process.getInputStream()); // 获取本地执行Shell脚本的返回值
			errStr = errTask.get();
			exitValue = process.waitFor();
			LogUtil.logger.debug("返回值:"+ exitValue);
		} catch (ExecutionException e) {
			throw (Exception) e.getCause();
		} catch (InterruptedException e) {
			process.destroy();
			throw new ServiceException("命令执行中断", e);
		}

		map.put("ret", exitValue);
		map.put("outStr", outStr);
		map.put("outErr", errStr);
		
		// A nonzero exit throws. The caller never receives the map with that run's output.
		if(0!=exitValue){
			throw new ServiceException("脚本执行失败，返回码为"+exitValue);
		}
		
		return map;
	}

	/**
	 * 方法描述：将输入流转换为String
	 */
	public static String convertStreamToStr(InputStream is) throws Exception {

		// A null stream yields "". A non-null stream is always closed, even when reading fails.
		if (is != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];

			try {
				Reader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (IOException e) {
				throw new ServiceException("读取返回流失败");
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}
}
