/*
 * Static helpers for a Spring application: classpath and web-root paths, properties loading,
 * client IP lookup from request headers, random digit strings, console input, host IPv4 addresses
 * and database type detection. getDbType reads the JDBC URL and user once, through the
 * sqlSessionTemplate or dataSource bean that ServiceAssistant returns. It caches them in static
 * fields, which getDbUrl, getUserName and the isUsing checks reuse. A configured SQL compatibility
 * type, copied into a static field when the bean starts, overrides the type taken from the URL.
 */
package com.almevel.common.util;

import com.almevel.common.domain.EnumDbType;
import com.almevel.common.exception.ServiceException;

import jakarta.annotation.PostConstruct;
import jakarta.servlet.http.HttpServletRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;

/**
 * Spring creates the serviceAssistant bean first, so the bean lookups in getDbType have a registry
 * to use.
 */
@DependsOn("serviceAssistant")
@Component
public class SystemUtil {
	private final static Logger logger = LoggerFactory.getLogger(SystemUtil.class);
	/**
	 * Empty strings mean "not yet detected"; getDbType fills these three fields, and the getters
	 * call it while they are still empty.
	 */
	private static String dbUrl = "";
	private static String dbType = "";
	private static String userName = "";
	private static String sqlCompatType;
	
	
	/**
	 * A value set before the first getDbType call becomes the database type; once the type is
	 * cached, a new value no longer changes it.
	 */
	public static void setSqlCompatType(String sqlCompatType) {
		SystemUtil.sqlCompatType = sqlCompatType;
	}
	
	public static String getSqlCompatType() {
		return sqlCompatType;
	}
	@Value("${com.almevel.common.util.sqlCompatType}")
    private String configuredSqlCompatType; 
	
	/**
	 * Copies the injected property into the static field once the bean is built, so static callers
	 * can see it without holding the bean.
	 */
	@PostConstruct
    private void init(){
		sqlCompatType=configuredSqlCompatType;
    }
	
	
	/**
	 * 获取当前系统classLoader路径
	 * 
	 * @return
	 */
	public static String getClassLoaderPath() {
		// An empty resource name resolves to the classpath root, so this returns that directory's
		// URL path.
		return getFilePathInClassLoader("");
	}

	/*
	 * 从classloader中获取配置文件路径
	 */
	public static String getFilePathInClassLoader(String propFileName) {
		ClassLoader classLoaderToUse = ClassUtils.getDefaultClassLoader();
		// Falls back to the system class loader when no default loader is available.
		URL resourceUrl = (classLoaderToUse != null ? classLoaderToUse.getResource(propFileName) : ClassLoader
				.getSystemResource(propFileName));
		if (resourceUrl == null) {
			throw new ServiceException("未找到配置文件：" + propFileName);
		}
		return resourceUrl.getPath();
	}

	public static Properties getProperties(String propFileName) {
		try {
			// Merges every resource with this name found on the classpath; an IOException is
			// rethrown as ServiceException.
			return PropertiesLoaderUtils.loadAllProperties(propFileName);
		} catch (IOException e) {
			throw new ServiceException("未找到配置文件：" + propFileName);
		}
	}

	/**
	 * 获取当前系统web根目录路径
	 * 
	 * @return
	 */
	public static String getWebRootPath() {
		String root = SystemUtil.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		// Keeps everything up to and including the slash before WEB-INF; if the path has no
		// /WEB-INF/, lastIndexOf gives -1 and the result is empty.
		root = root.substring(0, root.lastIndexOf("/WEB-INF/") + 1);
		// Only encoded spaces are decoded; other percent escapes stay in the path.
		root = root.replaceAll("%20", " ");
		return root;

	}

	/**
	 * 获取当前登录用户IP地址
	 * @param request
	 * @return
	 */
	public static String getIpAddr(HttpServletRequest request) {
		// Tries the proxy headers in turn, then falls back to the socket peer address; an empty
		// value or "unknown" moves on to the next source.
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}

		// 获取ipv6地址
		if (StringUtil.isNotEmpty(ip) && ip.indexOf("%") > -1) {
			// Drops an IPv6 zone suffix, e.g. "fe80::1%eth0" becomes "fe80::1".
			return ip.substring(0, ip.indexOf("%"));
		}
		return ip;
	}

	/**
	 * 获取指定长度的随机数
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomID(int length) {
		Random random = new Random();
		String randomID = "";
		int size = length;
		// Above 18 digits the result starts with the millisecond clock and only the rest is
		// random; for length 20 and a 13-digit clock value, 7 random digits follow.
		if (length > 18) {
			randomID = String.valueOf(System.currentTimeMillis());
			size = length - randomID.length();
		}
		for (int i = 0; i < size; i++) {
			randomID += String.valueOf(random.nextInt(10));
		}
		return randomID;
	}

	/**
	 * 从键盘获取数据
	 * 
	 * @return String
	 */
	public static String readKey() {
		String line = "";
		BufferedReader stdin = new BufferedReader(new InputStreamReader(
				System.in));

		try {
			line = stdin.readLine();
		} catch (IOException e) {
			throw new ServiceException("从键盘读取数据错误!", e);
		}

		return line.trim();
	}

	/**
	 * 判断数据库类型
	 * 
	 * @return
	 */
	public static synchronized String getDbType() {
		// Once dbType is non-empty, the cached value is returned without touching the database;
		// synchronized makes concurrent first calls run the lookup only once.
		if (StringUtil.isNotEmpty(dbType)) {
			return dbType;
		}
		String dataSource = null;
		// dbType holds db2 from here on, so a later call returns whatever it holds when this call
		// ends, including db2 if the lookup below throws.
		dbType = EnumDbType.db2.name();
		try {
			dataSource = "sqlSessionTemplate";
			SqlSessionTemplate sqlSession = (SqlSessionTemplate) ServiceAssistant
					.getServiceBean(dataSource);
			if (sqlSession == null)
				throw new ServiceException("未加载spring对象[" + dataSource
						+ "]，无法自动获取数据库连接配置，请检查配置文件！");
			Connection con = sqlSession.getConnection();
			// Metadata can't be read from a closed connection, so the raw dataSource bean is asked
			// instead, by reflection, since its class is not known here.
			if (con.isClosed()) {
				dataSource = "dataSource";
				Object obj = ServiceAssistant.getServiceBean(dataSource);
				if (obj == null)
					throw new ServiceException("未加载spring对象[" + dataSource
							+ "]，无法自动获取数据库连接配置，请检查配置文件！");
				Class<?> ownerClass = obj.getClass();
				Method method = null;
				try {
					method = ownerClass.getMethod("getUrl");
					dbUrl = (String) method.invoke(obj);
					method = ownerClass.getMethod("getUsername");
					userName = (String) method.invoke(obj);
				} catch (NoSuchMethodException e) {
					// Data sources without getUrl or getUsername are asked for a live connection;
					// its metadata supplies the URL and user, and it is closed after use.
					method = ownerClass.getMethod("getConnection");
					Object connObj = method.invoke(obj);
					if (!(connObj instanceof Connection))
						throw new ServiceException("无法从数据源[" + dataSource
								+ "]的实现类[" + ownerClass + "]中获取数据库类型");
					Connection conn = (Connection) connObj;
					dbUrl = conn.getMetaData().getURL();
					userName = conn.getMetaData().getUserName();
					conn.close();
				}
			} else {
				DatabaseMetaData metaData = con.getMetaData();
				dbUrl = metaData.getURL();
				userName = metaData.getUserName();
			}
			
			//如果自定义了sql兼容类型，那么以它为准
			if(StringUtil.isNotEmpty(SystemUtil.getSqlCompatType())) {
				logger.info("使用默认数据库类型:"+SystemUtil.getSqlCompatType());
				dbType = SystemUtil.getSqlCompatType();
				return dbType;
			}
			// 为兼容达梦，取正数第1位
			String[] urlParts = dbUrl.split(":");
			if (urlParts.length < 3)
				throw new ServiceException("数据库连接URL[" + dbUrl + "]格式错误，无法判断数据库类型");
			dbType = urlParts[1];
			// 为兼容达梦，将dbType变成oracle，这样达梦数据库将按照oracle来识别
			if (EnumDbType.dm.name().equalsIgnoreCase(dbType)) {
				dbType = EnumDbType.oracle.name();
			}
			logger.info("根据数据库连接URL[" + dbUrl + "]自动判断数据库类型为:" + dbType);
		} catch (Exception e) {
			// Any failure above, including the ServiceExceptions thrown for missing beans, is
			// wrapped again with the name of the bean in use.
			throw new ServiceException("无法从数据源[" + dataSource + "]中获取数据库类型", e);
		}
		return dbType;
	}

	// 判断当前使用的数据库是否是DB2
	public static boolean isUsingDB2() {
		String dbType = SystemUtil.getDbType();

		// The comparison ignores case, so a URL segment or configured value such as "DB2" still
		// matches.
		if (EnumDbType.db2.name().equalsIgnoreCase(dbType)) {
			return true;
		}

		return false;
	}

	// 判断当前使用的数据库是否是Oracle
	public static boolean isUsingOracle() {
		String dbType = SystemUtil.getDbType();

		if (EnumDbType.oracle.name().equalsIgnoreCase(dbType)) {
			return true;
		}

		return false;
	}

	// 判断当前使用的数据库是否是MySQL
	public static boolean isUsingMySQL() {
		String dbType = SystemUtil.getDbType();

		if (EnumDbType.mysql.name().equalsIgnoreCase(dbType)) {
			return true;
		}

		return false;
	}

	/**
	 * Runs database detection when the name has not been read yet.
	 */
	public static String getUserName() {
		if (StringUtil.isNotEmpty(userName)) {
			return userName;
		}
		getDbType();
		return userName;
	}

	public static String getDbUrl() {
		if (StringUtil.isNotEmpty(dbUrl)) {
			return dbUrl;
		}
		getDbType();
		return dbUrl;
	}

	public static List<String> getHostIps() {
		List<String> ipList = new ArrayList<String>();
		try {
			Enumeration<NetworkInterface> netInterfaces = NetworkInterface
					.getNetworkInterfaces();
			while (netInterfaces.hasMoreElements()) {
				NetworkInterface ni = netInterfaces.nextElement();
				Enumeration<InetAddress> ips = ni.getInetAddresses();
				while (ips.hasMoreElements()) {
					InetAddress ip = ips.nextElement();
					// Only non-loopback addresses in dotted IPv4 form are kept, so IPv6 addresses
					// are skipped.
					if (!ip.isLoopbackAddress()
							&& ip.getHostAddress().matches(
									"(\\d{1,3}\\.){3}\\d{1,3}")) {
						ipList.add(ip.getHostAddress());
					}
				}
			}
		} catch (Exception e) {
			// On failure the trace is printed and the addresses collected so far are still
			// returned.
			e.printStackTrace();
		}
		return ipList;
	}
	
	public static void main(String[] args) {
		System.out.println("classpath:" + SystemUtil.getClassLoaderPath());
		System.out.println("WebRootPath:" + SystemUtil.getWebRootPath());
		System.out.println("SystemPath:"
				+ SystemUtil.class.getResource("/").getPath());
		System.out.println("SystemPath:"
				+ System.getProperties().getProperty("user.home"));
		System.out.println("IP:" + SystemUtil.getHostIps());
		SystemUtil.getRandomID(20);
	}
}
