/*
 * Checks a user's common menus. The test gives one role the commonmenu function and saves a
 * comma-separated list of function codes through usermanage. It then reads them back both as a
 * flat leaf list and as a tree grouped under their parent folders, and a second save must replace
 * the first list.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * Common menus: saved through /admin/usermanage/saveCommonmenu, read through /admin/commonmenu/.
 */
class CommonMenuTest extends RoleTestBase {

    /**
     * POSTs to a commonmenu read endpoint with the session token and parses the body; a non-200
     * answer fails the test.
     */
    private JsonNode read(String token, String what) throws Exception {
        return json.readTree(mvc.perform(post("/admin/commonmenu/" + what).header("Authorization", token))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    @Test
    void savedCommonMenusComeBackAsLeavesAndAsATreeWithTheirFolders() throws Exception {
        clean("r6c");
        branches();
        user("r6c1", "R6B1");
        // The role, its single right and its link to the user are written straight to the tables
        // so that the user can reach the commonmenu endpoints.
        jdbc.update("insert into sys_role (roleid, rolename, orgcode) values ('r6c', 'r6c', '000000')");
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope) values ('r6c', 'commonmenu', 'all')");
        jdbc.update("insert into sys_userrole (account, roleid) values ('r6c1', 'r6c')");
        String token = login("r6c1");

        // The codes travel as one comma-separated string in the getCommonmenuTree parameter.
        mvc.perform(post("/admin/usermanage/saveCommonmenu").param("getCommonmenuTree", "usermanage,rolemanage,batchmanage")
                .header("Authorization", token)).andExpect(status().isOk());
        // Compared as a set because the order of the leaves is not checked.
        assertEquals(Set.of("usermanage", "rolemanage", "batchmanage"), new HashSet<>(column(read(token, "queryCommonmenuLeaf"), "id")));
        JsonNode tree = read(token, "queryCommonmenuTree");
        // The folders come back as system then batch, in that order; the children inside system
        // are compared as a set.
        assertEquals(List.of("system", "batch"), column(tree, "key"));
        assertEquals(Set.of("usermanage", "rolemanage"), new HashSet<>(column(tree.get(0).get("children"), "key")));
        assertEquals(List.of("batchmanage"), column(tree.get(1).get("children"), "key"));

        // a new save replaces the old choice
        mvc.perform(post("/admin/usermanage/saveCommonmenu").param("getCommonmenuTree", "commonmenu")
                .header("Authorization", token)).andExpect(status().isOk());
        assertEquals(List.of("commonmenu"), column(read(token, "queryCommonmenuLeaf"), "id"));
    }
}
