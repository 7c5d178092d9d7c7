/*
 * Builds a forest of DictTree items from dictionary entries in one pass, keyed on trimmed ids. An
 * entry attaches to a parent only if that parent was seen earlier in the iteration; otherwise it
 * becomes a top-level item.
 */
package com.almevel.common.util;

import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description： 树形处理 </p>
 * @Package com.almevel.common.util
 */
public class TreeUtil{
	/**
	 * 
	 * Description: 将字典内容列表组装为树形结构
	 */
	public static List<DictTree> parseTree(Collection<DictContent> list) {
		List<DictTree> rslist = new ArrayList<>();
		if (list == null) {
			return rslist;
		}
		HashMap<String, DictTree> parentMap = new HashMap<String, DictTree>();
		for (DictContent info : list) {
			DictTree item = new DictTree(info);
			// Skipped entries are not registered as parents, so their children become top-level
			// items.
			if (item.getKey() == null) {
				// 没有keyid,不展示
				continue;
			}
			if (info.getParentid() == null) {
				// Writes the empty string back into the input entry.
				info.setParentid("");
			}
			String parentid = info.getParentid().trim();
			String vid = info.getId().trim();
			if (!parentMap.containsKey(parentid)) {
				rslist.add(item);
			} else {
				DictTree cinfo = parentMap.get(parentid);
				List<DictTree> children = cinfo.getChildren();
				if (children == null) {
					children = new ArrayList<DictTree>();
				}
				children.add(item);
				cinfo.setChildren(children);
			}
			// A repeated id replaces the earlier map entry, so children that come later attach to
			// the later item.
			parentMap.put(vid, item);
		}
		return rslist;
	}

}
