/*
 * Serves run-state queries and updates for batch steps. queryBatchState loads run rows and the
 * step map from BatchManageService. commonDeal then cleans each row's text, attaches a readable
 * step path built by findSuperid, drops inexecutable steps and optionally regroups rows by status.
 * setSkip and setReStart push one mapper update per row, and getSysBatchLogsList cleans log
 * messages before paging.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchStepRunStateMapper;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.admin.batchmanage.model.SysBatchStepRunStateModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.TableData;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchStepRunStateService extends BaseService<SysBatchStepRunStateModel> {

	@Autowired
	private BatchManageService batchManageService;
	
	@Autowired
	private SysBatchStepRunStateMapper<SysBatchStepRunStateModel> sysBatchStepRunStateMapper;

	@Override
	public SysBatchStepRunStateMapper<SysBatchStepRunStateModel> getMapper() {
		return sysBatchStepRunStateMapper;
	}	
	
	public List<SysBatchStepRunStateModel> queryBatchState(SysBatchStepRunStateModel sysBatchStepRunStateModel) {
		boolean isStatusOrder = true;
		// isState '1' keeps the mapper's row order; any other value, including null, groups rows
		// by status in commonDeal.
		if ("1".equals(sysBatchStepRunStateModel.getIsState())) {
			isStatusOrder = false;
		}
		
		return commonDeal(getMapper().queryBatchStateList(sysBatchStepRunStateModel),isStatusOrder,batchManageService.queryAllStep());
	}

	/**
	 * Rows are updated one at a time in list order; an empty list does nothing.
	 */
	public void setSkip(List<SysBatchStepRunStateModel> list) {
		
		for (SysBatchStepRunStateModel data : list) {
			getMapper().updateBatchStepStatusForSkip(data);
		}
		
	}

	public void setReStart(List<SysBatchStepRunStateModel> list) {
		
		for (SysBatchStepRunStateModel data : list) {
			getMapper().updateBatchStepStatusForRetry(data);
		}
		
	}

	/**
	 * 查询批次日志
	 *
	 * @param state
	 */
	public TableData<SysBatchStepRunStateModel> getSysBatchLogsList(SysBatchStepRunStateModel state) {
		
		List<SysBatchStepRunStateModel> sysBatchStepRunStateList = getMapper().queryPage(state);
		
		List<SysBatchStepRunStateModel> allList = new ArrayList<SysBatchStepRunStateModel>();
		for (SysBatchStepRunStateModel sblm : sysBatchStepRunStateList) {
			
			if(StringUtil.isNotEmpty(sblm.getMsg())){
				// Single quotes become spaces and line breaks are removed. Braces become '||', and
				// parentheses and double quotes become '|', so a message such as f(x) ends up as
				// f|x|.
				sblm.setMsg(sblm.getMsg().replaceAll("'", " ").replaceAll("\n", "").replaceAll("\r", "").replace("{", "||").replace("}", "||").replace("(", "|").replace(")", "|").replace("\"", "|"));
				
			}
			allList.add(sblm);
		}
		return buildPageResult(state, allList);
	}

	public List<SysBatchStepRunStateModel> commonDeal(List<SysBatchStepRunStateModel> list,boolean isStatusOrder,Map<String, SysBatchControlModel> map) {
		// stepidBF persists across rows and holds the previous row's path, which findSuperid
		// reuses when the next step shares an ancestor. stepUrl is emptied after each row.
		StringBuffer stepidBF = new StringBuffer();
		StringBuffer stepUrl = new StringBuffer();
		List<SysBatchStepRunStateModel> allList = new ArrayList<SysBatchStepRunStateModel>();
		List<SysBatchStepRunStateModel> errorlist = new ArrayList<SysBatchStepRunStateModel>();
		List<SysBatchStepRunStateModel> runninglist = new ArrayList<SysBatchStepRunStateModel>();
		List<SysBatchStepRunStateModel> readylist = new ArrayList<SysBatchStepRunStateModel>();
		List<SysBatchStepRunStateModel> retrylist = new ArrayList<SysBatchStepRunStateModel>();
		try {

			for (SysBatchStepRunStateModel sbst : list) {
				if(StringUtil.isNotEmpty(sbst.getMsg())){
					sbst.setMsg(sbst.getMsg().replaceAll("'", " "));
					sbst.setMsg(sbst.getMsg().replaceAll("\n", ""));
					sbst.setMsg(sbst.getMsg().replaceAll("\r", ""));
				}
				if(StringUtil.isNotEmpty(sbst.getStepName())){
					sbst.setStepName(sbst.getStepName().replaceAll("'", " "));
					sbst.setStepName(sbst.getStepName().replaceAll("\n", ""));
					sbst.setStepName(sbst.getStepName().replaceAll("\r", ""));
				}
				if(StringUtil.isNotEmpty(sbst.getStepId())){
					// Each id in the path is looked up in map for its step name, so the path
					// 'A/B/D/' yields the names of A, B and D, each followed by '/'.
					stepidBF = findSuperid(stepidBF, map,sbst.getStepId());
					String[] stid = stepidBF.toString().split("/");
					for (int j = 0; j < stid.length; j++) {
						stepUrl.append(map.get(stid[j]).getStepname() + "/");
					}
				}
				sbst.setStepUrl(stepUrl.toString());
				stepUrl.delete(0, stepUrl.length());
				//不拼接不可执行步骤
				if(!"inexecutable".equals(sbst.getRunType())){		
					// With status ordering only error, running, ready and retry rows are kept. A
					// row with any other status falls through and appears nowhere in the result.
					if (isStatusOrder) {
						if ("error".equals(sbst.getStepStatus())) {
							errorlist.add(sbst);
							continue;
						}
						if ("running".equals(sbst.getStepStatus())) {
							runninglist.add(sbst);
							continue;
						}
						if ("ready".equals(sbst.getStepStatus())) {
							readylist.add(sbst);
							continue;
						}
						if ("retry".equals(sbst.getStepStatus())) {
							retrylist.add(sbst);
							continue;
						}					
					}else {
						allList.add(sbst);
					}
				}
			}
			// Buckets are joined as error, running, ready, retry, each keeping its input order.
			if (isStatusOrder) {
				allList.addAll(errorlist);
				allList.addAll(runninglist);
				allList.addAll(readylist);
				allList.addAll(retrylist);
			}
			return allList;
		} catch (Exception e) {
			// Any exception raised while processing is replaced by a ServiceException with a fixed
			// message and no cause.
			throw new ServiceException("查询失败");
		}
	}	
	
	public StringBuffer findSuperid(StringBuffer stepidBF,Map<String, SysBatchControlModel> map,String stepid){
    	// Builds the slash-terminated ancestor path of stepid in stepidBF, reusing whatever prefix
    	// is already there. With 'A/B/C/' in the buffer and D whose parent is B, the match at
    	// index 2 keeps 'A/', giving 'A/B/D/'. A root step simply replaces the buffer with its own
    	// id and '/'.
    	String tmp = null;
		String tmpstepid=null;
		String tmpsuperStep = map.get(stepid).getSuperstep();
		if (StringUtil.isNotEmpty(tmpsuperStep)) {
			int i = stepidBF.indexOf(tmpsuperStep + "/");
			
			tmpstepid = map.get(stepid).getSuperstep();
			if (i != -1) {
				if (i == 0) {
					// When the parent is found at the start, everything after 'parent/' is cut and
					// the step is appended.
					stepidBF.delete(tmpstepid.length()+1, stepidBF.length());
					stepidBF.append(stepid + "/");
				} else {
					tmp = stepidBF.substring(0, i);
					stepidBF.delete(0, stepidBF.length());
					stepidBF.append(tmp + tmpstepid +"/"+ stepid + "/");
				}
				return stepidBF;
			} else if (i==-1){
				// When the parent is not in the buffer, its path is built first, recursively, and
				// the step is appended. From an empty buffer with D under B under root A this
				// gives 'A/', then 'A/B/', then 'A/B/D/'.
				return findSuperid(stepidBF, map, tmpstepid).append(stepid + "/");
			}else{
				return stepidBF.append("/" + stepid);
			}
		} else {
			return stepidBF.replace(0, stepidBF.length(), stepid + "/");
		} 
		
	} 
	
}
