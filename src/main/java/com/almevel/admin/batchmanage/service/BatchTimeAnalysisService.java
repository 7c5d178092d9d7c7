/*
 * Reads batch timing data for analysis: the default batch id and its date range, per-step cost
 * lists for a batch date measured against a comparison point, and one step's duration history
 * returned as two parallel lists.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchTimeAnalysisMapper;
import com.almevel.admin.batchmanage.model.SysBatchLogAnalysisModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchTimeAnalysisService extends BaseService<SysBatchLogAnalysisModel>{
	
	@Autowired
	private SysBatchTimeAnalysisMapper<SysBatchLogAnalysisModel> sysBatchTimeAnalysisMapper;

	@Override
	public BaseMapper<SysBatchLogAnalysisModel> getMapper() {
		return sysBatchTimeAnalysisMapper;
	}
	
	//取得当前实用批次
	public String getDefaultBatchid(){
		return sysBatchTimeAnalysisMapper.queryDefaultBatchid();
	}
	//取得当前批次的最新和最旧的批次日期
	public Map<String, Object> getBatchMaxAndMinDate(String batchid){
		return sysBatchTimeAnalysisMapper.getBatchMaxAndMinDate(batchid);
	}
	
	//取得当前批次的指定日期前最后一次平均花销数据
	public List<SysBatchLogAnalysisModel> getCurTimeList(String batchid,String curdate,String comdate){
		
		// Only a null batchid triggers the defaults. In that case the caller's curdate and comdate
		// are replaced by CURDATE and COMDATE of the default batch, and an empty list is returned
		// if no date row exists.
		List<SysBatchLogAnalysisModel> ret = new ArrayList<SysBatchLogAnalysisModel>();
		//如果批次为空,需要取得默认批次
		if(batchid==null){
			//取得当前实用批次
			batchid = sysBatchTimeAnalysisMapper.queryDefaultBatchid();
			//取得当前批次的最新和最旧的批次日期
			Map map = sysBatchTimeAnalysisMapper.getBatchMaxAndMinDate(batchid);
			if(map==null){
				return ret; //如果得不到就马上退出
			}
			curdate = (String)map.get("CURDATE"); //得到批次日期
			comdate = (String)map.get("COMDATE"); //得到对比时间点
		}
		
		//取得离对比日期前最近的一次对比信息
		Map map = sysBatchTimeAnalysisMapper.getComMaxTime(batchid,curdate,comdate);
		if(map!=null){
			//再按照对比点的信息得到具体的对比结果
			Double comnum = Double.parseDouble(map.get("COMNUM").toString());
			Double comrate = Double.parseDouble(map.get("COMRATE").toString());
			ret = sysBatchTimeAnalysisMapper.getComTimeList(batchid,curdate,comdate,comnum,comrate);
		} else {
			//如果连对比基准都找不到,就看看当前日期基准是否存在
			ret = sysBatchTimeAnalysisMapper.getCurTimeList(batchid,curdate);
		}
		
		//到这儿就全取完了,直接返回
		return ret;
	}
	
	//取得当前批次,当前步骤的历史消耗时间数群
	public Map<String, List> getTimeLine(String batchid,String stepid){
		
		Map<String, List> ret = new HashMap<String, List>();
		List resultList = sysBatchTimeAnalysisMapper.getStepTimesList(batchid,stepid);
		List dateArray = new ArrayList();
		List dataArray = new ArrayList();
		// Both lists are filled at the same index for each row, in the order the mapper returns,
		// so dateArray[i] and dataArray[i] describe the same run.
		for(int i=0;i<resultList.size();i++){
			Map tmpMap = (Map)resultList.get(i);
			dateArray.add(tmpMap.get("BATCHDATE"));
			dataArray.add(tmpMap.get("DURATION"));
		}
		
		ret.put("dateArray", dateArray);
		ret.put("dataArray", dataArray);
		
		return ret;
	}

}
