/*
 * Drives role maintenance through /admin/rolemanage as admin. It covers saving, editing, listing
 * and describing a role, the scopes it may give, its function and button rights, its users, and
 * deletion with the rows that go with it. A second test checks that a role name may repeat in
 * separate branches but not at an organisation above one that uses it. The static role, right and
 * node helpers also serve the other role tests.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.admin.AdminUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Roles, /admin/rolemanage/: the role itself, its function rights and its users.
 */
class RoleManageTest extends RoleTestBase {

    /**
     * highorgtype and loworgtype are fixed. sundataEditType 'add' is put only for a new role, so a
     * body without it edits an existing one.
     */
    static Map<String, Object> role(String roleid, String rolename, String orgcode, boolean add) {
        Map<String, Object> role = new HashMap<>();
        role.put("roleid", roleid);
        role.put("rolename", rolename);
        role.put("orgcode", orgcode);
        role.put("highorgtype", "1headoffice");
        role.put("loworgtype", "2branch");
        if (add) {
            role.put("sundataEditType", "add");
        }
        return role;
    }

    /**
     * One granted function right: checks '1' grants it, with the given scope and bline '0'.
     */
    static Map<String, Object> right(String funccode, String datascope) {
        return Map.of("funccode", funccode, "checks", "1", "datascope", datascope, "bline", "0");
    }

    /** The node of the function in the tree that getFunTree answers. */
    static JsonNode node(JsonNode nodes, String funccode) {
        // Depth-first: each node is tested before its children are searched, and the first match
        // in list order wins; null when no node at any depth has the code.
        for (JsonNode n : nodes) {
            if (funccode.equals(n.path("funccode").asText())) {
                return n;
            }
            JsonNode found = n.has("children") ? node(n.get("children"), funccode) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void aRoleIsSavedListedGrantedGivenUsersAndDeleted() throws Exception {
        clean("r6r");
        branches();
        user("r6ru1", "R6B1");
        user("r6ru2", "R6B2");
        // A function with two buttons, written straight to the tables so that button rights can be
        // granted on it.
        jdbc.update("insert into sys_funinfo (funccode, funcname, parentcode, orderno, leaf, levelcode) values"
                + " ('r6rf', 'r6按钮功能', 'system', 90, '1', 2)");
        jdbc.update("insert into sys_funbuttoninfo (funccode, buttonid, buttonname) values ('r6rf', 'r6b1', '新增'), ('r6rf', 'r6b2', '删除')");
        String admin = login("admin");
        String base = "/admin/rolemanage/";

        postJson(admin, base + "save", role("r6r1", "r6角色一", "100000", true)).andExpect(status().isOk());
        postJson(admin, base + "save", role("r6r2", "r6角色二", "100000", true)).andExpect(status().isOk());
        // The same name at R6B1, below 100000 where r6r1 already holds it, is refused with a
        // message naming the organisation that uses it.
        assertRefused("已经由【总部】使用",
                () -> postJson(admin, base + "save", role("r6r3", "r6角色一", "R6B1", true)));
        // Without the add flag the save edits r6r1 and sets a remark, which getDetail reads back.
        Map<String, Object> edit = role("r6r1", "r6角色一", "100000", false);
        edit.put("remark", "改过");
        postJson(admin, base + "save", edit).andExpect(status().isOk());

        JsonNode list = postRead(admin, base + "getDataList", Map.of("rolename", "r6角色", "current", 1, "pageSize", 10));
        // Only r6r1 and r6r2 match the name filter, and the total agrees.
        assertEquals(List.of("r6r1", "r6r2"), column(list, "roleid"));
        assertEquals(2, list.get("total").asInt());
        JsonNode detail = postRead(admin, base + "getDetail", Map.of("roleid", "r6r1"));
        assertEquals("改过", detail.get("remark").asText());
        assertEquals("总部", detail.get("orgname").asText());
        // creattime equals the work date that AdminUtil reports.
        assertEquals(AdminUtil.queryWorkDateStr(), detail.get("creattime").asText());
        // isNotExist answers the text true only for an unused id.
        postJson(admin, base + "isNotExist", Map.of("roleid", "r6r9")).andExpect(content().string("true"));
        postJson(admin, base + "isNotExist", Map.of("roleid", "r6r1")).andExpect(content().string(org.hamcrest.Matchers.not("true")));
        // queryOrgtype answers R6B1's organisation type as plain text.
        mvc.perform(post(base + "queryOrgtype").param("orgcode", "R6B1").header("Authorization", admin))
                .andExpect(content().string("2branch"));

        // a head-office role may give every scope but "all"
        JsonNode scopes = json.readTree(mvc.perform(post(base + "queryDictList").param("roleid", "r6r1")
                .header("Authorization", admin)).andReturn().getResponse().getContentAsString());
        List<String> scopeIds = column(scopes, "key");
        assertTrue(scopeIds.containsAll(List.of("headOffice", "curSubOrg", "curUser")), scopeIds.toString());
        assertFalse(scopeIds.contains("all"));

        // Four rights in one save: two granted with scopes, rolemanage sent with checks '0', and
        // r6rf granted with only button r6b1 checked.
        postJson(admin, base + "roleRightsave?roleid=r6r1", List.of(right("usermanage", "curSubOrg"), right("commonmenu", "all"),
                Map.of("funccode", "rolemanage", "checks", "0"), Map.of("funccode", "r6rf", "checks", "1", "datascope", "all",
                        "checkedButtons", List.of("r6b1")))).andExpect(status().isOk());
        // getFunTree shows each function's checks, scope code and scope name, and for r6rf every
        // button by id and name plus the checked ones.
        JsonNode tree = postRead(admin, base + "getFunTree?roleid=r6r1", "").get("data");
        assertEquals("1", node(tree, "usermanage").get("checks").asText());
        assertEquals("curSubOrg", node(tree, "usermanage").get("datascope").asText());
        assertEquals("当前及下级", node(tree, "usermanage").get("dataname").asText());
        assertEquals("0", node(tree, "rolemanage").get("checks").asText());
        assertTrue(node(tree, "system").get("children").size() > 2);
        assertEquals(Map.of("r6b1", "新增", "r6b2", "删除"), json.convertValue(node(tree, "r6rf").get("allButtons"), Map.class));
        assertEquals(List.of("r6b1"), column(node(tree, "r6rf").get("checkedButtons"), null));

        // With canselect 'can' the list answers users that can still be added; once r6ru1 is saved
        // on the role it drops out.
        List<String> selectable = column(postRead(admin, base + "getRoleUsers", Map.of("roleid", "r6r1", "canselect", "can")), null);
        assertTrue(selectable.containsAll(List.of("r6ru1", "r6ru2")), selectable.toString());
        postJson(admin, base + "saveRoleUser?roleid=r6r1", List.of("r6ru1", "r6ru2")).andExpect(status().isOk());
        assertEquals(List.of("r6ru1", "r6ru2"), column(postRead(admin, base + "getRoleUsers", Map.of("roleid", "r6r1")), null));
        selectable = column(postRead(admin, base + "getRoleUsers", Map.of("roleid", "r6r1", "canselect", "can")), null);
        assertFalse(selectable.contains("r6ru1"));
        // Paged form of the role's users, giving display names and a total.
        JsonNode users = postRead(admin, base + "getRoleUsersfy", Map.of("roleid", "r6r1", "current", 1, "pageSize", 10));
        assertEquals(List.of("用户r6ru1", "用户r6ru2"), column(users, "cnname"));
        assertNotEquals(0, users.get("total").asInt());

        // Deleting both roles in one request also removes r6r1's user links and rights and leaves
        // no enabled button grant.
        postJson(admin, base + "delete", List.of(Map.of("roleid", "r6r1"), Map.of("roleid", "r6r2"))).andExpect(status().isOk());
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_role where roleid like 'r6r%'", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_userrole where roleid = 'r6r1'", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_roleright where roleid = 'r6r1'", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_rolebutton where roleid = 'r6r1' and authflag = '1'", Integer.class));
    }

    @Test
    void aRoleNameIsTakenOnlyWithinTheLineOfItsOrganisation() throws Exception {
        clean("r6n");
        branches();
        String admin = login("admin");
        // R6B1 and R6B2 may both use the name, but 100000 above them may not, and the refusal
        // names a branch that holds it.
        postJson(admin, "/admin/rolemanage/save", role("r6n1", "r6同名", "R6B1", true)).andExpect(status().isOk());
        postJson(admin, "/admin/rolemanage/save", role("r6n2", "r6同名", "R6B2", true)).andExpect(status().isOk());
        assertRefused("已经由【测试一支行】使用",
                () -> postJson(admin, "/admin/rolemanage/save", role("r6n3", "r6同名", "100000", true)));
    }
}
