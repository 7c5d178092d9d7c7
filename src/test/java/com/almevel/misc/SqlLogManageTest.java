/*
 * Drives the admin SQL console through MockMvc as the admin user. Each test signs in with the
 * inherited login helper and posts statements through doSQL, which checks the JSON answer. Log
 * rows are then checked in two ways: the first test lists them through getDataList, and the third
 * counts them straight from sys_sql_log with jdbc. The first test creates a uniquely named table
 * so that its own log rows can be filtered by that name, and it drops the table in a finally block
 * whatever the assertions do.
 */
package com.almevel.misc;

import static org.hamcrest.Matchers.hasItems;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The SQL console: queries list their rows, other statements run, and each successful run is logged.
 */
class SqlLogManageTest extends MiscTestBase {

    @Test
    void statementsRunAndTheirLogIsListed() throws Exception {
        // The token goes in the Authorization header of every request below.
        String token = login("admin");
        // A unique table name keeps runs apart, and it later serves as the exesql filter that
        // finds only this run's log rows.
        String table = unique("t_sqlconsole_");
        // Both page endpoints only render a view, so only the view names are checked.
        mvc.perform(get("/admin/sqllogmanage/initDoSQL").header("Authorization", token)).andExpect(status().isOk())
                .andExpect(view().name("admin/sqllogmanage/doSQL"));
        mvc.perform(get("/admin/sqllogmanage/logList").header("Authorization", token)).andExpect(status().isOk())
                .andExpect(view().name("admin/sqllogmanage/SysSQLlog"));
        try {
            doSQL(token, "create table " + table + " (id int, name varchar(20))").andExpect(jsonPath("$.msg").value("SQL执行成功"));
            // The success message carries the number of affected rows, two for this insert.
            doSQL(token, "insert into " + table + " values (1, 'a'), (2, 'b')")
                    .andExpect(jsonPath("$.msg").value("SQL执行成功，共处理数据2 条"));
            // A query answers with type list, its column names as keys, and its rows in query
            // order, so list[1] is the row with id 2.
            doSQL(token, "select id, name from " + table + " order by id").andExpect(jsonPath("$.type").value("list"))
                    .andExpect(jsonPath("$.keys", hasItems("id", "name"))).andExpect(jsonPath("$.list[1].name").value("b"))
                    .andExpect(jsonPath("$.msg").value("SQL执行成功，共查询数据2条"));
            // A statement that starts with "with" is still answered as a query whose rows are
            // listed, here one row with the count aliased n.
            doSQL(token, "with t as (select * from " + table + ") select count(*) n from t").andExpect(jsonPath("$.list[0].n").value(2));

            // The four statements above match the table name, so total is 4 and pageSize 3 returns
            // three rows, newest first: the with query (typed select, one row), the select, then
            // the insert with its two rows.
            postJson(token, "/admin/sqllogmanage/getDataList", Map.of("exesql", table, "pageSize", 3))
                    .andExpect(jsonPath("$.total").value(4)).andExpect(jsonPath("$.data.length()").value(3))
                    .andExpect(jsonPath("$.data[0].sqltype").value("select")).andExpect(jsonPath("$.data[0].resultNum").value(1))
                    .andExpect(jsonPath("$.data[2].resultNum").value(2)).andExpect(jsonPath("$.data[2].exeoper").value("admin"));
        } finally {
            // The drop runs in finally so a failed assertion leaves no table behind, and it comes
            // after the listing so it does not change the asserted total.
            doSQL(token, "drop table if exists " + table);
        }
    }

    @Test
    void aQueryWrittenOverSeveralLinesListsItsRows() throws Exception {
        String token = login("admin");
        // Leading newlines and spaces before select still make the statement a query, which reads
        // the seeded WORKDATE value.
        doSQL(token, "\n  select\n  nounvalue\n  from sys_noun where nounitem = 'WORKDATE'")
                .andExpect(jsonPath("$.type").value("list")).andExpect(jsonPath("$.list[0].nounvalue").value("2025-01-02"));
    }

    @Test
    void anEmptyOrFailingStatementIsRefusedAndNotLogged() throws Exception {
        String token = login("admin");
        // The unique suffix makes sure the table does not exist, so the query fails.
        String bad = "select * from " + unique("t_no_such_table_");
        assertRefused("SQL语句包含非法字符", () -> doSQL(token, ""));
        assertRefused("SQL语句执行失败", () -> doSQL(token, bad));
        // The failing statement must leave no log row, so the log is counted directly by its text.
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_sql_log where exesql = ?", Integer.class, bad));
    }

    /**
     * Posts the statement as exesql and requires HTTP 200 before any JSON checks are chained on.
     */
    private org.springframework.test.web.servlet.ResultActions doSQL(String token, String sql) throws Exception {
        return postJson(token, "/admin/sqllogmanage/doSQL", Map.of("exesql", sql)).andExpect(status().isOk());
    }
}
