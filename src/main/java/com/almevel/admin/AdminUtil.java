package com.almevel.admin;

import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.service.AttachManageService;
import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.admin.excelmanage.model.RptReportInfoModel;
import com.almevel.admin.excelmanage.service.RptManageService;
import com.almevel.admin.holidaymanage.service.HolidayManageService;
import com.almevel.admin.innercodemanage.service.InnercodeManageService;
import com.almevel.admin.messgsendmanage.model.SysMessConfigModel;
import com.almevel.admin.messgsendmanage.service.MessConfigService;
import com.almevel.admin.messgsendmanage.service.MessSendService;
import com.almevel.admin.msgmanage.model.SysMsgPublishModel;
import com.almevel.admin.msgmanage.service.MsgManageService;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.admin.orgmanage.service.OrgManageService;
import com.almevel.admin.rolemanage.service.RoleRightManageService;
import com.almevel.admin.syslogs.service.SysLogManageService;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.FileUtil;
import com.almevel.common.util.ServiceAssistant;
import com.almevel.common.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.sql.Date;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * 公共方法
 */
public class AdminUtil {

    private static NounManageService nounService = (NounManageService) ServiceAssistant
            .getServiceBean("nounManageService");

    private static InnercodeManageService innerService = (InnercodeManageService) ServiceAssistant
            .getServiceBean("innercodeManageService");

    private static RptManageService rptmanageService = (RptManageService) ServiceAssistant
            .getServiceBean("rptManageService");

    private static OrgManageService orgManageService = (OrgManageService) ServiceAssistant
            .getServiceBean("orgManageService");

    private static HolidayManageService holidayService = (HolidayManageService) ServiceAssistant
            .getServiceBean("holidayManageService");

    private static RoleRightManageService roleRightManageService = (RoleRightManageService) ServiceAssistant
            .getServiceBean("roleRightManageService");

    private static MessSendService messSendService = (MessSendService) ServiceAssistant
            .getServiceBean("messSendService");

    private static MessConfigService messConfigService = (MessConfigService) ServiceAssistant
            .getServiceBean("messConfigService");

    // 附件管理
    private static AttachManageService attachManageService = (AttachManageService) ServiceAssistant
            .getServiceBean("attachManageService");
    private static MsgManageService msgManageService = (MsgManageService) ServiceAssistant
            .getServiceBean("msgManageService");

    private static SysLogManageService sysLogManageService = (SysLogManageService) ServiceAssistant
            .getServiceBean("sysLogManageService");

    /**
     * getNextId
     * 
     * @param name name
     * @return String
     */
    public static String getNextId(String name) {
        return innerService.getNextId(name);
    }

    /**
     * @param name name
     * @param sysprefix sysprefix
     * @return String
     */
    public static String getNextId(String name, String sysprefix) {
        return innerService.getNextId(name, sysprefix);
    }

    /**
     * @param name name
     * @param size size
     * @return String
     */
    public static String getNextId(String name, int size) {
        return innerService.getNextId(name, size);
    }

    /**
     * @param name name
     * @param commit commit
     * @param sysprefix sysprefix
     * @param size size
     * @return String
     */
    public static String getNextId(String name, boolean commit, String sysprefix, int size) {
        return innerService.getNextId(name, commit, sysprefix, size);
    }

    /**
     * queryParamProp 查询参数属性
     * 
     * @param nounitem
     * @param nounvalue
     * @return String
     */
    public static String queryParamProp(String nounitem, String nounvalue) {
        return nounService.queryDictProp(nounitem, nounvalue);
    }

    /**
     * queryParamName
     * 
     * @param nounitem nounitem
     * @param nounvalue nounvalue
     * @return String
     */
    public static String queryParamName(String nounitem, String nounvalue) {
        return nounService.queryDictName(nounitem, nounvalue);
    }

    public static String queryParamValue(String nounitem) {
        return nounService.queryDictValue(nounitem);
    }

    public static Boolean queryParamBooleanValue(String nounitem) {
        String rst = nounService.queryDictValue(nounitem);
        if ("yes".equalsIgnoreCase(rst)) {
            return true;
        }
        return false;
    }

    private static String rootOrgCode = null;

    /**
     * 查询根机构编码（首次查询后缓存）
     * 
     * @return 根机构编码
     */
    public static String queryRootOrgCode() {
        if (StringUtil.isEmpty(rootOrgCode)) {
            rootOrgCode = orgManageService.queryRootOrg().getOrgcode();
        }
        return rootOrgCode;
    }

    /**
     * 得到系统办公日（字符串形式）
     * 
     * @return String String
     */
    public static String queryWorkDateStr() {
        return queryParamValue("WORKDATE");
    }

    /**
     * 得到系统办公日（日期形式）
     * 
     * @return Date
     */
    public static Date queryWorkDate() {
        return DateUtil.strToDate(queryWorkDateStr());
    }

    public static void refreshDict(String dictKey) {
        nounService.refreshDict(dictKey);
    }

    public static void refreshWorkDate() {
        nounService.refreshDict("WORKDATE");
    }

    public static void updateWorkDate(String headOrgCode, String nounvalue) {
        // the update refreshes the work date's cache itself
        nounService.updateSysNounOrNounOrg(headOrgCode, "WORKDATE", nounvalue);
    }

    /***
     * 根据账号和参数项查询用户参数值
     * 
     * @param account account
     * @param nounitem nounitem
     * @return String
     */
    public static String queryUserParam(String account, String nounitem) {
        return nounService.queryUserParam(account, nounitem).getNounvalue();
    }

    /**
     * 保存参数
     * 
     * @param account
     * @param nounitem
     * @param nounvalue
     */
    public static void saveUserParam(String account, String nounitem, String nounvalue) {
        nounService.saveUserParam(account, nounitem, nounvalue);
    }

    /**
     * 根据orgcode和orgtype查询上级机构 orgcode 当前机构编码 orgtype 上级机构类型
     * 
     * @param orgcode
     * @param orgtype
     */
    public static SysOrganizationModel queryUpperOrg(String orgcode, String orgtype) {
        return orgManageService.queryUpperOrg(orgcode, orgtype);
    }

    /**
     * @param filename filename
     * @param response response
     * @param rptcode rptcode
     * @param domain domain
     */
    public static void exportReport(String filename, HttpServletResponse response,
            String rptcode, ReportData domain) {
        rptmanageService.exportReport(filename, response, rptcode, domain);
    }

    /**
     * 报表数据
     * 
     * @param rptcode rptcode 报表编号
     * @param domain domain 报表对象
     * @return Workbook
     */
    public static Workbook reportData(String rptcode, ReportData domain) {
        return rptmanageService.reportData(rptcode, domain);
    }

    /**
     * 生成EXCEL报表数据
     * 
     * @param rptcode rptcode 报表编码
     * @param domain domain 报表对象
     * @return 报表ID
     */
    public static String generateReport(String rptcode, ReportData domain) {
        return rptmanageService.generateReport(rptcode, domain);
    }

    /**
     * @param filename filename
     * @param response response
     * @param reportId reportId
     */
    public static void exportReportById(String filename, HttpServletResponse response,
            String reportId) {
        RptReportInfoModel reportInfo = rptmanageService.queryRptReportInfo(reportId);
        FileUtil.getContent(filename + reportInfo.getSuffix(), response,
                reportInfo.getReportinfo());
    }

    /**
     * @param reportId reportId
     */
    public static void deleteReport(String reportId) {
        rptmanageService.deleteReport(reportId);
    }

    /**
     * 计算工作日天数
     * 
     * @param begindate
     * @param enddate
     * @return int
     */
    public int calWorkdayDays(String begindate, String enddate) {
        return holidayService.calWorkdayDays(begindate, enddate);
    }

    /**
     * 计算工作日序号
     * 
     * @param begindate
     * @param enddate
     * @return int
     */
    public int calWorkdayNum(String begindate, String enddate) {
        return holidayService.calWorkdayNum(begindate, enddate);
    }

    /**
     * 添加工作日
     * 
     * @param begindate
     * @param days
     * @return String
     */
    public String addWorkday(String begindate, int days) {
        return holidayService.addWorkday(begindate, days);
    }

    /**
     * 是否工作日
     * 
     * @param ydate
     * @return boolean
     */
    public boolean isWorkday(String ydate) {
        return holidayService.isWorkday(ydate);
    }

    /**
     * 得到权限 机构
     * 
     * @param request request
     * @return String
     */
    public static String getDataScopeOrg(HttpServletRequest request) {
        return roleRightManageService.getOrgScope(request);
    }

    /**
     * 得到权限 用户 账号
     * 
     * @param request request
     * @return String
     */
    public static String getDataScopeAccount(HttpServletRequest request) {
        return roleRightManageService.getUserScope(request);
    }


    /**
     * 发送消息
     * 
     * @param busiId
     *        String 业务ID
     * @param msgConfCode
     *        String 消息发送规则代码
     * @param personList
     *        List<String> 发送对象
     * @param data
     *        Map<String,Object> 模板替换参数项
     */
    public static void sendMessage(String busiId, String msgConfCode, List<String> personList,
            Map<String, Object> data) {
        messSendService.sendMessage(busiId, msgConfCode, personList, data);
    }

    /**
     * 是否发送消息（规则不存在或发送时间为"no"时不发送）
     * 
     * @param msgconfcode msgconfcode
     * @return boolean
     */
    public static boolean isSendMessage(String msgconfcode) {
        SysMessConfigModel messConf = messConfigService.queryOne(msgconfcode);
        if (null == messConf || "no".equals(messConf.getMsgsendtime())) {
            return false;
        }
        return true;
    }

    public static byte[] getFilecontent(String functype, String busiid, String busiType,
            String attachname) {
        SysAttachMentModel sysAttachMentModel = new SysAttachMentModel();
        sysAttachMentModel.setFunctype(functype);
        sysAttachMentModel.setBusiid(busiid);
        sysAttachMentModel.setBusiType(busiType);
        sysAttachMentModel.setAttachname(attachname);
        sysAttachMentModel = attachManageService.queryOne(sysAttachMentModel);
        if (sysAttachMentModel == null) {
            throw new ServiceException("没有找到附件文件[" + attachname + "]");
        }
        return sysAttachMentModel.getFilecontent();
    }

    /**
     * 附件复制
     * 
     * @param oldEntity oldEntity
     * @param newEntity newEntity
     */
    public static void copyfile(SysAttachMentModel oldEntity, SysAttachMentModel newEntity) {
        attachManageService.copyfile(oldEntity, newEntity);
    }

    /**
     * @param publishtype
     *        发布类型
     * @param begindate
     *        发布日期
     * @param enddate
     *        结束日期
     * @param content
     *        消息内容
     * @param releaseobject
     *        发布对象
     * @param releasescope
     *        发布范围代码
     * @param msgtitle
     *        消息标题
     */
    public static void saveMsgInterface(String publishtype, String begindate, String enddate,
            String content, String releaseobject, String releasescope, String msgtitle) {
        SysMsgPublishModel sysMsgPublishModel = new SysMsgPublishModel();
        sysMsgPublishModel.setPublishtype(publishtype);
        sysMsgPublishModel.setBegindate(begindate);
        sysMsgPublishModel.setEnddate(enddate);
        sysMsgPublishModel.setContent(content);
        sysMsgPublishModel.setReleaseobject(releaseobject);
        sysMsgPublishModel.setReleasescope(releasescope);
        sysMsgPublishModel.setMsgtitle(msgtitle);
        msgManageService.saveMsgInterface(sysMsgPublishModel);
    }

    /**
     * 查询nounname nounvalue
     * 
     * @param dicKey
     * @param dictParam
     * @return Collection<DictContent>
     */
    public static Collection<DictContent> queryDictList(String dicKey, String dictParam) {
        return nounService.queryDictList(dicKey, dictParam);
    }

    /**
     * 记录日志到数据库
     * 
     * @param funcName
     *        String 功能名称
     * @param msg
     *        String 入参
     * @param ex
     *        Exception 异常
     */
    public static void saveLogsInfoToDb(String funcName, String msg, Exception ex) {
        sysLogManageService.insertLogsInfoToDb(funcName, msg, ex);
    }

    /**
     * 记录日志
     * 
     * @param funcName
     *        String 功能名称
     * @param result
     *        String 结果
     * @param ex
     *        Exception 异常
     */
    public static void saveLogsInfo(String funcName, String result, Exception ex) {
        sysLogManageService.insert(funcName, result, ex);
    }

}
