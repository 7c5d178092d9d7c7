/*
 * Gives a password to each sys_user row whose psw is null or empty. The password is a digest of
 * the user's login name followed by the INITPASSWORD value from sys_noun. The digest algorithm
 * comes from the logic.PasswordEncryption property. Each row's modifypwdate is set to the current
 * date, one update per user, matched by loginname.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.util.CipherUtil;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * Title: UserPasswordInitService:
 * </p>
 * <p>
 * Description: 新操作员密码初始化
 * </p>
 */
@Service("userPasswordInitService")
public class UserPasswordInitService implements BaseBatchService {
	@Value("${logic.PasswordEncryption}")
	private String passwordEncryption;
	
	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {
		
		String sql = "";
		String loginname = "";
		String psw="";
        int count=0;  
        
		LogUtil.logScreen(batch, "新操作员密码初始化：-->开始。。。");
		
		// 查看初始密码
		sql = "select nounvalue from sys_noun where nounitem='INITPASSWORD'";
        // This value is shared by all users, so it is read once before the loop.
        String initPassword=DBExecutor.doQuery(sql);
		
        // 查看所有未初始化密码用户
        sql = "select account,LOGINNAME from sys_user where psw is null or psw=''";
		List<Map<String,Object>> userList = DBExecutor.doQueryMapList(sql);
		for(count=0;count<userList.size();count++){
            loginname=(String)userList.get(count).get("LOGINNAME");

        	// For login "abc" and initial password "123", the digest is taken over "abc123".
        	psw=CipherUtil.digest(loginname+initPassword, passwordEncryption);
        	// 转义单引号，防止拼接SQL出错
        	String escapedLoginname = loginname == null ? null : loginname.replace("'", "''");
			DBExecutor.doModify("update sys_user set psw = '"
					+ psw
					+"', modifypwdate='"
					+ DateUtil.getcurDate()
					+"' where loginname='"
					+ escapedLoginname
					+ "'");
		}
		// After the loop, count equals the number of users found, and 0 when none were found.
		LogUtil.logScreen(batch, "新操作员密码初始化：-->结束，共初始化【"+count+"】个操作员。。。");
	}
}
