/*
 * Sends a text message through Weixin's HTTP API. It reads the token URL and the send URL from
 * SYS_NOUN and posts to the token URL for an access_token. It then builds a WeixinData body with
 * the recipients, agent id and text, and posts that to the send URL with the token appended.
 * postMethod performs each POST, parses the JSON reply and raises on a non-200 status or a nonzero
 * errcode. Any failure reaches the caller as a NoRollbackException.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.messgsendmanage.mapper.IIndividualMessSendService;
import com.almevel.admin.messgsendmanage.model.WeixinData;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 *
 *	微信发信服务
 */
@Service
public class WeixinMessSendService implements IIndividualMessSendService {

	public static final Logger logger = LoggerFactory.getLogger(WeixinMessSendService.class);

	/**
	 * 微信发送方法，先获取token,再发送
	 * @throws NoRollbackException
	 */
	@Override
	public void sendMessage(String busiId, String message, List<String> personList) throws NoRollbackException {
		// Empty content or recipients return without logging or sending.
		if(StringUtils.isEmpty(message) || personList == null || personList.isEmpty()){
			return;
		}
		String param = "传入参数【业务编号：" + busiId
				+ "，消息内容：" + message + "，人员列表：" + personList + "】";
		logger.debug("微信发送开始，" + param);
		try {
			List<Map<String, Object>> paramList = DBExecutor.doQueryMapList(
					"select NOUNPROP from SYS_NOUN where NOUNITEM = 'COMM_MESS' and NOUNSUPER = 'WeiXin' order by NOUNORDER");
			// Row order by NOUNORDER matters: the first row must be the token URL and the second
			// the send URL.
			if(null == paramList){
				throw new BusinessException("发送微信相关参数'COMM_MESS'未配置！");
			}else if(paramList.size() < 2){
				throw new BusinessException("发送微信相关参数'Turl','Murl'部分缺失！");
			}
			String tokenUrl = (String) paramList.get(0).get("NOUNPROP");//获取token的URL
			String sendUrl = (String) paramList.get(1).get("NOUNPROP");//发送URL
			//获取发送token
			Map<String,Object> jsonObject = postMethod(tokenUrl,"");
			//拼接发送参数
			String accessToken = (String) jsonObject.get("access_token");
			if(StringUtils.isEmpty(accessToken)){
				throw new BusinessException("发送微信相关参数'comm_mess_turl'配置错误！");
			}
			WeixinData wdomain = new WeixinData();
			wdomain.setTouser(personList);					// 微信用户iD
			wdomain.setMsgtype("text");						// 文本
			// The agent id comes from a separate row matched on nounvalue rather than nounsuper.
			String agentid =  DBExecutor.doQuery("select NOUNPROP  from sys_noun  where nounitem='COMM_MESS' and nounvalue='WeiXin'");
			wdomain.setAgentid(agentid);					// 微信agentId
			wdomain.setText(message);
			wdomain.setSafe("0");
			String bodyJson = JsonUtil.toJSONString(wdomain);
			// The token is appended as-is, so the configured send URL must end exactly where the
			// token value belongs.
			postMethod(sendUrl + accessToken, bodyJson);
			logger.debug("微信发送完成，发送内容：" + bodyJson);
		} catch (Exception e) {
			// Every failure, including configuration errors, is wrapped so the immediate-send
			// paths in MessSendService can catch it and queue a resend.
			throw new NoRollbackException("发送微信异常，" + param, e);
		}
	}

	/**
	 * post的发送方法
	 * @param url  发送地址
	 * @param jsonString 发送格式（json）
	 * @return 响应内容
	 */
	private Map<String, Object> postMethod(String url,String jsonString) {

		HttpPost post = new HttpPost(url);
		Map<String, Object> response = null;
		// 每次调用结束即关闭客户端，释放其连接
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			StringEntity s = new StringEntity(jsonString, "UTF-8");
			s.setContentType("application/json");
			post.setEntity(s);
			HttpResponse res = client.execute(post);
			if(res.getStatusLine().getStatusCode() == 200){
				HttpEntity entity=res.getEntity();
				BufferedReader reader = new BufferedReader
						(new InputStreamReader(entity.getContent(), "UTF-8"));
				String body = "";
				String line = "";
				// Lines are joined without separators, and reading stops at the first empty line
				// or end of stream.
				while (StringUtils.isNotEmpty(line = reader.readLine())) {
					body = body + line;
				}
				if (entity != null) {
					EntityUtils.consume(entity);
				}
				//发送成功
				response = JsonUtil.jsonToMap(body);
				// Unknown recipients are only logged, and the call still succeeds if errcode is 0.
				if(null != response.get("invaliduser")){
					logger.error("下列人员未加入微信企业号通讯录，不能发送信息：" + response.get("invaliduser"));
				}
				// errcode is cast to Integer, so a reply must carry it as a JSON integer.
				if(response.get("errcode") != null && (Integer)response.get("errcode") != 0){
					throw new BusinessException("微信发送返回错误，"
							+ "错误码：" + response.get("errcode") + "，错误信息：" + response.get("errmsg"));
				}
			}else{
				//地址中的查询参数含密钥或token，不写入异常信息
				String safeUrl = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
				throw new BusinessException("微信发送失败，" + "地址：" + safeUrl
						+ "，内容：" + jsonString + "，状态码：" + res.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			// Network and stream errors become ServiceException, which sendMessage then wraps
			// again.
			throw new ServiceException("微信发送异常", e);
		}

		return response;
	}

}
