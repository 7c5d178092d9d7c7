/*
 * Contract for a pluggable step: exeCond judges from the input map whether execute should run.
 */
package com.almevel.common.base;

import java.util.Map;

public interface IBaseIndividualService {
    Map<String, Object> execute(Map<String, ?> map);

    /**
     * 判断是否需要执行 execute
     */
    String exeCond(Map<String, ?> map);

}
