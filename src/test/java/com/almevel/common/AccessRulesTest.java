/*
 * Whole requests go through MockMvc to check the rules each call passes: the session token in the
 * Authorization header, URL grants by role, single login, cut-over during a batch run, log rows in
 * sys_logs, the framing header and paging. Tokens come from login in WebTestBase. Tests that
 * change a dictionary value (USERLOGINFLAG, isBatchRun) call AdminUtil.refreshDict after each
 * update and put the old value back in a finally block, so later tests see it restored. The
 * cut-over test first runs the 403 test to create its role and user.
 */
package com.almevel.common;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;
import com.almevel.admin.AdminUtil;
import com.almevel.common.interceptor.HttpSecurityFilter;
import com.almevel.common.util.HtmlUtil;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The way in and the rules every call goes through: session, login, URL grants, single login, log rows, the framing
 * header, paging.
 */
class AccessRulesTest extends WebTestBase {

    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void aPushedSessionOpensTheCallsAndNoSessionGets401() throws Exception {
        String token = login("admin");
        // A valid token gets through to the handler, whose JSON carries multiOrg "NO".
        mvc.perform(post("/admin/usermanage/init").header("Authorization", token))
                .andExpect(status().isOk()).andExpect(jsonPath("$.multiOrg").value("NO"));
        // With no header the call is refused with 401, and the refusal still carries the
        // X-FRAME-OPTIONS header.
        mvc.perform(post("/admin/usermanage/init")).andExpect(status().isUnauthorized())
                .andExpect(header().string("X-FRAME-OPTIONS", "SAMEORIGIN"));
        // An unknown token is treated the same as no token.
        mvc.perform(post("/admin/usermanage/init").header("Authorization", "no-such-token"))
                .andExpect(status().isUnauthorized());
    }

    @Test
    void aHandlerThatWritesTheBodyStillGetsTheFramingHeader() throws Exception {
        // The filter is built outside Spring here, so its XFrameOptions field is set by reflection
        // instead of from configuration.
        HttpSecurityFilter filter = new HttpSecurityFilter();
        ReflectionTestUtils.setField(filter, "XFrameOptions", "SAMEORIGIN");
        // as in a servlet container, a header added once the response is committed is dropped
        MockHttpServletResponse response = new MockHttpServletResponse() {
            @Override
            public void addHeader(String name, String value) {
                if (!isCommitted()) {
                    super.addHeader(name, value);
                }
            }
        };
        // The chain stands in for a handler that writes its JSON straight to the response rather
        // than returning a value.
        filter.doFilter(new MockHttpServletRequest("GET", "/faceserver/baseFrame/refreshDict"), response,
                (req, res) -> HtmlUtil.writeJson((MockHttpServletResponse) res, Map.of("success", true)));
        assertEquals("SAMEORIGIN", response.getHeader("X-FRAME-OPTIONS"));
    }

    @Test
    void aPageRequestThatSendsItsTotalStillGetsOnePage() throws Exception {
        String token = login("admin");
        // The body claims a total of 5 but asks for pageSize 1, and the answer still holds one
        // row.
        postJson(token, "/admin/nounmanage/getDataList", Map.of("current", 1, "pageSize", 1, "total", 5))
                .andExpect(jsonPath("$.data.length()").value(1));
    }

    @Test
    void aPushWithoutTokenOrUserStoresNoSession() throws Exception {
        // One push has a userid but no token, the other a token but no userid. Both answer 200
        // even though neither stores a session.
        mvc.perform(post("/faceserver/baseFrame/refreshUserSesion").param("userid", "admin")).andExpect(status().isOk());
        mvc.perform(post("/faceserver/baseFrame/refreshUserSesion").param("token", "t-without-user"))
                .andExpect(status().isOk());
        // The one-second wait lets a store made after the response show up before the cache is
        // read.
        Thread.sleep(1000);
        assertNull(authCacheService.readActiveUser("t-without-user"));
        // No session can be used, so a call without a header is still refused.
        mvc.perform(post("/admin/usermanage/init")).andExpect(status().isUnauthorized());
    }

    @Test
    void aUrlTheRolesLackGets403AndALogRow() throws Exception {
        // insert ignore skips rows left by an earlier run. The role is granted only the commonmenu
        // function, and these rows are not deleted afterwards.
        jdbc.update("insert ignore into sys_role (roleid, rolename, orgcode) values ('t_menuonly', 'menus only', '000000')");
        jdbc.update("insert ignore into sys_roleright (roleid, funccode, datascope) values ('t_menuonly', 'commonmenu', 'all')");
        jdbc.update("insert ignore into sys_user (account, loginname, cnname, orgcode) values ('t_plain', 't_plain', 'plain', '100000')");
        jdbc.update("insert ignore into sys_userrole (account, roleid) values ('t_plain', 't_menuonly')");
        // Log rows from earlier runs may already exist, so the count is taken before the call and
        // compared as before + 1.
        long before = jdbc.queryForObject("select count(*) from sys_logs where errmsg like '%非法访问功能/admin/usermanage/init%'", Long.class);

        String token = login("t_plain");
        // The refused call gets 403 with success false, and its message names the URL.
        mvc.perform(post("/admin/usermanage/init").header("Authorization", token))
                .andExpect(status().isForbidden()).andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message", containsString("/admin/usermanage/init")));
        // The one granted function still answers 200 for the same user.
        mvc.perform(post("/admin/commonmenu/queryCommonmenuLeaf").header("Authorization", token)).andExpect(status().isOk());

        long after = jdbc.queryForObject("select count(*) from sys_logs where errmsg like '%非法访问功能/admin/usermanage/init%'", Long.class);
        assertEquals(before + 1, after);
    }

    @Test
    void withSingleLoginAnOlderTokenGets701() throws Exception {
        // With the flag at '1', a second login for the same account makes the first token answer
        // with status 701.
        jdbc.update("update sys_noun set nounvalue = '1' where nounitem = 'USERLOGINFLAG'");
        AdminUtil.refreshDict("USERLOGINFLAG");
        try {
            String first = login("admin");
            String second = login("admin");
            mvc.perform(post("/admin/usermanage/init").header("Authorization", first)).andExpect(status().is(701));
            mvc.perform(post("/admin/usermanage/init").header("Authorization", second)).andExpect(status().isOk());
        } finally {
            jdbc.update("update sys_noun set nounvalue = '0' where nounitem = 'USERLOGINFLAG'");
            AdminUtil.refreshDict("USERLOGINFLAG");
        }
    }

    @Test
    void duringTheCutOverOnlyTheBatchRolesGetThrough() throws Exception {
        // Running the other test creates t_plain and t_menuonly, and its assertions also run here.
        aUrlTheRolesLackGets403AndALogRow();
        // Granting holidaymanage means a refusal of it below comes from the cut-over state, not
        // from missing grants.
        jdbc.update("insert ignore into sys_roleright (roleid, funccode, datascope) values ('t_menuonly', 'holidaymanage', 'all')");
        String plain = login("t_plain");
        String admin = login("admin");
        // A whole run in normalRunning with a running step, together with isBatchRun '1', is the
        // state in which only admin is expected to get through.
        jdbc.update("insert ignore into sys_batchwholerunstate (batchdate, batchid, headorgcode, batchstatus) "
                + "values ('2000-01-01', 't_cutover', '100000', 'normalRunning')");
        jdbc.update("insert ignore into sys_batchsteprunstate (batchdate, batchid, headorgcode, stepid, stepstatus) "
                + "values ('2000-01-01', 't_cutover', '100000', 'STEP_OFF', 'running')");
        jdbc.update("update sys_noun set nounvalue = '1' where nounitem = 'isBatchRun'");
        AdminUtil.refreshDict("isBatchRun");
        try {
            // The plain user gets status 700 while admin is served normally.
            mvc.perform(post("/admin/commonmenu/queryCommonmenuLeaf").header("Authorization", plain)).andExpect(status().is(700));
            mvc.perform(post("/admin/commonmenu/queryCommonmenuLeaf").header("Authorization", admin)).andExpect(status().isOk());
            // a handler that returns a value redirects to the status
            String redirect = mvc.perform(post("/admin/holidaymanage/init").header("Authorization", plain))
                    .andExpect(status().isFound()).andReturn().getResponse().getRedirectedUrl();
            // Following the redirect gives the same 700.
            mvc.perform(get(redirect)).andExpect(status().is(700));
            mvc.perform(post("/admin/holidaymanage/init").header("Authorization", admin)).andExpect(status().isOk());
            // The API description stays open during cut-over without a session.
            mvc.perform(get("/v3/api-docs")).andExpect(status().isOk());
        } finally {
            // The flag and the t_cutover rows are restored even if an assertion above fails.
            jdbc.update("update sys_noun set nounvalue = '0' where nounitem = 'isBatchRun'");
            AdminUtil.refreshDict("isBatchRun");
            jdbc.update("delete from sys_batchsteprunstate where batchid = 't_cutover'");
            jdbc.update("delete from sys_batchwholerunstate where batchid = 't_cutover'");
        }
        // Once the state is undone, the plain user's call succeeds again.
        mvc.perform(post("/admin/commonmenu/queryCommonmenuLeaf").header("Authorization", plain)).andExpect(status().isOk());
    }

    @Test
    void everyHandledCallLeavesALogRowWithItsUser() throws Exception {
        // Only rows for this account and URL with no error message are counted, so the
        // refused-call logs of other tests are left out.
        String sql = "select count(*) from sys_logs where account = 'admin' and url = '/admin/usermanage/init' and errmsg is null";
        long before = jdbc.queryForObject(sql, Long.class);
        String token = login("admin");
        mvc.perform(post("/admin/usermanage/init").header("Authorization", token)).andExpect(status().isOk());
        assertEquals(before + 1, jdbc.queryForObject(sql, Long.class));
    }

    @Test
    void theApiDescriptionNeedsNoSession() throws Exception {
        // The description is served with no token, and it lists the handler paths.
        mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
                .andExpect(content().string(containsString("/admin/usermanage/init")));
    }
}
