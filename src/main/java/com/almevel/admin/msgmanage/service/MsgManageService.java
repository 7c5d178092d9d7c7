package com.almevel.admin.msgmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.service.AttachManageService;
import com.almevel.admin.msgmanage.mapper.SysMsgPublishMapper;
import com.almevel.admin.msgmanage.model.SysMsgPublishModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for published messages. Deleting a message also deletes its attachments.
 */
@Service
public class MsgManageService extends BaseService<SysMsgPublishModel>{
    @Autowired
    private SysMsgPublishMapper<SysMsgPublishModel> sysMsgPublishMapper;
    
    
    @Autowired
    private AttachManageService attachManageService;
    

    @Override
    public SysMsgPublishMapper<SysMsgPublishModel> getMapper() {
        return sysMsgPublishMapper;
    }
  
    /**
     * 处理接口中的消息发布
     * 
     */
    public void saveMsgInterface(SysMsgPublishModel msg) {

        // Interface messages get a new seqno from the MSGPUBID sequence and the work date, not the
        // system clock. They are always shown with showno 1.
        msg.setSeqno(AdminUtil.getNextId("MSGPUBID"));
        msg.setAdddate(AdminUtil.queryWorkDateStr());
        msg.setShowno(1);
        msg.setIsshow("1");

        // Operator and org code come from the active user of the current request.
        msg.setOperator(ActiveUserService.readActiveUser().getAccount());
        msg.setOrgcode(ActiveUserService.readActiveUser().getCurOrgCode());

        getMapper().insert(msg);
    }

    /**
     * Inserts when countSeqno finds no row for this message, otherwise updates. Only the insert
     * path sets operator, org code and add date.
     */
    public void save(SysMsgPublishModel msg,ActiveUser user){
//对于新发布中途暂存的消息，需要记录操作人与操作机构代码信息
        if(getMapper().countSeqno(msg) == 0){
            msg.setOperator(user.getAccount());
            msg.setOrgcode(user.getCurOrgCode());
            msg.setAdddate(AdminUtil.queryWorkDateStr());
            getMapper().insert(msg);
        }else{
            getMapper().update(msg);
        }
    }
   

    /**
     * 查看公告详细信息  seqno
     */
    @Override
    public SysMsgPublishModel queryOne(SysMsgPublishModel sysMsgPublishModel) {
        return getMapper().queryOne(sysMsgPublishModel);
    }

    /**
     * 删除(列表删除)
     * 同时删除消息的附件
     */
    public void delete(List<SysMsgPublishModel> list){
        // Seqnos are collected so the base delete runs once for the whole list. Attachments of
        // subtype "messagemanage" are deleted one message at a time, before the records.
        List<String> seqnoList = new ArrayList<String>();
        for (SysMsgPublishModel msg : list) {
            String seqno = msg.getSeqno();
            seqnoList.add(seqno);
            
            
            //删除附件
            attachManageService.deleteSubType("messagemanage", seqno);
        }
        super.delete(seqnoList.toArray());
    }
    
    /**
     * Description 查询用户消息数量，当前固定返回0
     */
    public int queryUserNewsCount(String curdate, String orgCode) {
        return 0;
    }
    /**
     * 	Description 用户消息查询
     */
    public TableData<SysMsgPublishModel> queryUserNews(SysMsgPublishModel data){
        // Scoped by getOrgCode and the work date. The other queries here use getCurOrgCode
        // instead.
        data.setCurdate(AdminUtil.queryWorkDateStr());
        data.setOrgcode(ActiveUserService.readActiveUser().getOrgCode());
        List<SysMsgPublishModel> dataList = getMapper().userNewsqueryPage(data);
        return buildPageResult(data, dataList);
    }
    
    /**
     * 消息通知的分页查询,类似用户消息查询
     * @param data
     * @return
     */
    public TableData<SysMsgPublishModel> MsgPublishqueryPage(SysMsgPublishModel data){
        String curorgcode = ActiveUserService.readActiveUser().getCurOrgCode();
        data.setCurorgcode(curorgcode);
        List<String> userrole = ActiveUserService.readActiveUser().getRoleList();
        // Joins roles with commas, for example [A, B] becomes "A,B". An empty role list gives "".
        StringBuffer userrolestr=new StringBuffer();
        for(int i=0;i<userrole.size();i++){
            userrolestr.append(userrole.get(i));
            if(i!=userrole.size()-1){
                userrolestr.append(",");
            }
        }
        data.setUserrolestr(userrolestr.toString());
        List<SysMsgPublishModel> dataList = getMapper().MsgPublishqueryPage(data);
        for (SysMsgPublishModel sysMsgPublishModel : dataList) {
            // Titles over 10 characters keep their first 10 plus "...", so a 12-character title
            // becomes 13 characters.
            if(sysMsgPublishModel.getMsgtitle().length()>10){
                sysMsgPublishModel.setMsgtitle(sysMsgPublishModel.getMsgtitle().substring(0, 10)+"...");
            }
        }
        return buildPageResult(data, dataList); 
    }
    
    //显示最新的5条唯一能查看到的消息
    public List<SysMsgPublishModel> getMsgManageMain(){
        List<SysMsgPublishModel> dataList = sysMsgPublishMapper.getMsgManageMain();
        // A message with an empty release scope is kept for every org. Otherwise it is kept only
        // if the current org code is one of the comma-separated codes of the scope. After a
        // removal, i steps back so the element shifted into i is still checked.
        String orgcode = ActiveUserService.readActiveUser().getCurOrgCode();
        for (int i = 0; i < dataList.size(); i++) {
            if(StringUtil.isNotEmpty(dataList.get(i).getReleasescope())){
                if(!Arrays.asList(dataList.get(i).getReleasescope().split(",")).contains(orgcode)){
                    dataList.remove(i);
                    i=i-1;
                }
            }
        }
        // Same rule for release objects: an empty value keeps the message, otherwise at least one
        // role must be one of its comma-separated role ids.
        List<String> userrole = ActiveUserService.readActiveUser().getRoleList();
        for (int i = 0; i < dataList.size(); i++) {
            if(StringUtil.isNotEmpty(dataList.get(i).getReleaseobject())){
                boolean flag = false;
                for (int j=0;j<userrole.size();j++){
                    if(Arrays.asList(dataList.get(i).getReleaseobject().split(",")).contains(userrole.get(j))){
                        flag = true;
                    }
                }
                if(!flag){
                    dataList.remove(i);
                    i=i-1;
                }
            }
        }
        // Index 5 is removed until only the first five remain.
        while (dataList.size() > 5) {
            dataList.remove(5);
        }        
        return dataList;
    }
    
  
    
}
