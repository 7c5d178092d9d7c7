/*
 * Contract for a batch job: each run gets its control record and a string-keyed job configuration,
 * and returns nothing.
 */
package com.almevel.common.base;

import com.almevel.admin.batchmanage.model.SysBatchControlModel;

import java.util.Map;

public interface BaseBatchService {
    // batch 方法不用有返回结果。
    void process(SysBatchControlModel sysBatchControl, Map<String, String> jobConfigMap);
}
