/*
 * Checks what a role's rights let its users do: which endpoints answer and which users the user
 * list shows. The first test sets a role up through the rolemanage endpoints as admin. The second
 * writes roles straight to the tables, changes the scope between logins and checks the list at
 * each scope, then adds a second role to show that the wider of two scopes on one function is
 * used.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rights a role gives its users: the URLs they reach and the data scope of the user list.
 */
class DataScopeTest extends RoleTestBase {

    /**
     * Accounts on the first page, up to 20, of the user list filtered by login-name prefix; the
     * prefix keeps other users out of the result.
     */
    private List<String> listedUsers(String token, String prefix) throws Exception {
        return column(postRead(token, "/admin/usermanage/getDataList", Map.of("loginname", prefix, "current", 1, "pageSize", 20)),
                "account");
    }

    @Test
    void aRoleUserReachesExactlyTheGrantedUrlsAndListsOnlyTheUsersInItsScope() throws Exception {
        clean("r6s");
        branches();
        user("r6sa", "R6B1");
        user("r6sb", "R6B1");
        user("r6sc", "R6B2");
        String admin = login("admin");
        // The role grants usermanage with curSubOrg and commonmenu with all, and goes to r6sa and
        // r6sc but not r6sb.
        postJson(admin, "/admin/rolemanage/save", RoleManageTest.role("r6s1", "r6范围角色", "100000", true)).andExpect(status().isOk());
        postJson(admin, "/admin/rolemanage/roleRightsave?roleid=r6s1",
                List.of(RoleManageTest.right("usermanage", "curSubOrg"), RoleManageTest.right("commonmenu", "all")))
                .andExpect(status().isOk());
        postJson(admin, "/admin/rolemanage/saveRoleUser?roleid=r6s1", List.of("r6sa", "r6sc")).andExpect(status().isOk());

        String a = login("r6sa");
        postJson(a, "/admin/usermanage/init", "").andExpect(status().isOk());
        postJson(a, "/admin/usermanage/getUserDataList", Map.of("account", "r6sa")).andExpect(status().isOk());
        mvc.perform(post("/admin/commonmenu/queryCommonmenuLeaf").header("Authorization", a)).andExpect(status().isOk());
        // Functions the role does not grant answer 403.
        postJson(a, "/admin/rolemanage/getDataList", Map.of()).andExpect(status().isForbidden());
        postJson(a, "/admin/orgmanage/getDetail", Map.of()).andExpect(status().isForbidden());
        // With curSubOrg, r6sa sees both users of R6B1, r6sc sees only itself in R6B2, and admin
        // sees all three.
        assertEquals(List.of("r6sa", "r6sb"), listedUsers(a, "r6s"));
        assertEquals(List.of("r6sc"), listedUsers(login("r6sc"), "r6s"));
        assertEquals(List.of("r6sa", "r6sb", "r6sc"), listedUsers(admin, "r6s"));
    }

    @Test
    void theWidestScopeOfTheUsersRolesDecidesWhichUsersItLists() throws Exception {
        clean("r6k");
        branches();
        user("r6ka", "R6B1");
        user("r6kb", "R6B1");
        user("r6kc", "R6B2");
        user("r6kr", "000000");
        jdbc.update("insert into sys_role (roleid, rolename, orgcode) values ('r6k1', 'r6k1', '000000'), ('r6k2', 'r6k2', '000000')");
        // At first only r6k1 carries a right, even though r6ka holds both roles; the loop rewrites
        // r6k1's scope and logs in again before each check.
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope, bline) values ('r6k1', 'usermanage', 'curUser', '0')");
        jdbc.update("insert into sys_userrole (account, roleid) values ('r6ka', 'r6k1'), ('r6ka', 'r6k2')");
        // curUser gives r6ka alone, curOrg the R6B1 users, headOffice adds r6kc of R6B2, and all
        // adds r6kr of 000000. Map.of has no fixed iteration order, but each step sets its own
        // scope, so the order does not matter.
        Map<String, List<String>> expected = Map.of("curUser", List.of("r6ka"), "curOrg", List.of("r6ka", "r6kb"),
                "headOffice", List.of("r6ka", "r6kb", "r6kc"), "all", List.of("r6ka", "r6kb", "r6kc", "r6kr"));
        for (Map.Entry<String, List<String>> scope : expected.entrySet()) {
            jdbc.update("update sys_roleright set datascope = ? where roleid = 'r6k1'", scope.getKey());
            assertEquals(scope.getValue(), listedUsers(login("r6ka"), "r6k"), scope.getKey());
        }
        // a second role with a wider scope on the same function wins
        jdbc.update("update sys_roleright set datascope = 'curUser' where roleid = 'r6k1'");
        // With r6k1 back at curUser, r6k2's curSubOrg on the same function widens r6ka's list to
        // both R6B1 users.
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope, bline) values ('r6k2', 'usermanage', 'curSubOrg', '0')");
        assertEquals(List.of("r6ka", "r6kb"), listedUsers(login("r6ka"), "r6k"));
    }
}
