/*
 * Maintains dictionary entries (nouns), their links to organisations and per-user parameter
 * values, and keeps the dictionary cache in DictCacheService in step with the database. Writes
 * such as save, deleteNoun and updateSysNounOrNounOrg end with refreshDict. refreshDict either
 * notifies the cluster over HTTP or rebuilds the entry locally through queryDict, which reads the
 * tables and stores a DictItem. Reads go through fetchDict: keys starting with "@" and the
 * generated period keys are built on each call without the cache; other keys are read from the
 * cache for the current user's head office first, then from the shared entry. At startup run fills
 * the cache: the organisation dictionaries first, then each valid item, then each
 * organisation-specific dictionary.
 */
package com.almevel.admin.nounmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.mapper.SysNounMapper;
import com.almevel.admin.nounmanage.mapper.SysNounOrgMapper;
import com.almevel.admin.nounmanage.mapper.SysUserParamMapper;
import com.almevel.admin.nounmanage.model.DictContent;
import com.almevel.admin.nounmanage.model.DictItem;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.nounmanage.model.SysNounModel;
import com.almevel.admin.nounmanage.model.SysNounOrgModel;
import com.almevel.admin.nounmanage.model.SysUserParamModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseMapper;
import com.almevel.common.base.BaseService;
import com.almevel.common.base.DictCacheService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.login.ActiveUser;
import com.almevel.common.util.DBExecutor;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.JsonUtil;
import com.almevel.common.util.RefreshCacheByHttpUtil;
import com.almevel.common.util.StringUtil;
import com.almevel.common.util.SystemUtil;
import com.almevel.common.util.TreeUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * Order(1) sets where run comes among the application's CommandLineRunner beans, so the cache is
 * loaded before runners that have a higher order value.
 */
@Service
@Order(1)
public class NounManageService extends BaseService<SysNounModel> implements CommandLineRunner {

    @Autowired
    private SysNounMapper<SysNounModel> sysNounMapper;
    @Autowired
    private SysNounOrgMapper<SysNounOrgModel> sysNounOrgMapper;
    @Autowired
    private SysUserParamMapper<SysUserParamModel> sysUserParamMapper;
    /**
     * Only the exact value cluster switches refreshDict and refreshOrgDict to HTTP notification;
     * null or any other value rebuilds the local cache directly.
     */
    @Value("${pattern.model}")
    private String PATTERN_MODEL;// 部署模式，cluster时通知集群刷新缓存
    @Autowired
    private DictCacheService dictCacheService;

    @Override
    public BaseMapper<SysNounModel> getMapper() {
        return this.sysNounMapper;
    }

    /**
     *  关系型标志不成立时直接通过校验
     *  否则判断代码是否已存在
     *
     * @param data
     * @return
     */
    public String isNotExist(SysNounModel data) {
        // Returns the string "true" instead of a boolean so a caller can show the message. A blank
        // nounrelation still goes on to the key check; only a non-empty value that isTrue rejects
        // skips it.
        if (StringUtil.isNotEmpty(data.getNounrelation())) {
            if(!isTrue(data.getNounrelation())){
                return "true";
            }
        }
        int i = sysNounMapper.validNounPK(data);
        if (i > 0) {
            return "代码已存在";
        }
        return "true";
    }

    /**
     * 获取用户角色
     *
     * @param user
     * @return
     */
    public String getUserRole(ActiveUser user) {
        // Roles are checked in a fixed order, so a user holding both sysadmin and custMger gets
        // sysadmin; a null or empty role list gives null, not otherAllRole.
        List<String> list = user.getRoleList();
        String rolefg = null;
        if (list == null || list.size() == 0) {
            rolefg = null;
        } else if (list.contains("sysadmin")) {
            rolefg = "sysadmin";
        } else if (list.contains("custMger")) {
            rolefg = "custMger";
        } else {
            rolefg = "otherAllRole";
        }
        return rolefg;
    }

    /**
     * Fills defaults before inserting: level 2, order 0, validity "1", editable. A missing
     * nounvalue becomes nounitem, which is the shape deleteNoun treats as the dictionary root.
     */
    public void insertNoun(SysNounModel noun) {
        if (noun.getNounlevel() == null) {
            noun.setNounlevel(2);
        }
        if (noun.getNounorder() == null) {
            noun.setNounorder(0);
        }
        if (StringUtil.isEmpty(noun.getNounvalidity())) {
            noun.setNounvalidity("1");
        }
        if (StringUtil.isEmpty(noun.getReadonly())) {
            noun.setReadonly("0");
        }
        if (StringUtil.isEmpty(noun.getNounvalue())) {
            noun.setNounvalue(noun.getNounitem());
        }
        this.sysNounMapper.insert(noun);
    }

    /**
     * 查询字典树节点集合
     *
     * @param nounitem
     * @return
     */
    public List<DictTree> getNounTree(String nounitem) {
        SysNounModel data = new SysNounModel();
        data.setNounitem(nounitem);
        // Unlike queryDict, no nounvalidity condition is set here, so the mapper query is given
        // only the item code.
        return TreeUtil.parseTree(this.sysNounMapper.queryDictContents(data));
    }

    /**
     * 保存修改字典
     *
     * @param noun
     * @return
     */
    public Map<String, Object> save(SysNounModel noun) {
        // The insert branch writes the model as given, without the defaults that insertNoun
        // applies; updateItemCommonInfo then runs for both inserts and updates.
        if (isInsert(noun)) {
            this.sysNounMapper.insert(noun);
        } else {
            super.update(noun);
        }
        this.sysNounMapper.updateItemCommonInfo(noun);
        if ("0".equals(noun.getOrgflag())) {
            // orgflag标志为非字典机构关联字典，则在删除关联
            this.sysNounOrgMapper.deleteByNounitem(noun.getNounitem());
        }
        // The result map echoes the saved nounvalue under oldvalue.
        refreshDict(noun.getNounitem());
        Map<String, Object> rst = new HashMap<String, Object>();
        rst.put("oldvalue", noun.getNounvalue());
        return rst;
    }

    /**
     * 字典值删除并刷新缓存
     * @param type 类型
     * @param data 数据对象
     */
    public void deleteNoun(String type, SysNounModel data) {

        // The stored row, not the passed-in data, drives the checks below. The order is fixed:
        // readonly rejection, then the child check, then the organisation links are removed before
        // the noun itself.
        SysNounModel noun = getMapper().queryOne(data);
        // readonly标志，1为只读字典，0为可编辑字典
        if ("1".equals(noun.getReadonly())) {
            throw new BusinessException("字典状态不可编辑，无法删除。");
        }
        // 是否含子级节点
        int num = this.sysNounMapper.countOfLeaf(noun);
        if (num > 0) {
            throw new BusinessException("请先删除下级节点");
        }
        // orgflag标志位：是否关联机构，0非，1是
        if ("1".equals(noun.getOrgflag())) {
            // For a relational dictionary only this value's organisation rows go; otherwise every
            // organisation row of the item is removed.
            if ("1".equals(noun.getNounrelation())) {
                this.sysNounOrgMapper.deleteByNounitemAndNounValue(noun.getNounvalue(),noun.getNounitem());
            } else {
                this.sysNounOrgMapper.deleteByNounitem(noun.getNounitem());
            }

        }
        getMapper().delete(noun);
        // Either condition drops the whole cached dictionary instead of rebuilding it: a
        // nounrelation of "0", or a deleted row whose value equals its item code (the root).
        if ("0".equals(noun.getNounrelation()) || noun.getNounitem().equals(noun.getNounvalue())) {
            // 非关系型字典或删除的是字典根节点，移除字典缓存
            dictCacheService.removeDict(noun.getNounitem(), null);
        } else {
            // 重新加载该字典的缓存
            refreshDict(noun.getNounitem());
        }

    }

    /**
     * 添加初始化数据，不执行插入
     *
     * @param nounitem
     * @param nounvalue
     * @return
     */
    public SysNounModel initAdd(String nounitem, String nounvalue) {
        // Builds a child template under the parent found by item and value, without inserting it.
        // The child copies the parent's relation, org flag and module, and sits one level deeper
        // (parent level 2 gives level 3).
        SysNounModel data = new SysNounModel();
        data.setNounitem(nounitem);
        data.setNounvalue(nounvalue);
        // 查询父节点
        SysNounModel model = getMapper().queryOne(data);
        // 重新赋值新增的对象
        SysNounModel child = new SysNounModel();
        child.setSupername(model.getNounname());
        child.setNounitem(nounitem);// 分类
        child.setNounsuper(nounvalue);
        child.setReadonly("0");
        // 其他属性从父类获取后，更新子类
        child.setNounrelation(model.getNounrelation());// 节点类型
        child.setOrgflag(model.getOrgflag());
        child.setNounmodule(model.getNounmodule());
        child.setNounlevel(model.getNounlevel() + 1);
        return child;
    }

    /**
     * 实现CommandLineRunner接口的run方法，在spring容器启动时执行方法内容 方法参数为spring容器启动时指定的参数
     */
    @Override
    public void run(String... args) {
        // Each dictionary is loaded inside its own try, so one that fails, for example a missing
        // root that makes queryDict throw, is printed and the rest still load. The outer catch
        // covers the list queries and the organisation dictionaries, so startup is never stopped
        // by a load error.
        try {
            defaultRefreshOrgDict();
            List<String> itemList = sysNounMapper.queryAllValidNounitem();
            for (String nounitem : itemList) {
                try {
                    defaultRefreshDict(nounitem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List<SysNounOrgModel> nounorgList = sysNounOrgMapper.queryAllNounOrg();
            for (SysNounOrgModel data : nounorgList) {
                try {
                    defaultRefreshDict(data.getNounitem(), data.getOrgcode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses level 0 and returns null, not an empty collection, when no dictionary is found.
     */
    public Collection<DictContent> queryDictList(String dicKey, String dictParam) {
        DictItem item = fetchDict(dicKey, dictParam, 0);
        if (item != null) {
            return item.getDictList();
        }
        return null;
    }

    /**
     * 查询字典树结构
     *
     * @param dicKey
     *            字典项编码
     * @param dictParam
     *            查询字典参数
     * @param level
     *            查询字典的层级深度
     * @return
     */
    public List<DictTree> queryDictListTree(String dicKey, String dictParam, String level) {
        // A blank level means 0; a non-numeric one is reported as a BusinessException instead of a
        // NumberFormatException.
        int intLevel = 0;
        if (StringUtil.isNotEmpty(level)) {
            try {
                intLevel = Integer.parseInt(level);
            } catch (NumberFormatException e) {
                throw new BusinessException("指定的级别[" + level + "]不是合法的数字！");
            }
        }

        DictItem dict = fetchDict(dicKey, dictParam, intLevel);
        if(dict == null){
        	// Returns an empty list instead of null so callers can iterate without a check.
        	return new ArrayList<DictTree>();
        }
        return dict.getDictTreeList();
    }

    private DictItem fetchDict(String dictKey, String param, int level) {
        // For a key such as "@ns.selectX", the part after "@" is the mapper statement id and param
        // is JSON turned into a map of conditions; an empty result gives null.
        if (isSqlMap(dictKey)) {
            List<DictContent> list = null;
            if(StringUtil.isEmpty(param)) {
                list = this.queryDicDataList(dictKey.substring(1), null);
            }
            else {
                list = this.queryDicDataList(dictKey.substring(1), JsonUtil.jsonToMap(param));
            }
            if (list.isEmpty()) {
                return null;
            }
            return new DictItem(list, false);
        }

        // These three keys are built from a year range on each call and never cached.
        if ("prodyear".equals(dictKey) || "prodhalfyear".equals(dictKey) || "prodquarter".equals(dictKey)) {
            List<DictContent> list = new ArrayList<DictContent>();
            int paramOneYear;
            int paramTwoYear;
            int paramOneMonth;
            int paramTwoMonth;
            String paramOne;
            String paramTwo;

            if (StringUtil.isEmpty(param)) {
                // Without a param the range runs from January of the work date's year minus 4 to
                // December of its year plus 5, which gives ten years.
                Date workdate = AdminUtil.queryWorkDate();
                paramOne = DateUtil.dateToStr(DateUtil.calYear(workdate,-4),"yyyy") + "01";
                paramTwo = DateUtil.dateToStr(DateUtil.calYear(workdate,5),"yyyy") + "12";
            } else {
                // param is "startYear,endYear". The months are always set to 01 and 12, so every
                // year in the range covers all twelve months.
                paramOne = param.split(",")[0] + "01";
                paramTwo = param.split(",")[1] + "12";
            }
            paramOneYear = Integer.parseInt(paramOne.substring(0, 4));
            paramTwoYear = Integer.parseInt(paramTwo.substring(0, 4));
            paramOneMonth = Integer.parseInt(paramOne.substring(4, 6));
            paramTwoMonth = Integer.parseInt(paramTwo.substring(4, 6));

            int paramYearDiffer = paramTwoYear - paramOneYear;
            // The loop is inclusive at both ends; prodyear adds one entry per year, with the year
            // as both id and text.
            for (int i = 0; i <= paramYearDiffer; i++) {
                int paramTmpYear = paramOneYear + i;
                if("prodyear".equals(dictKey)) {
                    DictContent dictContent = new DictContent();
                    dictContent.setId(String.valueOf(paramTmpYear));
                    dictContent.setText(String.valueOf(paramTmpYear));
                    list.add(dictContent);
                }
                else {
                    int startMonth;
                    int endMonth;
                    // The first-year test comes before the last-year test, so a single-year range
                    // takes startMonth from the first bound and ends at 12.
                    if (paramTmpYear == paramOneYear) {
                        startMonth = paramOneMonth;
                        endMonth = 12;
                    }
                    else if (paramTmpYear == paramTwoYear) {
                        startMonth = 1;
                        endMonth = paramTwoMonth;
                    }
                    else {
                        startMonth = 1;
                        endMonth = 12;
                    }
                    for (int j = startMonth; j <= endMonth; j++) {
                        String month = getTermMonth(j);
                        // Only the months that end a period are kept: 06 and 12 for half-years,
                        // 03, 06, 09 and 12 for quarters. Each gets an id of year plus month (year
                        // Y and month 06 give Y06) and a text of year plus label.
                        if (getTermText(month, dictKey) == null) {
                            continue;
                        }
                        DictContent dictContent = new DictContent();
                        dictContent.setId(String.valueOf(paramTmpYear) + month);
                        dictContent.setText(String.valueOf(paramTmpYear) + getTermText(month, dictKey));
                        list.add(dictContent);
                    }
                }
            }
            if (list.isEmpty()) {
                return null;
            }
            return new DictItem(list, false);
        }

        ActiveUser activeUser = null;
        try {
            // Reading the user may throw when no login context exists; activeUser then stays null
            // and only the shared cache entry is tried.
            activeUser = ActiveUserService.readActiveUser();
        } catch (Exception e) {
        }

        // 机构字典未指定参数时，默认按当前用户机构过滤
        if(("org".equalsIgnoreCase(dictKey) || "orgnodept".equalsIgnoreCase(dictKey)) && StringUtil.isEmpty(param)) {
            try {
                // When param is empty, the org dictionaries are filtered by the user's own
                // organisation code; with no user param stays null.
                param = activeUser==null?null:activeUser.getOrgCode();
            } catch (Exception e) {
            }
        }

        DictItem dict = null;
        if (activeUser != null) {
            // The head-office entry takes precedence over the shared entry for the same key, and
            // both results pass through dictFilter with the same param and level.
            dict = dictCacheService.readDict(dictKey, activeUser.getHeadOfficeCode());
            if (dict != null) {
                return dict.dictFilter(param, level);
            }
        }

        dict = dictCacheService.readDict(dictKey, null);
        if (dict != null) {
            return dict.dictFilter(param, level);
        }
        return null;
    }

    /**
     * Loads a dictionary from the database and stores it under dictKey and orgType, overwriting
     * any previous entry; this is the only place the cache is filled.
     */
    private DictItem queryDict(String dictKey, String orgType) {
        boolean multiOrg = false;
        List<DictContent> list = null;
        // 查询是否默认展开机构树节点
        String state = DBExecutor.doQuery("select nounvalue from sys_noun where nounitem = 'ORGSTATE'");
        if ("org".equalsIgnoreCase(dictKey)) {
            // MySQL has its own mapper statement; every other database type uses the default one.
            if ("mysql".equals(SystemUtil.getDbType())) {
                list = this.queryDicDataList("com.almevel.admin.orgmanage.mapper.SysOrgRelationMapper.selectOrgDictMysql", null);
            }
            else {
                list = this.queryDicDataList("com.almevel.admin.orgmanage.mapper.SysOrgRelationMapper.selectOrgDict", null);
            }
            // Only the exact value "yes" marks every node open.
            if ("yes".equals(state)) {
                for(int i=0; i<list.size(); i++) {
                    list.get(i).setState("open");
                }
            }
        } else if("orgnodept".equalsIgnoreCase(dictKey)) {
            if ("mysql".equals(SystemUtil.getDbType())) {
                list = this.queryDicDataList("com.almevel.admin.orgmanage.mapper.SysOrgRelationMapper.selectOrgNoDeptDictMysql", null);
            }
            else {
                list = this.queryDicDataList("com.almevel.admin.orgmanage.mapper.SysOrgRelationMapper.selectOrgNoDeptDict", null);
            }
            if ("yes".equals(state)) {
                for(int i=0; i<list.size(); i++) {
                    list.get(i).setState("open");
                }
            }
        } else {
            SysNounModel root = sysNounMapper.queryRootDicByNounitem(dictKey);
            if (root == null) {
                // A missing root is reported as a business error; run catches this per item.
                throw new BusinessException("字典编号[" + dictKey + "]不存在");
            }
            if (StringUtil.isNotEmpty(orgType)) {
                if ("1".equals(root.getNounrelation())) {
                    // With an organisation code, rows come from the organisation table: a relation
                    // of "1" loads tree contents, and any other value loads flat contents.
                    list = sysNounOrgMapper.queryDictTreeContents(orgType, dictKey);
                }
                else {
                    list = sysNounOrgMapper.queryDictContents(orgType, dictKey);
                }
                // multiOrg marks the DictItem as organisation-specific; updateSysNounOrNounOrg
                // uses it to pick which table to update.
                multiOrg = true;
            } else {
                SysNounModel data = new SysNounModel();
                data.setNounitem(dictKey);
                // Without an organisation code, only rows with validity "1" are loaded.
                data.setNounvalidity("1");
                list = sysNounMapper.queryDictContents(data);
            }
        }

        // An empty result returns null and stores nothing, so an existing cache entry for the key
        // is left as it was.
        if (list.isEmpty()) {
            return null;
        }
        DictItem dict = new DictItem(list, multiOrg);
        dictCacheService.storeDict(dictKey, orgType, dict);
        return dict;
    }

    private String getTermMonth(int month) {
        // Pads to two digits, so 3 becomes "03" and 11 stays "11", to match the keys of
        // getTermText.
        if (month < 10) {
            return "0" + month;
        }
        return "" + month;
    }

    private String getTermText(String month, String dictKey) {
        Map<String, String> map = new HashMap<String, String>();
        if("prodhalfyear".equals(dictKey)) {
            map.put("06", "上半年");
            map.put("12", "下半年");
        }
        else if("prodquarter".equals(dictKey)) {
            map.put("03", "第一季度");
            map.put("06", "第二季度");
            map.put("09", "第三季度");
            map.put("12", "第四季度");
        }
        // Returns null for months that end no period and for any other dictKey; the period loop
        // skips those months.
        return map.get(month);
    }

    /**
     * Gives the id of the entry DictItem.getDict() returns; queryUserParam uses it as the default
     * when a user has no saved value.
     */
    public String queryDictValue(String item) {
        DictItem dict = fetchDict(item);
        if (dict != null && dict.getDict() != null) {
            return dict.getDict().getId();
        }
        return null;
    }

    public String queryDictProp(String item, String value) {
        DictItem dict = fetchDict(item);
        // Both lookups return null if the dictionary or the value is absent; the cache is read
        // through fetchDict with no filter and level 0.
        if (dict != null && dict.getDict(value) != null) {
            return dict.getDict(value).getAttributes();
        }
        return null;
    }

    public String queryDictName(String item, String value) {
        DictItem dict = fetchDict(item);
        if (dict != null && dict.getDict(value) != null) {
            return dict.getDict(value).getText();
        }
        return null;
    }

    public void refreshDict(String item) {
        refreshDict(item, null);
    }

    public void refreshDict(String item, String orgType) {
        // In cluster mode the item and the organisation code (null for the shared entry) are sent
        // as request parameters; otherwise only this node's cache is rebuilt.
        if (PATTERN_MODEL != null && PATTERN_MODEL.equals("cluster")) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("item", item);// 字典项代码
            param.put("headOffice", orgType);// 总部机构号
            RefreshCacheByHttpUtil.refreshCacheNotify("faceserver/baseFrame/refreshDict", param);
        } else {
            defaultRefreshDict(item, orgType);
        }
    }

    public void refreshOrgDict() {
        if (PATTERN_MODEL != null && PATTERN_MODEL.equals("cluster")) {
            RefreshCacheByHttpUtil.refreshCacheNotify("faceserver/baseFrame/refreshOrgDict");
        } else {
            defaultRefreshOrgDict();
        }
    }

    /**
     * 字典缓存刷新
     *
     * @param item
     */
    public void defaultRefreshDict(String item) {
        defaultRefreshDict(item, null);
    }

    /**
     * 字典缓存刷新
     *
     * @param item
     * @param orgType
     */
    public void defaultRefreshDict(String item, String orgType) {
        // Any exception from queryDict, such as an unknown item, reaches the caller.
        queryDict(item, orgType);
    }

    /**
     * 机构字典缓存刷新
     *
     */
    public void defaultRefreshOrgDict() {
        // Both organisation variants are reloaded together, so they are refreshed from the same
        // table state.
        queryDict("org", null);
        queryDict("orgnodept", null);
    }

    private DictItem fetchDict(String dictKey) {
        // For org and orgnodept keys this still filters by the current user's organisation,
        // because param is empty.
        return fetchDict(dictKey, null, 0);
    }

    /**
     * 判断是否是参数化查询的mybatis配置文件查询字典数据
     *
     * @param dictKey
     * @return
     */
    private boolean isSqlMap(String dictKey) {
        if (dictKey.startsWith("@")) {
            return true;
        }
        return false;
    }

    /**
     * 返回mybatis参数化查询字典数据的List
     *
     * @param sqlmapID
     *            sqlmap.xml的[namespace+select ID]
     * @param queryCondition
     *            查询条件
     * @return List<DictContent> 字典数据列表
     */
    @SuppressWarnings("unchecked")
    private List<DictContent> queryDicDataList(String sqlmapID, Object queryCondition) {
        // The cast to DictContent is unchecked and relies on the mapper statement's result type.
        return DBExecutor.doQueryObjectList(sqlmapID, queryCondition);
    }

    /**
     * 获取用户参数
     *
     * @param nounitem
     * @param account
     * @return
     */
    public SysUserParamModel queryUserParam(String account, String nounitem) {
        // A blank account falls back to the logged-in user's account; the item code is required.
        if (StringUtil.isEmpty(account)) {
            account = ActiveUserService.readActiveUser().getAccount();
        }
        if (StringUtil.isEmpty(nounitem)) {
            throw new BusinessException("字典项代码不能为空");
        }
        SysUserParamModel cond = new SysUserParamModel();
        cond.setAccount(account);
        cond.setNounitem(nounitem);
        SysUserParamModel result = this.sysUserParamMapper.queryOne(cond);
        if (result != null) {
            return result;
        }
        // When no row is stored, the dictionary's default value is returned in an unsaved model,
        // so the caller always gets a non-null result.
        cond.setNounvalue(queryDictValue(nounitem));
        return cond;
    }

    /**
     * 修改用户参数
     *
     * @param account
     * @param nounitem
     * @param nounvalue
     */
    public void saveUserParam(String account, String nounitem, String nounvalue) {
        if (StringUtil.isEmpty(account)) {
            account = ActiveUserService.readActiveUser().getAccount();
        }
        if (StringUtil.isEmpty(nounitem)) {
            throw new BusinessException("字典项代码不能为空");
        }
        SysUserParamModel cond = new SysUserParamModel();
        cond.setAccount(account);
        cond.setNounitem(nounitem);
        cond.setNounvalue(nounvalue);
        SysUserParamModel result = this.sysUserParamMapper.queryOne(cond);
        // Inserts when the lookup finds nothing and updates otherwise, so each call either creates
        // or overwrites the parameter.
        if (result == null) {
            this.sysUserParamMapper.insert(cond);
        }
        else {
            this.sysUserParamMapper.update(cond);
        }
    }

    /**
     * 更新字典项当前项
     *
     * @param headOrgCode
     *            机构编码
     * @param nounItem
     *            字典项编码
     * @param nounvalue
     *            字典项值
     */
    public void updateSysNounOrNounOrg(String headOrgCode, String nounItem, String nounvalue) {
        if (StringUtil.isEmpty(nounItem)) {
            throw new ServiceException("字典项编码不能为空");
        }
        DictItem dictItem = this.fetchDict(nounItem);
        // The fetched dictionary decides the target. An organisation-specific one updates the
        // organisation row and needs headOrgCode; any other, including one not found, updates the
        // base table.
        if (dictItem != null && dictItem.isMultiOrg()) {
            if (StringUtil.isEmpty(headOrgCode)) {
                throw new ServiceException("机构编号不能为空");
            }
            SysNounOrgModel nounOrgModel = new SysNounOrgModel();
            nounOrgModel.setOrgcode(headOrgCode);
            nounOrgModel.setNounitem(nounItem);
            nounOrgModel.setNounvalue(nounvalue);
            sysNounOrgMapper.updateSysNounOrgValueByItemOrg(nounOrgModel);
            refreshDict(nounItem, headOrgCode);
        }
        else {
            SysNounModel nounModel = new SysNounModel();
            nounModel.setNounitem(nounItem);
            nounModel.setNounvalue(nounvalue);
            sysNounMapper.updateValue(nounModel);
            // Refreshes only the shared entry, leaving cached organisation-specific copies as they
            // were.
            refreshDict(nounItem);
        }
    }
}
