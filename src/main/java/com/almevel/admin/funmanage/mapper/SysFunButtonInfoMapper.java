/*
 * MyBatis mapper for menu buttons, used by FunInfoManageService to replace a menu's buttons and to
 * gather button entries for URL caching and per-user button checks.
 */
package com.almevel.admin.funmanage.mapper;

import com.almevel.admin.funmanage.model.SysFunButtonInfoModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface SysFunButtonInfoMapper<T> extends BaseMapper<T>  {

    List<SysFunButtonInfoModel> queryButtons(String funccode);

    void deleteButtons(String funccode);

    void insertButton(SysFunButtonInfoModel s);

    List<DictContent> getUserAllButtonFun(@Param("account") String account) ;
    List<DictContent> getUserButtonFun(@Param("account") String account, @Param("authflag") String authflag) ;
    /**
     * getUserCantButton in the service reads each returned row through the keys FUNURL and
     * BUTTONID.
     */
    List<Map<String,String>> getUserCantButton(@Param("account") String account);

    List<DictContent> getAllButtonFun();
}
