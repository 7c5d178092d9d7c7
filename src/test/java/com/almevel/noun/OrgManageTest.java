/*
 * Exercises organisation maintenance through /admin/orgmanage as admin and checks the data that
 * must stay in step with it: the sys_orgrelational rows linking each organisation to its
 * ancestors, the org and orgnodept dictionaries, the tree built by OrgManageService and the
 * spreadsheet export. Each test makes a branch under 100000 and a sub-branch under it with random
 * codes, then deletes them child first. The finally blocks remove the rows directly and refresh
 * both dictionaries, so a failed run leaves nothing behind.
 */
package com.almevel.noun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.admin.orgmanage.service.OrgManageService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Organisations through /admin/orgmanage, with the relation (closure) table and the org dictionaries.
 */
class OrgManageTest extends NounTestBase {

    /**
     * Called directly to check the tree it builds, not through an endpoint.
     */
    @Autowired
    private OrgManageService orgManageService;

    /**
     * Body of an add request, marked by sundataEditType 'add'; the edit at the rename below leaves
     * that key out. depttype is sent blank.
     */
    private static Map<String, Object> org(String code, String name, String superorg) {
        return Map.of("orgcode", code, "orgname", name, "superorgcode", superorg, "orgtype", "2branch", "depttype", "",
                "sundataEditType", "add");
    }

    /**
     * Gives 'orgcode:underflag' for every row whose underorg is the given organisation, sorted by
     * orgcode, which lists its ancestors and itself. The assertions show underflag at 1 while
     * nothing sits under the organisation and 0 once something does.
     */
    private List<String> closure(String underorg) {
        return jdbc.queryForList("select concat(orgcode, ':', underflag) from sys_orgrelational where underorg = ? order by orgcode",
                String.class, underorg);
    }

    @Test
    void organisationsAreSavedExportedAndDeleted() throws Exception {
        String token = login("admin");
        String branch = unique("B");
        String sub = unique("S");
        try {
            // The parent goes first because the sub-branch names the branch as its superorgcode.
            postJson(token, "/admin/orgmanage/save", org(branch, "测试分行", "100000"));
            postJson(token, "/admin/orgmanage/save", org(sub, "测试支行", branch));
            // A second add with a used code is refused. isNotExist answers a message for a used
            // code and the text true for a free one.
            assertRefused("机构编号已存在", () -> postJson(token, "/admin/orgmanage/save", org(sub, "重复", branch)));
            assertEquals("代码已存在", postParams(token, "/admin/orgmanage/isNotExist", "orgcode", sub));
            assertEquals("true", postParams(token, "/admin/orgmanage/isNotExist", "orgcode", unique("N")));
            // Level 4 for the sub-branch matches its four closure rows (000000, 100000, branch,
            // itself); the blank depttype sent does not come back at all.
            postJson(token, "/admin/orgmanage/getDetail", Map.of("orgcode", sub))
                    .andExpect(jsonPath("$.superorgname").value("测试分行")).andExpect(jsonPath("$.levelcode").value(4))
                    .andExpect(jsonPath("$.depttype").doesNotExist());
            // Without sundataEditType the save edits and renames the branch, and the export must
            // then carry the new name.
            postJson(token, "/admin/orgmanage/save", Map.of("orgcode", branch, "orgname", "改名分行", "superorgcode", "100000",
                    "orgtype", "2branch"));
            assertTrue(postParams(token, "/admin/orgmanage/queryOrgTree", "orgcode", branch).contains("\"orgcode\":\"" + sub + "\""));

            // The export answers xlsx bytes; every cell of the first sheet is flattened to text so
            // the checks ignore layout and position.
            byte[] xlsx = postJson(token, "/admin/orgmanage/export", Map.of("orgcode", branch)).andReturn().getResponse()
                    .getContentAsByteArray();
            List<String> cells = new ArrayList<>();
            try (Workbook book = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
                for (Row row : book.getSheetAt(0)) {
                    for (Cell cell : row) {
                        cells.add(cell.toString());
                    }
                }
            }
            // the organisation and those below it, with the type's dictionary name; not the head office above it
            assertTrue(cells.containsAll(List.of(branch, "改名分行", sub, "测试支行", "分行")), cells.toString());
            assertTrue(!cells.contains("总部"), cells.toString());

            // Child first, then parent; afterwards getDetail answers an empty body for the branch.
            postJson(token, "/admin/orgmanage/delete", Map.of("orgcode", sub));
            postJson(token, "/admin/orgmanage/delete", Map.of("orgcode", branch));
            postJson(token, "/admin/orgmanage/getDetail", Map.of("orgcode", branch)).andExpect(content().string(""));
        } finally {
            jdbc.update("delete from sys_organization where orgcode in (?, ?)", branch, sub);
            jdbc.update("delete from sys_orgrelational where orgcode in (?, ?) or underorg in (?, ?)", branch, sub, branch, sub);
            AdminUtil.refreshDict("org");
            AdminUtil.refreshDict("orgnodept");
        }
    }

    @Test
    void theClosureTableAndTheOrgDictionaryFollowInsertsAndDeletes() throws Exception {
        String token = login("admin");
        String branch = unique("B");
        String sub = unique("S");
        try {
            postJson(token, "/admin/orgmanage/save", org(branch, "分行", "100000"));
            // Straight after its insert the branch sees 000000, 100000 and itself, all flagged 1.
            assertEquals(List.of("000000:1", "100000:1", branch + ":1"), closure(branch));
            postJson(token, "/admin/orgmanage/save", org(sub, "支行", branch));
            // Adding the sub-branch turns the branch's flags to 0, and the sub-branch gets four
            // ancestor rows of its own, flagged 1.
            assertEquals(List.of("000000:0", "100000:0", branch + ":0"), closure(branch));
            assertEquals(List.of("000000:1", "100000:1", branch + ":1", sub + ":1"), closure(sub));
            // 100000 is the only root of its tree, with the new branch among its children and the
            // sub-branch under that.
            List<DictTree> tree = orgManageService.orgTree("100000");
            assertEquals(List.of("100000"), tree.stream().map(DictTree::getKey).toList());
            DictTree added = tree.get(0).getChildren().stream().filter(c -> branch.equals(c.getKey())).findFirst().orElseThrow();
            assertEquals(sub, added.getChildren().get(0).getKey());
            // With the branch as parameter, the org dictionary tree starts at the branch and shows
            // the sub-branch under it, with no manual refresh.
            postJson(token, "/admin/nounmanage/getSltNounTree", Map.of("dictKey", "org", "dictParam", branch))
                    .andExpect(jsonPath("$[0].key").value(branch)).andExpect(jsonPath("$[0].children[0].key").value(sub));
            // orgnodept names the sub-branch straight after the save as well.
            assertEquals("支行", AdminUtil.queryParamName("orgnodept", sub));

            postJson(token, "/admin/orgmanage/delete", Map.of("orgcode", sub));
            // Deleting the sub-branch removes all its rows, turns the branch's flags back to 1 and
            // leaves the branch with no children in the dictionary tree.
            assertEquals(List.of(), closure(sub));
            assertEquals(List.of("000000:1", "100000:1", branch + ":1"), closure(branch));
            postJson(token, "/admin/nounmanage/getSltNounTree", Map.of("dictKey", "org", "dictParam", branch))
                    .andExpect(jsonPath("$[0].children").doesNotExist());
            postJson(token, "/admin/orgmanage/delete", Map.of("orgcode", branch));
            assertEquals(List.of(), closure(branch));
        } finally {
            jdbc.update("delete from sys_organization where orgcode in (?, ?)", branch, sub);
            jdbc.update("delete from sys_orgrelational where orgcode in (?, ?) or underorg in (?, ?)", branch, sub, branch, sub);
            AdminUtil.refreshDict("org");
            AdminUtil.refreshDict("orgnodept");
        }
    }
}
