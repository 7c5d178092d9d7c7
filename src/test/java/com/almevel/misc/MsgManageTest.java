/*
 * Tests notices end to end: creating and updating one, reading it back through the detail, list,
 * paged, main-page and user-news endpoints, and deleting it together with its attachments. notice
 * fills the fields a save needs, and shown searches raw JSON for a seqno, so list checks do not
 * depend on the shape of each response. The scope test saves five notices that vary org, role and
 * end date, plus one hidden notice, compares which lists contain each, and deletes them all in a
 * finally block. The last test calls AdminUtil.saveMsgInterface inside RequestFilter, so the
 * current user is taken from the request's token.
 */
package com.almevel.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.admin.AdminUtil;
import com.almevel.common.interceptor.RequestFilter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Notices: admin works in head office 100000 with role sysadmin, on work date 2025-01-02 (data-common.sql).
 */
class MsgManageTest extends MiscTestBase {

    @Test
    void aNoticeIsCreatedReadListedAndDeletedWithItsAttachments() throws Exception {
        String token = login("admin");
        String title = unique("通知标题很长的一条通知");
        // getDetail with no seqno returns a blank notice carrying a new seqno that starts with
        // MSG; the save below reuses that seqno.
        String seqno = json.readTree(postJson(token, "/admin/msgmanage/getDetail", Map.of())
                .andReturn().getResponse().getContentAsString()).get("seqno").asText();
        assertTrue(seqno.startsWith("MSG"), seqno);

        Map<String, Object> msg = notice(seqno, title, List.of("100000", "200000"), List.of("sysadmin"), "2025-01-02");
        // Saving twice with the same seqno updates the existing notice, so getDetail shows the
        // changed content.
        postJson(token, "/admin/msgmanage/save", msg);
        msg.put("content", "changed");
        postJson(token, "/admin/msgmanage/save", msg);
        // Operator, org code, add date and org name are never put in the saved map, so they must
        // come from the logged-in admin and the work date.
        postJson(token, "/admin/msgmanage/getDetail", Map.of("seqno", seqno))
                .andExpect(jsonPath("$.content").value("changed")).andExpect(jsonPath("$.operator").value("admin"))
                .andExpect(jsonPath("$.orgcode").value("100000")).andExpect(jsonPath("$.adddate").value("2025-01-02"))
                .andExpect(jsonPath("$.orgname").value("总部")).andExpect(jsonPath("$.publishTypeName").value("通知"))
                .andExpect(jsonPath("$.releasescopeArr[1]").value("200000"));
        postJson(token, "/admin/msgmanagelist/getMsgManage", Map.of("seqno", seqno)).andExpect(jsonPath("$.msgtitle").value(title));
        postJson(token, "/admin/msgmanage/getDataList", Map.of("msgtitle", title)).andExpect(jsonPath("$.total").value(1));
        postJson(token, "/admin/msgmanagelist/getDataList", Map.of("msgtitle", title)).andExpect(jsonPath("$.data[0].seqno").value(seqno));
        // msgManageList shortens long titles to their first 10 characters plus "..."; this title
        // is always longer than 10 because unique appends 8 characters to an already long prefix.
        postJson(token, "/admin/msgmanage/msgManageList", Map.of("msgtitle", title, "pageSize", 10))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].msgtitle").value(title.substring(0, 10) + "..."));
        assertTrue(shown(postJson(token, "/admin/msgmanage/getMsgManageMain", Map.of()).andReturn().getResponse().getContentAsString(), seqno));
        assertTrue(shown(postJson(token, "/admin/msgmanage/usernews", Map.of("pageSize", 100)).andReturn().getResponse().getContentAsString(), seqno));
        mvc.perform(post("/admin/msgmanage/usernewscount").header("Authorization", token)).andExpect(content().string("0"));

        // Two attachments under different busiTypes make the delete remove the whole seqno folder,
        // not just its default subfolder.
        upload(token, "messagemanage", seqno, "default", "附件.txt", "x".getBytes());
        upload(token, "messagemanage", seqno, "other", "附件.txt", "x".getBytes());
        postJson(token, "/admin/msgmanage/delete", List.of(Map.of("seqno", seqno)));
        // Deleting the notice removes both its table row and its attachment folder.
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_msg_publish where seqno = ?", Integer.class, seqno));
        assertFalse(Files.exists(Paths.get(ATTACHPATH, "messagemanage", seqno)));
    }

    @Test
    void aNoticeIsListedOnlyInItsOrgRoleAndDates() throws Exception {
        String token = login("admin");
        String tag = unique("范围");
        Map<String, String> seqnos = new HashMap<>();
        List<Map<String, Object>> saved = new ArrayList<>();
        // Each case gives a name, release orgs, roles and an end date. Empty lists place no
        // restriction, as the all case shows. otherOrg names an org other than admin's 100000,
        // otherRole names a role admin lacks, and ended stops the day before the work date.
        Object[][] cases = {
                { "all", List.of(), List.of(), "2025-01-02" },
                { "mine", List.of("100000"), List.of("sysadmin"), "2025-01-02" },
                { "otherOrg", List.of("1000001"), List.of(), "2025-01-02" },
                { "otherRole", List.of(), List.of("sysadmin2"), "2025-01-02" },
                { "ended", List.of(), List.of(), "2025-01-01" } };
        for (Object[] c : cases) {
            String seqno = unique("S");
            // Maps each case name to its seqno so the checks below can look it up.
            seqnos.put((String) c[0], seqno);
            @SuppressWarnings("unchecked")
            Map<String, Object> msg = notice(seqno, tag + c[0], (List<String>) c[1], (List<String>) c[2], (String) c[3]);
            postJson(token, "/admin/msgmanage/save", msg);
            // Collects every saved seqno so the finally block can delete them all in one call.
            saved.add(Map.of("seqno", seqno));
        }
        String hidden = unique("S");
        Map<String, Object> notShown = notice(hidden, tag + "hidden", List.of(), List.of(), "2025-01-02");
        // isshow 0 keeps this notice out of the paged and main lists, but the plain data list
        // still counts it.
        notShown.put("isshow", "0");
        postJson(token, "/admin/msgmanage/save", notShown);
        saved.add(Map.of("seqno", hidden));
        // The lists are read inside try so that the notices are deleted even when a check fails.
        try {
            // Only the paged list is filtered by the tag; the main list and user news are not, but
            // shown matches by seqno, so other notices do not matter.
            String page = postJson(token, "/admin/msgmanage/msgManageList", Map.of("msgtitle", tag, "pageSize", 10))
                    .andReturn().getResponse().getContentAsString();
            String main = postJson(token, "/admin/msgmanage/getMsgManageMain", Map.of()).andReturn().getResponse().getContentAsString();
            String news = postJson(token, "/admin/msgmanage/usernews", Map.of("pageSize", 100)).andReturn().getResponse().getContentAsString();
            for (String list : new String[] { page, main }) {
                // In both the paged and main lists, only the all and mine cases appear.
                assertTrue(shown(list, seqnos.get("all")) && shown(list, seqnos.get("mine")), list);
                assertFalse(shown(list, seqnos.get("otherOrg")) || shown(list, seqnos.get("otherRole"))
                        || shown(list, seqnos.get("ended")) || shown(list, hidden), list);
            }
            // User news goes by org and date only.
            assertTrue(shown(news, seqnos.get("otherRole")) && !shown(news, seqnos.get("otherOrg")) && !shown(news, seqnos.get("ended")));
            // The plain list shows every notice, shown or not.
            postJson(token, "/admin/msgmanage/getDataList", Map.of("msgtitle", tag)).andExpect(jsonPath("$.total").value(6));
        } finally {
            // delete takes a list of seqno maps, removing all six test notices in one call.
            postJson(token, "/admin/msgmanage/delete", saved);
        }
    }

    @Test
    void saveMsgInterfacePublishesANoticeForTheCurrentUser() throws Exception {
        String token = login("admin");
        String title = unique("接口通知");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("Authorization", token);
        // The call runs as the filter chain, so the Authorization header on the mock request
        // decides the user that saveMsgInterface records as operator and org.
        new RequestFilter().doFilter(request, new MockHttpServletResponse(),
                (req, res) -> AdminUtil.saveMsgInterface("2", "2025-01-01", "2025-12-31", "正文", "", "", title));
        Map<String, Object> row = jdbc.queryForMap("select * from sys_msg_publish where msgtitle = ?", title);
        assertEquals("admin", row.get("operator"));
        assertEquals("100000", row.get("orgcode"));
        // The add date is the work date, not the begin date passed in, and the notice is shown by
        // default.
        assertEquals("2025-01-02", row.get("adddate"));
        assertEquals("1", row.get("isshow"));
        // This notice has no attachments, so deleting the row is enough to clean up.
        jdbc.update("delete from sys_msg_publish where msgtitle = ?", title);
    }

    /**
     * Fills the saved fields with a fixed begin date, showno 0 and publishtype 1; scope and roles
     * are sent as the arrays releasescopeArr and releaseobjectArr.
     */
    private static Map<String, Object> notice(String seqno, String title, List<String> scope, List<String> roles, String enddate) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("seqno", seqno);
        msg.put("showno", 0);
        msg.put("msgtitle", title);
        msg.put("publishtype", "1");
        msg.put("begindate", "2025-01-01");
        msg.put("enddate", enddate);
        msg.put("isshow", "1");
        msg.put("content", "内容");
        msg.put("releasescopeArr", scope);
        msg.put("releaseobjectArr", roles);
        return msg;
    }

    /**
     * Matches the exact text "seqno":"<value>", so it assumes compact JSON with no space after the
     * colon.
     */
    private static boolean shown(String list, String seqno) {
        return list.contains("\"seqno\":\"" + seqno + "\"");
    }
}
