/*
 * Checks per-head-office dictionary choices end to end. It seeds a tree dictionary and a one-value
 * parameter straight into sys_noun and refreshes their cached copies. It then drives the
 * /admin/nounorg endpoints as admin and reads the result back two ways: through the session's
 * drop-down list, which should narrow to the picked values, and through AdminUtil, which should
 * keep the global values. The finally block deletes the rows in both tables and drops the cached
 * copy for no organisation and for 100000, so a rerun starts clean whatever failed.
 */
package com.almevel.noun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.AdminUtil;
import com.almevel.common.base.DictCacheService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Head-office dictionaries through /admin/nounorg: the admin's head office is 100000.
 */
class NounOrgTest extends NounTestBase {

    /**
     * Used only in cleanup, to drop both the global and the 100000 cached copy of each test
     * dictionary.
     */
    @Autowired
    private DictCacheService dictCacheService;

    @Test
    void aHeadOfficePicksItsOwnValuesAndItsUsersReadThem() throws Exception {
        String token = login("admin");
        // Random eight-character suffixes keep the item codes apart from real dictionaries and
        // from earlier runs.
        String tree = unique("TT");
        String param = unique("TP");
        try {
            // One root row whose value is the item itself (level 2, empty super) and three
            // children a, b and c under it, ordered 1 to 3, all with orgflag '1'. The item is
            // passed eight times because each of the eight placeholders takes its own argument.
            jdbc.update("insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounlevel, nounorder, nounrelation, orgflag) values "
                    + "(?, ?, '', '总部树', 2, 0, '1', '1'), (?, 'a', ?, '甲', 3, 1, '1', '1'), (?, 'b', ?, '乙', 3, 2, '1', '1'), "
                    + "(?, 'c', ?, '丙', 3, 3, '1', '1')", tree, tree, tree, tree, tree, tree, tree, tree);
            jdbc.update("insert into sys_noun (nounitem, nounvalue, nounsuper, nounname, nounrelation, orgflag) values (?, 'v1', '', '一', '0', '1')", param);
            // The rows were written past the service, so both dictionaries are refreshed before
            // anything reads them.
            AdminUtil.refreshDict(tree);
            AdminUtil.refreshDict(param);
            // Before any choice is saved, the head office sees all three values.
            assertEquals(List.of("a", "b", "c"), dictIds(token, tree));

            postJson(token, "/admin/nounorg/getDataList", Map.of("nounitem", tree, "current", 1, "pageSize", 10))
                    .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].nounname").value("总部树"));
            // Values travel as 'value|name' pairs; keeping a and c means b must read back
            // unchecked in the tree below.
            postJson(token, "/admin/nounorg/saveNounOrgTree", Map.of("nounitem", tree, "nounvalues", List.of("a|甲", "c|丙")));
            postJson(token, "/admin/nounorg/queryNounOrgTree", Map.of("nounitem", tree))
                    .andExpect(jsonPath("$[0].children[0].checked").value(true))
                    .andExpect(jsonPath("$[0].children[1].checked").value(false))
                    .andExpect(jsonPath("$[0].children[2].checked").value(true));
            // A single row for the head office, carrying the first saved value, a.
            postJson(token, "/admin/nounorg/queryOnlyOneNounOrg", Map.of("nounitem", tree))
                    .andExpect(jsonPath("$.orgcode").value("100000")).andExpect(jsonPath("$.nounvalue").value("a"));
            assertEquals(List.of("a", "c"), dictIds(token, tree));
            // the global copy, read without a session, keeps every value
            assertEquals("乙", AdminUtil.queryParamName(tree, "b"));

            // For a one-value parameter each save replaces the head office's value, so the second
            // save leaves v3 alone rather than v2 and v3.
            postJson(token, "/admin/nounorg/saveNounOrgOne", Map.of("nounitem", param, "nounvalue", "v2", "nounname", "二"));
            assertEquals(List.of("v2"), dictIds(token, param));
            postJson(token, "/admin/nounorg/saveNounOrgOne", Map.of("nounitem", param, "nounvalue", "v3", "nounname", "三"));
            assertEquals(List.of("v3"), dictIds(token, param));
            // The global value read by AdminUtil stays the seeded v1.
            assertEquals("v1", AdminUtil.queryParamValue(param));
        } finally {
            for (String item : new String[] { tree, param }) {
                jdbc.update("delete from sys_noun where nounitem = ?", item);
                jdbc.update("delete from sys_nounorg where nounitem = ?", item);
                dictCacheService.removeDict(item, null);
                dictCacheService.removeDict(item, "100000");
            }
        }
    }
}
