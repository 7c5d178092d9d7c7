package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Test data of the role and user tests: two branches R6B1 and R6B2 under the head office 100000, with their rows in
 * the organisation closure table; everything else a test makes starts with r6 and is removed by the test first.
 */
abstract class RoleTestBase extends WebTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    protected void branches() {
        jdbc.update("insert ignore into sys_organization (orgcode, orgname, superorgcode, orgtype, levelcode) values"
                + " ('R6B1', '测试一支行', '100000', '2branch', 3), ('R6B2', '测试二支行', '100000', '2branch', 3)");
        jdbc.update("insert ignore into sys_orgrelational (orgcode, underorg, underflag) values ('000000', 'R6B1', '1'),"
                + " ('100000', 'R6B1', '1'), ('R6B1', 'R6B1', '1'), ('000000', 'R6B2', '1'), ('100000', 'R6B2', '1'),"
                + " ('R6B2', 'R6B2', '1')");
    }

    @AfterEach
    void removeTestData() {
        clean("r6");
        jdbc.update("delete from sys_orgrelational where underorg in ('R6B1', 'R6B2')");
        jdbc.update("delete from sys_organization where orgcode in ('R6B1', 'R6B2')");
    }

    /** Removes the users (with their role links), roles and url-less functions whose keys start with the prefix. */
    protected void clean(String prefix) {
        jdbc.update("delete from sys_userrole where account like ? or roleid like ?", prefix + "%", prefix + "%");
        jdbc.update("delete from sys_roleright where roleid like ?", prefix + "%");
        jdbc.update("delete from sys_rolebutton where roleid like ?", prefix + "%");
        jdbc.update("delete from sys_role where roleid like ?", prefix + "%");
        jdbc.update("delete from sys_commonmenu where userid like ?", prefix + "%");
        jdbc.update("delete from sys_pwdrecord where loginname like ?", prefix + "%");
        jdbc.update("delete from sys_user where account like ?", prefix + "%");
        jdbc.update("delete from sys_funbuttoninfo where funccode like ?", prefix + "%");
        jdbc.update("delete from sys_funinfo where funccode like ? and url is null", prefix + "%");
    }

    protected void user(String account, String orgcode) {
        jdbc.update("insert ignore into sys_user (account, loginname, cnname, orgcode, userstate, logon) values (?, ?, ?, ?, '1', '1')",
                account, account, "用户" + account, orgcode);
    }

    protected JsonNode postRead(String token, String url, Object body) throws Exception {
        return json.readTree(postJson(token, url, body).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString());
    }

    /** The values of one field over the rows of a TableData answer (or of a plain list). */
    protected static List<String> column(JsonNode tableOrList, String field) {
        JsonNode rows = tableOrList.has("data") ? tableOrList.get("data") : tableOrList;
        List<String> values = new ArrayList<>();
        rows.forEach(r -> values.add(field == null ? r.asText() : r.path(field).asText()));
        return values;
    }

    /** The call fails with an exception whose message, or a cause's, holds the text. */
    protected static void assertRefused(String text, Executable call) {
        Throwable t = assertThrows(Exception.class, call);
        StringBuilder messages = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append('\n');
        }
        assertTrue(messages.toString().contains(text), messages.toString());
    }
}
