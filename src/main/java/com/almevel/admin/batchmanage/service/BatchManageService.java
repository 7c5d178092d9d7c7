/*
 * Manages batch step definitions that form a tree of parent and child step ids. It proposes the
 * next child id under a parent, checks and saves steps, replaces a step's ordered SQL list, and
 * deletes a step together with its SQL, batch links and group links. Steps can also be loaded into
 * a map keyed by step id for lookup.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchControlMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchGrpStepRelaMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchRunSqlMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchStepRelaMapper;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchGrpStepRelaModel;
import com.almevel.admin.batchmanage.model.SysBatchRunSqlModel;
import com.almevel.admin.batchmanage.model.SysBatchStepRelaModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批次步骤配置Service
 */
@Service("BatchManageService")
public class BatchManageService extends BaseService<SysBatchControlModel> {

    @Autowired
    private SysBatchControlMapper<SysBatchControlModel> sysBatchControlMapper;

    @Autowired
    private SysBatchRunSqlMapper<SysBatchRunSqlModel> sysBatchRunSqlMapper;

    @Autowired
    private SysBatchStepRelaMapper<SysBatchStepRelaModel> sysBatchStepRelaMapper;

    @Autowired
    private SysBatchGrpStepRelaMapper<SysBatchGrpStepRelaModel> batchGrpStepRelaMapper;

    @Override
    public SysBatchControlMapper<SysBatchControlModel> getMapper() {
        return sysBatchControlMapper;
    }

    public List<DictContent> getBatchTree() {

        return sysBatchControlMapper.getBatchTree();
    }

    /**
     * 初始化增加页面模型
     *
     * @return
     */
    public SysBatchControlModel initAdd(String stepId) {
        SysBatchControlModel batch = new SysBatchControlModel();
        batch.setSuperstep(stepId);
        // Every occurrence of the parent id is stripped from the largest existing id (as a regex),
        // which leaves the child suffix. For example, parent "A1" with max "A107" leaves "07", so
        // 7 % 100 + 1 = 8 goes to addZero with length 2.
        String maxId = sysBatchControlMapper.selectMaxId(batch).replaceAll(stepId, "");
        try {
            batch.setStepId(stepId + StringUtil.addZero(String.valueOf(Integer.parseInt(maxId) % 100 + 1), 2));
        } catch (NumberFormatException e) {
            // A suffix that is not a number, including an empty one when the max id is the parent
            // itself, falls back to the parent id.
            batch.setStepId(stepId);
        }
        return batch;
    }

    public void delete(String stepId) {
        SysBatchGrpStepRelaModel model = new SysBatchGrpStepRelaModel();
        model.setStepid(stepId);
        // Removes the step's SQL rows, the step itself, its batch-step links and its group links;
        // the group-link mapper takes a model carrying the step id.
        sysBatchRunSqlMapper.deleteRunSql(stepId);
        sysBatchControlMapper.delete(stepId);
        sysBatchStepRelaMapper.deleteByStepId(stepId);
        batchGrpStepRelaMapper.deleteByStepId(model);
    }

    /**
     * 步骤编号是否可用,返回true为可用,否则返回提示信息
     */
    @Override
    public String isNotExist(SysBatchControlModel batch) {
        // Same string-"true" contract as the batch check; Chinese characters are tested before the
        // existence lookup.
        if (StringUtil.containsChinese(batch.getStepId())) {
            return batch.getStepId() + "含有中文";
        }
        if (sysBatchControlMapper.queryOne(batch) != null) {
            return "批次步骤编号已存在";
        }
        return "true";
    }

    public void saveBatch(SysBatchControlModel batch) {

        if (StringUtil.containsChinese(batch.getStepId())) {
            throw new BusinessException(batch.getStepId() + "含有中文");
        }
        // implcycle must be non-null here; a "userDefine" cycle requires a user formula.
        if (batch.getImplcycle().equals("userDefine") && StringUtil.isEmpty(batch.getUserformula())) {
            throw new BusinessException("执行周期为自定义的批次步骤，必须指定自定义周期公式");
        }
        if (isInsert(batch)) {
            sysBatchControlMapper.insert(batch);
        } else {
            sysBatchControlMapper.update(batch);
        }

    }

    public List<SysBatchRunSqlModel> queryRunSql(SysBatchRunSqlModel run) {
        return sysBatchRunSqlMapper.queryRunSql(run);
    }

    public void saveSql(List<SysBatchRunSqlModel> runsqls, String stepId) {

        // Replace-all: the existing SQL rows for the step are deleted, then the list is reinserted
        // with orderno 1, 2, 3… in list order; an empty list simply clears the step's SQL.
        sysBatchRunSqlMapper.deleteRunSql(stepId);

        int orderno = 1;
        for (SysBatchRunSqlModel run : runsqls) {
            run.setStepId(stepId);
            run.setOrderno(orderno);
            sysBatchRunSqlMapper.saveRunSql(run);
            orderno++;
        }
    }

    public Map<String, SysBatchControlModel> queryAllStep() {

        List<SysBatchControlModel> list = sysBatchControlMapper.queryAllStep();
        // If two steps share an id, the later one overwrites the earlier in the map.
        Map<String, SysBatchControlModel> map = new HashMap<String, SysBatchControlModel>();
        for (SysBatchControlModel sysBatchControlModel : list) {
            map.put(sysBatchControlModel.getStepId(), sysBatchControlModel);
        }
        return map;
    }

}
