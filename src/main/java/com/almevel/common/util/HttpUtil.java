/*
 * Sends HTTP GET and POST requests through a client from SSLClientCustom and returns the response
 * body as text. Each public method only builds its request (query string, form body or JSON body)
 * and hands it to sendReqAndAnal, which executes it, accepts only status 200, reads the body and
 * closes both the response and the client before returning. Build, send and read failures become
 * ServiceException, while a non-200 status becomes BusinessException. The URL and parameters are
 * passed along only so that error messages can show them.
 */
package com.almevel.common.util;

import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 基于httpclient的http助手类，httpclient对象由SSLClientCustom类提供<br>
 * <br>
 * 每次请求完成后关闭response与httpclient对象<br>
 * 
 */
public class HttpUtil {

	/**
	 * 远程调用接口，期望应答为文本
	 * 
	 * @param url
	 *            对端url
	 * @param param
	 *            url参数
	 * @return 远程调用响应返回内容
	 * @exception ServiceException
	 *                解析请求异常时抛出<br>
	 *                详细原因：url不合法或url参数包含特殊字符时，转义异常<br>
	 *                解析失败时，解析请求异常
	 * @exception ServiceException
	 *                发送请求失败时抛出<br>
	 *                详细原因：目标地址及端口号错误时，客户端协议错误<br>
	 *                网络问题时，网络读写错误<br>
	 * @exception BusinessException
	 *                远程服务应答失败时返回<br>
	 *                详细原因：应答状态码不为200时，认为应答失败
	 * @exception ServiceException
	 *                应答包无效时返回<br>
	 *                详细原因：应答包解析失败时，解析内容错误<br>
	 *                网络问题时，IO读写错误
	 */
	public static String doGet(String url, Map<String, String> param) {
		// Stays null only when building fails, and that path throws, so HttpGet never receives a
		// null URI.
		URI uri = null;
		try {
			URIBuilder builder = new URIBuilder(url);
			if (param != null) {
				for (String key : param.keySet()) {
					builder.addParameter(key, param.get(key));
				}
			}
			uri = builder.build();
		} catch (URISyntaxException e) {
			// The map is turned into JSON only for the message text.
			throw new ServiceException("构建URL失败，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		}
		return sendReqAndAnal(new HttpGet(uri), url, param);
	}

	/**
	 * 远程调用接口，期望应答为文本
	 * 
	 * @param url
	 *            对端url
	 * @return 远程调用响应返回内容
	 * @exception ServiceException
	 *                解析请求异常时抛出<br>
	 *                详细原因：url不合法或url参数包含特殊字符时，转义异常 <br>
	 *                解析失败时，解析请求异常
	 * @exception ServiceException
	 *                发送请求失败时抛出<br>
	 *                详细原因：目标地址及端口为空或错误时，客户端协议错误<br>
	 *                网络问题时，网络读写错误
	 * @exception BusinessException
	 *                远程服务应答失败时返回<br>
	 *                详细原因：应答状态码不为200时，认为应答失败
	 * @exception ServiceException
	 *                应答包无效时返回<br>
	 *                详细原因：应答包解析失败时，解析内容错误<br>
	 *                网络问题时，IO读写错误
	 */
	public static String doGet(String url) {
		// A null map skips the parameter loop, so the URL is sent with only the query it already
		// contains.
		return doGet(url, null);
	}

	/**
	 * 远程调用接口，以表单形式提交参数
	 * 
	 * @param url
	 *            对端url
	 * @param param
	 *            表单参数
	 * @return 远程调用响应返回内容
	 * @exception ServiceException
	 *                发送请求失败时抛出<br>
	 *                详细原因：目标地址及端口为空或错误时，客户端协议错误<br>
	 *                网络问题时，网络读写错误
	 * @exception BusinessException
	 *                远程服务应答失败时返回<br>
	 *                详细原因：应答状态码不为200时，认为应答失败
	 * @exception ServiceException
	 *                应答包无效时返回<br>
	 *                详细原因：应答包解析失败时，解析内容错误<br>
	 *                网络问题时，IO读写错误
	 */
	public static String doPost(String url, Map<String, String> param) {
		HttpPost httpPost = new HttpPost(url);
		// With a null map no entity is set and the POST has no body; an empty map still sets a
		// form entity with zero pairs.
		if (param != null) {
			List<NameValuePair> paramList = new ArrayList<>();
			for (Map.Entry<String, String> stringStringEntry : param.entrySet()) {
				paramList.add(new BasicNameValuePair(stringStringEntry.getKey(), stringStringEntry.getValue()));
			}
			// The form is encoded as application/x-www-form-urlencoded in UTF-8; for example
			// {name="a b"} becomes the body name=a+b.
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(paramList, Consts.UTF_8);
			httpPost.setEntity(urlEncodedFormEntity);
		}
		return sendReqAndAnal(httpPost, url, param);
	}

	/**
	 * 远程调用接口，不带参数的POST请求
	 * 
	 * @param url
	 *            对端url
	 * @return 远程调用响应返回内容
	 * @exception ServiceException
	 *                发送请求失败时抛出<br>
	 *                详细原因：目标地址及端口为空或错误时，客户端协议错误<br>
	 *                网络问题时，网络读写错误
	 * @exception BusinessException
	 *                远程服务应答失败时返回<br>
	 *                详细原因：应答状态码不为200时，认为应答失败
	 * @exception ServiceException
	 *                应答包无效时返回<br>
	 *                详细原因：应答包解析失败时，解析内容错误<br>
	 *                网络问题时，IO读写错误
	 */
	public static String doPost(String url) {
		// Passing null means no entity is attached, so the request carries no body.
		return doPost(url, null);
	}

	/**
	 * 远程调用接口，以JSON形式提交请求体
	 * 
	 * @param url
	 *            对端url
	 * @param json
	 *            JSON形式的请求体
	 * @return 远程调用响应返回内容
	 * @exception ServiceException
	 *                发送请求失败时抛出<br>
	 *                详细原因：目标地址及端口为空或错误时，客户端协议错误<br>
	 *                网络问题时，网络读写错误
	 * @exception BusinessException
	 *                远程服务应答失败时返回<br>
	 *                详细原因：应答状态码不为200时，认为应答失败
	 * @exception ServiceException
	 *                应答包无效时返回<br>
	 *                详细原因：应答包解析失败时，解析内容错误<br>
	 *                网络问题时，IO读写错误
	 */
	public static String doPostJson(String url, String json) {
		HttpPost httpPost = new HttpPost(url);
		// The JSON text is sent exactly as given, with content type application/json and UTF-8
		// encoding; it is not validated here.
		StringEntity entity = new StringEntity(json, ContentType.APPLICATION_JSON);
		httpPost.setEntity(entity);
		return sendReqAndAnal(httpPost, url, json);
	}

	/**
	 * 发送请求并解析应答，此方法供其他方法调用，请求相关的入参由其他方法完成
	 * 
	 * @param request
	 *            已经初始化好的请求对象
	 * @param url
	 *            请求URL，异常时打印用
	 * @param param
	 *            请求参数，异常时打印用
	 * @return 服务端应答内容
	 */
	private static String sendReqAndAnal(HttpUriRequest request, String url, Object param) {
		// The client is closed before this method returns on every path, so it must not be kept or
		// reused by the caller.
		CloseableHttpClient httpclient = SSLClientCustom.getHttpClient();
		CloseableHttpResponse response = null;
		try {
			// ClientProtocolException extends IOException, so it has to be caught before the
			// IOException clause or that clause would absorb it; the last clause wraps runtime
			// exceptions.
			response = httpclient.execute(request);
		} catch (ClientProtocolException e) {
			throw new ServiceException("发送请求失败，客户端协议错误，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		} catch (IOException e) {
			throw new ServiceException("发送请求失败，网络读写错误，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		} catch (Exception e) {
			throw new ServiceException("发送请求失败，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		} finally {
			// 请求成功时应答尚未读取，httpclient留待读取完应答后关闭
			if (response == null) {
				// A close failure is only logged, so the ServiceException from the send step still
				// reaches the caller.
				try {
					if (httpclient != null) {
						httpclient.close();
					}
				} catch (IOException e) {
					LogUtil.logger.error("关闭httpclient对象失败", e);
				}
			}
		}
		// Every path that does not read the body throws, so this empty default is never what the
		// caller receives.
		String resultString = "";
		try {
			// Only exactly 200 is accepted; a 201 or 204 reply still ends in BusinessException.
			if (response.getStatusLine().getStatusCode() == 200) {
				// "UTF-8" applies only when the response's Content-Type names no charset; a
				// declared charset takes precedence.
				resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
			} else {
				throw new BusinessException("远程调用得到失败应答，返回码[" + response.getStatusLine().getStatusCode() + "]，URL[" + url + "]，参数["
						+ JsonUtil.toJSONString(param) + "]");
			}
		} catch (ParseException e) {
			// ParseException comes from parsing the response's headers while the body is decoded.
			throw new ServiceException("解析应答失败，解析内容错误，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		} catch (IOException e) {
			throw new ServiceException("解析应答失败，IO读写错误，URL[" + url + "]，参数[" + JsonUtil.toJSONString(param) + "]", e);
		} finally {
			// The response is closed before the client, and both close failures are only logged,
			// so they neither hide a thrown exception nor replace the body being returned.
			try {
				if (response != null) {
					response.close();
				}
			} catch (IOException e) {
				LogUtil.logger.error("关闭response对象失败", e);
			}
			try {
				if (httpclient != null) {
					httpclient.close();
				}
			} catch (IOException e) {
				LogUtil.logger.error("关闭httpclient对象失败", e);
			}
		}
		return resultString;
	}
}
