/*
 * Drives the user-management endpoints through MockMvc as the admin, and checks each effect twice:
 * in the JSON answers and by reading sys_user and sys_userrole directly with the inherited
 * JdbcTemplate. Each test first clears leftovers under its own account prefix, inserts the two
 * branches, and then posts bodies built by userBody to save. The multi-organisation test switches
 * the action's multiOrg field by reflection and puts it back in a finally block, because every
 * test in the Spring context shares that bean. The picture test goes through the attachment upload
 * and reads the bytes back twice: once by account and once as the logged-in user.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.admin.usermanage.action.UserManageAction;
import com.almevel.common.util.CipherUtil;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockPart;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Users, /admin/usermanage/: the user itself, its password reset, its roles and its picture.
 */
class UserManageTest extends RoleTestBase {

    /**
     * The controller bean is injected only so that its multiOrg field can be switched by
     * reflection.
     */
    @Autowired
    private UserManageAction userManageAction;

    static Map<String, Object> userBody(String account, String loginname, String cnname, String orgcode, boolean add) {
        Map<String, Object> user = new HashMap<>();
        user.put("account", account);
        user.put("loginname", loginname);
        user.put("cnname", cnname);
        user.put("orgcode", orgcode);
        user.put("userState", "1");
        user.put("logOn", "1");
        if (add) {
            user.put("sundataEditType", "add");
        }
        return user;
    }

    /**
     * Reads the stored digest straight from the table, so that it can be compared with a digest
     * computed in the test.
     */
    private String psw(String account) {
        return jdbc.queryForObject("select psw from sys_user where account = ?", String.class, account);
    }

    @Test
    void aUserIsCreatedListedEditedResetGivenRolesAndDeleted() throws Exception {
        // Clearing first means that a run which stopped before the after-each cleanup cannot make
        // the plain inserts below collide with old rows.
        clean("r6u");
        branches();
        jdbc.update("insert into sys_role (roleid, rolename, orgcode, highorgtype, loworgtype) values"
                + " ('r6ur1', 'r6ur1', '100000', '1headoffice', '2branch'), ('r6ur2', 'r6ur2', '000000', '0root', '2branch'),"
                + " ('r6ur3', 'r6ur3', '100000', '1headoffice', '1headoffice')");
        String admin = login("admin");
        String base = "/admin/usermanage/";

        // The answer reports multiOrg at its default, "NO". Only the multi-org test sets it to
        // "YES", and only inside its try.
        postJson(admin, base + "init", "").andExpect(jsonPath("$.multiOrg").value("NO"));
        // An empty body returns a blank form with defaults: logOn "0" and organisation 100000.
        JsonNode blank = postRead(admin, base + "getDetail", Map.of());
        assertEquals("0", blank.get("logOn").asText());
        assertEquals("100000", blank.get("orgcode").asText());
        // While no row has the account, the answer is the literal "true". After the save it is
        // checked only as not "true", not against a fixed text.
        postJson(admin, base + "isNotExist", Map.of("account", "r6u1")).andExpect(content().string("true"));
        postJson(admin, base + "save", userBody("r6u1", "r6u1", "张三", "R6B1", true)).andExpect(status().isOk());
        postJson(admin, base + "save", userBody("r6u2", "r6u2", "李四", "R6B2", true)).andExpect(status().isOk());
        // The repeated add reaches the table's unique key. assertRefused looks for "Duplicate"
        // anywhere in the cause chain, because MockMvc wraps the error.
        assertRefused("Duplicate", () -> postJson(admin, base + "save", userBody("r6u2", "r6u2", "重复", "R6B2", true)));
        postJson(admin, base + "isNotExist", Map.of("account", "r6u1")).andExpect(content().string(Matchers.not("true")));

        // The filter value r6u is a prefix of both login names. The rows come in account order,
        // each with its branch name from sys_organization.
        JsonNode list = postRead(admin, base + "getDataList", Map.of("loginname", "r6u", "current", 1, "pageSize", 10));
        assertEquals(List.of("r6u1", "r6u2"), column(list, "account"));
        assertEquals(List.of("测试一支行", "测试二支行"), column(list, "orgname"));
        // Worked paging: page 2 with size 1 holds only r6u2, while total still counts both rows,
        // 2.
        JsonNode page = postRead(admin, base + "getDataList", Map.of("loginname", "r6u", "current", 2, "pageSize", 1));
        assertEquals(List.of("r6u2"), column(page, "account"));
        assertEquals(2, page.get("total").asInt());

        // Without the add marker the save updates the existing row. The mobile field is set only
        // here and read back through getDetail.
        Map<String, Object> edit = userBody("r6u1", "r6u1", "张三丰", "R6B1", false);
        edit.put("mobile", "13900000000");
        postJson(admin, base + "save", edit).andExpect(status().isOk());
        JsonNode detail = postRead(admin, base + "getDetail", Map.of("account", "r6u1"));
        assertEquals("张三丰", detail.get("cnname").asText());
        assertEquals("13900000000", detail.get("mobile").asText());

        // resetPwd takes a list of account and loginname pairs. Each password becomes the SM3
        // digest of the login name followed by 123456, so for r6u1 the digested text is
        // r6u1123456.
        postJson(admin, base + "resetPwd", List.of(Map.of("account", "r6u1", "loginname", "r6u1"),
                Map.of("account", "r6u2", "loginname", "r6u2"))).andExpect(status().isOk());
        assertEquals(CipherUtil.digest("r6u1123456", "SM3"), psw("r6u1"));
        assertEquals(CipherUtil.digest("r6u2123456", "SM3"), psw("r6u2"));

        // the roles usable at a branch: r6ur3 is for the head office only
        JsonNode roles = postRead(admin, base + "getUserDataList", Map.of("account", "r6u1", "orgcode", "R6B1"));
        assertTrue(column(roles, "roleid").containsAll(List.of("r6ur1", "r6ur2")));
        assertTrue(!column(roles, "roleid").contains("r6ur3"));
        // saveUserRole replaces the account's roles with roleList. Afterwards every role offered
        // at R6B1 must show checked "1" if it is r6ur1 or r6ur2 and "0" otherwise, including roles
        // that are not test data.
        postJson(admin, base + "saveUserRole", Map.of("account", "r6u1", "roleList",
                List.of(Map.of("roleid", "r6ur1"), Map.of("roleid", "r6ur2")))).andExpect(status().isOk());
        roles = postRead(admin, base + "getUserDataList", Map.of("account", "r6u1", "orgcode", "R6B1"));
        for (JsonNode r : roles.get("data")) {
            String roleid = r.get("roleid").asText();
            assertEquals(roleid.equals("r6ur1") || roleid.equals("r6ur2") ? "1" : "0", r.get("checked").asText(), roleid);
        }

        // Deleting the users also removes their role links: no sys_userrole row for r6u1 is left.
        postJson(admin, base + "delete", List.of(Map.of("account", "r6u1"), Map.of("account", "r6u2"))).andExpect(status().isOk());
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_user where account like 'r6u%'", Integer.class));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_userrole where account = 'r6u1'", Integer.class));
    }

    @Test
    void theUsersPictureComesFromItsAttachmentsAndGoesWithTheUser() throws Exception {
        clean("r6p");
        branches();
        user("r6p1", "R6B1");
        String admin = login("admin");
        // The bytes are arbitrary. They are only compared, byte for byte, with what the two show
        // endpoints return.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // a plain multipart request: the application's multipart resolver reads the part as the container gives it
        mvc.perform(post("/admin/attachmanage/upload").contentType("multipart/form-data; boundary=b").with(r -> {
            // The part is added straight to the mock request. The functype and busiid parameters
            // tie the attachment to the account r6p1 as its picture.
            r.addPart(new MockPart("_attachFile", "head.png", picture));
            return r;
        }).param("functype", "userheadpic").param("busiid", "r6p1").param("busiType", "default")
                .header("Authorization", admin)).andExpect(status().isOk());

        // showImageInfo finds the picture by busiid and is called without a token. showImage,
        // below, finds it from the logged-in user's token alone.
        byte[] shown = mvc.perform(post("/admin/usermanage/showImageInfo").param("busiid", "r6p1"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(picture, shown);
        String own = login("r6p1");
        // a plain GET with no body, as an image tag loads it
        shown = mvc.perform(get("/admin/usermanage/showImage").header("Authorization", own)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals(picture, shown);

        // Deleting the user takes the picture with it. showImageInfo still answers 200, but with
        // an empty body.
        postJson(admin, "/admin/usermanage/delete", List.of(Map.of("account", "r6p1"))).andExpect(status().isOk());
        assertEquals(0, mvc.perform(post("/admin/usermanage/showImageInfo").param("busiid", "r6p1"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray().length);
    }

    @Test
    void withMultiOrgOneLoginNameKeepsAccountsInTwoOrganisationsSharingPasswordAndDetails() throws Exception {
        clean("r6m");
        branches();
        jdbc.update("insert into sys_role (roleid, rolename, orgcode) values ('r6mr', 'r6mr', 'R6B2')");
        String admin = login("admin");
        // Writes the private field on the shared bean. The finally block below restores "NO" so
        // that later tests see the default.
        ReflectionTestUtils.setField(userManageAction, "multiOrg", "YES");
        try {
            // Two accounts, r6m1 and r6m2, share the login name r6m. The reset gives r6m1 a
            // password. Saving r6m2 afterwards gives it the same password and writes its mobile
            // back onto r6m1.
            postJson(admin, "/admin/usermanage/save", userBody("r6m1", "r6m", "王五", "R6B1", true)).andExpect(status().isOk());
            postJson(admin, "/admin/usermanage/resetPwd", List.of(Map.of("account", "r6m1", "loginname", "r6m")))
                    .andExpect(status().isOk());
            Map<String, Object> second = userBody("r6m2", "r6m", "王五", "R6B2", true);
            second.put("mobile", "13800000000");
            postJson(admin, "/admin/usermanage/save", second).andExpect(status().isOk());
            // This guards the equality that follows, since two null passwords would also compare
            // equal.
            assertNotNull(psw("r6m1"));
            assertEquals(psw("r6m1"), psw("r6m2"));
            assertEquals("13800000000", jdbc.queryForObject("select mobile from sys_user where account = 'r6m1'", String.class));

            // moving the second account to the first branch drops its roles of the branch it leaves
            jdbc.update("insert into sys_userrole (account, roleid) values ('r6m2', 'r6mr')");
            // oldorgcode names the branch being left, R6B2. The save then removes r6m2's link to
            // r6mr, a role of R6B2, which leaves the account with no roles.
            Map<String, Object> move = userBody("r6m2", "r6m", "王五", "R6B1", false);
            move.put("oldorgcode", "R6B2");
            postJson(admin, "/admin/usermanage/save", move).andExpect(status().isOk());
            assertEquals(0, jdbc.queryForObject("select count(*) from sys_userrole where account = 'r6m2'", Integer.class));
        } finally {
            ReflectionTestUtils.setField(userManageAction, "multiOrg", "NO");
        }
    }
}
