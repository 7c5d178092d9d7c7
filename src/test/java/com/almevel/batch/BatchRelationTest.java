/*
 * Renders the batchRelation page for the batch from defineBatch and parses its nodes and edges
 * model strings as JSON lists. Node keys are looked up by display text. The test then expects
 * edges from the batch to 01, 02 and the solo step, from 01 and 02 to 03, and none from the batch
 * to 03. getOneSqlStep answers ok with the SQL lines for step 01 and error for step 03.
 */
package com.almevel.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

/**
 * The relation graph of the batches' steps (/admin/batchRelation) and the sql of a step shown from it.
 */
class BatchRelationTest extends BatchTestBase {

    @Test
    @SuppressWarnings("unchecked")
    void theGraphLinksTheBatchToItsStepsAndEachConditionToItsStep() throws Exception {
        defineBatch();
        String token = login("admin");
        MvcResult result = mvc.perform(get("/admin/batchRelation/init").header("Authorization", token))
                .andExpect(view().name("admin/batchmanage/batchRelation")).andReturn();
        List<Map<String, Object>> nodes = json.readValue((String) result.getModelAndView().getModel().get("nodes"), List.class);
        List<Map<String, Object>> edges = json.readValue((String) result.getModelAndView().getModel().get("edges"), List.class);
        // Maps each node's display text to its key, because edges name nodes only by key.
        Map<String, Object> keys = new HashMap<>();
        for (Map<String, Object> node : nodes) {
            keys.put((String) node.get("text"), node.get("key"));
        }
        // A batch node shows its name in brackets, a newline and then its id. A step node shows
        // its bracketed name directly before its id.
        Object b = keys.get("[测试批次]\n" + batch);
        Object s1 = keys.get("[取数]" + r + "01");
        Object s2 = keys.get("[汇总]" + r + "02");
        Object s3 = keys.get("[切日]" + r + "03");
        Object solo = keys.get("[独立]" + r + "Z");
        // Categories are collected in node order, so the batch node must also come before the two
        // steps.
        assertEquals(List.of("begin", "sql", "sql"), nodes.stream().filter(n -> List.of(b, s1, s2).contains(n.get("key")))
                .map(n -> n.get("category")).toList());
        for (Object[] edge : new Object[][] { { b, s1 }, { b, s2 }, { s1, s3 }, { s2, s3 }, { b, solo } }) {
            assertTrue(edges.contains(Map.of("from", edge[0], "to", edge[1])), edges.toString());
        }
        assertTrue(!edges.contains(Map.of("from", b, "to", s3)), edges.toString());
        String page = result.getResponse().getContentAsString();
        assertTrue(page.contains("[取数]" + r + "01"), page);

        // The stepid parameter is the node's display text, bracketed name included.
        mvc.perform(get("/admin/batchRelation/getOneSqlStep").header("Authorization", token).param("stepid", "[取数]" + r + "01"))
                .andExpect(jsonPath("$.flag").value("ok")).andExpect(jsonPath("$.stepname").value("取数"))
                .andExpect(jsonPath("$.list[1].SQLTYPE").value("update"));
        String answer = mvc.perform(get("/admin/batchRelation/getOneSqlStep").header("Authorization", token)
                .param("stepid", "[切日]" + r + "03")).andReturn().getResponse().getContentAsString();
        assertEquals("error", json.readValue(answer, Map.class).get("flag"));
    }
}
