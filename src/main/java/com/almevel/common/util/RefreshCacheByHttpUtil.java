/*
 * Sends cache-refresh POST requests to other server nodes on a background thread. Every public
 * overload funnels into one private method, which commits the current database work and then
 * starts a new thread. When no address list is given, the thread loads node addresses from
 * SYS_NOUN rows whose NOUNSUPER is nodeIPs. Each address is joined with the relative path, posted
 * with the parameters, and the JSON reply's success flag is read. Failures are logged inside the
 * thread and never reach the caller, which returns as soon as the thread starts.
 */
package com.almevel.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能描述：刷新缓存之类的操作的http通知工具。
 * </p>
 */
public class RefreshCacheByHttpUtil {

	/**
	 * 通知其它服务器主节点的刷新缓存http接口
	 * 
	 * @param path
	 *            相对路径，形如：a/b/c/...
	 */
	public static void refreshCacheNotify(String path) {
		refreshCacheNotifyDefault(null, path, null);
	}
	
	/**
	 * 通知其它服务器主节点的刷新缓存http接口
	 * 
	 * @param path
	 *            相对路径，形如：a/b/c/...
	 * @param param
	 *            HTTP请求参数
	 */
	public static void refreshCacheNotify(String path, Map<String, String> param) {
		refreshCacheNotifyDefault(null, path, param);
	}
	
	/**
	 * 通知其它服务器主节点的刷新缓存http接口
	 * 
	 * @param ip
	 *            需要刷新缓存ip地址
	 * @param path
	 *            相对路径，形如：a/b/c/...
	 * @param param
	 *            HTTP请求参数
	 */
	public static void refreshCacheNotify(String ip, String path, Map<String, String> param) {
		List<String> ips = new ArrayList<String>();
		// A single address, even null, becomes a one-element list, so the database lookup is
		// skipped; a null entry is then passed over by the loop and nothing is sent.
		ips.add(ip);
		refreshCacheNotifyDefault(ips, path, param);
	}

	/**
	 * 通知其它服务器主节点的刷新缓存http接口
	 * 
	 * @param ips
	 *            需要刷新缓存ip地址列表
	 * @param path
	 *            相对路径，形如：a/b/c/...
	 * @param param
	 *            HTTP请求参数
	 */
	public static void refreshCacheNotify(List<String> ips, String path, Map<String, String> param) {
		refreshCacheNotifyDefault(ips, path, param);
	}

	/**
	 * 通知刷新缓存，默认方法
	 * 
	 * @param ips
	 *            需要刷新缓存的IP地址列表
	 * @param path
	 *            相对路径，形如：a/b/c/...
	 * @param param
	 *            HTTP请求参数
	 */
	private static void refreshCacheNotifyDefault(List<String> ips, String path, Map<String, String> param) {
		// The commit runs on the caller's thread before the notifier starts, so the caller's
		// pending changes are committed before any node is contacted.
		DBExecutor.doModify("COMMIT");
		List<String> ipsf = ips;
		final String pathf = path;
		final Map<String, String> paramf = param;
		new Thread() {
			public void run() {

				List<String> ipsr = ipsf;
				String pathr = pathf;
				Map<String, String> paramr = paramf;
				try {
					// Only a null list triggers the lookup; an empty list from a caller sends
					// nothing.
					if (ipsr == null) {
						List<Map<String, Object>> doQueryMapList = DBExecutor
								.doQueryMapList("SELECT NOUNNAME AS IP FROM SYS_NOUN WHERE NOUNSUPER='nodeIPs'");
						if (doQueryMapList != null && doQueryMapList.size() > 0) {
							ipsr = new ArrayList<String>();
							for (Map<String, Object> doQueryMap : doQueryMapList) {
								ipsr.add(doQueryMap.get("IP").toString());
							}
						}
					}

					List<String> error = new ArrayList<String>();
					for (String ip : ipsr) {
						if (ip == null || ip.equals(""))
							continue;
						String url = ip;
						pathr = pathr.startsWith("/") ? pathr.substring(1) : pathr;
						url = url.endsWith("/") ? url + pathr : url + "/" + pathr;
						// retryCount starts at 1, so the finally block ends the loop after the
						// first POST whatever its outcome; a reply whose success is true also ends
						// it.
						int retryCount = 1;
						boolean refreshSuccess = true;
						while (refreshSuccess) {
							try {
								LogUtil.logger.info(url + "===" + paramr);
								Map<Object, Object> jsonToMap = JsonUtil.jsonToMap(HttpUtil.doPost(url, paramr));
								// A reply without a success key makes the unboxing throw, which is
								// logged like a failed request.
								refreshSuccess = !(Boolean) jsonToMap.get("success");
							} catch (Exception e) {
								LogUtil.logger.info(e.getMessage(), e);
								System.out.println(url + "----通知失败！");
							} finally {
								retryCount--;
								if (retryCount == 0) {
									error.add(url);
									refreshSuccess = false;
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.logger.error(e.getMessage(), e);
				}
			}
		}.start();
	}
}
