/*
 * Groups one dictionary's entries as a flat DictContent list and derives two cached views from it:
 * an id lookup map built on the first getDict(value) call, and a list of DictTree roots.
 * dictFilter returns a new item holding copies of only the entries under a chosen root and within
 * a depth limit, building its tree during the same scan. Entries added to the list after a view
 * has been built do not appear in that view.
 */
package com.almevel.admin.nounmanage.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.TreeUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典项
 */
@Schema(title = "字典项信息")
public class DictItem implements Serializable {

    private static final long           serialVersionUID = -705053086321352368L;

    @Schema(title = "字典项所有下级节点，key为字典id")
    private Map<String, DictContent>    contentMap;

    @Schema(title = " 字典项及直接间接下辖字典列表")
    private List<DictContent>           dictList;

    @Schema(title = " 字典项及直接间接下辖字典列表")
    private List<DictTree>              dictTreeList;

    @Schema(title = "字典是否允许不同总行使用不同内容")
    private boolean                     multiOrg;

    public boolean isMultiOrg() {
        return multiOrg;
    }

    public DictItem() {
        this.dictList = new ArrayList<>();
        multiOrg = false;
    }

    /**
     * Keeps the caller's list object itself rather than a copy.
     */
    public DictItem(List<DictContent> list, boolean multiOrg) {
        this.dictList = list;
        this.multiOrg = multiOrg;
    }

    @JsonIgnore
    public DictContent getDict(String value) {
        // The map is built only once; a value with no matching entry returns null.
        if (getContentMap() == null) {
            // 懒加载
            setContentMap(new HashMap<>());
            for (DictContent dictContent : getDictList()) {
                getContentMap().put(dictContent.getId(), dictContent);
            }
        }
        return getContentMap().get(value);
    }

    @JsonIgnore
    public DictContent getDict() {
        if (dictList.size() > 0) {
            return dictList.get(0);
        } else {
            return null;
        }
    }

    /**
     * Parents must come before their children in the list, because a node is linked only when its
     * parentid is already in parentMap. Example: with rootId A at nounlevel 1 and level 2,
     * realLevel is 1+2-1=2, so A and its children stay and grandchildren are dropped. With level
     * 1, the roots are A's children and A itself is left out.
     */
    public DictItem dictFilter(String rootId, int level) {
        List<DictContent> dictList = this.getDictList();
        // With no filter, or with no entries, the method returns this same object rather than a
        // copy, so changes to the result reach the original.
        if (StringUtil.isEmpty(rootId) && level == 0) {
            return this;
        }
        if (dictList.size() == 0) {
            return this;
        }
        DictItem dict = new DictItem();
        List<DictTree> treeList = new ArrayList<>();
        HashMap<String, DictTree> parentMap = new HashMap<>();
        int realLevel = -1;
        // 进入构造树阶段
        for (DictContent info : dictList) {
            String parentid = info.getParentid().trim();
            String vid = info.getId().trim();
            DictTree newInfo = null;
            if (!parentMap.containsKey(parentid)) {
                // 不存在父节点 要检查是否为指定的根节点或者不指定根节点
                if (StringUtil.isEmpty(rootId) || (level != 1 && vid.equals(rootId))
                    || (level == 1 && parentid.equals(rootId))) {
                    newInfo = new DictTree(info);
                    treeList.add(newInfo);
                    if (level > 0 && realLevel < 0) {
                        // 指定了层级 且最大层级未设置
                        realLevel = info.getNounlevel() + level - 1;
                    }
                } else {
                    continue;
                }
            } else {
                // 超出层级的节点只登记，不加入树
                if (realLevel >= 0 && realLevel < info.getNounlevel()) {
                    // Registering the id with a null node lets deeper descendants find a parent,
                    // so they land in this branch again instead of becoming new roots.
                    parentMap.put(vid, newInfo);
                    continue;
                }
                newInfo = new DictTree(info);
                // 为各节点的上层补充子节点信息
                DictTree cinfo = parentMap.get(parentid);
                List<DictTree> children = cinfo.getChildren();
                if (children == null) {
                    children = new ArrayList<>();
                    cinfo.setChildren(children);
                }
                children.add(newInfo);
            }
            parentMap.put(vid, newInfo);
            // Adds a copy, so the filtered item's entries are separate objects from this item's.
            dict.addContent(info.clone());
        }
        dict.setDictTreeList(treeList);
        return dict;
    }

    public List<DictContent> getDictList() {
        return dictList;
    }

    public List<DictTree> getDictTreeList() {
        // Cached after the first call. dictFilter sets this list directly, so the parse runs only
        // for items that dictFilter did not build.
        if (this.dictTreeList == null) {
            this.dictTreeList = TreeUtil.parseTree(this.getDictList());
        }
        return this.dictTreeList;
    }

    private void setDictTreeList(List<DictTree> dictTreeList) {
        this.dictTreeList = dictTreeList;
    }

    private Map<String, DictContent> getContentMap() {
        return contentMap;
    }

    private void setContentMap(Map<String, DictContent> contentMap) {
        this.contentMap = contentMap;
    }

    private void addContent(DictContent data) {
        this.getDictList().add(data);
    }

    @Override
    public String toString() {
        return "DictItem [content=" + this.getDict() + ", dictList=" + dictList + "]";
    }

}
