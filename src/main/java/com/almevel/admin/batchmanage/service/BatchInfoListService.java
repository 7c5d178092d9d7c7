/*
 * Maintains batch definitions: it reads a batch with its group ids joined into one comma list,
 * checks and saves a batch with its group and step links, and keeps a scheduled auto-start job in
 * step with the batch's stored start time. queryOne copies the stored start time into
 * befautoinittm, and save compares the submitted time against that value to decide whether the job
 * must be rebuilt. A batch that is loaded with queryOne and then saved unchanged therefore leaves
 * the scheduler alone. Deleting a batch removes its info row, its step and group links, and its
 * job group.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.batchService.BatchAutoStartJob;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.mapper.SysBatchControlMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchGroupRelaMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchInfoMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchStepRelaMapper;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchGroupRelaModel;
import com.almevel.admin.batchmanage.model.SysBatchInfoModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.admin.batchmanage.model.SysBatchStepRelaModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.QuartzManager;
import com.almevel.common.util.ScheduledJobUtil;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 批次信息维护
 */
@Service
public class BatchInfoListService extends BaseService<SysBatchInfoModel> {

    @Autowired
    private SysBatchInfoMapper<SysBatchInfoModel> sysBatchInfoMapper;

    @Autowired
    private SysBatchStepRelaMapper<SysBatchStepRelaModel> sysBatchStepRelaMapper;

    @Autowired
    private SysBatchGroupRelaMapper<SysBatchGroupRelaModel> sysBatchGroupRelaMapper;

    @Autowired
    private SysBatchControlMapper<SysBatchControlModel> sysBatchControlMapper;

    @Override
    public SysBatchInfoMapper<SysBatchInfoModel> getMapper() {
        return sysBatchInfoMapper;
    }

    /**
     * 根据batchid查询步骤
     *
     * @return
     */
    public List<String> queryStepid(String batchid) {

        return sysBatchStepRelaMapper.queryStepid(batchid);
    }

    /**
     * 根据batchid查询批次分组关系
     *
     * @param batchid
     * @return
     */
    public List<String> queryBatchgroupid(String batchid) {
        return sysBatchGroupRelaMapper.queryBatchgroupid(batchid);
    }

    @Override
    public SysBatchInfoModel queryOne(SysBatchInfoModel sysBatchInfoModel) {

        SysBatchInfoModel model = null;
        // Returns null when the argument or its batch id is empty, and also when no batch row
        // matches.
        if (sysBatchInfoModel != null && StringUtil.isNotEmpty(sysBatchInfoModel.getBatchId())) {
            model = getMapper().queryOne(sysBatchInfoModel);
            if (model == null) {
                return null;
            }
            // 查询批次所属分组
            List<String> list = queryBatchgroupid(sysBatchInfoModel.getBatchId());

            // Group ids are joined in mapper order, for example ["G1","G2"] gives "G1,G2"; the
            // value stays null when the batch belongs to no group.
            String batchGroupIds = null;
            if (list != null && !list.isEmpty()) {

                for (int i = 0; i < list.size(); i++) {

                    if (i == 0) {

                        batchGroupIds = list.get(i);
                    } else {

                        batchGroupIds = batchGroupIds + "," + list.get(i);
                    }
                }
            }
            model.setBatchGroupid(batchGroupIds);
            // Records the stored start time as the "before" value, which save uses to skip
            // rescheduling when the time is unchanged.
            model.setBefautoinittm(model.getAutoinittm());
        }
        return model;
    }

    /**
     * 查询所有步骤
     *
     * @return
     */
    public String getStepidStr() {
        List<String> list = sysBatchStepRelaMapper.queryStepidAll();

        // Joined the same way as in queryOne: null when no steps exist, otherwise comma-separated.
        String stepIds = null;
        if (list != null && !list.isEmpty()) {

            for (int i = 0; i < list.size(); i++) {

                if (i == 0) {

                    stepIds = list.get(i);
                } else {

                    stepIds = stepIds + "," + list.get(i);
                }
            }
        }
        return stepIds;
    }

    /**
     * 批次是否重复,返回true为不重复,重复时返回提示信息
     *
     * @param model
     * @return
     */
    public String isNotExist(SysBatchInfoModel model) {
        // Returns the literal string "true" when the id is free or empty, so callers compare
        // against that string rather than a boolean.
        if (StringUtil.isNotEmpty(model.getBatchId())) {

            int count = sysBatchInfoMapper.validBatchid(model.getBatchId());
            if (count > 0) {

                return "批次代码已存在";
            }
        }

        return "true";
    }

    public List<SysBatchInfoModel> queryByJarModelList(SysBatchInfoModel model) {
        return getMapper().queryByJarModelList(model);
    }

    public void save(SysBatchInfoModel model) {

        SysBatchGroupRelaModel sysBatchGroupRelaModel = new SysBatchGroupRelaModel();
        sysBatchGroupRelaModel.setBatchid(model.getBatchId());
        // Job data handed to the scheduled job; it is filled only when a start time is set.
        Map<Object, Object> map = new HashMap<>();
        // 新增
        if (isInsert(model)) {

            // A duplicate id is rejected here by exception, even if isNotExist was checked
            // earlier.
            int count = sysBatchInfoMapper.validBatchid(model.getBatchId());
            if (count > 0) {

                throw new BusinessException("批次代码[" + model.getBatchId() + "]已存在");
            }
            // An empty start time is stored as null, and a null time later means that no job is
            // started.
            if ((model != null) && "".equals(model.getAutoinittm())) {
                model.setAutoinittm(null);
            }
            sysBatchInfoMapper.insert(model);
        } else {

            BatchBaseRunInfo runInfo = new BatchBaseRunInfo();
            runInfo.setBatchId(model.getBatchId());
            // Edits are refused while any run of this batch is listed as running, so the steps and
            // groups of a running batch are not replaced under it.
            List<SysBatchWholeRunStateModel> list = BatchTools.getBatchService().queryRunningBatchInfoList(runInfo);
            if (list.size() > 0) {
                throw new ServiceException("该批次正在执行中,请停止批次或执行完成后再进行修改");
            }
            if ((model != null) && "".equals(model.getAutoinittm())) {
                model.setAutoinittm(null);
            }
            sysBatchInfoMapper.update(model);

            SysBatchStepRelaModel sysBatchStepRelaModel = new SysBatchStepRelaModel();
            sysBatchStepRelaModel.setBatchId(model.getBatchId());
            // 删除原有批次步骤
            sysBatchStepRelaMapper.delete(sysBatchStepRelaModel);

            // Group links are cleared so that the current selection can be inserted fresh below.
            sysBatchGroupRelaMapper.deleteByBatchId(sysBatchGroupRelaModel);
        }
        // 批次分组
        sysBatchGroupRelaModel.setBatchgroupidList(new ArrayList<String>());
        // The group id string must be non-null; "G1,G2" becomes ["G1","G2"], and an empty string
        // yields one empty element, so the size check below always passes.
        List<String> list = Arrays.asList(model.getBatchGroupid().split(","));
        // Going by the error text, the mapper returns steps in these groups that are marked not
        // executable and have no executable child; any such step aborts the save and is listed by
        // id and name.
        List<SysBatchControlModel> controlList = sysBatchControlMapper.getCheckConfigGrpStep(list);
        if (controlList.size() > 0) {
            String info = "";
            for (SysBatchControlModel stepModel : controlList) {
                info += "编号:" + stepModel.getStepId() + " 名称:" + stepModel.getStepname() + ",";
            }
            info += "为不可执行步骤,但没有可执行下级的步骤,请修改配置";
            // Thrown after the batch row has already been inserted or updated; whether that write
            // is undone depends on the surrounding transaction.
            throw new BusinessException(info);
        }
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sysBatchGroupRelaModel.getBatchgroupidList().add(list.get(i));
            }
            // A single insert call carries the whole group id list on the model.
            sysBatchGroupRelaMapper.insert(sysBatchGroupRelaModel);
        }
        // 如果定时任务时间未修改，直接返回，不需要重新设置定时任务。
        if (StringUtil.isNotEmpty(model.getAutoinittm()) &&
                model.getAutoinittm().equals(model.getBefautoinittm())) {
            // The early exit happens only when a non-empty time equals the loaded one; a cleared
            // (null) time falls through, so the old job is still removed.
            return;
        }
        // 保存批次定时任务。
        try {
            // 先删除原有定时任务
            QuartzManager.getInstance().removejobGroup(model.getBatchId(), model.getBatchId());
            // 然后再启动定时任务。
            if (StringUtil.isNotEmpty(model.getAutoinittm())) {
                map.put("isContinue", false);
                // 总行机构
                map.put("headOrgCode", model.getHeadOrgCode());
                // The time must have the form "HH:mm:ss"; for example, "02:30:00" becomes the
                // Quartz-style cron "00 30 02 ? * *", which fires at 02:30:00 every day. Fewer
                // than three parts throws an exception that is wrapped below.
                String[] timeArr = model.getAutoinittm().split(":");
                String expression = timeArr[2] + " " + timeArr[1] + " " + timeArr[0] + " ? * *";
                String curtime = DateUtil.getCurTime();
                ScheduledJobUtil.startJob(curtime, model.getBatchId(), map, BatchAutoStartJob.class, expression);
                LogUtil.logger.debug(curtime + "," + model.getBatchId() + "批次定时任务发起成功");
            }

        } catch (Exception e) {
            // Any scheduler failure, including a malformed time, surfaces as a ServiceException
            // after the database writes above have run.
            throw new ServiceException("修改定时任务报错", e);
        }
    }

    public SysBatchInfoModel saveBatchStartInfo(SysBatchInfoModel md) {

        // The batch date is taken from the start date. An empty end date becomes null, and whether
        // an end date is present chooses the run type: "appSerial" with one, "appHand" without.
        md.setBatchDate(md.getStartdate());
        if ("".equals(md.getEnddate())) {
            md.setEnddate(null);
        }
        if (md.getEnddate() != null) {
            md.setRunType("appSerial");
        } else {
            md.setRunType("appHand");
        }
        sysBatchInfoMapper.updateStart(md);
        return md;

    }

    /**
     * One relation model is reused for every batch, with its batch id reset on each pass before
     * the group links are deleted.
     */
    public void delete(List<SysBatchInfoModel> list) {

        SysBatchGroupRelaModel sysBatchGroupRelaModel = new SysBatchGroupRelaModel();
        for (SysBatchInfoModel model : list) {

            sysBatchGroupRelaModel.setBatchid(model.getBatchId());
            // 先删除批次信息
            sysBatchInfoMapper.delete(model.getBatchId());

            // 删除批次对应步骤信息表中该批次步骤信息
            sysBatchStepRelaMapper.delete(model.getBatchId());
            // 删除批次分组关联关系表中层批次信息
            sysBatchGroupRelaMapper.deleteByBatchId(sysBatchGroupRelaModel);

            // The job group is named by the batch id, matching the name that save uses when it
            // removes and starts jobs.
            QuartzManager.getInstance().removejobGroup(model.getBatchId(), model.getBatchId());
        }
    }

    public List<DictContent> getBatchname(String orgCode) {

        return sysBatchInfoMapper.getBatchname(orgCode);
    }

}
