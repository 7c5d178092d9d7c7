/*
 * Builds a node-and-edge dependency graph covering every batch and its steps, and looks up the SQL
 * configured for one step. getStepRelation caches all steps first. For each batch it creates a
 * batch node and a node per step, then follows each step's condition string, parsed by
 * analysisConditions, up through its predecessors until it reaches steps without conditions, which
 * it links to the batch node. Node and edge key maps shared across all batches stop duplicates,
 * and the result is reshaped into key/text/category nodes and from/to edges. getSqlStepContent
 * accepts the '[name]stepid' labels produced here.
 */
package com.almevel.admin.batchmanage.service;

import com.almevel.admin.batchmanage.mapper.SysBatchRelationMapper;
import com.almevel.admin.batchmanage.model.SysBatchRelationModel;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchRelationService extends BaseService<SysBatchRelationModel>{
	
	@Autowired
	private SysBatchRelationMapper<SysBatchRelationModel> sysBatchRelationMapper;

	@Override
	public BaseMapper<SysBatchRelationModel> getMapper() {
		return sysBatchRelationMapper;
	}
	
	//取得全部步骤的依赖关系信息
	public Map<String, List<Map>> getStepRelation(){
		
		Map<String, List<Map>> ret = new HashMap<String, List<Map>>();
		//先查询全部的步骤信息
		List allList = sysBatchRelationMapper.queryAllStep();
		
		// Every step of every batch, keyed by step id. Predecessors are looked up here because a
		// condition may name a step outside the current batch.
		Map<String, Map> allstepMap = new HashMap<String, Map>();
		SysBatchRelationModel stepinfo = new SysBatchRelationModel();
		Map<String,String> tmpMap = new HashMap<String,String>();
		for(int i=0;i<allList.size();i++){
			stepinfo = (SysBatchRelationModel)allList.get(i);
			tmpMap = new HashMap<String,String>();
			tmpMap.put("id", stepinfo.getStepid());
			tmpMap.put("upid", stepinfo.getSuperstep());
			tmpMap.put("name", stepinfo.getStepname());
			tmpMap.put("type", stepinfo.getRuntype());
			tmpMap.put("state", stepinfo.getStepstate());
			tmpMap.put("conditions", stepinfo.getConditions());
			tmpMap.put("methodimpls", stepinfo.getMethodimpls());
			allstepMap.put(stepinfo.getStepid(), tmpMap);
		}

		// nodeMap maps 'S-batchid-stepid' to a node id, so a step used by two batches gets a node
		// in each. edgeMap keys 'batchid||from||to' exist only to stop an edge being added twice.
		Map<String, Integer> nodeMap = new HashMap();
		Map<String, String> edgeMap = new HashMap();

		// One counter numbers every node across all batches, so ids never repeat. Two batches with
		// two unconditioned steps each give batch nodes 1 and 4, step nodes 2, 3, 5 and 6, and
		// edges 1-2, 1-3, 4-5 and 4-6.
		int maxnodeid = 0;
		Map tmpedgeMap;
		Map tmpnodeMap;
		List<Map> nodes = new ArrayList();
		List<Map> edges = new ArrayList();
		int batchNodeId = 0;
		int stepNodeId = 0;
		
		//再按批次逐个分析其配置的流程及内部的依赖关系
		List batchList = sysBatchRelationMapper.queryAllBatchs();
		for(int i=0;i<batchList.size();i++){
			
			SysBatchRelationModel batchInfo = (SysBatchRelationModel)batchList.get(i);
			String batchid = batchInfo.getBatchid();
			String batchname = batchInfo.getBatchname();
			
			//将批次信息放入
			maxnodeid ++; //自增1
			batchNodeId = maxnodeid; //取得新的节点id
			tmpnodeMap = new HashMap();
			tmpnodeMap.put("id", maxnodeid);
			tmpnodeMap.put("label", "["+batchname+"]\n"+batchid);
			tmpnodeMap.put("shape", "dot");
			tmpnodeMap.put("size", 30);
			nodes.add(tmpnodeMap); //将当前批次id存入一个节点
			
			//再分析当前批次下的内部步骤,先查询出当前流程的所有步骤
			allList = sysBatchRelationMapper.queryOneBatchSteps(batchid);
			//以步骤ID为key将当前流程的所有步骤放入一个截取用的map中缓存起来
			Map allbatchstepMap = new HashMap();
			// Step ids of this batch, used only to choose the group of a predecessor node.
			for(int j=0;j<allList.size();j++){
				stepinfo = (SysBatchRelationModel)allList.get(j);
				allbatchstepMap.put(stepinfo.getStepid(), stepinfo);
			}		
			
			//再分析当前流程下的所有步骤
			for(int j=0;j<allList.size();j++){
				
				stepinfo = (SysBatchRelationModel)allList.get(j);
				String stepid = stepinfo.getStepid();
				String stepname = stepinfo.getStepname();
				String runtype = stepinfo.getRuntype();
				String conditions = stepinfo.getConditions();
				String groupid = stepinfo.getBatchgroupid();
				
				//看看步骤节点是否已经写过
				if(!nodeMap.containsKey("S-"+batchid+"-"+stepid)){
					//没有写过这个步骤节点就新写一个,并计入缓存
					maxnodeid ++; //自增1
					stepNodeId = maxnodeid; //取得新的节点id
					nodeMap.put("S-"+batchid+"-"+stepid, maxnodeid);
					
					tmpnodeMap = new HashMap();
					tmpnodeMap.put("id", maxnodeid);
					tmpnodeMap.put("label", "["+stepname+"]"+stepid);
					tmpnodeMap.put("comments", stepinfo.getMethodimpls());
					// Only the run type 'sql' gets a diamond; every other type becomes a star,
					// which gets no category in the output.
					if(runtype.equals("sql")){
						tmpnodeMap.put("shape", "diamond"); //如果是sql的步骤就用菱形
					} else {
						tmpnodeMap.put("shape", "star"); //其他步骤用星形
					}
					tmpnodeMap.put("group", groupid); //使用分组功能
					nodes.add(tmpnodeMap); //将当前步骤节点存入
					
				} else {
					//写过这个节点就将其id取出来,不用新建节点,下步做边的配置
					stepNodeId = nodeMap.get("S-"+batchid+"-"+stepid);
				}
				
				// A null or blank condition string means the step has no predecessors, so the else
				// branch links it directly to the batch node.
				if(conditions!=null && !conditions.trim().equals("")){
					
					//如果当前步骤还有上级,就将其所有直接上级关系拼成一系列边的起始点
					List<Map> pipeList = analysisConditions(stepid, conditions); //解析条件串
					
					List<Map> tmppipeList = new ArrayList();
					// pipeList is a work queue of fromid/toid pairs. The head is handled and then
					// removed, while parsed ancestor conditions and the children of inexecutable
					// steps are appended, so the loop runs until every reachable predecessor chain
					// is exhausted. A predecessor that already has a node is not expanded again.
					while(pipeList.size()!=0){
						tmpMap = pipeList.get(0);
						// The target always has a node here, being either the current step or a
						// predecessor created earlier in this loop.
						int toid = nodeMap.get("S-"+batchid+"-"+(String)tmpMap.get("toid")); //取得目标步骤节点
						
						//先看看这个步骤是否是个不可执行步骤,如果是就需要另行处理
						Map stepMap = (Map)allstepMap.get(tmpMap.get("fromid"));
						if(!stepMap.get("type").equals("inexecutable")){
							
							int fromid;
							if(!nodeMap.containsKey("S-"+batchid+"-"+(String)tmpMap.get("fromid"))){
								//!!如果没写过这个节点就要先写个节点!!
								maxnodeid ++; //自增1
								fromid = maxnodeid; //取得新的节点id
								nodeMap.put("S-"+batchid+"-"+(String)tmpMap.get("fromid"), maxnodeid);
								
								stepMap = (Map)allstepMap.get(tmpMap.get("fromid"));
								
								tmpnodeMap = new HashMap();
								tmpnodeMap.put("id", maxnodeid);
								tmpnodeMap.put("label", "["+stepMap.get("name")+"]"+(String)tmpMap.get("fromid"));
								tmpnodeMap.put("comments", stepMap.get("methodimpls"));
								if(stepMap.get("type").equals("sql")){
									tmpnodeMap.put("shape", "diamond"); //如果是sql的步骤就用菱形
								} else {
									tmpnodeMap.put("shape", "star"); //其他步骤用星形
								}
								// A predecessor that is itself a step of this batch gets the fixed
								// group 'xxxxxx'; one from outside the batch takes the group of
								// the current step.
								if(allbatchstepMap.containsKey(tmpMap.get("fromid"))){
									tmpnodeMap.put("group", "xxxxxx");
								} else {
									tmpnodeMap.put("group", groupid); //使用分组功能
								}
								nodes.add(tmpnodeMap); //将刚分析出来的上级之上的步骤节点存入
								
								//如果上级步骤中还有条件,就继续分析
								if(stepMap.get("conditions")!=null && !((String)stepMap.get("conditions")).trim().equals("")){
									
									// The predecessor's own conditions are queued with it as the
									// target, extending the chain upward.
									tmppipeList = analysisConditions((String)tmpMap.get("fromid"), (String)stepMap.get("conditions")); //又一次解析条件串
									pipeList.addAll(tmppipeList); //把调用条件串又添加到边集合中
									
								} else {
									//到这就是最上级步骤了,根据这最上级步骤和本批次id直接新建一个边
									if(!edgeMap.containsKey(batchid+"||"+batchNodeId+"||"+fromid)){
										// With no conditions of its own the predecessor tops its
										// chain, so it hangs from the batch node.
										edgeMap.put(batchid+"||"+batchNodeId+"||"+fromid, "");
										tmpedgeMap = new HashMap();
										tmpedgeMap.put("from", batchNodeId);
										tmpedgeMap.put("to", fromid);
										tmpedgeMap.put("width", 5);
										tmpedgeMap.put("length", 200);
										edges.add(tmpedgeMap);
									}
								}
								
							} else {
								//有就写好,取出来用就行
								fromid = nodeMap.get("S-"+batchid+"-"+(String)tmpMap.get("fromid"));
							}
							
							//如果边信息不存在就新建一个边
							if(!edgeMap.containsKey(batchid+"||"+fromid+"||"+toid)){
								edgeMap.put(batchid+"||"+fromid+"||"+toid, "");
								tmpedgeMap = new HashMap();
								tmpedgeMap.put("from", fromid);
								tmpedgeMap.put("to", toid);
								tmpedgeMap.put("width", 5);
								tmpedgeMap.put("length", 200);
								edges.add(tmpedgeMap);
							}
							
							pipeList.remove(0); //将已经转换为边的信息移除
							
						} else {
							//判断是不可执行步骤了,不用写相关的步骤节点
							pipeList.remove(0); //将已经转换为边的信息移除
							// An inexecutable step gets no node. Instead each step whose parent id
							// equals it is queued as a predecessor of the same target, so a group
							// G with children X and Y turns G->S into X->S and Y->S. The scan
							// covers all steps, not only this batch's.
							for(Object key : allstepMap.keySet()){
								String tmpid = (String)key;
								//得到对应的步骤数据
								Map nextMap = (Map)allstepMap.get(tmpid);
								//判断是否是找到的不可执行步骤的下一级步骤
								if(nextMap.get("upid")!=null){
									if(nextMap.get("upid").equals(tmpMap.get("fromid"))){
										Map wMap = new HashMap();
										wMap.put("toid", tmpMap.get("toid")); //不可执行步骤的关系直接传递给组成他的子步骤
										wMap.put("fromid", tmpid);
										pipeList.add(wMap);
									}
								}
							}
						}
					}

				} else {
					//如果没有就说明当前步骤是没有依赖关系,就直接关联到批次id
					if(!edgeMap.containsKey(batchid+"||"+batchNodeId+"||"+stepNodeId)){
						edgeMap.put(batchid+"||"+batchNodeId+"||"+stepNodeId, "");
						tmpedgeMap = new HashMap();
						tmpedgeMap.put("from", batchNodeId);
						tmpedgeMap.put("to", stepNodeId);
						tmpedgeMap.put("width", 5);
						tmpedgeMap.put("length", 200);
						edges.add(tmpedgeMap);
					}
				}
				
			}

		}
		
		// Batch dots become category 'begin' and SQL diamonds become 'sql', while stars get no
		// category. Edge width and length are dropped.
		List<Map> newnodes = new ArrayList();
		List<Map> newedges = new ArrayList();
		//转换内部格式
		for(int i=0;i<nodes.size();i++){
			tmpMap = nodes.get(i);
			Map newMap = new HashMap();
			newMap.put("key", tmpMap.get("id"));
			newMap.put("text", tmpMap.get("label"));
			if(tmpMap.get("shape").equals("dot")){
				newMap.put("category", "begin");
			} else if(tmpMap.get("shape").equals("diamond")){
				newMap.put("category", "sql");
			}
			newMap.put("comments", tmpMap.get("comments"));			
			newnodes.add(newMap);
		}
		for(int i=0;i<edges.size();i++){
			tmpMap = edges.get(i);
			Map newMap = new HashMap();
			newMap.put("from", tmpMap.get("from"));
			newMap.put("to", tmpMap.get("to"));			
			newedges.add(newMap);
		}
		
		ret.put("nodes", newnodes);
		ret.put("edges", newedges);
		
		return ret;
	}
	
	//根据stepid取得对应步骤的sql信息
	public Map<String, Object> getSqlStepContent(String stepid){
		
		// The id is the text after the first ']', so '[Load]S01' gives 'S01', and a string without
		// ']' is used whole. No rows gives flag 'error' with a message under stepname; otherwise
		// the result has flag 'ok', the first row's STEPNAME and all rows.
		Map<String, Object> retmap = new HashMap<String, Object>();
		//将stepid去掉前面的中括号内容
		stepid = stepid.substring(stepid.indexOf("]")+1);
		
		//判断指定步骤是否为sql步骤
		List sqlList = sysBatchRelationMapper.getSqlStepContent(stepid);
		if (sqlList.size()<1){
			//不是sql步骤
			retmap.put("flag", "error");
			retmap.put("stepname", "该步骤没有找到配置的sql语句！");
		} else {
			retmap.put("flag", "ok");
			retmap.put("stepname", ((Map)sqlList.get(0)).get("STEPNAME"));
			retmap.put("list", sqlList);
		}
		
		return retmap;
	}
	
	//对条件串的语义进行解析,之后转换成为边的配置
	//在下面的解析中,联合(&&)条件将多个条件之间的关系都转换为边
	private List<Map> analysisConditions(String stepid,String conditions){
		
		// Brackets, && and || are all replaced by spaces, so every id in the string becomes a
		// direct predecessor of stepid however it was combined. For example, '(A && B) || C' gives
		// the pairs A, B and C to stepid, in that order.
		List<Map> ret = new ArrayList();
		
		//将括号和逻辑运算符都去掉
		conditions = conditions.trim().replaceAll("\\("," ");
		conditions = conditions.trim().replaceAll("\\)"," ");
		conditions = conditions.trim().replaceAll("&&"," ");
		conditions = conditions.trim().replaceAll("\\|\\|"," ");
		
		//循环查找条件串中所有独立的前导步骤
		while(true){
			// Each pass cuts the text before the first space and trims the rest, collapsing the
			// runs of spaces left above. Once no space remains, the rest is the last id.
			int find = conditions.trim().indexOf(" "); //将分隔符拿去查找
			if(find<0){
				//没有找到分隔符,说明这是最后一个
				Map tmpMap = new HashMap();
				tmpMap.put("toid", stepid);
				tmpMap.put("fromid", conditions);
				ret.add(tmpMap);
				break;
			} else {
				//如果找到了,就取出来
				String fromid = conditions.trim().substring(0, find);
				Map tmpMap = new HashMap();
				tmpMap.put("toid", stepid);
				tmpMap.put("fromid", fromid);
				ret.add(tmpMap);
				
				conditions = conditions.trim().substring(find).trim();
			}
		}
		
		return ret;
	}

}
