/*
 * Tests dictionary maintenance. Tree dictionaries are built and removed through the nounmanage
 * endpoints and read back both from the database and from the Redis-backed DictCacheService.
 * Dictionaries and organisations are also refreshed through the faceserver URLs, and a current
 * value through NounManageService. Each test works on a uniquely named nounitem and removes its
 * rows and cache entries in finally. The tree test must run in order: the root first, then leaves
 * under it, reads in several shapes, and children deleted before their parents.
 */
package com.almevel.noun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.service.NounManageService;
import com.almevel.common.base.DictCacheService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Dictionary maintenance through /admin/nounmanage and the Redis cache behind it.
 */
class NounManageTest extends NounTestBase {

    @Autowired
    private DictCacheService dictCacheService;

    @Autowired
    private NounManageService nounManageService;

    /**
     * Builds a leaf form with relation 1, orgflag 0 and add mode, in a HashMap so callers can add
     * or remove keys.
     */
    private static Map<String, Object> noun(String item, String value, String name, String sup, int level) {
        Map<String, Object> m = new HashMap<>(Map.of("nounitem", item, "nounvalue", value, "nounname", name,
                "nounsuper", sup, "nounlevel", level, "nounrelation", "1", "orgflag", "0"));
        m.put("sundataEditType", "add");
        return m;
    }

    @Test
    void aTreeDictionaryIsKeptReadAndDeletedThroughTheEndpoints() throws Exception {
        String token = login("admin");
        String item = unique("TN");
        try {
            // ORGTYPE is an existing dictionary, so the check answers with the "already exists"
            // text.
            postJson(token, "/admin/nounmanage/isNotExist", Map.of("nounitem", "ORGTYPE", "nounvalue", "ORGTYPE",
                    "nounrelation", "1")).andExpect(content().string("代码已存在"));
            // Saves the root of the tree dictionary, with only the item, name and relation given.
            postJson(token, "/admin/nounmanage/save", Map.of("nounitem", item, "nounname", "测试树", "nounrelation", "1"));
            // initAdd for a child of the root proposes the root as its parent, level 3 and the
            // root's name.
            postJson(token, "/admin/nounmanage/initAdd", Map.of("nounitem", item, "nounvalue", item))
                    .andExpect(jsonPath("$.nounsuper").value(item)).andExpect(jsonPath("$.nounlevel").value(3))
                    .andExpect(jsonPath("$.supername").value("测试树"));
            Map<String, Object> a = noun(item, "a", "甲", item, 3);
            a.put("nounprop", "P1");
            // saveleaf echoes the saved value back as oldvalue.
            postJson(token, "/admin/nounmanage/saveleaf", a).andExpect(jsonPath("$.oldvalue").value("a"))
                    .andExpect(jsonPath("$.success").value(true));
            // a1 goes under a at level 4, one level deeper than a.
            postJson(token, "/admin/nounmanage/saveleaf", noun(item, "a1", "甲一", "a", 4));
            postJson(token, "/admin/nounmanage/saveleaf", noun(item, "b", "乙", item, 3));
            // Adding b a second time fails on the duplicate key.
            assertRefused("Duplicate", () -> postJson(token, "/admin/nounmanage/saveleaf", noun(item, "b", "乙", item, 3)));

            // The tree has the root on top, a and b in that order beneath it, and a1 under a.
            postJson(token, "/admin/nounmanage/getNounTree", Map.of("nounitem", item))
                    .andExpect(jsonPath("$[0].key").value(item)).andExpect(jsonPath("$[0].children[0].key").value("a"))
                    .andExpect(jsonPath("$[0].children[0].children[0].key").value("a1"))
                    .andExpect(jsonPath("$[0].children[1].key").value("b"));
            // Filtering on nounsuper counts only the direct children a and b, and pageSize 1
            // returns one of them.
            postJson(token, "/admin/nounmanage/getDataList", Map.of("nounsuper", item, "current", 1, "pageSize", 1))
                    .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.data.length()").value(1));
            // The detail of a1 gives its parent's name as supername.
            postJson(token, "/admin/nounmanage/getDetail", Map.of("nounitem", item, "nounvalue", "a1"))
                    .andExpect(jsonPath("$.supername").value("甲")).andExpect(jsonPath("$.nounlevel").value(4));
            // getNounProp returns the nounprop stored with a.
            postJson(token, "/admin/nounmanage/getNounProp", Map.of("nounitem", item, "nounvalue", "a"))
                    .andExpect(content().string("P1"));
            // The cached ids come in level order: a and b, then a1.
            assertEquals(List.of("a", "b", "a1"), dictIds(token, item));
            // a level limit reads nounlevel of the entries cached in Redis
            postJson(token, "/admin/nounmanage/getSltNounTree", Map.of("dictKey", item, "dictParam", item, "level", "1"))
                    .andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[0].children").doesNotExist());
            // From a with level 1, only a1 is returned.
            postJson(token, "/admin/nounmanage/getSltNounTree", Map.of("dictKey", item, "dictParam", "a", "level", "1"))
                    .andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$[0].key").value("a1"));
            // Without a level, the entry under a keeps its own children.
            postJson(token, "/admin/nounmanage/getSltNounTree", Map.of("dictKey", item, "dictParam", "a"))
                    .andExpect(jsonPath("$.length()").value(1)).andExpect(jsonPath("$[0].children[0].key").value("a1"));

            // Saving a second value replaces the first, so one row holds the last value for admin
            // and this item.
            postJson(token, "/admin/nounmanage/saveUserParam", Map.of("nounitem", item, "nounvalue", "a"));
            postJson(token, "/admin/nounmanage/saveUserParam", Map.of("nounitem", item, "nounvalue", "b"));
            assertEquals("b", jdbc.queryForObject("select nounvalue from sys_userparam where account = 'admin' and nounitem = ?",
                    String.class, item));

            // a still has a1 under it, so deleting a is refused.
            assertRefused("请先删除下级节点", () -> postJson(token, "/admin/nounmanage/deleteFromTree",
                    Map.of("nounitem", item, "nounvalue", "a")));
            // With oldvalue set and no add mode, saveleaf updates b in place with a new name.
            Map<String, Object> b = noun(item, "b", "乙改", item, 3);
            b.put("oldvalue", "b");
            b.remove("sundataEditType");
            postJson(token, "/admin/nounmanage/saveleaf", b);
            postJson(token, "/admin/nounmanage/delete", Map.of("nounitem", item, "nounvalue", "a1"));
            assertEquals(List.of("a", "b"), dictIds(token, item));
            // The new name is read back through AdminUtil, which shows that the edit reached what
            // it reads.
            assertEquals("乙改", AdminUtil.queryParamName(item, "b"));
            // Children are deleted before the root so that no delete is refused.
            for (String value : new String[] { "a", "b", item }) {
                postJson(token, "/admin/nounmanage/deleteFromTree", Map.of("nounitem", item, "nounvalue", value));
            }
            assertEquals(List.of(), dictIds(token, item));
            // After the root is gone, no cached dictionary remains under this item.
            assertNull(dictCacheService.readDict(item, null));
        } finally {
            jdbc.update("delete from sys_noun where nounitem = ?", item);
            jdbc.update("delete from sys_userparam where nounitem = ?", item);
            // The cache entry is removed both without an org and for org 100000.
            dictCacheService.removeDict(item, null);
            dictCacheService.removeDict(item, "100000");
        }
    }

    @Test
    void theFaceServerRefreshUrlsReloadDictionariesAndOrganisations() throws Exception {
        String item = unique("TR");
        String org = unique("O");
        try {
            // A flat dictionary (relation 0) with a single value.
            jdbc.update("insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounrelation) values (?, '1', '', '旧', '0')", item);
            // The value is loaded into the cache first, so the database update below is seen only
            // after the refresh URL runs.
            AdminUtil.refreshDict(item);
            assertEquals("1", AdminUtil.queryParamValue(item));
            jdbc.update("update sys_noun set nounvalue = '2', nounname = '新' where nounitem = ?", item);
            // The faceserver URL is called without a token.
            postParams(null, "/faceserver/baseFrame/refreshDict", "item", item, "headOffice", "");
            // The reload may finish after the call returns, so the value is polled.
            assertEquals("2", waitFor(() -> AdminUtil.queryParamValue(item), "2"));

            // A new branch under org 100000, reloaded by refreshOrgDict.
            jdbc.update("insert into sys_organization (orgcode, orgname, superorgcode, orgtype, levelcode) values (?, '新机构', '100000', '2branch', 3)", org);
            postParams(null, "/faceserver/baseFrame/refreshOrgDict");
            assertEquals("新机构", waitFor(() -> AdminUtil.queryParamName("org", org), "新机构"));
            // The orgnodept dictionary for org 100000 lists 100000 itself first.
            assertEquals("100000", AdminUtil.queryDictList("orgnodept", "100000").iterator().next().getId());
        } finally {
            jdbc.update("delete from sys_noun where nounitem = ?", item);
            jdbc.update("delete from sys_organization where orgcode = ?", org);
            dictCacheService.removeDict(item, null);
            // Organisations are reloaded after the test org's row is removed.
            AdminUtil.refreshDict("org");
        }
    }

    @Test
    void aCurrentValueIsUpdatedTogetherWithItsCache() {
        String item = unique("TV");
        try {
            jdbc.update("insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounrelation) values (?, '1', '', '值', '0')", item);
            // not cached yet
            nounManageService.updateSysNounOrNounOrg(null, item, "2");
            assertEquals("2", AdminUtil.queryParamValue(item));
            // The second call finds the value cached and must update the cache as well.
            nounManageService.updateSysNounOrNounOrg(null, item, "3");
            assertEquals("3", AdminUtil.queryParamValue(item));
        } finally {
            jdbc.update("delete from sys_noun where nounitem = ?", item);
            dictCacheService.removeDict(item, null);
        }
    }

    /** The refresh endpoints reload in a thread of their own: waits up to 10 s for the expected value. */
    private static String waitFor(Supplier<String> read, String expected) throws InterruptedException {
        // The value is read once before the loop, then up to 100 more times 100 ms apart. The last
        // value is returned even when it does not match, so the caller's assertEquals reports it.
        String value = read.get();
        for (int i = 0; i < 100 && !expected.equals(value); i++) {
            Thread.sleep(100);
            value = read.get();
        }
        return value;
    }
}
