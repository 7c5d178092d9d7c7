/*
 * Serves the batch monitoring screens: it reads whole-batch and per-step run state through two
 * mappers, turns flat step rows into trees for display, and changes step states. The four retry
 * and skip operations write a status to each chosen step and then recompute the batch's overall
 * state through BatchService, so the whole-run row follows each step change. reTry widens the
 * chosen steps to every step that depends on them, using a condition map built from the control
 * rows. It refuses if any of those steps is running, then updates them with mapper calls chosen by
 * the configured database type.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.batchService.BatchService;
import com.almevel.admin.batchmanage.mapper.SysBatchStepRunStateMapper;
import com.almevel.admin.batchmanage.mapper.SysBatchWholeRunStateMapper;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchStepRunStateModel;
import com.almevel.admin.batchmanage.model.SysBatchWholeRunStateModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.common.base.BaseService;
import com.almevel.common.domain.EnumDbType;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.common.util.TreeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchDispatchService extends BaseService<SysBatchStepRunStateModel> {

    /**
     * Used only by resetWholeStatus, to derive the overall batch state.
     */
    @Autowired
    private BatchService batchService;
    @Autowired
    private SysBatchWholeRunStateMapper<SysBatchWholeRunStateModel> sysBatchWholeRunStateMapper;
    @Autowired
    private SysBatchStepRunStateMapper<SysBatchStepRunStateModel> sysBatchStepRunStateMapper;


    /**
     * Supplies the step-state mapper to BaseService; most methods here reach step queries through
     * this getter.
     */
    @Override
    public SysBatchStepRunStateMapper<SysBatchStepRunStateModel> getMapper() {
        return sysBatchStepRunStateMapper;
    }

    /**
     * A non-empty batch date is normalized with DateUtil.dateStrFormat before the lookup, changing
     * the caller's model in place; an empty date is passed on untouched.
     */
    public SysBatchWholeRunStateModel selBatchWholeRunState(SysBatchWholeRunStateModel sysBatchWholeRunStateModel) {
        if (StringUtil.isNotEmpty(sysBatchWholeRunStateModel.getBatchDate())) {
            sysBatchWholeRunStateModel.setBatchDate(DateUtil.dateStrFormat(sysBatchWholeRunStateModel.getBatchDate()));
        }
        return sysBatchWholeRunStateMapper.selBatchWholeRunState(sysBatchWholeRunStateModel);

    }

    /**
     * 查询批次步骤树
     */
    public Map<String, Object> getBatchStepTree(SysBatchStepRunStateModel sysBatchStepRunStateModel) {
        // 填充第一次找到的步骤
        List<DictContent> list = this.getMapper().getBatchStepTree(sysBatchStepRunStateModel);
        // 此处的list为第一次查找到的步骤，查询过程中会出现重复记录数据，后面会去重赋值
        List<DictContent> pendingList = new ArrayList<>();

        // 按层级记录步骤编号，每层一个以"-"拼接的字符串
        List<String> stepList = new ArrayList<>();
        // Holds the ids of the current level, each followed by "-", and is reset after every pass.
        String steps = "";
        // Every step seen, by id; it is both the visited set that stops the parent walk and the
        // lookup used when the list is rebuilt.
        Map<String, DictContent> handledData = new HashMap<>();
        Map<String, String> stepStatus = new HashMap<>(); // 存放步骤状态，用来维护子步骤是否展开
        // Walks up one level per pass: the parents found in this pass become the next pass's
        // input, and each level's id string goes to the front of stepList so ancestors come first.
        // The loop ends when a pass fetches no parent, which also covers an empty first query.
        do {
            for (DictContent dict : list) {
                stepStatus.put(dict.getId(), dict.getAttributes());
                steps += dict.getId() + "-";
                handledData.put(dict.getId(), dict);
                // A parent not yet handled is fetched once per child that names it, so a parent
                // shared by two children enters pendingList twice.
                if (StringUtil.isEmpty(dict.getParentid()) || handledData.get(dict.getParentid()) != null) {
                    continue;
                }
                DictContent parentDict = this.getMapper().getBatchStepOne(dict.getParentid());
                if (parentDict == null) {
                    continue;
                }
                pendingList.add(parentDict);
            }
            stepList.add(0, steps);
            steps = "";
            list = pendingList;
            pendingList = new ArrayList<>();
        } while (list.size() != 0);

        // 按层级去重后重新组装步骤列表
        Map<String, String> handleStep = new HashMap<>();
        // Example: children C and D of B, whose parent is A, give stepList "A-A-", "B-B-", "C-D-";
        // keeping only the first sight of each id yields A, B, C, D, with parents before children.
        for (String tmpSteps : stepList) {
            if (StringUtil.isNotEmpty(tmpSteps)) {
                String[] tmpStepArr = tmpSteps.split("-");
                for (String step : tmpStepArr) {
                    if (StringUtil.isNotEmpty(step) && StringUtil.isEmpty(handleStep.get(step))) {
                        handleStep.put(step, step);
                        // list is the empty pendingList left by the last pass, so it is refilled
                        // here rather than appended to the first query's result.
                        list.add(handledData.get(step));
                    }
                }
            }
        }

        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("list", TreeUtil.parseTree(list));
        resultMap.put("stepStatus", stepStatus);

        return resultMap;
    }

    /**
     * Builds the result in a single pass: a row becomes a child only if its superStep names a row
     * already read, so the query must return parents before children; any other row becomes a
     * root.
     */
    public List<SysBatchStepRunStateModel> selBatchControlList(SysBatchStepRunStateModel sysBatchStepRunStateModel) {
        List<SysBatchStepRunStateModel> list = null;
        // A failure whose message contains "MySQL server version" switches to
        // selBatchControlListMysql57; any other failure is rethrown as ServiceException. The debug
        // line is written for every failure.
        try {
            list = this.getMapper().selBatchControlList(sysBatchStepRunStateModel);
        } catch (Exception e) {
            LogUtil.logger.debug("MySQL server version lower than 8.x");
            if (e.getMessage().indexOf("MySQL server version") > -1) {
                list = this.getMapper().selBatchControlListMysql57(sysBatchStepRunStateModel);
            } else {
                throw new ServiceException("查询失败", e);
            }
        }

        int key = 0;
        List<SysBatchStepRunStateModel> rootList = new ArrayList<>();
        Map<String, SysBatchStepRunStateModel> parentMap = new HashMap<>();
        for (SysBatchStepRunStateModel treeModel : list) {
            String superStep = treeModel.getSuperStep();
            String stepId = treeModel.getStepId();
            key++;

            // 换算秒，取整
            if (treeModel.getDuration() != null && treeModel.getDuration() > 0) {
                treeModel.setDuration(treeModel.getDuration() / 1000);
            }

            //inexecutable类型的步骤，直接展开第一层
            if(("inexecutable").equals(treeModel.getRunType())){
                treeModel.setState("open");
            }

            treeModel.setKey(key);
            if (!parentMap.containsKey(superStep)) {
                rootList.add(treeModel);
            } else {
                SysBatchStepRunStateModel parentModel = parentMap.get(superStep);
                List<SysBatchStepRunStateModel> children = parentModel.getChildren();
                if (children == null) {
                    children = new ArrayList<>();
                }
                children.add(treeModel);
                parentModel.setChildren(children);
            }
            // Registered after placement, so a row can only be the parent of rows that come after
            // it; a repeated stepId replaces the earlier entry.
            parentMap.put(stepId, treeModel);
        }
        if (!rootList.isEmpty()) {
            // Rows are keyed 1..n in order, then the first root's key is overwritten with n + 1,
            // e.g. 7 rows give it key 8, a key no other row has.
            rootList.get(0).setKey(key + 1);
        }

        return rootList;
    }

    /**
     * 重跑步骤
     * 1.将步骤状态置为retry状态
     * 2.重新计算批次整体状态
     *
     * @param data
     */
    public void batchReStart(List<String> list, SysBatchStepRunStateModel data) {
        // The same model is reused for every update, with only stepId changed. An empty list
        // writes nothing but still recomputes the overall state.
        data.setStepStatus("retry");
        for (int i = 0; i < list.size(); i++) {
            data.setStepId(list.get(i));
            this.getMapper().updateStatus(data);
        }
        resetWholeStatus(data);
    }

    /**
     * 重跑步骤树
     * batchReStartTree:单个步骤树
     *
     * @param data
     */
    public void batchReStartTree(List<String> list, SysBatchStepRunStateModel data) {
        // Same sequence as batchReStart: each listed id is set to retry in list order, then the
        // overall state is recomputed once.
        data.setStepStatus("retry");
        for (int i = 0; i < list.size(); i++) {
            data.setStepId(list.get(i));
            this.getMapper().updateStatus(data);
        }
        resetWholeStatus(data);
    }

    /**
     * 闪跳步骤
     * batchSkip:多选步骤
     *
     * @param data
     */
    public void batchSkip(List<String> list, SysBatchStepRunStateModel data) {
        // Same sequence as the retry methods, but with status skip.
        data.setStepStatus("skip");
        for (int i = 0; i < list.size(); i++) {
            data.setStepId(list.get(i));
            this.getMapper().updateStatus(data);
        }
        resetWholeStatus(data);
    }

    /**
     * 闪跳步骤树
     * batchSkipTree:单个步骤树
     *
     * @param data
     */
    public void batchSkipTree(List<String> list, SysBatchStepRunStateModel data) {
        data.setStepStatus("skip");
        for (int i = 0; i < list.size(); i++) {
            data.setStepId(list.get(i));
            this.getMapper().updateStatus(data);
        }
        resetWholeStatus(data);
    }

    /**
     * 当前批次重新计算整体状态
     */
    private void  resetWholeStatus(BatchBaseRunInfo runInfo) {
        // Head org, batch date and batch id are read from runInfo, so the step model passed in
        // must carry them. The computed state goes into a fresh whole-run model holding only these
        // four fields.
        String state = batchService.judgeWholeState(runInfo);
        SysBatchWholeRunStateModel data = new SysBatchWholeRunStateModel();
        data.setHeadOrgCode(runInfo.getHeadOrgCode());
        data.setBatchDate(runInfo.getBatchDate());
        data.setBatchStatus(state);
        data.setBatchId(runInfo.getBatchId());
        sysBatchWholeRunStateMapper.updateStatusWhenNotSuccess(data);
    }


    /**
     * 初始化查询任务状态
     *
     * @param batchBaseRunInfo 机构 机构列表
     */
    public BatchBaseRunInfo queryDefaultCondition(BatchBaseRunInfo batchBaseRunInfo) {
        // Returns the first matching row; if none match, the caller's own object is returned
        // unchanged.
        List<BatchBaseRunInfo> list = sysBatchWholeRunStateMapper.queryDefaultCondition(batchBaseRunInfo);
        if (list.size() > 0) {
            return list.get(0);
        }
        return batchBaseRunInfo;
    }

    /**
     * 初始化进度条默认信息
     */
    public SysBatchWholeRunStateModel queryDefaultConditionWithName(BatchBaseRunInfo batchBaseRunInfo) {
        // An empty result gives a new blank model rather than null.
        List<SysBatchWholeRunStateModel> list = sysBatchWholeRunStateMapper.queryDefaultConditionWithStatus(batchBaseRunInfo);
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return new SysBatchWholeRunStateModel();
        }

    }

    /**
     * 待重跑
     * 1.收集所选步骤及依赖它们的步骤
     * 2.将对应步骤更新为待重跑
     *
     * @param sysBatchStepRunStateModel
     */
    public void reTry(SysBatchStepRunStateModel sysBatchStepRunStateModel, List<String> retrylist) {
        // Maps a condition to the steps that wait on it, so a lookup goes from a step to its
        // dependents.
        Map<String, List<String>> condMap = new HashMap<>();
        Map<String, SysBatchControlModel> batchMap = new HashMap<>();
        List<String> waitRetryList = new ArrayList<>();
        // All control rows are loaded; a repeated stepId keeps only the last row read.
        List<SysBatchControlModel> list = sysBatchStepRunStateMapper.reTry();
        for (SysBatchControlModel sysBatchControlModel : list) {
            batchMap.put(sysBatchControlModel.getStepId(), sysBatchControlModel);
        }
        for (String key : batchMap.keySet()) {
            SysBatchControlModel model = batchMap.get(key);
            // 简单条件直接存储，否则按&拆分条件后存储
            if ("0".equals(model.getIsEasyCond())) {
                addCondKeyValue(batchMap.get(key).getConditions(), batchMap.get(key).getStepId(), condMap);
            } else {
                String[] cond = model.getConditions().split("&");
                for (int i = 0; i < cond.length; i++) {
                    String conditions = cond[i].trim();
                    // 防止步骤以自身为条件时递归处理进入死循环
                    if (StringUtil.isNotEmpty(conditions) && key.equals(conditions)) {
                        throw new BusinessException("存在互为条件无法递归");
                    }
                    condMap = addCondKeyValue(conditions, model.getStepId(), condMap);
                }
            }
        }
        // Collects the chosen steps plus every step that depends on them, directly or through
        // other steps.
        retryRecursive(condMap, retrylist, waitRetryList, batchMap);
        List<String> escapedRetryList = new ArrayList<>();
        for (String stepId : waitRetryList) {
            escapedRetryList.add(escapeLiteral(stepId));
        }
        // Builds a quoted list: ids A and B become 'A','B'. escapeLiteral doubles quotes first, so
        // a quote inside an id cannot end its literal.
        String str = StringUtils.join(escapedRetryList.toArray(),"','");
        sysBatchStepRunStateModel.setStr("'" + str + "'");
        // str must be set before this check and before queryRetryStep, because both read it from
        // the model. If any collected step counts as running, nothing is updated.
        int cnt = sysBatchStepRunStateMapper.isInRunning(sysBatchStepRunStateModel);
        if (cnt > 0) {
            throw new BusinessException("有正在执行的步骤无法待重跑");
        }
        // The DB2 branch rebuilds str from queryRetryStep's ids, with each id followed by ','. So
        // A and B give 'A','B','' and no ids give ''. MySQL and every other type keep str as built
        // above.
        if(EnumDbType.db2.name().equals(SystemUtil.getDbType())){
            StringBuffer strb = new StringBuffer();
            List<String> retryStepList = sysBatchStepRunStateMapper.queryRetryStep(sysBatchStepRunStateModel);
            for(String stepid : retryStepList){
                strb.append(escapeLiteral(stepid)+"','");
            }
            sysBatchStepRunStateModel.setStr("'"+strb+"'");
            sysBatchStepRunStateMapper.updateRetry(sysBatchStepRunStateModel);
        }else if(EnumDbType.mysql.name().equals(SystemUtil.getDbType())){
            sysBatchStepRunStateMapper.updateRetryByMysql(sysBatchStepRunStateModel);
        }else{
            sysBatchStepRunStateMapper.updateRetryByOrcl(sysBatchStepRunStateModel);
        }
    }

    /**
     * Doubles single quotes and, on MySQL, first doubles backslashes: O'K becomes O''K, and a\b
     * becomes a\\b only on MySQL. Null passes through as null.
     */
    private String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        String escaped = value;
        if (EnumDbType.mysql.name().equals(SystemUtil.getDbType())) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return escaped.replace("'", "''");
    }

    /**
     * Appends stepid to the list under key, creating the list on first use; duplicates are kept.
     * Returns the same map it was given.
     */
    public Map<String, List<String>> addCondKeyValue(String key, String stepid, Map<String, List<String>> condMap) {
        if (condMap.containsKey(key)) {
            condMap.get(key).add(stepid);
        } else {
            List<String> list = new ArrayList<>();
            list.add(stepid);
            condMap.put(key, list);
        }
        return condMap;
    }

    /**
     * Depth-first; appends into waitRetryList and returns that same list. Steps already collected
     * are not followed again, so steps waiting on each other end the recursion.
     */
    public List<String> retryRecursive(Map<String, List<String>> condMap, List<String> retryList, List<String> waitRetryList, Map<String, SysBatchControlModel> batchMap) {
        for (String stepid : retryList) {
            if (!waitRetryList.contains(stepid)) {
                waitRetryList.add(stepid);
            }
            List<String> ls = condMap.get(stepid);
            if (ls != null) {
                // Copied before removeAll so the lists stored in condMap are not trimmed for later
                // lookups.
                ls = new ArrayList<>(ls);
                ls.removeAll(waitRetryList);
            }
            // Example: with {A:[B], B:[C, A]} and retry [A], the result is A, B, C. At B the
            // dependent A is dropped because it was already collected.
            if (ls != null && ls.size() > 0) {
                waitRetryList.addAll(ls);
                retryRecursive(condMap, ls, waitRetryList, batchMap);
            }
        }
        return waitRetryList;
    }

}
