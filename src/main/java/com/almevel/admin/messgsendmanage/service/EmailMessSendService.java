/*
 * Sends one HTML email over SMTP to the users named in a list of account ids. The SMTP host, port,
 * sender address and password come from four SYS_NOUN rows read in NOUNORDER. getEmail turns the
 * accounts into addresses from SYS_USER, dropping blank ones and those rejected by checkEmail.
 * sendMessage then builds a MimeMessage, connects a Transport and sends to all recipients at once.
 * Messaging failures surface as NoRollbackException, and any transport that was opened is closed
 * in the finally block.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.messgsendmanage.mapper.IIndividualMessSendService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DBExecutor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 电子邮件类的消息信息发送类
 */
@Service
public class EmailMessSendService implements IIndividualMessSendService {

	/**
	 * Shared static logger; the start and end of each send are logged at debug level.
	 */
	public static final Logger logger = LoggerFactory.getLogger(EmailMessSendService.class);

	/**
	 * 发送邮件内容
	 * 
	 * @param busiId
	 *            消息内容的业务编号
	 * @param message
	 *            发送内容
	 * @param personList
	 *            发送人员列表
	 */
	@Override
	public void sendMessage(String busiId, String message, List<String> personList) throws NoRollbackException {

		// Nothing is sent and no database query runs when the message is null or empty or when no
		// person is given.
		if (StringUtils.isEmpty(message) || personList == null || personList.isEmpty()) {
			return;
		}

		// Built before the try so the same description of the inputs can be attached to a
		// NoRollbackException on failure.
		String param = "传入参数【业务编号：" + busiId + "，消息内容：" + message + "，人员列表：" + personList + "】";
		logger.debug("邮件发送开始，" + param);

		Transport transport = null;
		try {
			// 获取数据字典中的邮件发送参数 Host，Port，Email，pw
			List<Map<String, Object>> paramList = DBExecutor
					.doQueryMapList("select NOUNPROP from SYS_NOUN where NOUNITEM = 'COMM_MESS' and NOUNSUPER = 'Email' order by NOUNORDER");
			if (null == paramList) {
				throw new BusinessException("发送邮件相关参数'COMM_MESS'未配置！");
			}
			// Rows are read by position, so fewer than four would fail on get; any rows beyond the
			// fourth are ignored.
			if (paramList.size() < 4) {
				throw new BusinessException("发送邮件相关参数'Host','Port',SendEmail','SendPw'部分缺失！");
			}
			// The order is fixed by NOUNORDER: the first row is the host, the second the port, the
			// third the sender address and the fourth the password.
			final String host = (String) paramList.get(0).get("NOUNPROP");
			final String port = (String) paramList.get(1).get("NOUNPROP");
			final String sendEmail = (String) paramList.get(2).get("NOUNPROP");
			final String sendPassword = (String) paramList.get(3).get("NOUNPROP");

			InternetAddress fromAddr = null;
			InternetAddress[] toAddr = null;
			// 封装配置属性
			Properties pro = new Properties();
			pro.put("mail.smtp.host", host);
			pro.put("mail.smtp.port", port);
			pro.put("mail.smtp.auth", true);

			// 创建邮件会话
			Session session = Session.getInstance(pro);
			// 创建邮件
			MimeMessage mimeMessage = new MimeMessage(session);
			// 邮件发信人，设置发信人
			fromAddr = new InternetAddress(sendEmail);
			mimeMessage.setFrom(fromAddr);

			// 获取所有接受人员的email列表
			List<String> emailList = this.getEmail(personList);

			// 邮件接收人
			toAddr = new InternetAddress[emailList.size()];
			// The array is sized to the filtered address list, so accounts dropped by getEmail
			// leave no empty slot.
			for (int i = 0; i < emailList.size(); i++) {
				// 邮件接收者地址
				if (emailList.get(i) != null) {
					toAddr[i] = new InternetAddress(emailList.get(i));
				} else {
					toAddr[i] = new InternetAddress("test@test.test");
				}
			}
			mimeMessage.setRecipients(Message.RecipientType.TO, toAddr);

			// 邮件主题
			mimeMessage.setSubject("系统自动通知");
			// 邮件正文
			mimeMessage.setContent(message, "text/html;charset=utf-8");

			// 设置显示的发件时间
			mimeMessage.setSentDate(new Date());
			// 保存设置
			mimeMessage.saveChanges();
			// 发送邮件，指定发件人邮箱、授权码
			transport = session.getTransport("smtp");
			transport.connect(host, sendEmail, sendPassword);
			transport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
			logger.debug("邮件发送完成，发送内容：" + mimeMessage);
		} catch (MessagingException e) {
			// Address parsing, connect and send failures all land here and are wrapped together
			// with the input description held in param.
			throw new NoRollbackException("发送邮件异常，" + param, e);
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException e) {
					throw new ServiceException("transport 关闭错误 ", e);
				}
			}
		}
	}

	/**
	 * 获取所有接受人员的信息
	 * 
	 * @param personList
	 * @return 收件人email
	 * @throws ServiceException
	 */
	private List<String> getEmail(List<String> personList) throws ServiceException {
		List<String> emailList = new ArrayList<>();
		List<String> accList = new ArrayList<>();

		// 拼接出获取email需要的sql，单引号转义防止注入
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < personList.size(); i++) {
			// Each account is quoted and its single quotes are doubled, so o'neil becomes
			// ,'o''neil'; every entry gets a leading comma.
			buffer.append(("," + "'" + String.valueOf(personList.get(i)).replace("'", "''") + "'"));
		}
		// Drops the comma before the first entry, leaving a list such as 'a','b' for the IN
		// clause.
		buffer.delete(0, 1);
		// 查询所有人员的email信息
		List<Map<String, Object>> list = DBExecutor
				.doQueryMapList("select account ACCOUNT,email EMAIL from SYS_USER where account in (" + buffer.toString() + ")");
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			// Rows with no EMAIL, or with one that fails checkEmail, are logged and skipped, so
			// the returned list can be shorter than the input.
			if (StringUtils.isEmpty((String) map.get("EMAIL"))) {
				//EMAIL信息为空的场合
				logger.error("操作员[" + map.get("ACCOUNT") + "]没有Email信息！");
				continue;
			} else if (!this.checkEmail((String) map.get("EMAIL"))) {
				//EMAIL信息格式不正确的场合
				logger.error("操作员[" + map.get("ACCOUNT") + "]的Email[" + map.get("EMAIL") + "]格式错误！");
				continue;
			}
			emailList.add((String) map.get("EMAIL"));
			accList.add((String) map.get("ACCOUNT"));
		}
		
		// accList holds only accounts that yielded a usable address, so the logged remainder
		// includes accounts found without a valid email as well as accounts absent from SYS_USER.
		if(emailList.size()<personList.size()){
			//有人的信息没查到，打印
			List<String> tmpList = new ArrayList<>(personList);
			tmpList.removeAll(accList);
			logger.error("操作员["+tmpList+"]在系统中不存在！");
		}

		return emailList;
	}

	/**
	 * 检测email格式是否正确
	 * 
	 * @param email
	 * @return 格式是否正确
	 */
	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
