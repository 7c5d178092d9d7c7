/*
 * Manages menus and their buttons and keeps two URL caches in AuthCacheService in step with them.
 * save and deleteByCode change the menu, organisation-link, role and button tables, then rebuild
 * the cache of all known URLs; run does the same rebuild at startup. getUserFun builds a user's
 * menu tree and, given a token, stores the URLs that token may reach. genUrlMap turns entries into
 * URL keys for both caches.
 */
package com.almevel.admin.funmanage.service;

import com.almevel.admin.funmanage.mapper.SysFunButtonInfoMapper;
import com.almevel.admin.funmanage.mapper.SysFunInfoMapper;
import com.almevel.admin.funmanage.mapper.SysFunOrgInfoMapper;
import com.almevel.admin.funmanage.model.MenuItem;
import com.almevel.admin.funmanage.model.SysFunButtonInfoModel;
import com.almevel.admin.funmanage.model.SysFunInfoModel;
import com.almevel.admin.funmanage.model.SysFunOrgInfoModel;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.rolemanage.mapper.SysRoleButtonMapper;
import com.almevel.admin.rolemanage.mapper.SysRoleMapper;
import com.almevel.admin.rolemanage.mapper.SysRoleRightMapper;
import com.almevel.admin.rolemanage.model.SysRoleButtonModel;
import com.almevel.admin.rolemanage.model.SysRoleModel;
import com.almevel.admin.rolemanage.model.SysRoleRightModel;
import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.TreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Service;

/**
 * title: 菜单信息管理service类 
 */

@Service
public class FunInfoManageService extends BaseService<SysFunInfoModel> implements CommandLineRunner {

    @Autowired
    private SysFunInfoMapper<SysFunInfoModel> sysFunInfoMapper;
    
    @Autowired
    private SysFunButtonInfoMapper<SysFunButtonInfoModel> sysFunButtonInfoMapper;
    
    @Autowired
    private SysFunOrgInfoMapper<SysFunOrgInfoModel> sysFunOrgInfoMapper;
    
    @Autowired
    private SysRoleMapper<SysRoleModel> sysRoleMapper;
    
	@Autowired
	private SysRoleRightMapper<SysRoleRightModel> sysRoleRightMapper;
    
	@Autowired
	private SysRoleButtonMapper<SysRoleButtonModel> sysRoleButtonMapper;
    
	@Autowired
	private AuthCacheService authCacheService;

    @Override
    public SysFunInfoMapper<SysFunInfoModel> getMapper() {
        return sysFunInfoMapper;
    }

//    菜单信息列表树
    public List<DictTree> getFunTree() {
        return TreeUtil.parseTree(getMapper().queryFunTree());
    }

    /**
     * Order matters: the menu row is written first, then its organisation links, role links and
     * buttons, and the URL cache is rebuilt last so it sees the new rows.
     */
    public void save(SysFunInfoModel sysFun) {

        if (isInsert(sysFun)) {
            getMapper().insert(sysFun);
            // Only on insert: an update that moves the menu to another parent does not call this.
            getMapper().updateParentcodeForNoLeaf(sysFun.getParentcode());
        } else {
            getMapper().update(sysFun);
        }
        // The organisation links are replaced: all are deleted, then one row is inserted for each
        // code. No list leaves none.
        sysFunOrgInfoMapper.deleteByFunccode(sysFun.getFunccode());
        if (sysFun.getOrgcodeList() != null) {
            for(String orgcode:sysFun.getOrgcodeList()){
            	SysFunOrgInfoModel funOrg = new SysFunOrgInfoModel();
            	funOrg.setOrgcode(orgcode);
            	funOrg.setFunccode(sysFun.getFunccode());
            	sysFunOrgInfoMapper.insert(funOrg);
            }
        }
		if(!isInsert(sysFun)){
			sysRoleMapper.clearRelRoleByFunc(sysFun.getFunccode());
		}

		updateButtons(sysFun.getFunccode(),sysFun.getButtonList());

    	initAllUrls();
    }

	/**
	 * Removes the menu and the rows keyed by its code in the link, role-right, button and
	 * role-button tables, then rebuilds the URL cache.
	 */
	public void deleteByCode(String funccode) {
    	getMapper().delete(funccode);
		sysFunOrgInfoMapper.deleteByFunccode(funccode);
		sysRoleRightMapper.deleteRelRoleByFunc(funccode);
		sysFunButtonInfoMapper.deleteButtons(funccode);
		sysRoleButtonMapper.deleteRoleBut(funccode);
		initAllUrls();
	}

	@Override
	public void run(String... args) {
    	// Runs once after Spring Boot starts; a failure is printed and swallowed, so startup is
    	// not stopped.
    	try {
            initAllUrls();
        } catch (Exception e) {
    		e.printStackTrace();
		}
	}

	private void initAllUrls() {
    	//初始化功能权限
		List<DictContent> allButtonFunlist = sysFunButtonInfoMapper.getAllButtonFun();
		List<DictContent> allfunlist = sysFunInfoMapper.queryFunTree();
		allfunlist.addAll(allButtonFunlist);
		Map<String, String> urlMap = genUrlMap(allfunlist);
		// Only the keys are stored; the function codes that genUrlMap maps them to are dropped
		// here.
		authCacheService.storeAllUrl(new ArrayList<>(urlMap.keySet()));
	}

	/**
	 * 获取用户菜单信息
	 */
	public List<MenuItem> getUserFun(String token){
		// With no active user an empty menu is returned and no URLs are stored for the token.
		ActiveUser user = ActiveUserService.readActiveUser();
		if(user!=null){
			return getUserFun(user.getAccount(),user.getOrgtype(),user.getOrgCode(), token);
		}else{
			return new ArrayList<>();
		}
	}
	public List<MenuItem> getUserFun(String account,String orgType,String orgCode, String token) {
		// 菜单
		List<DictContent> funlist = getMapper().getUserFun(account, orgType, orgCode);
		// 功能
		List<DictContent> canUseButtonFunlist = sysFunButtonInfoMapper.getUserButtonFun(account, "1");
		List<DictContent> funParentList = new ArrayList<>();
		for (DictContent content : funlist) {
			// Working on a clone keeps the original attributes in funlist for the tree built
			// below.
			DictContent tmp = content.clone();
			if (!StringUtil.isEmpty(tmp.getAttributes())) {
				// Keeps the text after the first comma: "x,/a/b" becomes "/a/b"; with no comma,
				// indexOf gives -1, so the whole string is kept.
				tmp.setAttributes(tmp.getAttributes().substring(tmp.getAttributes().indexOf(",") + 1));
			}
			funParentList.add(tmp);
		}
		funParentList.addAll(canUseButtonFunlist);
		if (StringUtil.isNotEmpty(token)) {
			authCacheService.storeAllowedUrls(token, genUrlMap(funParentList));
		}
		return parseTree(funlist);
	}

	/**
	 * Builds URL-to-function-code keys: one leading slash is dropped, rdp/rdpAnalysis/ links lose
	 * their query, and links with /PARAM/ are stored both whole and cut before the last /PARAM/.
	 * Empty attributes are skipped; for a repeated URL the later code wins.
	 */
	private Map<String, String> genUrlMap(List<DictContent> funlist) {
		Map<String, String> urlMap = new HashMap<>();
		for (DictContent dictContent : funlist) {
			if (StringUtil.isEmpty(dictContent.getAttributes())) {
				continue;
			}
			String url = dictContent.getAttributes();
			String funccode = dictContent.getId();
			if (url.startsWith("/")) {
				url = url.replaceFirst("/", "");
			}

			// 去除rdp/rdpAnalysis 链接的 ? 以及之后的参数
			if (url.startsWith("rdp/rdpAnalysis/")) {
				if (url.contains("?")) {
					url = url.substring(0, url.indexOf("?"));
				}
				urlMap.put(url, funccode);
				continue;
			}

			urlMap.put(url, funccode);
			if (url.contains("/PARAM/")) {
				// Example: "/sys/PARAM/a/PARAM/b" gives the keys "sys/PARAM/a/PARAM/b" and
				// "sys/PARAM/a".
				url = url.substring(0, url.lastIndexOf("/PARAM/"));
				urlMap.put(url, funccode);
			}
		}
		return urlMap;
	}

	/**
	 * Builds the tree in one pass, so a child is attached only if its parent came earlier in the
	 * list; otherwise it becomes a root. Items with a null path are never registered, so their
	 * children also become roots.
	 */
	private List<MenuItem> parseTree(Collection<DictContent> list) {
		// 返回的列表
		List<MenuItem> rslist = new ArrayList<>();
		if (list == null) {
			return rslist;
		}
		// 用来存放node信息的临时Map
		HashMap<String, MenuItem> parentMap = new HashMap<>();

		for (DictContent info : list) {
			// 将实体构造成树的节点
			MenuItem item = new MenuItem(info);
			if(item.getPath()==null){
				continue;
			}
			if (info.getParentid() == null) {
				info.setParentid("");
			}
			// 父节点编码
			String parentid = info.getParentid().trim();
			// 实体本身的编码
			String vid = info.getId().trim();

			// 如果这个节点是父节点，也就是没有父节点的话
			if (!parentMap.containsKey(parentid)) {
				// 放入列表中
				rslist.add(item);
			} else {
				MenuItem cinfo = parentMap.get(parentid);
				List<MenuItem> children = cinfo.getChildren();
				if (children == null) {
					children = new ArrayList<>();
				}
				children.add(item);
				cinfo.setChildren(children);
			}
			parentMap.put(vid, item);
		}
		return rslist;
	}


    /**
     * Groups forbidden button ids by page key: rows ("/sys/user", "add") and ("/sys/user", "del")
     * give {"sys_user": ["add", "del"]}; rows with an empty URL are skipped.
     */
    public Map<String, List<String>> getUserCantButton(String account, String token) {
	    // 获取用户禁止使用的按钮
		List<Map<String,String>> funCantButtonlist = sysFunButtonInfoMapper.getUserCantButton(account);
		Map<String, List<String>> rstMap = new HashMap<>();
		
		for ( Map<String, String> dataMap : funCantButtonlist) {
			String funUrl = url2VarName(dataMap.get("FUNURL"));
			if (funUrl == null) {
				continue;
			}
			String buttonId = dataMap.get("BUTTONID");
			List<String> value = rstMap.get(funUrl);
			if (value == null) {
				value = new ArrayList<>();
				rstMap.put(funUrl, value);
			}
			value.add(buttonId);
		}

    	return rstMap;
	}

	/**
	 * Drops one leading slash and replaces every other slash with an underscore; an empty or null
	 * URL gives null.
	 */
	private String url2VarName(String funUrl) {
		if (StringUtil.isEmpty(funUrl)) {
			return null;
		}

		if (funUrl.startsWith("/")) {
			funUrl = funUrl.substring(1);
		}
		funUrl = funUrl.replaceAll("/", "_");
		return funUrl;
    }

	public List<SysFunButtonInfoModel> queryButtons(String funccode) {
		return sysFunButtonInfoMapper.queryButtons(funccode);
	}

	/**
	 * Each button is inserted, then one row per role from queryRoleList with authflag "0", so B
	 * buttons and R roles give B*R role rows.
	 */
	private void updateButtons(String funccode, List<SysFunButtonInfoModel> list) {
    	sysFunButtonInfoMapper.deleteButtons(funccode);
    	sysRoleButtonMapper.deleteRoleBut(funccode);
    	// No list leaves the menu without buttons.
    	if (list == null) {
    		return;
    	}
    	List<SysRoleModel> rolelist = sysRoleMapper.queryRoleList();
    	// One object is reused for every role row; all four fields are set again before each
    	// insert.
    	SysRoleButtonModel roleButton = new SysRoleButtonModel();
		for(SysFunButtonInfoModel button : list) {
			button.setFunccode(funccode);
			sysFunButtonInfoMapper.insertButton(button);
			for(SysRoleModel role : rolelist) {
				roleButton.setRoleid(role.getRoleid());
				roleButton.setFunccode(funccode);
				roleButton.setButtonid(button.getButtonid());
				roleButton.setAuthflag("0");
				sysRoleButtonMapper.insertFlag(roleButton);
			}
		}
	}

	/**
	 * Unlike the token overload, returns the mapper's menu models as they are, with no tree and no
	 * caching.
	 */
	public List<SysFunInfoModel> getUserFun(String account,String orgType,String orgCode) {
		// 菜单
		return getMapper().getInterUserFun(account, orgType, orgCode);
	}

	public List<DictContent> queryAllFun() {
		return getMapper().queryFunTree();
	}
}
