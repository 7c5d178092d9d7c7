/*
 * Builds a step tree by posting to /admin/batchmanage from an admin session. It reads the tree
 * back whole and step by step, edits a step, stores and lists the SQL of a sql step, and deletes a
 * step. A step map carrying sundataEditType "add" creates a step; leaving it out makes save edit
 * one. The second test checks what isNotExist answers and which saves are refused.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The step tree through /admin/batchmanage: steps, their ids, cycles and conditions, and the sql of a sql step.
 */
class BatchManageTest extends BatchTestBase {

    /**
     * A java step takes more as conditions; any other type takes it as userformula.
     */
    private static Map<String, Object> step(String id, String name, String type, String cycle, String more) {
        Map<String, Object> step = new HashMap<>(Map.of("stepId", id, "stepname", name, "runtype", type, "implcycle", cycle,
                "stepstate", "1", "sundataEditType", "add"));
        if (more != null) {
            step.put(type.equals("java") ? "conditions" : "userformula", more);
        }
        return step;
    }

    @SuppressWarnings("unchecked")
    private String nextId(String token, String parent) throws Exception {
        // initAdd proposes the next child id under the parent and echoes the parent as superstep.
        Map<String, Object> added = answer(token, "/admin/batchmanage/initAdd/" + parent, "", Map.class);
        assertEquals(parent, added.get("superstep"));
        return (String) added.get("stepId");
    }

    @Test
    @SuppressWarnings("unchecked")
    void aStepTreeWithItsSqlIsBuiltThroughTheEndpoints() throws Exception {
        String token = login("admin");
        postJson(token, "/admin/batchmanage/save", step(r, "测试根", "inexecutable", "day", null)).andExpect(status().isOk());
        // the first child of a parent without children, then the next ones
        assertEquals(r + "01", nextId(token, r));
        Map<String, Object> sql1 = step(r + "01", "取数", "sql", "day", null);
        sql1.put("superstep", r);
        postJson(token, "/admin/batchmanage/save", sql1);
        assertEquals(r + "02", nextId(token, r));
        Map<String, Object> sql2 = step(r + "02", "汇总", "sql", "userDefine", "batchDate == '2025-01-31'");
        sql2.put("superstep", r);
        postJson(token, "/admin/batchmanage/save", sql2);
        // The java step is the third child, so it takes 03, and its conditions join 01 and 02 with
        // &&.
        Map<String, Object> bean = step(nextId(token, r), "切日", "java", "month", r + "01 && " + r + "02");
        bean.put("superstep", r);
        bean.put("methodimpls", "updateSystemDate");
        postJson(token, "/admin/batchmanage/save", bean);

        List<Map<String, Object>> tree = answer(token, "/admin/batchmanage/getBatchTree", "", List.class);
        Map<String, Object> root = tree.stream().filter(n -> r.equals(n.get("key"))).findFirst().orElseThrow();
        // Children come back in id order under the root node.
        assertEquals(List.of(r + "01", r + "02", r + "03"),
                ((List<Map<String, Object>>) root.get("children")).stream().map(n -> n.get("key")).toList());
        postJson(token, "/admin/batchmanage/getDetail", Map.of("stepId", r + "03"))
                .andExpect(jsonPath("$.conditions").value(r + "01 && " + r + "02"))
                .andExpect(jsonPath("$.runtype").value("java")).andExpect(jsonPath("$.implcycle").value("month"));

        // an edit: no sundataEditType
        sql2.remove("sundataEditType");
        sql2.put("stepname", "汇总改");
        postJson(token, "/admin/batchmanage/save", sql2);
        postJson(token, "/admin/batchmanage/getDetail", Map.of("stepId", r + "02"))
                .andExpect(jsonPath("$.stepname").value("汇总改"))
                .andExpect(jsonPath("$.userformula").value("batchDate == '2025-01-31'"));

        // Two lines are stored in list order. queryRunSql numbers them from 1 and gives each type
        // a display name.
        postJson(token, "/admin/batchmanage/saveSql", Map.of("stepId", r + "01", "runsqls", List.of(
                Map.of("sqltype", "query", "runsql", "select max(nounvalue) workday from sys_noun where nounitem = 'WORKDATE'"),
                Map.of("sqltype", "update", "runsql", "update sys_noun set nounorder = 0 where 1 = 0", "remark", "空"))));
        postJson(token, "/admin/batchmanage/queryRunSql", Map.of("stepId", r + "01"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.data[0].orderno").value(1))
                .andExpect(jsonPath("$.data[0].sqltypename").value("查询参数"))
                .andExpect(jsonPath("$.data[1].sqltype").value("update")).andExpect(jsonPath("$.data[1].remark").value("空"));

        // After the delete, getDetail answers with an empty body. The next proposed id is 04, so
        // the freed 02 is not handed out again.
        postJson(token, "/admin/batchmanage/delete/" + r + "02", "").andExpect(status().isOk());
        postJson(token, "/admin/batchmanage/getDetail", Map.of("stepId", r + "02")).andExpect(status().isOk())
                .andExpect(result -> assertEquals("", result.getResponse().getContentAsString()));
        assertEquals(r + "04", nextId(token, r));
    }

    @Test
    void stepIdsAndCyclesAreChecked() throws Exception {
        String token = login("admin");
        defineBatch();
        // isNotExist answers with plain text: a message for a taken id or one holding Chinese
        // characters, and "true" for a free id.
        assertEquals("批次步骤编号已存在", postJson(token, "/admin/batchmanage/isNotExist", Map.of("stepId", r + "01"))
                .andReturn().getResponse().getContentAsString());
        assertEquals("步骤一含有中文", postJson(token, "/admin/batchmanage/isNotExist", Map.of("stepId", "步骤一"))
                .andReturn().getResponse().getContentAsString());
        assertEquals("true", postJson(token, "/admin/batchmanage/isNotExist", Map.of("stepId", r + "09"))
                .andReturn().getResponse().getContentAsString());
        // save throws for a Chinese id and for a userDefine cycle with no formula. assertRefused
        // finds the text among the exception's causes.
        assertRefused("含有中文", () -> postJson(token, "/admin/batchmanage/save", step("步骤一", "中文", "sql", "day", null)));
        assertRefused("必须指定自定义周期公式",
                () -> postJson(token, "/admin/batchmanage/save", step(r + "09", "无公式", "sql", "userDefine", null)));
    }
}
