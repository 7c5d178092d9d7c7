/*
 * Maintains batch groups: a group info row, its links to steps, and rows held through
 * SysBatchGroupRelaMapper. Saving an existing group deletes and reinserts it. The save is rejected
 * when getCheckConfigStep returns any chosen step. Step links are written in chunks, then more
 * rows are added through querySuperStepMysql or saveSuperStep depending on the database. Reading
 * joins the linked step ids back into one comma-separated string on the model.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchControlMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchGroupInfoMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchGroupRelaMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchGrpStepRelaMapper;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchGroupInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchGroupRelaModel;
import com.almevel.admin.batchmanage.model.SysBatchGrpStepRelaModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchGroupInfoService extends BaseService<SysBatchGroupInfoModel> {

    @Autowired
    private SysBatchGroupInfoMapper<SysBatchGroupInfoModel> sysBatchGroupInfoMapper;
    @Autowired
    private SysBatchGrpStepRelaMapper<SysBatchGrpStepRelaModel> sysBatchGrpStepRelaMapper;
    @Autowired
    private SysBatchGroupRelaMapper<SysBatchGroupRelaModel> sysBatchGroupRelaMapper;
    @Autowired
    private SysBatchControlMapper<SysBatchControlModel> sysBatchControlMapper;


    @Override
    public BaseMapper<SysBatchGroupInfoModel> getMapper() {
        return sysBatchGroupInfoMapper;
    }


    /**
     * For an existing group, delete(false, ...) clears its info row and step links but keeps its
     * group-relation rows, so the inserts below start from an empty link set.
     */
    public void save(SysBatchGroupInfoModel sysBatchGroupInfoModel) {


        if (!this.isInsert(sysBatchGroupInfoModel)) {
            this.delete(false, sysBatchGroupInfoModel);
        }

        sysBatchGroupInfoMapper.insert(sysBatchGroupInfoModel);
        SysBatchGrpStepRelaModel relaModel = new SysBatchGrpStepRelaModel();
        relaModel.setBatchGroupid(sysBatchGroupInfoModel.getBatchgroupid());
        relaModel.setStepidList(new ArrayList<>());

        // parentValue_stepid is a comma-separated list. An empty string still yields one element,
        // so the chunk loop runs at least once.
        List<String> list = Arrays.asList(sysBatchGroupInfoModel.getParentValue_stepid().split(","));
        // Any row returned aborts the save, with a message naming each returned step's id and
        // name.
        List<SysBatchControlModel> controlList = sysBatchControlMapper.getCheckConfigStep(list);
        if (controlList.size() > 0) {
            String info = "";
            for (SysBatchControlModel stepModel : controlList) {
                info = info + "编号:" + stepModel.getStepId() + "名称:" + stepModel.getStepname() + ",";

            }
            info = info + "为不可执行步骤,但没有可执行下级的步骤,请修改配置";
            throw new BusinessException(info);
        }

        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {    // 步骤分批插入
                relaModel.getStepidList().add(list.get(i));
                // Flushes at i = 50, 100, 150 and so on, and at the last index. The first chunk
                // holds 51 ids and later full chunks 50, so 120 ids are written as 51, 50 and 19.
                if (i == list.size() - 1 || (i != 0 && i % 50 == 0)) {
                    sysBatchGrpStepRelaMapper.insertBatchGrpStepRela(relaModel);
                    // A fresh list after each flush, so after the loop relaModel carries the group
                    // id with an empty list.
                    relaModel.setStepidList(new ArrayList<>());
                }
            }
        }

        // 区分mysql语句
        if(SystemUtil.isUsingMySQL()){
            List<String> suplist = sysBatchGrpStepRelaMapper.querySuperStepMysql(relaModel);
            relaModel.setStepidList(suplist);
            sysBatchGrpStepRelaMapper.insertBatchGrpStepRela(relaModel);
        }else {
            sysBatchGrpStepRelaMapper.saveSuperStep(relaModel);
        }

    }

    @Override
    public SysBatchGroupInfoModel queryOne(SysBatchGroupInfoModel sysBatchGroupInfoModel) {
        SysBatchGroupInfoModel model = null;
        // Without a group id nothing is queried and null is returned, as for an unknown group.
        if(sysBatchGroupInfoModel != null && StringUtil.isNotEmpty(sysBatchGroupInfoModel.getBatchgroupid())){
            model = this.getMapper().queryOne(sysBatchGroupInfoModel);
            if (model == null) {
                return null;
            }

            // Joins the group's step ids with commas, so S1 and S2 give "S1,S2"; with no ids,
            // stepid is set to null.
            List<String> list = queryStepid(sysBatchGroupInfoModel.getBatchgroupid());
            String stepIds = null;
            if(list!=null && !list.isEmpty()){
                for (int i = 0; i < list.size(); i++) {
                    if(i==0){
                        stepIds = list.get(i);
                    }
                    else {
                        stepIds = stepIds + "," + list.get(i);
                    }
                }
            }
            model.setStepid(stepIds);
            return model;
        }
        return model;
    }


    public List<String> queryStepid(String batchGroupId) {
        SysBatchGrpStepRelaModel model = new SysBatchGrpStepRelaModel();
        model.setBatchGroupid(batchGroupId);
        return sysBatchGrpStepRelaMapper.queryStepid(model);
    }


    /**
     * flag true also deletes the group's rows through the group-relation mapper; save passes
     * false. The info row and step links are deleted in both cases.
     */
    public void delete(boolean flag, SysBatchGroupInfoModel sysBatchGroupInfoModel) {
        if (flag) {
            SysBatchGroupRelaModel sysBatchGroupRelaModel = new SysBatchGroupRelaModel();
            sysBatchGroupRelaModel.setBatchGroupid(sysBatchGroupInfoModel.getBatchgroupid());
            sysBatchGroupRelaMapper.deleteByGroupId(sysBatchGroupRelaModel);
        }
        sysBatchGroupInfoMapper.delete(sysBatchGroupInfoModel);
        SysBatchGrpStepRelaModel model = new SysBatchGrpStepRelaModel();
        model.setBatchGroupid(sysBatchGroupInfoModel.getBatchgroupid());
        sysBatchGrpStepRelaMapper.deleteByGroupId(model);
    }


    /**
     * Returns a message when validBatchGroupId counts any match, otherwise the string "true"; a
     * null model also gives "true".
     */
    public String isNotExist(SysBatchGroupInfoModel model) {
        if (model != null) {
            int count = sysBatchGroupInfoMapper.validBatchGroupId(model);
            if (count > 0) {
                return "批次任务组代码已存在";
            }

        }
        return "true";
    }

}
