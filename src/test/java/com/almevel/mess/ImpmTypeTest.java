/*
 * An import template is taken through its life on the impmtype endpoints with JSON posts: code
 * check, save of the two-column body from template(), list, detail, column list, release, Excel
 * download, SQL and bean steps, then delete. Each test builds its code from System.nanoTime so it
 * does not clash with rows from earlier runs. The second test checks that a bad column type is
 * refused and nothing is kept.
 */
package com.almevel.mess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.WebTestBase;

import jakarta.servlet.ServletException;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/** Job 4: import templates, /admin/excelmanage/impmtype. */
class ImpmTypeTest extends WebTestBase {

    /**
     * Every endpoint name is appended to this prefix, which is why it ends with a slash.
     */
    private static final String URL = "/admin/excelmanage/impmtype/";

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void defineReleaseDownloadAndDeleteATemplate() throws Exception {
        String token = login("admin");
        String mtype = "IT" + System.nanoTime();
        // isNotExist answers the text "true" while the code is free and a message once it is
        // taken.
        postJson(token, URL + "isNotExist", Map.of("mtype", mtype)).andExpect(content().string("true"));
        // The answer is not checked here; the next isNotExist call shows the save took effect.
        postJson(token, URL + "save", template(mtype, "varchar"));
        postJson(token, URL + "isNotExist", Map.of("mtype", mtype)).andExpect(content().string("模板代码已存在"));
        // the trial table is gone again
        assertEquals(0, jdbc.queryForObject("select count(*) from information_schema.tables"
                + " where table_schema = database() and table_name = 'tmp_imp_admin'", Integer.class));

        // The stored values come back with display names: status 修改中 and ischeckData '1' shown as
        // 是.
        postJson(token, URL + "getDataList", Map.of("mtype", mtype, "pageSize", 10)).andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.data[0].statusname").value("修改中"))
                .andExpect(jsonPath("$.data[0].ischeckDataname").value("是"));
        // orgcodeList keeps its order, so 100001 is second, and tmptable comes back as sent.
        postJson(token, URL + "getDetail", Map.of("mtype", mtype))
                .andExpect(jsonPath("$.orgcodeList[1]").value("100001")).andExpect(jsonPath("$.tmptable").value("tmp_imp_"));
        // decimal with "notnull,number" is shown as 非空,数字, and varchar as 字符.
        postJson(token, URL + "getImportColunnConfigList", Map.of("mtype", mtype, "flag", "1"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.data[0].fieldtypename").value("字符"))
                .andExpect(jsonPath("$.data[1].checkTypename").value("非空,数字"));

        // Release changes the status only
        postJson(token, URL + "Release", Map.of("mtype", mtype));
        // Release moves the status to 已发布, and the other fields stay as saved.
        postJson(token, URL + "getDataList", Map.of("mtype", mtype)).andExpect(jsonPath("$.data[0].statusname").value("已发布"))
                .andExpect(jsonPath("$.data[0].mtypename").value("学生成绩"));

        // This endpoint takes the key "mType" with a capital T, unlike the others, and answers
        // with the workbook's bytes.
        byte[] file = postJson(token, URL + "importExcelModel", Map.of("mType", mtype)).andReturn().getResponse()
                .getContentAsByteArray();
        // The sheet is named by mtypename, and the header row has each column's fieldcnname in
        // cell order A, B.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(file))) {
            Row header = workbook.getSheet("学生成绩").getRow(0);
            assertEquals("学号", header.getCell(0).getStringCellValue());
            assertEquals("成绩", header.getCell(1).getStringCellValue());
        }

        // The body is a list: one SQL step and one BEAN step, both for the same template.
        postJson(token, URL + "saveImpSqlConfigList", List.of(
                Map.of("mtype", mtype, "methodtype", "SQL", "lbody", "insert into imp_score select * from tmp_imp_admin"),
                Map.of("mtype", mtype, "methodtype", "BEAN", "lbody", "scoreImportService")));
        // Rows are numbered from 1. The SQL row carries msql, and the BEAN row shows its body both
        // as bname and as lbody.
        postJson(token, URL + "getImpSqlConfigList", Map.of("mtype", mtype)).andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.data[0].id").value(1)).andExpect(jsonPath("$.data[0].msql").exists())
                .andExpect(jsonPath("$.data[1].bname").value("scoreImportService"))
                .andExpect(jsonPath("$.data[1].lbody").value("scoreImportService"));

        // The three zero totals after this call show that delete removes the template, its columns
        // and its SQL steps.
        postJson(token, URL + "delete", Map.of("mtype", mtype));
        postJson(token, URL + "getDataList", Map.of("mtype", mtype)).andExpect(jsonPath("$.total").value(0));
        postJson(token, URL + "getImportColunnConfigList", Map.of("mtype", mtype, "flag", "1"))
                .andExpect(jsonPath("$.total").value(0));
        postJson(token, URL + "getImpSqlConfigList", Map.of("mtype", mtype)).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void aBadColumnDefinitionIsRefused() throws Exception {
        String token = login("admin");
        String mtype = "IT" + System.nanoTime();
        // MockMvc wraps the handler's exception in a ServletException, so the service's message is
        // read from getCause.
        ServletException refused = assertThrows(ServletException.class,
                () -> postJson(token, URL + "save", template(mtype, "varchr")));
        assertTrue(refused.getCause().getMessage().startsWith("模板列定义有错误"));
        // The code is still free, so the refused save left no template row.
        postJson(token, URL + "isNotExist", Map.of("mtype", mtype)).andExpect(content().string("true"));
    }

    /**
     * Builds the save body: the template under typeconfigmode and its columns under
     * colunconfigmodel. The type map is a mutable copy so sundataEditType can be added. firstType
     * sets only column A's type, which lets the refusal test break that one column.
     */
    static Map<String, Object> template(String mtype, String firstType) {
        Map<String, Object> type = new HashMap<>(Map.of("mtype", mtype, "mtypename", "学生成绩", "tmptable", "tmp_imp_",
                "formaltable", "imp_score", "orgcodeList", List.of("100000", "100001"), "ischeckData", "1"));
        type.put("sundataEditType", "add");
        return Map.of("typeconfigmode", type, "colunconfigmodel", List.of(
                Map.of("cellname", "A", "fieldname", "stuno", "fieldcnname", "学号", "fieldtype", firstType,
                        "fieldlength", 20, "bussipk", "1", "checkType", "notnull"),
                Map.of("cellname", "B", "fieldname", "score", "fieldcnname", "成绩", "fieldtype", "decimal",
                        "checkType", "notnull,number")));
    }
}
