/*
 * Lays out a forest of nodes, linked from parentId to normId, as rows of an HTML-style table in
 * which each node spans as many rows as it has leaf descendants. Both generators set isLeaf and
 * leaves on the input nodes and return one list per leaf row. Each row's list holds the cells that
 * start on that row, from the outermost level inward. tableTreeGen accepts nodes in any order and
 * uses instance maps. The static tableTreeQuickGen needs parents listed before children and pads
 * rows with empty cells so the columns line up.
 */
package com.almevel.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableTree {
	
	/**
	 * These three collections are filled by tableTreeGen and never cleared; main uses a new
	 * instance for its call.
	 */
	private Map<String,TableTreeBaseDomain> nodesMap = new HashMap<String,TableTreeBaseDomain>();
	private Map<String,List<String>> children = new HashMap<String,List<String>>();
	private List<String> roots = new ArrayList<String>();
	/**
	 * Sets leaves on the node and every descendant, bottom-up: a leaf counts 1, an inner node the
	 * sum of its children. isLeaf and the children lists must already be filled.
	 */
	private int getUnderCount(TableTreeBaseDomain node){
		if("1".equals(node.getIsLeaf())){
			node.setLeaves(1);
			return 1;
		}
		int k = 0;
		List<String> allChildren = children.get(node.getNormId());
		for(int j=0; j<allChildren.size();j++){
			k += getUnderCount(nodesMap.get(allChildren.get(j)));
		}
		node.setLeaves(k);
		return k;
	}
	
	public List<List<TableTreeBaseDomain>> tableTreeGen(List<TableTreeBaseDomain> nodes){
		List<String> nodesList = new ArrayList<String>();
		/** 得到nodes的所有nodeId*/
		for(int i=0; i<nodes.size(); i++){
			nodesList.add(nodes.get(i).getNormId());
		}
		/**生成nodes的子节点idList及nodesMap*/
		for(int i=0; i<nodes.size(); i++){
			List<String> childrenTemp = new ArrayList<String>();
			// A node is a root when its parentId matches no node's id, as with "root" in main.
			if(!nodesList.contains(nodes.get(i).getParentId())){
				roots.add(nodes.get(i).getNormId());
			}
			// Scans every node for each node, so building the children lists takes quadratic time.
			for(int j=0; j<nodes.size(); j++){
				if(nodes.get(j).getParentId().equals(nodes.get(i).getNormId())){
					childrenTemp.add(nodes.get(j).getNormId());
				}
			}
			children.put(nodes.get(i).getNormId(), childrenTemp);
			nodesMap.put(nodes.get(i).getNormId(), nodes.get(i));
			if(childrenTemp.size() > 0){
				nodesMap.get(nodes.get(i).getNormId()).setIsLeaf("0");
			}
			else{
				nodesMap.get(nodes.get(i).getNormId()).setIsLeaf("1");
			}
		}
		
		/**得到根节点下包含叶子节点数量*/
		List<List<TableTreeBaseDomain>> data = new ArrayList<List<TableTreeBaseDomain>>();
		for(int i=0; i<roots.size();i++){
			getUnderCount(nodesMap.get(roots.get(i)));
		}
		List<Integer> position = new ArrayList<Integer>();
		List<String> node = new ArrayList<String>();
		List<Integer> positionNext = new ArrayList<Integer>();
		List<String> nodeNext = new ArrayList<String>();
		if(roots.size() == 0){
			return data;
		}
		// Each root starts on the row after all leaves of the roots before it; in main, a has 4
		// leaves and b has 6, so a starts at row 0, b at row 4, and k ends at 10 rows.
		int k = 0;
		if(roots.size() >= 1){
			position.add(0);
			node.add(roots.get(0));
		}
		for(int i=1; i<roots.size();i++){
			k += nodesMap.get(roots.get(i-1)).getLeaves();
			position.add(k);
			node.add(roots.get(i));
		}
		k += nodesMap.get(roots.get(roots.size()-1)).getLeaves();
		for(int i=0;i<k;i++){
			data.add(new ArrayList<TableTreeBaseDomain>());
		}
		// Walks the tree one level per pass: each node goes into the row where it starts, and its
		// children are queued at that row plus the leaf counts of their earlier siblings. In main,
		// b at row 4 places ba at 4, bb at 6, bc at 8 and bd at 9.
		while(position.size() > 0){
			for(int i=0; i<position.size(); i++){
				data.get(position.get(i)).add(nodesMap.get(node.get(i)));
				int basePos = position.get(i);
				List<String> chld = children.get(node.get(i));
				if(chld.size() >= 1){
					positionNext.add(basePos);
					nodeNext.add(chld.get(0));
				}
				 int t = basePos;
				 for(int j = 1; j<chld.size(); j++){
					 t += nodesMap.get(chld.get(j-1)).getLeaves();
					 positionNext.add(t);
					 nodeNext.add(chld.get(j));
				 }
			}
			// The next level's queue replaces the current one; the loop ends after a level whose
			// nodes have no children.
			position.clear();
			node.clear();
			for(int i=0; i<positionNext.size(); i++){
				position.add(positionNext.get(i));
				node.add(nodeNext.get(i));
			}
			positionNext.clear();
			nodeNext.clear();
		}
		
		return data;
	}
	
	/**
	 * 用于快速生成表格树状结构，请保证传入数组已按照顺序排列
	 * @param nodeList 原树节点对象
	 * @return
	 */
	public static List<List<TableTreeBaseDomain>> tableTreeQuickGen(List<TableTreeBaseDomain> nodeList){
		//缓存
		Map<String,TableTreeBaseDomain> nodeIdMap = new HashMap<String,TableTreeBaseDomain>();
		// Holds every parentId, so a node is inner exactly when some node names it as its parent.
		List<String> parentIdList = new ArrayList<String>();
		//初始化节点级数：1
		int maxLevel = 1;
		//叶子数目
		int leavesNum =0;
		//以层级为索引的节点列表Map
		Map<Integer,List<TableTreeBaseDomain>> levelMap = new HashMap<Integer,List<TableTreeBaseDomain>>();
		//进行缓存标记
		for(TableTreeBaseDomain node:nodeList){
			nodeIdMap.put(node.getNormId(), node);
			parentIdList.add(node.getParentId());
		}
		for(TableTreeBaseDomain node:nodeList){
			int level = 0;
			String parentId = node.getParentId();
			//计算层级
			if(nodeIdMap.containsKey(parentId)){
				level = nodeIdMap.get(parentId).getLevel()+1;
			}
			else{
				level = 1;
			}
			node.setLevel(level);
			//获取总体级数
			if(level > maxLevel){ maxLevel = node.getLevel();}
			//当级数列表为空时初始化列表
			if(levelMap.get(level)==null) levelMap.put(level, new ArrayList<TableTreeBaseDomain>());
			//放入当级列表
			levelMap.get(level).add(node);
			//标记是否为叶子
			if(parentIdList.contains(node.getNormId())){
				node.setIsLeaf("0");
				node.setLeaves(0);
			} 
			else {
				node.setIsLeaf("1");
				node.setLeaves(1); leavesNum++;
			}
		}
		//计算子节点数
		for(int i=maxLevel;i>1;i--){
			List<TableTreeBaseDomain> nodeLevelList = levelMap.get(i);
			for(TableTreeBaseDomain node:nodeLevelList){
				TableTreeBaseDomain parentNode = nodeIdMap.get(node.getParentId());
				parentNode.setLeaves(parentNode.getLeaves()+node.getLeaves());
			}
		}
		//构造返回list
		List<List<TableTreeBaseDomain>> rstList = new ArrayList<List<TableTreeBaseDomain>>();
		for(int i=0;i<leavesNum;i++){
			rstList.add(new ArrayList<TableTreeBaseDomain>());
		}
		for(int i=1;i<=maxLevel;i++){
			List<TableTreeBaseDomain> nodeLevelList = levelMap.get(i);
			int rowNo = 0;
			for(TableTreeBaseDomain node:nodeLevelList){
				// A row whose last cell is a leaf from a shallower level has no node at this
				// depth; it gets an empty cell, and the node moves down. In main, at level 3 row 3
				// ends with the leaf ac, so it gets an empty cell and bab goes to row 4.
				List<TableTreeBaseDomain> rowList = rstList.get(rowNo);
				while(rowList.size()>0&&rowList.get(rowList.size()-1)!=null&&"1".equals(rowList.get(rowList.size()-1).getIsLeaf())){
					rowList.add(TableTreeBaseDomain.getEmpty());
					rowList = rstList.get(++rowNo);
				}
				rowList.add(node);
				// The next node of this level starts below all the rows this node spans.
				rowNo+=node.getLeaves();
			}
			// Rows below the last node of this level get an empty cell.
			while (rowNo<leavesNum){
				rstList.get(rowNo++).add(TableTreeBaseDomain.getEmpty());
			}
		}
		return rstList;
	}
	
	public static void main(String[] args) {
		List<TableTreeBaseDomain> nodeList = new ArrayList<TableTreeBaseDomain>();
		TableTreeBaseDomain node = new TableTreeBaseDomain();
		node.setNormId("a");node.setNormName("namea"); node.setParentId("root");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("b");node.setNormName("nameb"); node.setParentId("root");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("aa");node.setNormName("nameaa"); node.setParentId("a");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("ab");node.setNormName("nameab"); node.setParentId("a");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("ac");node.setNormName("nameac"); node.setParentId("a");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("ba");node.setNormName("nameba"); node.setParentId("b");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bb");node.setNormName("namebb"); node.setParentId("b");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bc");node.setNormName("namebc"); node.setParentId("b");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bd");node.setNormName("namebd"); node.setParentId("b");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("aaa");node.setNormName("nameaaa"); node.setParentId("aa");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("aab");node.setNormName("nameaab"); node.setParentId("aa");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("aba");node.setNormName("nameaba"); node.setParentId("ab");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bab");node.setNormName("namebab"); node.setParentId("ba");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("baa");node.setNormName("namebaa"); node.setParentId("ba");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bba");node.setNormName("namebba"); node.setParentId("bb");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bbc");node.setNormName("namebbc"); node.setParentId("bb");
		nodeList.add(node);
		
		node = new TableTreeBaseDomain();
		node.setNormId("bcc");node.setNormName("namebcc"); node.setParentId("bc");
		nodeList.add(node);
		
		List<List<TableTreeBaseDomain>> rstList = new TableTree().tableTreeGen(nodeList);
		outputRst(rstList);
		
		outputRst(TableTree.tableTreeQuickGen(nodeList));
	}
	
	private static void outputRst(List<List<TableTreeBaseDomain>> rstList){
		
		System.out.println("<table>");
		for(List<TableTreeBaseDomain> nodeList:rstList){
			System.out.println("<tr>");
			for(TableTreeBaseDomain node:nodeList){
				// Each cell spans as many rows as the node has leaves, which is what makes the row
				// lists render as a tree.
				System.out.println("<td rowspan='"+node.getLeaves()+"'>"+node.getNormName()+"</td>");
			}
			System.out.println("</tr>");
		}
		System.out.println("</table>");
	}
	
}
