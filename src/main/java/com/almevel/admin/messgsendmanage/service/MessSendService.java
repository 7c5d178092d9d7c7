/*
 * Sends a message to a list of people through a send-way service bean named
 * "<way>MessSendService", either directly by way or by a stored message configuration. The
 * configured path checks its inputs, loads the configuration by code, and branches on its
 * send-time setting: "no" does nothing, "now" sends at once, "worktime" sends only inside the
 * WORKTIME parameter window, and any other value is deferred. Deferred messages and failed
 * immediate sends are written to the delay table, with status "0" for deferred and "2" for failed,
 * plus the remaining resend count.
 */
package com.almevel.admin.messgsendmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.messgsendmanage.mapper.IIndividualMessSendService;
import com.almevel.admin.messgsendmanage.mapper.SysMessConfigMapper;
import com.almevel.admin.messgsendmanage.mapper.SysMessDelayMapper;
import com.almevel.admin.messgsendmanage.model.SysMessConfigModel;
import com.almevel.admin.messgsendmanage.model.SysMessDelayModel;
import com.almevel.common.exception.NoRollbackException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessSendService{
	@Autowired
	private SysMessConfigMapper<SysMessConfigModel> sysMessConfigMapper;
	@Autowired
	private SysMessDelayMapper<SysMessDelayModel> sysMessDelayMapper;

	/**
	 * 按指定的发送方式直接发送消息内容
	 * @param busiId			业务编号
	 * @param msgsendContent	消息内容
	 * @param msgsendWay		发送方式，对应"{msgsendWay}MessSendService"服务
	 * @param personList		待发送人员列表
	 * @throws NoRollbackException
	 */
	public void sendMessage(String busiId, String msgsendContent, String msgsendWay,
						   List<String> personList) throws NoRollbackException{
		// The bean name is the send way with its first letter lowered, as the stored configured way
		// may start in upper case, e.g. "Weixin" gives "weixinMessSendService".
		IIndividualMessSendService iMessSendPublic = (IIndividualMessSendService)ServiceAssistant.getServiceBean(StringUtils.uncapitalize(msgsendWay) + "MessSendService");
		// Exceptions from the bean reach the caller here; this path writes no delay row.
		iMessSendPublic.sendMessage(busiId, msgsendContent, personList);
	}

	/**
	 * 根据消息配置代码发送消息
	 *
	 * @param busiId			业务编号
	 * @param msgConfCode	消息配置代码
	 * @param personList	待发送人员列表
	 * @param paramMap      消息内容参数
	 *
	 */
	public void sendMessage(String busiId,String msgConfCode, List<String> personList, Map<String,Object> paramMap){
		//1、参数校验
		if(StringUtil.isEmpty(busiId)){
			throw new ServiceException("业务编号不可为空！");
		}
		if(StringUtil.isEmpty(msgConfCode)){
			throw new ServiceException("消息配置代码不可为空！");
		}
		// This return comes before the configuration lookup, so an unknown code with no recipients
		// passes silently.
		if(null == personList || personList.size() == 0){
			//人员列表为空时直接返回
			return;
		}
		//2、查询消息配置信息
		SysMessConfigModel messConfig = sysMessConfigMapper.queryOne(msgConfCode);
		if(messConfig == null){
			throw new ServiceException("消息配置代码【" + msgConfCode + "】没有找到相应的配置信息");
		}
		// The bean prefix is the configured way with its first character lowered, e.g. "Weixin"
		// gives "W", then "weixin", then "weixinMessSendService".
		String msgWay = messConfig.getMsgsendway().substring(0, 1);
		msgWay = messConfig.getMsgsendway().replace(msgWay, msgWay.toLowerCase());
		IIndividualMessSendService iMessSendService =
				(IIndividualMessSendService)ServiceAssistant.getServiceBean(msgWay + "MessSendService");
		//3、数据处理（消息发送时间处理及发送消息）
		if("no".equals(messConfig.getMsgsendtime())){
			//如果不发送消息则直接返回
			return;
		}else if("now".equals(messConfig.getMsgsendtime())){
			//如果立即消息则直接发送并处理补发
			try {
				iMessSendService.sendMessage(busiId,
						StringUtil.replaceParam(messConfig.getMsgsendcontent(), paramMap), personList);
			} catch (Exception e) {
				//发送失败不向外抛出，记录到延时表以便补发
				e.printStackTrace();//打印发送异常
				// Status "2" makes insertMessDelay count this failed attempt against the maximum.
				insertMessDelay(busiId,messConfig,personList,paramMap,"2");
			}
		}else{
			if("worktime".equals(messConfig.getMsgsendtime())){//工作时间内
				String worktime = AdminUtil.queryParamValue("WORKTIME");//从参数配置中读取工作时间
				//格式：HH:mm:ss~HH:mm:ss
				if(StringUtil.isEmpty(worktime)){
					throw new ServiceException("延时发送失败，工作时间配置为空！");
				}
				if(!worktime.contains("~")){
					throw new ServiceException("延时发送失败，工作时间配置格式错误！");
				}else {
					// With "08:30:00~17:30:00" at 12:00:00 both comparisons hold and the message
					// goes out now. The comparisons are strict, so exactly 08:30:00 is deferred.
					// An overnight window such as "22:00:00~06:00:00" never matches.
					String[] servertime = worktime.split("~");
					String nowtime = DateUtil.dateToStr(new Date(), "HH:mm:ss");
					if(compareTime(servertime[0],nowtime) && compareTime(nowtime,servertime[1])){
						try {
							iMessSendService.sendMessage(busiId,
									StringUtil.replaceParam(messConfig.getMsgsendcontent(), paramMap), personList);
						} catch (Exception e) {
							e.printStackTrace();
							//发送失败记录到延时表以便补发
							insertMessDelay(busiId,messConfig,personList,paramMap,"2");
						}
						// Without this return an in-window send would also fall through and be
						// queued as status "0".
						return;
					}
				}
			}
			//非工作时间内或其它发送时间配置则进入延时表
			insertMessDelay(busiId,messConfig,personList,paramMap,"0");
		}
	}

	/**
	 * 非工作时间或发信失败时，将消息写入消息延时表
	 *
	 * @param busiId			业务编号
	 * @param messConfigModel	消息配置实体类
	 * @param personList		待发送人员列表
	 * @param paramMap          消息内容参数
	 * @param status			发送状态
	 *
	 */
	public void insertMessDelay(String busiId,SysMessConfigModel messConfigModel,
								List<String> personList, Map<String,Object> paramMap,String status){
		// The content is rendered again from the template. A too-long content or recipient string
		// throws, and on the failure path that exception escapes the caller's catch.
		String msgsendcontent = StringUtil.replaceParam(messConfigModel.getMsgsendcontent(), paramMap);
		if(msgsendcontent.length() > 1000){
			throw new ServiceException("消息内容长度不能超出1000！消息内容：" + msgsendcontent);
		}
		String persons = StringUtils.join(personList, ",");
		if(persons.length() > 200){
			throw new ServiceException("接受消息的人员长度不能超出200！人员：" + persons);
		}
		//最大发送次数
		int msgsendMaxTimes = messConfigModel.getMsgsendmaxtimes();
		//如果是发送失败进入Delay表调整发送次数
		if("2".equals(status)){
			// E.g. a maximum of 3 leaves 2 resends after one failed attempt; deferred rows keep
			// all 3.
			msgsendMaxTimes --;
		}
		//消息延时表实体类
		SysMessDelayModel messDelayModel = new SysMessDelayModel();
		// The key comes from the "DELAYID" sequence.
		messDelayModel.setId(AdminUtil.getNextId("DELAYID"));//主键
		messDelayModel.setBusid(busiId);//业务编号
		messDelayModel.setMsgsendtime(messConfigModel.getMsgsendtime());//消息发送时间
		messDelayModel.setMsgsendcontent(msgsendcontent);//消息内容
		messDelayModel.setMsgsendway(messConfigModel.getMsgsendway());//消息发送方式
		messDelayModel.setPersons(persons);//接收人员
		messDelayModel.setCreatetime(DateUtil.dateTimeToStr(new Date()));//创建时间
		messDelayModel.setStatus(status);//发送状态
		messDelayModel.setMsgsendextratimes(msgsendMaxTimes);
		sysMessDelayMapper.insert(messDelayModel);
	}

	/**
	 * 比较时间，str1早于str2时返回true
	 * @param str1
	 * @param str2
	 * @return
	 * @throws ServiceException
	 */
	private boolean compareTime(String str1, String str2){
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

		try {
			// Both strings are parsed as HH:mm:ss on the same base day, so only times of day are
			// compared. Equal times return false. A badly formed WORKTIME part becomes a
			// ServiceException that aborts the send.
			if(format.parse(str1).getTime() >= format.parse(str2).getTime()){
				return false;
			}else{
				return true;
			}
		} catch (ParseException e) {
			throw new ServiceException("比较时间出错！",e);
		}
	}
}
