/*
 * Exercises the SQL editor definition endpoints through MockMvc as the admin, and calls two
 * services directly: one builds the FROM clause and the other turns display text into SQL. The
 * per-run suffix from setUp keeps the data class codes (CU…, AC…) and the editor codes apart from
 * other runs. Tests build their data in layers with createClasses, saveFields and saveEditor, and
 * remove editors before classes, since a class used by an editor cannot be deleted. The helpers
 * post JSON (call, send, body) or form parameters (form), and refused pulls out the
 * BusinessException message. The palette test restores the list it read in a finally block.
 */
package com.almevel.sqleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.almevel.WebTestBase;
import com.almevel.admin.sqleditor.dataclass.service.SqlEditorDataClassRelationService;
import com.almevel.admin.sqleditor.show.service.SqlEditorShowBaseEditorService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SQL editor definitions through the endpoints: data classes over the two demo tables, their fields and relations,
 * editors, the operations palette and the variables; then the FROM built from relations and the display-text
 * replacement the rules rest on. Codes carry a per-run suffix, and each test deletes what it created.
 */
class SqlEditorDefineTest extends WebTestBase {

    /**
     * Base paths of the data class and editor definition endpoints; each call appends an action
     * name.
     */
    private static final String DC = "/admin/sqleditor/dataclass/";
    private static final String ED = "/admin/sqleditor/config/define/";

    /**
     * relationService builds FROM clauses from saved relations; baseEditorService turns an
     * editor's display text into SQL.
     */
    @Autowired
    private SqlEditorDataClassRelationService relationService;
    @Autowired
    private SqlEditorShowBaseEditorService baseEditorService;

    /**
     * All four fields are set again in setUp before every test.
     */
    private String token;
    private String sfx;
    private String cust;
    private String acct;

    @BeforeEach
    void setUp() throws Exception {
        token = login("admin");
        sfx = String.valueOf(System.nanoTime() % 100000000);
        cust = "CU" + sfx;
        acct = "AC" + sfx;
    }

    @Test
    void dataClassesAreCreatedListedEditedAndDeleted() throws Exception {
        // isNotExist answers the text "true" when the code is free. Otherwise it answers a
        // message: one for a malformed alias, another once the code exists.
        assertEquals("true", call(DC + "isNotExist", Map.of("dataclasscode", cust)));
        assertEquals("数据库表别名只能是字母和数字", call(DC + "isNotExist", Map.of("dataclasscode", "a_" + sfx)));
        createClasses();
        assertEquals("数据库表别名已存在", call(DC + "isNotExist", Map.of("dataclasscode", cust)));
        // A save with the add marker for an existing code is refused.
        assertTrue(refused(DC + "save", Map.of("dataclasscode", cust, "dataclassname", "x", "tabname", "x",
                "sundataEditType", "add")).contains("已存在"));

        // Both codes contain the suffix, so total is 2. Page 2 of size 1 holds cust, which puts
        // acct first in the list's order.
        JsonNode page = body(DC + "getDataList", Map.of("dataclasscode", sfx, "current", 2, "pageSize", 1));
        assertEquals(2, page.get("total").asInt());
        assertEquals(cust, page.get("data").get(0).get("dataclasscode").asText());

        // Without the add marker the save updates acct. The datascope condition uses the class
        // code as the table alias.
        send(DC + "save", Map.of("dataclasscode", acct, "dataclassname", "账户新" + sfx, "tabname", "sqledit_demo_acct",
                "datascope", acct + ".amount > 0"));
        JsonNode detail = body(DC + "getDetail", Map.of("dataclasscode", acct));
        assertEquals("账户新" + sfx, detail.get("dataclassname").asText());
        assertEquals(acct + ".amount > 0", detail.get("datascope").asText());
        // The name now held by acct is refused for cust ("false") but accepted for acct itself
        // ("true").
        assertEquals("false", form(DC + "vailDataClassName", "dataclassname", "账户新" + sfx, "dataclasscode", cust));
        assertEquals("true", form(DC + "vailDataClassName", "dataclassname", "账户新" + sfx, "dataclasscode", acct));

        deleteClasses();
        assertEquals(0, body(DC + "getDataList", Map.of("dataclasscode", sfx)).get("total").asInt());
    }

    @Test
    void fieldsAreSavedAndAVanishedFieldLeavesTheEditorsTargets() throws Exception {
        createClasses();
        saveFields();
        // Fields come back in saved order, numbered from 1. amount, the third, has seqnum 3 and
        // the display label of type num.
        JsonNode fields = json.readTree(form(DC + "getFieldList", "dataclasscode", acct));
        assertEquals("acctid,custid,amount,opendate", codes(fields, "fieldcode"));
        assertEquals(3, fields.get(2).get("seqnum").asInt());
        assertEquals("数值", fields.get(2).get("datatypelabel").asText());
        // The tree takes an empty JSON array. The children keys of each class node are
        // alias.fieldcode, in field order.
        JsonNode tree = json.readTree(call(DC + "queryDataClassTree", "[]"));
        JsonNode custNode = null;
        for (JsonNode n : tree) {
            if (cust.equals(n.get("key").asText())) {
                custNode = n;
            }
        }
        assertEquals(cust + ".custid," + cust + ".custname," + cust + ".custlevel", codes(custNode.get("children"), "key"));

        // An editor with acct as target, whose first three acct fields are set as targets; see
        // editor.
        saveEditor("SE" + sfx, "sel", "add");
        // acct.amount disappears: the editor's target on it goes, and comes back unset when the field is re-added
        send(DC + "saveDataClassFieldList1", Map.of("dataclasscode", acct, "list", List.of(
                field("acctid", "账号", "char", "1", null), field("custid", "客户号", "char", "0", null))));
        // amount is re-added through the other endpoint. This one takes the class code as a query
        // parameter and the bare list as body, whereas saveDataClassFieldList1 wraps both in one
        // object.
        send(DC + "saveDataClassFieldList?dataclasscode=" + acct, List.of(field("acctid", "账号", "char", "1", null),
                field("custid", "客户号", "char", "0", null), field("amount", "金额", "num", "0", null)));
        JsonNode targets = json.readTree(form(ED + "getDefTargetList", "dataclasscode", acct, "editorcode", "SE" + sfx));
        // One falg per field: acctid, custid, amount. The target on amount went with the field and
        // stays unset after the field returns, hence 1,1,0.
        assertEquals("1,1,0", codes(targets, "falg"));
        deleteEditors("SE" + sfx);
        deleteClasses();
    }

    @Test
    void relationsAreSavedDirectAndThroughAMiddleClass() throws Exception {
        createClasses();
        String acct2 = "AD" + sfx;
        saveClass(acct2, "账户二" + sfx, "sqledit_demo_acct");
        // Two direct relations from cust, inner and left, each joined on custid with the codes as
        // aliases.
        send(DC + "saveDataClassRel", List.of(rel(cust, acct, "inner", cust + ".custid = " + acct + ".custid"),
                rel(cust, acct2, "left", cust + ".custid = " + acct2 + ".custid")));
        // Each relation row carries its mode code and, for left, a display name.
        JsonNode grid = body(DC + "getRelaDataList", Map.of("dataclasscode", cust));
        assertEquals("inner", find(grid, "reladataclasscode", acct).get("relamode").asText());
        assertEquals("左连接", find(grid, "reladataclasscode", acct2).get("relamodename").asText());
        // getTabDictRel lists the classes cust relates to, in saved order.
        assertEquals(acct + "," + acct2, codes(body(DC + "getTabDictRel", Map.of("dataclasscode", cust)), "id"));

        // acct2 → acct through cust, saved twice: the second save replaces the first
        send(DC + "saveDataClassRel", List.of(rel(acct2, cust, "inner", acct2 + ".custid = " + cust + ".custid")));
        Map<String, String> middle = Map.of("dataclasscode", acct2, "reladataclasscode", acct, "mdldataclasscode", cust);
        send(DC + "saveDataClassRel", List.of(middle));
        // The repeat replaces the row rather than adding one, so find gets the single acct row
        // with cust as its middle.
        send(DC + "saveDataClassRel", List.of(middle));
        assertEquals(cust, find(body(DC + "getRelaDataList", Map.of("dataclasscode", acct2)), "reladataclasscode", acct)
                .get("mdldataclasscode").asText());

        assertTrue(refused(DC + "saveDataClassRel", List.of(rel(cust, acct, "inner", ""))).contains("必须同时为空或非空"));
        // acct2 is deleted on its own, because deleteClasses only knows cust and acct.
        send(DC + "delete", List.of(Map.of("dataclasscode", acct2)));
        deleteClasses();
    }

    @Test
    void editorsAreDefinedReadEditedAndDeleted() throws Exception {
        createClasses();
        saveFields();
        String sel = "SE" + sfx;
        String ins = "SI" + sfx;
        assertEquals("true", form(ED + "isNotExist", "editorcode", sel));
        // With no editor yet, acct's four fields are still listed, all with falg 0.
        assertEquals("0,0,0,0", codes(json.readTree(form(ED + "getDefTargetList", "dataclasscode", acct, "editorcode", sel)), "falg"));
        saveEditor(sel, "sel", "add");
        saveEditor(ins, "ins", "add");
        assertEquals("编辑器代码已存在", form(ED + "isNotExist", "editorcode", sel));
        // saveDetail with the add marker on an existing code is refused.
        assertTrue(refused(ED + "saveDetail", editor(ins, "ins", "add")).contains("已存在"));

        // The suffix matches both editors. Page 1 of size 1 shows sel, so sel sorts before ins.
        JsonNode page = body(ED + "getDataList", Map.of("editorcode", sfx, "current", 1, "pageSize", 1));
        assertEquals(2, page.get("total").asInt());
        assertEquals(sel, page.get("data").get(0).get("editorcode").asText());
        JsonNode detail = body(ED + "getDetail", Map.of("editorcode", ins));
        assertEquals("插入", detail.get("editortypename").asText());
        assertEquals("sqledit_demo_acct", detail.get("tabname").asText());
        // codes with a null key joins plain array elements. The sources keep the order they were
        // saved in, and their names follow in the same order.
        assertEquals(cust + "," + acct, codes(detail.get("datasource"), null));
        assertEquals("客户" + sfx + ",账户" + sfx, codes(detail.get("datasourcename"), null));
        JsonNode targets = json.readTree(form(ED + "getDefTargetList", "dataclasscode", acct, "editorcode", ins));
        // acctid, custid and amount are targets. opendate's entry has an empty configmode and
        // comes back as 0.
        assertEquals("1,1,1,0", codes(targets, "falg"));
        // amount's configmode is returned as it was saved.
        assertEquals("simple", targets.get(2).get("configmode").asText());
        // Other classes may be listed too, so only containment is checked.
        String classes = codes(body(ED + "queryDataClassList", Map.of()).get("data"), "dataclasscode");
        assertTrue(classes.contains(acct) && classes.contains(cust));
        // ins may not take the name that belongs to sel.
        assertEquals("false", form(ED + "vailEditorName", "editorname", "编辑器" + sel, "editorcode", ins));

        // edited: sources in the other order, one target less
        Map<String, Object> edit = editor(ins, "ins", null);
        ((Map<String, Object>) edit.get("sysSqlEditDefEditorModel")).put("datasource", List.of(acct, cust));
        ((List<?>) edit.get("sysSqlEditDefTargetList")).remove(2);
        // A null editType leaves out sundataEditType, so this updates ins. remove(2) dropped
        // amount, whose falg becomes 0.
        send(ED + "saveDetail", edit);
        assertEquals(acct + "," + cust, codes(body(ED + "getDetail", Map.of("editorcode", ins)).get("datasource"), null));
        assertEquals("1,1,0,0", codes(json.readTree(form(ED + "getDefTargetList", "dataclasscode", acct, "editorcode", ins)), "falg"));

        // cust is a source of both editors, so deleting it is refused until the editors are gone.
        assertTrue(refused(DC + "delete", List.of(Map.of("dataclasscode", cust))).contains("不允许删除"));
        deleteEditors(sel, ins);
        assertEquals(0, body(ED + "getDataList", Map.of("editorcode", sfx)).get("total").asInt());
        deleteClasses();
    }

    @Test
    void operationsPaletteIsReplacedUnlessANameIsAVariable() throws Exception {
        // init renders a view, so only the view name is checked, not a body.
        mvc.perform(post("/admin/sqleditor/operate/define/init").header("Authorization", token))
                .andExpect(status().isOk()).andExpect(view().name("admin/sqleditor/operate/define"));
        String url = "/admin/sqleditor/operate/define/";
        // The raw JSON of the current palette, restored in the finally block so the shared palette
        // ends as it started even when an assertion fails.
        String before = call(url + "getOperateDefineList", "[]");
        List<Map<String, Object>> list = json.readValue(before, List.class);
        try {
            // The new row has no seqnum. The save numbers rows by position from 1, so the last of
            // n rows gets n.
            list.add(Map.of("opercode", "avg", "opername", "平均" + sfx, "operusemode", "attribute", "datatype", "num"));
            send(url + "saveOperateDefineList", list);
            JsonNode saved = json.readTree(call(url + "getOperateDefineList", "[]"));
            assertEquals(list.size(), saved.size());
            assertEquals("平均" + sfx, saved.get(list.size() - 1).get("opername").asText());
            assertEquals(list.size(), saved.get(list.size() - 1).get("seqnum").asInt());

            // This operation name equals an editor variable name, so the whole save is refused and
            // the stored list keeps its earlier size.
            list.add(Map.of("opercode", "x", "opername", "[工作日期]", "operusemode", "attribute", "datatype", "num"));
            assertTrue(refused(url + "saveOperateDefineList", list).contains("操作名称与编辑器变量名重复"));
            assertEquals(list.size() - 1, json.readTree(call(url + "getOperateDefineList", "[]")).size());
            // vailOperName refuses the variable name and accepts an ordinary operation name.
            assertEquals("false", form(url + "vailOperName", "opername", "[工作日期]"));
            assertEquals("true", form(url + "vailOperName", "opername", "大于"));
        } finally {
            send(url + "saveOperateDefineList", json.readValue(before, List.class));
        }
    }

    @Test
    void variablesAreListedPagedWithTheirTypeNames() throws Exception {
        // Depends on the variables already defined: editor type ins has two. The first row carries
        // its type names resolved.
        JsonNode page = body("/admin/sqleditor/variable/define/getDataList",
                Map.of("editortype", "ins", "current", 1, "pageSize", 1));
        assertEquals(2, page.get("total").asInt());
        JsonNode v = page.get("data").get(0);
        assertEquals("[工作日期]", v.get("varname").asText());
        assertEquals("插入", v.get("editortypename").asText());
        assertEquals("日期", v.get("datatypename").asText());
    }

    @Test
    void fromClauseFollowsTheRelationsInSourceOrder() throws Exception {
        createClasses();
        String acct2 = "AD" + sfx;
        String cust2 = "CV" + sfx;
        saveClass(acct2, "账户二" + sfx, "sqledit_demo_acct");
        saveClass(cust2, "客户二" + sfx, "sqledit_demo_cust");
        send(DC + "saveDataClassRel", List.of(rel(cust, acct, "left", cust + ".custid = " + acct + ".custid")));
        send(DC + "saveDataClassRel", List.of(rel(acct2, cust, "inner", acct2 + ".custid = " + cust + ".custid"),
                Map.of("dataclasscode", acct2, "reladataclasscode", acct, "mdldataclasscode", cust)));
        send(DC + "saveDataClassRel", List.of(rel(cust2, acct2, "left", cust2 + ".custid = " + acct2 + ".custid")));

        // cust opens the FROM with its alias, and acct is left-joined on the saved condition. The
        // leading and trailing spaces are part of the expected text.
        String direct = relationService.getFromStatMethod(List.of(cust, acct));
        assertEquals(" from sqledit_demo_cust " + cust + " left join sqledit_demo_acct " + acct + " on " + cust
                + ".custid = " + acct + ".custid ", direct);
        // cust2 → acct2 (left), then acct2 → acct through cust (inner, then left): each alias joined once
        String chain = relationService.getFromStatMethod(List.of(cust2, acct2, acct));
        assertEquals(" from sqledit_demo_cust " + cust2 + " left join sqledit_demo_acct " + acct2 + " on " + cust2
                + ".custid = " + acct2 + ".custid inner join sqledit_demo_cust " + cust + " on " + acct2 + ".custid = "
                + cust + ".custid left join sqledit_demo_acct " + acct + " on " + cust + ".custid = " + acct + ".custid ", chain);
        // The built clause must run against the demo tables; counting its rows gives the text "5".
        assertEquals("5", DBExecutor.doQuery("select count(1)" + chain));

        // The extra classes go first, then the two that createClasses made.
        send(DC + "delete", List.of(Map.of("dataclasscode", cust2), Map.of("dataclasscode", acct2)));
        deleteClasses();
    }

    @Test
    void displayTextIsReplacedByFieldsDictionaryValuesOperationsAndVariables() throws Exception {
        createClasses();
        saveFields();
        saveEditor("SE" + sfx, "sel", "add");
        // Display tokens as the editor shows them. [class name.field name] becomes
        // alias.fieldcode; [dictionary:label] becomes the quoted code from custlevel's dictionary
        // SQLEDITCUSTLEVEL; operation names become operators; the variable becomes '${workdate}'.
        // For example, [客户<sfx>.客户等级] becomes cust.custlevel.
        String shown = "[客户" + sfx + ".客户等级] 等于 [客户等级:大客户] 并且 [账户" + sfx + ".金额] 大于 0 "
                + "并且 [账户" + sfx + ".开户日] 小于 [工作日期]";
        // Whitespace is collapsed before comparing, because the replacement leaves uneven spacing,
        // such as amount >0.
        String sql = baseEditorService.getReplaceAssistSql("SE" + sfx, shown).replaceAll("\\s+", " ").trim();
        assertEquals(cust + ".custlevel = 'A' and " + acct + ".amount >0 and " + acct + ".opendate < '${workdate}'", sql);
        deleteEditors("SE" + sfx);
        deleteClasses();
    }

    // ---- the two classes, their fields and the editors used above

    private void createClasses() throws Exception {
        // Both classes are created with the add marker, one over each demo table.
        saveClass(cust, "客户" + sfx, "sqledit_demo_cust");
        saveClass(acct, "账户" + sfx, "sqledit_demo_acct");
    }

    private void saveClass(String code, String name, String table) throws Exception {
        send(DC + "save", Map.of("dataclasscode", code, "dataclassname", name, "tabname", table, "sundataEditType", "add"));
    }

    private void deleteClasses() throws Exception {
        // One call deletes both classes. It is refused while an editor still uses either.
        send(DC + "delete", List.of(Map.of("dataclasscode", cust), Map.of("dataclasscode", acct)));
    }

    private void saveFields() throws Exception {
        // cust goes through the query-parameter endpoint and acct through the wrapped one.
        // custlevel is bound to the dictionary that the display test resolves.
        send(DC + "saveDataClassFieldList?dataclasscode=" + cust, List.of(field("custid", "客户号", "char", "1", null),
                field("custname", "客户名", "char", "0", null), field("custlevel", "客户等级", "char", "0", "SQLEDITCUSTLEVEL")));
        send(DC + "saveDataClassFieldList1", Map.of("dataclasscode", acct, "list", List.of(field("acctid", "账号", "char", "1", null),
                field("custid", "客户号", "char", "0", null), field("amount", "金额", "num", "0", null),
                field("opendate", "开户日", "date", "0", null))));
    }

    /**
     * Map.of rejects null values, so diccode is put afterwards into the HashMap copy, which
     * accepts null. wonuse is always "1".
     */
    private static Map<String, String> field(String code, String name, String type, String pk, String dict) {
        Map<String, String> f = new HashMap<>(Map.of("fieldcode", code, "fieldname", name, "datatype", type,
                "wonpk", pk, "wonuse", "1"));
        f.put("diccode", dict);
        return f;
    }

    private static Map<String, String> rel(String from, String to, String mode, String cond) {
        return Map.of("dataclasscode", from, "reladataclasscode", to, "relamode", mode, "relacondition", cond);
    }

    /** An editor over cust and acct with acct as target; its first three acct fields are targets. */
    private Map<String, Object> editor(String code, String type, String editType) {
        // Both the maps and the target list are mutable copies, so the edit test can replace
        // datasource and remove a target.
        Map<String, Object> e = new HashMap<>(Map.of("editorcode", code, "editorname", "编辑器" + code,
                "editortype", type, "wonmultibranch", "0", "targetdataclasscode", acct, "datasource", List.of(cust, acct)));
        if (editType != null) {
            e.put("sundataEditType", editType);
        }
        List<Map<String, String>> targets = new ArrayList<>(List.of(
                Map.of("fieldcode", "acctid", "fieldname", "账号", "configmode", "fixed", "configcontent", cust + ".custid", "isgroup", "1"),
                Map.of("fieldcode", "custid", "fieldname", "客户号", "configmode", "simple", "isgroup", "1"),
                Map.of("fieldcode", "amount", "fieldname", "金额", "configmode", "simple", "isgroup", "0"),
                Map.of("fieldcode", "opendate", "fieldname", "开户日", "configmode", "")));
        return new HashMap<>(Map.of("sysSqlEditDefEditorModel", e, "sysSqlEditDefTargetList", targets));
    }

    private void saveEditor(String code, String type, String editType) throws Exception {
        send(ED + "saveDetail", editor(code, type, editType));
    }

    private void deleteEditors(String... codes) throws Exception {
        // All the codes are sent in one call, as a list of editorcode maps.
        send(ED + "delete", Arrays.stream(codes).map(c -> Map.of("editorcode", c)).toList());
    }

    // ---- calls

    private String call(String url, Object body) throws Exception {
        // The body is decoded as UTF-8 explicitly, so that the Chinese names and messages compare
        // correctly.
        return postJson(token, url, body).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * Discards the body but keeps the 200 check.
     */
    private void send(String url, Object body) throws Exception {
        call(url, body);
    }

    private JsonNode body(String url, Object body) throws Exception {
        return json.readTree(call(url, body));
    }

    /**
     * kv alternates names and values: form(url, "editorcode", sel) sends editorcode=sel. An odd
     * count fails on the last name.
     */
    private String form(String url, String... kv) throws Exception {
        var req = post(url).header("Authorization", token);
        for (int i = 0; i < kv.length; i += 2) {
            req.param(kv[i], kv[i + 1]);
        }
        return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /** The message of the BusinessException the call ends in. */
    private String refused(String url, Object body) {
        // Walks the cause chain to the first BusinessException. If there is none it returns "", so
        // contains checks fail instead of throwing.
        Throwable t = assertThrows(Exception.class, () -> postJson(token, url, body));
        while (t != null && !(t instanceof BusinessException)) {
            t = t.getCause();
        }
        return t == null ? "" : t.getMessage();
    }

    /**
     * Joins the values with commas, and an empty list gives "". A null key uses each node's own
     * text, for plain string arrays.
     */
    private static String codes(JsonNode list, String key) {
        StringBuilder sb = new StringBuilder();
        for (JsonNode n : list) {
            sb.append(sb.length() > 0 ? "," : "").append(key == null ? n.asText() : n.get(key).asText());
        }
        return sb.toString();
    }

    /**
     * Returns the first node whose key field equals value, or null.
     */
    private static JsonNode find(JsonNode list, String key, String value) {
        for (JsonNode n : list) {
            if (value.equals(n.get(key).asText())) {
                return n;
            }
        }
        return null;
    }
}
