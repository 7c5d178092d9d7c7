/*
 * Maintains each organisation's own choice of values for a dictionary in the noun-organisation
 * table. After each write it calls NounManageService.refreshDict with the organisation code, which
 * rebuilds that organisation's cache entry or notifies the cluster.
 */
package com.almevel.admin.nounmanage.service;

import com.almevel.admin.nounmanage.mapper.SysNounOrgMapper;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.model.SysNounOrgModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.util.TreeUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysNounOrgService extends BaseService<SysNounOrgModel> {

    @Autowired
    private SysNounOrgMapper<SysNounOrgModel> sysNounOrgMapper;

    @Autowired
    private NounManageService nounManageService;

    @Override
    public BaseMapper<SysNounOrgModel> getMapper() {
        return this.sysNounOrgMapper;
    }

    /**
     * 保存字典机构关联
     *
     * @param orgcode 机构码
     * @param nounitem 字典基类码
     * @param nounvalues 字典值树形关系[id|name]
     */
    public void saveNounOrgTree(String orgcode, String nounitem, List<String> nounvalues) {

        // Deletes all rows of this organisation and item first, so the list fully replaces the
        // previous selection; an empty list just clears it.
        SysNounOrgModel nounOrgModel = new SysNounOrgModel();
        nounOrgModel.setNounitem(nounitem);
        nounOrgModel.setOrgcode(orgcode);
        this.sysNounOrgMapper.delete(nounOrgModel);
        for (String nounvalue : nounvalues) {
            // Each entry is "id|name". The pipe is escaped because split takes a regular
            // expression, and an entry without it throws ArrayIndexOutOfBoundsException. One model
            // object is reused, and each insert takes its current value and name.
            nounOrgModel.setNounvalue(nounvalue.split("\\|")[0]);
            nounOrgModel.setNounname(nounvalue.split("\\|")[1]);
            this.sysNounOrgMapper.insert(nounOrgModel);
        }
        nounManageService.refreshDict(nounitem, orgcode);
    }

    /**
     * 机构字典配置:单选配置
     *
     * @param orgcode
     *            机构
     * @param nounitem
     *            字典编码
     * @param nounOrgModel
     *            字典项值
     */
    public void saveNounOrgOne(String orgcode, String nounitem, SysNounOrgModel nounOrgModel) {

        // Overwrites the item and organisation code on the passed model, then deletes and
        // re-inserts it so the stored single value is replaced.
        nounOrgModel.setNounitem(nounitem);
        nounOrgModel.setOrgcode(orgcode);
        this.sysNounOrgMapper.delete(nounOrgModel);
        this.sysNounOrgMapper.insert(nounOrgModel);
        nounManageService.refreshDict(nounitem, orgcode);
    }

    /**
     * 查询机构的字典项值
     *
     * @param orgcode 机构码
     * @param nounitem 字典基类码
     * @return 字典树集合
     */
    public List<DictTree> queryNounOrgTree(String orgcode, String nounitem) {
        return TreeUtil.parseTree(this.sysNounOrgMapper.queryNounOrgTree(orgcode, nounitem));
    }

    public SysNounOrgModel queryOnlyOneNounOrg(String orgcode, String nounitem) {
        return this.sysNounOrgMapper.queryOnlyOneNounOrg(orgcode, nounitem);
    }
}
