/*
 * Runs the SQL editor through its web endpoints and its interface service against a live MariaDB,
 * from class definition to stored and executed rules. define() creates four data classes, a
 * relation, a data scope and eight editors once, under codes that end in a per-run suffix. Each
 * test then saves rules through the visual, graph or direct-SQL endpoints, compares the generated
 * SQL as whitespace-flattened text, and often runs it to check the rows. The per-instance
 * lifecycle lets define() and drop() use instance fields, and drop() removes everything whose code
 * carries the suffix. The private helpers below build requests, read bodies and unwrap the
 * business errors that tests expect.
 */
package com.almevel.sqleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;
import com.almevel.admin.sqleditor.show.service.SqlEditorInterFaceService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.util.DBExecutor;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * SQL editor rules end to end: classes over the demo tables and one editor per statement kind are defined once through
 * the definition endpoints; each test builds its rules through the visual, graph or direct editor, runs the stored SQL
 * on MariaDB and uses the rule list and SqlEditorInterFaceService. Codes carry a per-run suffix; all is deleted at the end.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class SqlEditorRuleTest extends WebTestBase {

    /**
     * Path prefixes for the rule screens, the data class definitions and the editor definitions.
     * Each URL is formed by appending an action name to one of them.
     */
    private static final String SHOW = "/admin/sqleditor/show/";
    private static final String DC = "/admin/sqleditor/dataclass/";
    private static final String ED = "/admin/sqleditor/config/define/";

    /**
     * The service that other code calls to fetch, copy, delete and run stored rules. Tests check
     * it against what the web endpoints stored.
     */
    @Autowired
    private SqlEditorInterFaceService interFace;

    /**
     * Value sent as the Authorization header by json() and form(). It is set once in define()
     * before any request is built.
     */
    private String token;
    /**
     * Digits appended to every code this class creates, so runs do not collide and drop() can find
     * its own rows. Example: nanoTime 123456789012 modulo 100000000 gives 56789012. Shorter values
     * are not zero-padded.
     */
    private String sfx;
    /**
     * Codes of the customer, account, result and positive-account classes. Their values also
     * appear as table aliases in the expected SQL.
     */
    private String cu;
    private String ac;
    private String rs;
    private String ap;

    @BeforeAll
    void define() throws Exception {
        token = login("admin");
        // The modulo keeps at most eight digits, so a code such as "sel" plus the suffix stays
        // short.
        sfx = String.valueOf(System.nanoTime() % 100000000);
        cu = "CU" + sfx;
        ac = "AC" + sfx;
        rs = "RS" + sfx;
        ap = "AP" + sfx;
        // Each saveClass call adds a class, then its field list. The fourth argument of field()
        // marks the key ("1"), and the last one names the dictionary whose values the level field
        // takes.
        saveClass(cu, "客户", "sqledit_demo_cust", field("custid", "客户号", "char", "1", null),
                field("custname", "客户名", "char", "0", null), field("custlevel", "客户等级", "char", "0", "SQLEDITCUSTLEVEL"));
        saveClass(ac, "账户", "sqledit_demo_acct", field("acctid", "账号", "char", "1", null),
                field("custid", "客户号", "char", "0", null), field("amount", "金额", "num", "0", null),
                field("opendate", "开户日", "date", "0", null));
        saveClass(rs, "结果", "sqledit_demo_result", field("custid", "客户号", "char", "1", null),
                field("custlevel", "客户等级", "char", "0", "SQLEDITCUSTLEVEL"), field("total", "合计", "num", "0", null));
        // The positive-account class maps the same account table as the account class, but it gets
        // its own data scope next.
        saveClass(ap, "正账户", "sqledit_demo_acct", field("acctid", "账号", "char", "1", null),
                field("custid", "客户号", "char", "0", null), field("amount", "金额", "num", "0", null));
        // This second save carries no sundataEditType, so it acts on the class just added and
        // attaches the scope "amount > 0". The complex-field test shows that this scope becomes
        // the where clause when a rule has no range.
        ok(json(DC + "save", Map.of("dataclasscode", ap, "dataclassname", "正账户", "tabname", "sqledit_demo_acct",
                "datascope", ap + ".amount > 0")));
        // The inner join on custid declared here is what the generated select statements use to
        // combine the customer and account tables.
        ok(json(DC + "saveDataClassRel", List.of(Map.of("dataclasscode", cu, "reladataclasscode", ac, "relamode", "inner",
                "relacondition", cu + ".custid = " + ac + ".custid"))));
        // Targets shared by the four plain editors. custid is the group field ("1"), which yields
        // "group by <cu>.custid" in the built SQL.
        List<Map<String, String>> sum = List.of(target("custid", "simple", null, "1"), target("total", "simple", null, "0"));
        for (String kind : List.of("sel", "ins", "del", "upd")) {
            // Each editor's code is its kind name plus the suffix, and all four read the customer
            // and account classes.
            editor(kind, kind, null, List.of(cu, ac), sum);
        }
        // The single-source delete and update editors read only the result class, which is also
        // their target. Their SQL is therefore built without a join or subquery.
        editor("sdel", "sdel", null, List.of(rs), List.of(target("custid", "simple", null, "0")));
        editor("supd", "supd", null, List.of(rs), List.of(target("total", "simple", null, "0")));
        // Naming the dictionary makes this a multi-branch editor, with one SQL per dictionary
        // value. Its targets are fixed expressions rather than simple field mappings.
        editor("mb", "sel", "SQLEDITCUSTLEVEL", List.of(cu, ac), List.of(target("custid", "fixed", cu + ".custid", "1"),
                target("total", "fixed", "sum(" + ac + ".amount)", "0")));
        // The complex custlevel target is filled by a case-when column drawn as a graph, over the
        // class with a data scope.
        editor("cw", "sel", null, List.of(ap), List.of(target("custid", "simple", null, "0"),
                target("custlevel", "complex", null, "0")));
    }

    /**
     * Removes what define() and the tests created, in reverse order: stored rules, then the eight
     * editors, then the four classes.
     */
    @AfterAll
    void drop() throws Exception {
        // Rows are matched on editor codes ending in the suffix. This covers every rule that a
        // test stored under any of the eight editors.
        DBExecutor.doModify("delete from sys_sqledit_ins_cfgresult where editorcode like '%" + sfx + "'");
        List<Map<String, String>> editors = new ArrayList<>();
        // This list must stay in step with the editors created in define(), or some are left
        // behind.
        for (String e : List.of("sel", "ins", "del", "upd", "sdel", "supd", "mb", "cw")) {
            editors.add(Map.of("editorcode", e + sfx));
        }
        ok(json(ED + "delete", editors));
        ok(json(DC + "delete", List.of(Map.of("dataclasscode", cu), Map.of("dataclasscode", ac), Map.of("dataclasscode", rs),
                Map.of("dataclasscode", ap))));
    }

    @Test
    void visualEditorChecksBuildsAndStoresASelectRule() throws Exception {
        // Key K0 is used only by this test, so its stored state depends on nothing else.
        String sel = "sel" + sfx;
        JsonNode init = body(form(SHOW + "baseEditor/getInitCfg", "editorcode", sel, "naturalkey", "K0"));
        // The initial config lists the editor's two targets plus the _datarange entry that holds
        // the where condition. The variable list holds the two built-in variables.
        assertEquals("custid,total,_datarange", codes(init.get("tlist"), "fieldcode"));
        assertEquals("[工作日期],[机构号]", codes(init.get("varHtml"), "varname"));
        assertTrue(init.get("defOperList").size() > 0);

        // flag "1" only checks the input. A range that ends in a dangling conjunction is refused
        // with a business error.
        assertEquals("校验失败", refused(saveInfo(sel, "K0", "1", "[账户.金额] 大于 并且")));
        // A valid check returns a null sqlStr and stores nothing, as the count query confirms.
        assertEquals("{\"sqlStr\":null}", ok(saveInfo(sel, "K0", "1", "[账户.金额] 大于 0")));
        String stored = "select count(1) from sys_sqledit_ins_cfgresult where editorcode = '" + sel + "' and configcode = 'K0'";
        assertEquals("0", DBExecutor.doQuery(stored));
        // the inputs alone
        ok(saveInfo(sel, "K0", "0", "[账户.金额] 大于 0"));
        assertEquals("1", DBExecutor.doQuery(stored + " and analresult is null and showcontent like '<suproot><custid>%'"));
        // flag "2" builds the SQL and stores it. The label operator turns into ">" and the summing
        // label into "sum ( … )", as the expected text shows.
        String sql = buildSelect("K0");
        assertEquals("select " + cu + ".custid as custid, sum ( " + ac + ".amount ) as total from sqledit_demo_cust " + cu
                + " inner join sqledit_demo_acct " + ac + " on " + cu + ".custid = " + ac + ".custid where " + ac
                + ".amount >0 group by " + cu + ".custid", sql);
        assertEquals("C1 120.00", rows(sql, "custid", "total"));

        // Reading K0 again shows that the labels round-trip. It also shows that the stored SQL is
        // the one just built, once whitespace is flattened.
        init = body(form(SHOW + "baseEditor/getInitCfg", "editorcode", sel, "naturalkey", "K0"));
        assertEquals("[客户.客户号]", init.get("tlist").get(0).get("configcontentlabel").asText());
        assertEquals(sql, flat(init.get("analresult").asText()));
        assertEquals(cu + "," + ac, codes(body(form(SHOW + "baseEditor/queryTabAndFiledList", "editorcode", sel)), "key"));
        // Every function offered for the char type reports char as its data type, and there are at
        // least two of them.
        assertTrue(codes(body(form(SHOW + "baseEditor/queryFunction", "datatype", "char")), "datatype").matches("char(,char)+"));
        assertEquals(3, body(form(SHOW + "baseEditor/queryFunctionAll")).size());
        // each field's own dictionary: the level of the customer class
        JsonNode dicts = body(form(SHOW + "baseEditor/getDictList", "editorcode", sel));
        assertEquals("A,B", codes(dicts.get("SQLEDITCUSTLEVEL"), "key"));
        assertEquals(1, dicts.size());
        // a code with a quote is a code like any other: no such editor
        assertEquals("{}", ok(form(SHOW + "baseEditor/getDictList", "editorcode", "O'" + sel)));
        // a range written with a less-than sign and an ampersand is stored and shown again
        ok(saveInfo(sel, "K3", "0", "[账户.金额] < 0 and [账户.金额] & 1"));
        init = body(form(SHOW + "baseEditor/getInitCfg", "editorcode", sel, "naturalkey", "K3"));
        assertEquals("[账户.金额] < 0 and [账户.金额] & 1", init.get("tlist").get(2).get("configcontentlabel").asText());
    }

    @Test
    void conditionAndResultNodesCheckFormulasAndRefuseAWrongOne() throws Exception {
        String sel = "sel" + sfx;
        String cn = SHOW + "conditionNode/";
        String rn = SHOW + "resultNode/";
        // The condition node endpoints see the same variables and source classes as the base
        // editor for the same editor code.
        assertEquals("[工作日期],[机构号]", codes(body(form(cn + "getConditionNodeInit", "editorcode", sel)).get("varHtml"), "varname"));
        ok(json(cn + "getCheckFormula", Map.of("editorcode", sel, "edittype", "sel",
                "lineCondition", "[账户.金额] 大于 0 并且 [账户.开户日] 小于 [工作日期]")));
        // A failed formula check reports the SQL it ran. That SQL ends in "and 1=2", so it returns
        // no rows and only tests whether the statement is valid.
        assertEquals("执行校验的SQL：select count(1) from sqledit_demo_acct " + ac + " where " + ac + ".amount >0 and nosuch and 1=2",
                flat(refused(json(cn + "getCheckFormula", Map.of("editorcode", sel, "edittype", "sel",
                        "lineCondition", "[账户.金额] 大于 0 并且 nosuch")))));
        assertEquals(cu + "," + ac, codes(body(form(cn + "queryTabAndFiledList", "editorcode", sel)), "key"));
        assertTrue(body(form(cn + "queryFunction", "datatype", "date")).size() > 0);

        assertTrue(body(form(rn + "init", "editorcode", sel)).get("defOperList").size() > 0);
        assertEquals(cu + "," + ac, codes(body(form(rn + "queryTabAndFiledList", "editorcode", sel)), "key"));
        assertTrue(body(form(rn + "queryFunction", "datatype", "num")).size() > 0);
        // a formula that starts with a function
        ok(json(rn + "getCheckResultFormula", Map.of("editorcode", sel, "edittype", "sel", "businessLogic", "sum([账户.金额])")));
        assertEquals("执行校验的SQL：select max( " + ac + ".nosuch ) from sqledit_demo_acct " + ac + " where 1=2",
                flat(refused(json(rn + "getCheckResultFormula", Map.of("editorcode", sel, "edittype", "sel",
                        "businessLogic", "max( " + ac + ".nosuch )")))));
    }

    @Test
    void graphWithTwoBranchesIsStoredAsOneSqlPerBranch() throws Exception {
        String mb = "mb" + sfx;
        // The graph has a decision node, so each branch's condition is the decision edge condition
        // joined by "and" to the branch edge's own condition.
        JsonNode res = body(saveGraph(mb, "K1", true, null, graph(true)));
        assertEquals(" 大客户:[账户.开户日] 大于 '2024-12-31' and [客户.客户等级] 等于 [客户等级:大客户]\r\n"
                + " 小客户:[账户.开户日] 大于 '2024-12-31' and [账户.金额] 小于 60\r\n", res.get("showStr").asText());
        // sqlStr is itself a JSON object keyed by dictionary value. Here A is the level branch and
        // B is the amount-under-60 branch.
        JsonNode branches = json.readTree(res.get("sqlStr").asText());
        String from = "select " + cu + ".custid as custid,sum(" + ac + ".amount) as total from sqledit_demo_cust " + cu
                + " inner join sqledit_demo_acct " + ac + " on " + cu + ".custid = " + ac + ".custid where " + ac
                + ".opendate >'2024-12-31' and ";
        assertEquals(from + cu + ".custlevel = 'A' group by " + cu + ".custid", flat(branches.get("A").asText()));
        assertEquals(from + ac + ".amount <60 group by " + cu + ".custid", flat(branches.get("B").asText()));
        assertEquals("C1 120.00", rows(branches.get("A").asText(), "custid", "total"));
        // "order by 1" sorts by custid so that the two rows of branch B compare in a fixed order.
        assertEquals("C1 50.00;C2 -5.00", rows(branches.get("B").asText() + " order by 1", "custid", "total"));
        JsonNode init = body(form(SHOW + "baseEditor/getInitCfg", "editorcode", mb, "naturalkey", "K1"));
        // Saving with store=true marks the rule as conditional, and the raw graph is kept in
        // savexml.
        assertEquals("1", init.get("iscond").asText());
        assertTrue(init.get("savexml").asText().startsWith("<mxGraphModel><root><start id=\"s\""));

        // the graph kept for the browser's widget, as a file
        File file = new File("sqlEditorMxGraph", "TX" + mb + "K1.xml");
        try {
            ok(json(SHOW + "baseEditor/getFilepath", Map.of("savexml", graph(true), "editorcode", mb, "naturalkey", "K1")));
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + graph(true),
                    ok(form(SHOW + "baseEditor/getXmlFile", "editorcode", mb, "naturalkey", "K1")));
            // The modal variant unescapes the entity before writing, so "&lt;b" comes back as
            // "<b".
            ok(json(SHOW + "baseEditor/getFilepathModal", Map.of("savexml", "<a>&lt;b</a>", "editorcode", mb, "naturalkey", "K1")));
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b</a>",
                    ok(form(SHOW + "baseEditor/getXmlFile", "editorcode", mb, "naturalkey", "K1")));
            // the names stay inside the folder: TX<mb>/../../ would lead out of it
            new File("sqlEditorMxGraph", "TX" + mb).mkdir();
            assertThrows(Exception.class, () -> mvc.perform(json(SHOW + "baseEditor/getFilepath",
                    Map.of("savexml", "<a/>", "editorcode", mb, "naturalkey", "/../../" + mb))));
            assertFalse(new File(mb + ".xml").exists());
            assertThrows(Exception.class, () -> mvc.perform(form(SHOW + "baseEditor/getXmlFile", "editorcode", mb,
                    "naturalkey", "/../../pom")));
        } finally {
            new File(mb + ".xml").delete();
            new File("sqlEditorMxGraph", "TX" + mb).delete();
            file.delete();
            file.getParentFile().delete();
        }
    }

    @Test
    void directSqlRulesAreCheckedAndSavedWholeAndPerBranch() throws Exception {
        String ds = SHOW + "ShowDirectSqlEditor/";
        String sel = "sel" + sfx;
        // Builds and stores K1 through the visual editor first, so the direct editor has a
        // generated statement to show.
        String built = buildSelect("K1");
        JsonNode detail = body(form(ds + "getDetail", "editorcode", sel, "naturalkey", "K1"));
        assertEquals(built, flat(detail.get("analresult").asText()));
        assertEquals("false", detail.get("iscond").asText());
        // The variables are shown with the placeholders that are substituted at run time.
        assertEquals("[工作日期]:${workdate},[机构号]:${orgcode}", detail.get("showVariable").asText());
        // Each target is listed as name:code, mode, type, and whether it is the group field.
        assertEquals("客户号:custid 简单 字符 是,合计:total 简单 数值 否", detail.get("showmassage").asText());
        String sql = "select custid from sqledit_demo_acct where opendate < '${workdate}'";
        // checkAnalresult answers with a message in the body rather than an error status. Both the
        // success and the failure return 200.
        assertEquals("success", ok(json(ds + "checkAnalresult", Map.of("edittype", "sel", "iscond", "false", "analresult", sql))));
        assertEquals("SQL编写有误", ok(json(ds + "checkAnalresult", Map.of("edittype", "sel", "iscond", "false",
                "analresult", "select nosuch from sqledit_demo_acct"))));
        // a checked insert is not kept
        String ins = "insert into sqledit_demo_result (custid, total) values ('C" + sfx + "', 1)";
        try {
            assertEquals("success", ok(json(ds + "checkAnalresult", Map.of("edittype", "ins", "iscond", "false", "analresult", ins))));
            assertEquals("0", DBExecutor.doQuery("select count(1) from sqledit_demo_result where custid = 'C" + sfx + "'"));
        } finally {
            DBExecutor.doModify("delete from sqledit_demo_result where custid = 'C" + sfx + "'");
        }
        // The SQL is saved with a leading space, and querySqlById returns it without one.
        ok(json(ds + "saveAnalresult", Map.of("editorcode", sel, "naturalkey", "K2", "iscond", "false", "analresult", " " + sql)));
        assertEquals(sql, interFace.querySqlById("K2", sel).get("SQL"));
        // a named rule keeps its name and state when its SQL is saved
        ok(json(SHOW + "cfgResulConfig/save", Map.of("editorcode", sel, "configcode", "K4", "configname", "规则四", "status", "0",
                "sundataEditType", "add")));
        ok(json(ds + "saveAnalresult", Map.of("editorcode", sel, "naturalkey", "K4", "iscond", "false", "analresult", sql)));
        JsonNode named = body(json(SHOW + "cfgResulConfig/getDetail", Map.of("configcode", "K4", "editorcode", sel)));
        assertEquals("规则四 0 " + sql, named.get("configname").asText() + " " + named.get("status").asText() + " "
                + named.get("analresult").asText());

        String mb = "mb" + sfx;
        // For the multi-branch editor, getDetail lists one entry per dictionary value, named by
        // its label.
        detail = body(form(ds + "getDetail", "editorcode", mb, "naturalkey", "K2"));
        assertEquals("true", detail.get("iscond").asText());
        assertEquals("大客户,小客户", codes(detail.get("tlist"), "fieldname"));
        List<Map<String, String>> tlist = new ArrayList<>(List.of(Map.of("fieldcode", "A", "fieldname", "大客户",
                "configcontentlabel", "select custid from sqledit_demo_cust where custlevel = 'A'")));
        tlist.add(Map.of("fieldcode", "B", "fieldname", "小客户", "configcontentlabel", ""));
        // An empty branch is refused with a message that names that branch. Once both branches
        // have SQL, the check passes and saving stores each one.
        assertEquals("小客户字段对应区域未配置SQL语句", ok(json(ds + "checkAnalresult", Map.of("edittype", "sel", "iscond", "true",
                "tlist", tlist))));
        tlist.set(1, Map.of("fieldcode", "B", "fieldname", "小客户", "configcontentlabel", "select custid from sqledit_demo_cust"));
        assertEquals("success", ok(json(ds + "checkAnalresult", Map.of("edittype", "sel", "iscond", "true", "tlist", tlist))));
        ok(json(ds + "saveAnalresult", Map.of("editorcode", mb, "naturalkey", "K2", "iscond", "true", "tlist", tlist)));
        assertEquals("select custid from sqledit_demo_cust", body(form(ds + "getDetail", "editorcode", mb, "naturalkey", "K2"))
                .get("tlist").get(1).get("configcontentlabel").asText());
    }

    @Test
    void ruleListFindsDisablesRestoresAndDeletesRules() throws Exception {
        String cr = SHOW + "cfgResulConfig/";
        String sel = "sel" + sfx;
        // Stores L1 with SQL, so the existence check finds it while L2 is still free.
        buildSelect("L1");
        // isNotExist returns a JSON string, hence the escaped quotes: a message when the code is
        // taken, "true" when it is free.
        assertEquals("\"规则代码已存在\"", ok(form(cr + "isNotExist", "editorcode", sel, "configcode", "L1")));
        assertEquals("\"true\"", ok(form(cr + "isNotExist", "editorcode", sel, "configcode", "L2")));
        Map<String, String> rule = new HashMap<>(Map.of("editorcode", sel, "configcode", "L2", "configname", "规则二",
                "sundataEditType", "add"));
        ok(json(cr + "save", rule));
        // Saving the same rule in "add" mode a second time is refused with a message that names
        // the code.
        assertEquals("规则代码[L2]已存在", refused(json(cr + "save", rule)));
        // Without sundataEditType, the save updates L1 and gives it a name.
        ok(json(cr + "save", Map.of("editorcode", sel, "configcode", "L1", "configname", "规则一")));

        // The configcode filter "L" matches both L1 and L2. With a page size of 1, the total is 2
        // but the page holds only L1.
        JsonNode page = body(json(cr + "getDataList", Map.of("edittype", "sel", "editorcode", sel, "configcode", "L",
                "current", 1, "pageSize", 1)));
        assertEquals(2, page.get("total").asInt());
        assertEquals("L1 规则一 查询", page.get("data").get(0).get("configcode").asText() + " "
                + page.get("data").get(0).get("configname").asText() + " " + page.get("data").get(0).get("edittypename").asText());
        assertTrue(refused(json(cr + "getDataList", Map.of("edittype", "nosuch"))).contains("未定义该编辑器类型"));
        assertTrue(codes(body(form(cr + "getEditorInfo", "edittype", "sel")), "id").contains(sel));
        // Without a configcode, getDetail still returns an object, and its configcode is null.
        assertNull(body(json(cr + "getDetail", Map.of("editorcode", sel))).get("configcode").textValue());

        // recovery sets the rule's status to isstatus. Here it is set to "0" and then back to "1".
        ok(json(cr + "recovery", Map.of("isstatus", "0", "configcode", "L1", "editorcode", sel)));
        JsonNode shown = body(json(cr + "showCfgResult", Map.of("configcode", "L1", "editorcode", sel)));
        assertEquals("0 规则一", shown.get("status").asText() + " " + shown.get("configname").asText());
        assertTrue(shown.get("analresult").asText().startsWith("select"));
        ok(json(cr + "recovery", Map.of("isstatus", "1", "configcode", "L1", "editorcode", sel)));
        assertEquals("1", body(json(cr + "getDetail", Map.of("configcode", "L1", "editorcode", sel))).get("status").asText());

        ok(json(cr + "delete", Map.of("configcode", "L2", "editorcode", sel)));
        assertEquals("\"true\"", ok(form(cr + "isNotExist", "editorcode", sel, "configcode", "L2")));
    }

    @Test
    void interfaceServiceReturnsRulesAndRunsTheInsertRule() throws Exception {
        String ins = "ins" + sfx;
        String sel = "sel" + sfx;
        // The rule K1 is built here as well, so this test does not depend on the others' order.
        String sql = buildSelect("K1");
        assertEquals(sql, flat(interFace.querySqlById("K1", sel).get("SQL")));
        ok(saveGraph("mb" + sfx, "K1", true, null, graph(true)));
        // A multi-branch rule comes back as one map entry per dictionary value. It is sorted
        // because the map order is not fixed.
        assertEquals("[A, B]", new java.util.TreeSet<>(interFace.querySqlById("K1", "mb" + sfx).keySet()).toString());
        assertTrue(interFace.querySqlById("none", sel).isEmpty());
        // The ins editor was defined with two targets, custid and total.
        assertEquals(2, interFace.queryEditorInfo(ins).getListinfo().size());
        assertTrue(interFace.queryDataGroupTypeList("ins").stream().anyMatch(d -> ins.equals(d.getId())));

        // the accounts opened before the work date: the variable gets its value when the rule is run
        String key = "E" + sfx;
        // The range refers to the workdate variable. Its value is supplied only when
        // execSqlCfgResult runs the rule.
        ok(json(SHOW + "baseEditor/saveInfo", Map.of("editorcode", ins, "naturalkey", key, "flag", "2", "tlist", List.of(
                tl("custid", "[客户.客户号]"), tl("total", " 求和 ([账户.金额])"),
                tl("_datarange", "[账户.金额] 大于 0 并且 [账户.开户日] 小于 [工作日期]")))));
        assertTrue(interFace.querySqlById(key, ins).get("SQL").startsWith("insert into sqledit_demo_result ( custid,total ) select"));
        // The whole result table is emptied before and after the run, so the expected single row
        // comes only from this insert.
        DBExecutor.doModify("delete from sqledit_demo_result");
        try {
            Map<String, List<String>> done = new HashMap<>();
            // The variable values are keyed by rule code. done collects, for each editor, the rule
            // codes it ran.
            interFace.execSqlCfgResult("ins", Map.of(key, Map.of("workdate", "2025-01-02")), done);
            assertEquals(Map.of(ins, List.of(key)), done);
            assertEquals("C1 50.00", rows("select custid, total from sqledit_demo_result", "custid", "total"));
        } finally {
            DBExecutor.doModify("delete from sqledit_demo_result");
        }
    }

    @Test
    void interfaceServiceCopiesAndDeletesRuleVersions() throws Exception {
        String sel = "sel" + sfx;
        String v = "V" + sfx;
        // Rule codes follow <prefix>_<version>_<name>. This one is version 1 of prefix V<suffix>.
        ok(json(SHOW + "ShowDirectSqlEditor/saveAnalresult", Map.of("editorcode", sel, "naturalkey", v + "_1_a",
                "iscond", "false", "analresult", "select 1 from dual")));
        // Copying version 1 to 2 keeps the prefix. The new-config call writes version 3 under the
        // prefix W, and createNewCfgResult copies one rule to the plain code X.
        interFace.saveCopyRuleConfig(List.of("sel"), v, "1", "2");
        interFace.saveNewRuleConfig(List.of("sel"), v, "1", "3", "W" + sfx);
        interFace.createNewCfgResult(sel, v + "_1_a", "X" + sfx);
        // ruleCodes sorts the codes and joins them with ";". The copy under W keeps the original
        // SQL.
        assertEquals(v + "_1_a;" + v + "_2_a;W" + sfx + "_3_a;X" + sfx, ruleCodes(sel));
        assertEquals("select 1 from dual", interFace.querySqlById("W" + sfx + "_3_a", sel).get("SQL"));

        // Deleting batch version 2 removes V_2_a. The next two calls report one deleted row each,
        // which leaves only the original rule.
        interFace.deleteBatchConfig(List.of("sel"), v, "2");
        assertEquals(1, interFace.deleteBatchVersionSqlCfg(sel, "W" + sfx));
        assertEquals(1, interFace.deleteCfgResult(sel, "X" + sfx));
        assertEquals(v + "_1_a", ruleCodes(sel));
        assertEquals(1, interFace.deleteSqlById(v + "_1_a"));
        assertEquals("", ruleCodes(sel));
    }

    @Test
    void everyStatementKindIsCheckedBuiltAndStored() throws Exception {
        List<Map<String, String>> sum = List.of(tl("custid", "[账户.客户号]"), tl("total", " 求和 ([账户.金额])"),
                tl("_datarange", "[账户.金额] 大于 0"));
        // Both the delete and the update use the account table alone, so the grouping is on
        // <ac>.custid rather than the customer key.
        String where = " where " + ac + ".amount >0 group by " + ac + ".custid";
        String from = " from sqledit_demo_acct " + ac + where;
        // The delete matches result rows whose (custid,total) pair is in the select built from the
        // targets.
        assertEquals("delete from sqledit_demo_result " + rs + " where ( custid,total ) in (select " + ac + ".custid as custid, sum ( "
                + ac + ".amount ) as total" + from + " )", build("del", sum));
        // the key field is set apart: the values by a subquery, the rows by the keys
        assertEquals("update sqledit_demo_result " + rs + " set ( total ) = ( select sum ( " + ac + ".amount ) as total" + from
                + " ) where custid in ( select " + ac + ".custid as custid" + from + " )", build("upd", sum));
        // no range: neither statement gets an empty where
        assertEquals("update sqledit_demo_result " + rs + " set ( total ) = ( select sum ( " + ac + ".amount ) as total from sqledit_demo_acct "
                + ac + " group by " + ac + ".custid ) where custid in ( select " + ac + ".custid as custid from sqledit_demo_acct " + ac
                + " group by " + ac + ".custid )", build("upd", List.of(sum.get(0), sum.get(1), tl("_datarange", ""))));
        // The single-source delete turns only the range into a where clause on the result table.
        // The custid target adds nothing to the statement.
        assertEquals("delete from sqledit_demo_result " + rs + " where " + rs + ".total <0",
                build("sdel", List.of(tl("custid", "[结果.客户号]"), tl("_datarange", "[结果.合计] 小于 0"))));
        assertEquals("update sqledit_demo_result " + rs + " set ( total ) = (0 as total ) where " + rs + ".total <0",
                build("supd", List.of(tl("total", "0"), tl("_datarange", "[结果.合计] 小于 0"))));
    }

    @Test
    void complexFieldIsACaseWhenColumnDrawnAsAGraph() throws Exception {
        String cw = "cw" + sfx;
        // store=false with the column custlevel returns a case-when expression instead of branch
        // SQL. Each task's value becomes the THEN result of its edge's condition.
        JsonNode res = body(saveGraph(cw, "K1", false, "custlevel", graph(false)));
        String caseWhen = " ( case when [正账户.金额] 大于 60 then 'A' when [正账户.金额] 小于 60 then 'B' else null end )custlevel";
        assertEquals(caseWhen, res.get("caseWhenStr").asText());
        Map<String, String> complex = Map.of("fieldcode", "custlevel", "configmode", "complex", "configcontentlabel",
                res.get("showStr").asText(), "caseWhenStr", caseWhen, "fieldxml", res.get("xmlStr").asText());
        // The complex entry carries the drawn text, the case-when expression and the graph XML. A
        // plain custid and an empty range go with it.
        String sql = flat(body(json(SHOW + "baseEditor/saveInfo", Map.of("editorcode", cw, "naturalkey", "K1", "flag", "2",
                "tlist", List.of(tl("custid", "[正账户.客户号]"), complex, tl("_datarange", ""))))).get("sqlStr").asText());
        // no range: the class's data scope is the where clause
        assertEquals("select " + ap + ".custid as custid, ( case when " + ap + ".amount >60 then 'A' when " + ap
                + ".amount <60 then 'B' else null end )custlevel from sqledit_demo_acct " + ap + " where " + ap + ".amount > 0", sql);
        // Replacing "select " puts acctid first so that "order by 1" sorts by account. This relies
        // on "select " appearing only once in sql.
        assertEquals("A1 C1 B;A2 C1 A", rows(sql.replace("select ", "select acctid, ") + " order by 1", "acctid", "custid", "custlevel"));
        JsonNode field = body(form(SHOW + "baseEditor/getInitCfg", "editorcode", cw, "naturalkey", "K1")).get("tlist").get(1);
        // The case-when is stored trimmed, and the graph XML is stored with its markup escaped.
        assertEquals(caseWhen.trim(), field.get("caseWhenStr").asText());
        assertTrue(field.get("fieldxml").asText().startsWith("&lt;mxGraphModel&gt;"));
    }

    @Test
    void badDrawingsAreRefused() throws Exception {
        String mb = "mb" + sfx;
        String g = graph(true);
        // Each request mutates the valid branch graph once: a second start node, a dictionary
        // value used twice, and a Shape node, which is not allowed when a branch dictionary is
        // set.
        assertEquals("不能有多个开始节点", refused(saveGraph(mb, "K9", true, null,
                g.replace("<root>", "<root><start id=\"s2\"><mxCell vertex=\"1\"/></start>"))));
        assertEquals("不同节点使用相同的字典值A", refused(saveGraph(mb, "K9", true, null, g.replace("\"B\"", "\"A\""))));
        assertEquals("配置了分支字典，不能使用自定义标签", refused(saveGraph(mb, "K9", true, null,
                g.replace("<root>", "<root><Shape id=\"x\"><mxCell vertex=\"1\"/></Shape>"))));
    }

    // ---- the rules

    /** The Select rule: a customer's total of positive amounts. */
    private String buildSelect(String key) throws Exception {
        // flag "2" makes saveInfo build the SQL, and the flattened sqlStr is returned. The rule is
        // stored under the key given.
        return flat(body(saveInfo("sel" + sfx, key, "2", "[账户.金额] 大于 0")).get("sqlStr").asText());
    }

    private MockHttpServletRequestBuilder saveInfo(String editor, String key, String flag, String range) throws Exception {
        // The same three entries are used for every flag: customer key, sum of amounts, and the
        // range passed in.
        return json(SHOW + "baseEditor/saveInfo", Map.of("editorcode", editor, "naturalkey", key, "flag", flag, "tlist", List.of(
                tl("custid", "[客户.客户号]"), tl("total", " 求和 ([账户.金额])"), tl("_datarange", range))));
    }

    private String build(String kind, List<Map<String, String>> tlist) throws Exception {
        // Each kind's editor code is the kind plus the suffix, and every statement is built under
        // key K1.
        return flat(body(json(SHOW + "baseEditor/saveInfo", Map.of("editorcode", kind + sfx, "naturalkey", "K1", "flag", "2",
                "tlist", tlist))).get("sqlStr").asText());
    }

    private static Map<String, String> tl(String code, String label) {
        return Map.of("fieldcode", code, "configmode", "simple", "configcontentlabel", label);
    }

    /**
     * Branches: start → decision (opened after 2024) → A (level A) or B (amount under 60); without the decision,
     * a case when over the positive accounts: A (amount over 60), B (under 60).
     */
    private String graph(boolean branches) {
        // With branches, the class is the plain account class reached through the join; without
        // them, it is the positive-account class.
        String amount = branches ? "[账户.金额]" : "[正账户.金额]";
        String[] cond = branches ? new String[] {"[客户.客户等级] 等于 [客户等级:大客户]", amount + " 小于 60"}
                : new String[] {amount + " 大于 60", amount + " 小于 60"};
        // The task edges start at the decision node when there is one, and at the start node
        // otherwise.
        String from = branches ? "d" : "s";
        // The Task businessLogic values A and B are the dictionary values that name the branches
        // or the case results.
        return "<mxGraphModel><root><start id=\"s\"><mxCell vertex=\"1\"/></start>"
                + (branches ? "<Decinode id=\"d\"><mxCell vertex=\"1\"/></Decinode><Edge id=\"e0\" lineCondition=\"[账户.开户日] 大于 '2024-12-31'\"><mxCell edge=\"1\" source=\"s\" target=\"d\"/></Edge>" : "")
                + "<Task id=\"t1\" businessLogic=\"A\"><mxCell vertex=\"1\"/></Task><Task id=\"t2\" businessLogic=\"B\">"
                + "<mxCell vertex=\"1\"/></Task><Edge id=\"e1\" lineCondition=\"" + cond[0] + "\"><mxCell edge=\"1\" source=\""
                + from + "\" target=\"t1\"/></Edge><Edge id=\"e2\" lineCondition=\"" + cond[1] + "\"><mxCell edge=\"1\" source=\""
                + from + "\" target=\"t2\"/></Edge></root></mxGraphModel>";
    }

    private MockHttpServletRequestBuilder saveGraph(String editor, String key, boolean store, String column, String xml) {
        // store sets both iscond and configmodeflag. A null column is sent as an empty string,
        // since a request parameter cannot be null.
        return form(SHOW + "ShowMultiBranchEditor/saveGraph", "xml", xml, "editorcode", editor, "naturalkey", key,
                "iscond", store ? "1" : "0", "dictcode", "SQLEDITCUSTLEVEL", "configmodeflag", String.valueOf(store),
                "columnCode", column == null ? "" : column, "datatype", "char");
    }

    /** The rows of a query, columns by a space, rows by a semicolon. */
    private static String rows(String sql, String... columns) {
        StringBuilder sb = new StringBuilder();
        // Each column value and a space are appended, and the row's last space then becomes ";".
        // The final ";" is cut off. Example: rows (C1,50.00) and (C2,-5.00) give "C1 50.00;C2
        // -5.00". A null value prints as "null", and no rows give "".
        for (Map<String, Object> row : DBExecutor.doQueryMapList(sql)) {
            for (String c : columns) {
                sb.append(row.get(c)).append(' ');
            }
            sb.setCharAt(sb.length() - 1, ';');
        }
        return sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }

    private String ruleCodes(String editor) {
        // Only codes containing the suffix are read, and they are ordered so that the joined
        // string is stable.
        return rows("select configcode from sys_sqledit_ins_cfgresult where editorcode = '" + editor + "' and configcode like '%"
                + sfx + "%' order by configcode", "configcode");
    }

    private static String flat(String sql) {
        // Runs of spaces, tabs and line breaks become one space, so the expected SQL can be
        // compared without the generator's layout.
        return sql.replaceAll("\\s+", " ").trim();
    }

    // ---- definitions

    @SafeVarargs
    private void saveClass(String code, String name, String table, Map<String, String>... fields) throws Exception {
        // The class is added first; its fields are then saved in a separate call that needs the
        // class code.
        ok(json(DC + "save", Map.of("dataclasscode", code, "dataclassname", name, "tabname", table, "sundataEditType", "add")));
        ok(json(DC + "saveDataClassFieldList1", Map.of("dataclasscode", code, "list", List.of(fields))));
    }

    private static Map<String, String> field(String code, String name, String type, String pk, String dict) {
        // Map.of rejects null values, so the dictionary code, which may be null, is put into a
        // mutable copy.
        Map<String, String> f = new HashMap<>(Map.of("fieldcode", code, "fieldname", name, "datatype", type, "wonpk", pk, "wonuse", "1"));
        f.put("diccode", dict);
        return f;
    }

    private static Map<String, String> target(String code, String mode, String content, String group) {
        // For the same reason, configcontent, which is null for simple targets, is put after the
        // copy.
        Map<String, String> t = new HashMap<>(Map.of("fieldcode", code, "configmode", mode, "isgroup", group));
        t.put("configcontent", content);
        return t;
    }

    private void editor(String code, String type, String branchdic, List<String> sources, List<Map<String, String>> targets)
            throws Exception {
        // Every editor writes to the result class. wonmultibranch is "1" exactly when a branch
        // dictionary is given.
        Map<String, Object> e = new HashMap<>(Map.of("editorcode", code + sfx, "editorname", code + sfx, "editortype", type,
                "wonmultibranch", branchdic == null ? "0" : "1", "targetdataclasscode", rs, "datasource", sources,
                "sundataEditType", "add"));
        e.put("branchdic", branchdic);
        ok(json(ED + "saveDetail", Map.of("sysSqlEditDefEditorModel", e, "sysSqlEditDefTargetList", targets)));
    }

    // ---- calls

    private MockHttpServletRequestBuilder json(String url, Object body) throws Exception {
        // The body is serialised with the shared Jackson mapper, and the token is sent on every
        // request.
        return post(url).header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                .content(json.writeValueAsString(body));
    }

    private MockHttpServletRequestBuilder form(String url, String... kv) {
        MockHttpServletRequestBuilder req = post(url).header("Authorization", token);
        // kv holds name/value pairs. An odd count runs past the end of the array.
        for (int i = 0; i < kv.length; i += 2) {
            req.param(kv[i], kv[i + 1]);
        }
        return req;
    }

    private String ok(MockHttpServletRequestBuilder req) throws Exception {
        // The status must be 200, and the body is read as UTF-8 so that the Chinese messages and
        // labels compare correctly.
        return mvc.perform(req).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    private JsonNode body(MockHttpServletRequestBuilder req) throws Exception {
        return json.readTree(ok(req));
    }

    /** The message of the BusinessException the call ends in. */
    private String refused(MockHttpServletRequestBuilder req) {
        // A business error reaches the test as an exception from perform. The cause chain is
        // walked to the first BusinessException, and "" is returned if there is none, so the
        // assertion fails on the message.
        Throwable t = assertThrows(Exception.class, () -> mvc.perform(req));
        while (t != null && !(t instanceof BusinessException)) {
            t = t.getCause();
        }
        return t == null ? "" : t.getMessage();
    }

    private static String codes(JsonNode list, String key) {
        StringBuilder sb = new StringBuilder();
        // Values are joined with commas. An empty list gives "", and a node without the key raises
        // a NullPointerException.
        for (JsonNode n : list) {
            sb.append(sb.length() > 0 ? "," : "").append(n.get(key).asText());
        }
        return sb.toString();
    }
}
