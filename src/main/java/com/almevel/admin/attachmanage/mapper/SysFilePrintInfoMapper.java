package com.almevel.admin.attachmanage.mapper;

import com.almevel.common.base.BaseMapper;

/** 
* 文件打印记录mapper
*/
public interface SysFilePrintInfoMapper<T> extends BaseMapper<T> {

}
