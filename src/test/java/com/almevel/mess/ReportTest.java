/*
 * Checks that report workbooks built from a stored template come back with the organisation rows
 * filled in, whether returned directly, streamed into an HTTP response, or saved under an id and
 * fetched later. Each test builds its input with orgs() or with a ReportData holding one object
 * per sheet, runs it through AdminUtil, then reopens the resulting bytes with POI and checks cells
 * through assertOrgs or direct lookups. The generated-report test depends on calling generate,
 * export and delete in that order. The dynamic-sheet test inserts its own rpt_define row and
 * removes it in a finally block.
 */
package com.almevel.mess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.WebTestBase;
import com.almevel.admin.AdminUtil;
import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.admin.excelmanage.service.RptManageService;
import com.almevel.admin.orgmanage.model.SysOrganizationModel;
import com.almevel.common.exception.BusinessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

/** Job 5: reports from the template OrgTemplate stored in rpt_define, through AdminUtil. */
class ReportTest extends WebTestBase {

    /**
     * Used only to confirm that the stored report is gone after deletion.
     */
    @Autowired
    RptManageService rptManageService;
    /**
     * Inserts and later removes the template row that the dynamic-sheet test builds.
     */
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void generateFetchAndDeleteAReport() throws Exception {
        // generateReport stores a filled report and returns its id; the export and delete below
        // both look it up by this id, so they must come after it.
        String id = AdminUtil.generateReport("OrgTemplate", orgs());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The name passed has no suffix, yet the header is expected to end in .xlsx, so the export
        // adds the extension itself.
        AdminUtil.exportReportById("机构导出", response, id);
        assertTrue(response.getHeader("Content-Disposition").endsWith(".xlsx"));
        // The response body is read back as a workbook, so the checks run on the bytes a client
        // would receive.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertOrgs(workbook.getSheetAt(0));
        }
        AdminUtil.deleteReport(id);
        // queryRptReportInfo returning null shows that the stored record itself was removed, not
        // just hidden.
        assertNull(rptManageService.queryRptReportInfo(id));
    }

    @Test
    void reportDataAndExport() throws Exception {
        // reportData hands back an open workbook, which try-with-resources closes.
        try (Workbook workbook = AdminUtil.reportData("OrgTemplate", orgs())) {
            assertOrgs(workbook.getSheetAt(0));
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        AdminUtil.exportReport("机构导出", response, "OrgTemplate", orgs());
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            assertOrgs(workbook.getSheetAt(0));
        }
        // An unknown template code must fail with BusinessException.
        assertThrows(BusinessException.class, () -> AdminUtil.reportData("NoSuchTemplate", orgs()));
    }

    @Test
    void oneSheetPerObjectFromADynamicSheetTemplate() throws Exception {
        // Builds a one-sheet template in memory whose first row holds placeholders for the code
        // and name of a bean called dept.
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Row row = workbook.createSheet("模板").createRow(0);
            row.createCell(0).setCellValue("${dept.orgcode}");
            row.createCell(1).setCellValue("${dept.orgname}");
            // The cell comment on A1 marks the template area ending at B1, so both placeholder
            // cells are inside it.
            Comment area = workbook.getSheetAt(0).createDrawingPatriarch().createCellComment(new XSSFClientAnchor());
            area.setString(new XSSFRichTextString("jx:area(lastCell=\"B1\")"));
            row.getCell(0).setCellComment(area);
            workbook.write(template);
        }
        // The nanoTime suffix gives a template code that is unlikely to collide with existing
        // rows.
        String rptcode = "RT" + System.nanoTime();
        // The row turns multiplesheet on with start sheet 0 and bean name dept, matching the
        // ${dept.*} placeholders, so each listed object becomes its own sheet with that object
        // bound as dept.
        jdbc.update("insert into rpt_define (rptcode, rptname, reportinfo, multiplesheet, startsheetnum, multiplebeanname)"
                + " values (?, '分机构', ?, '1', 0, 'dept')", rptcode, template.toByteArray());
        ReportData data = new ReportData();
        // Sheet names pair with the objects by position: 甲 gets R1 and 乙 gets R2.
        data.setMultiplesheetNames(List.of("甲", "乙"));
        data.setMultiplesheetdataList(List.of(org("R1", "报表机构一"), org("R2", "报表机构二")));
        try (Workbook workbook = AdminUtil.reportData(rptcode, data)) {
            // Two objects give exactly two sheets, so the template sheet 模板 is not kept in the
            // output.
            assertEquals(2, workbook.getNumberOfSheets());
            assertEquals("R1", workbook.getSheet("甲").getRow(0).getCell(0).getStringCellValue());
            assertEquals("报表机构二", workbook.getSheet("乙").getRow(0).getCell(1).getStringCellValue());
        } finally {
            // Runs even when an assertion fails, so no test template row is left in rpt_define.
            jdbc.update("delete from rpt_define where rptcode = ?", rptcode);
        }
    }

    /**
     * Puts two organisations under the key sysList in the data map; OrgTemplate fills its rows
     * from that list, as assertOrgs then checks.
     */
    static ReportData orgs() {
        ReportData data = new ReportData();
        data.setDatas(Map.of("sysList", List.of(org("R1", "报表机构一"), org("R2", "报表机构二"))));
        return data;
    }

    /**
     * The superior code is fixed at 100000, which assertOrgs expects in the third column of every
     * data row.
     */
    static SysOrganizationModel org(String code, String name) {
        SysOrganizationModel org = new SysOrganizationModel();
        org.setOrgcode(code);
        org.setOrgname(name);
        org.setSuperorgcode("100000");
        return org;
    }

    /**
     * Row 0 is the template's header; rows 1 and 2 hold the two organisations in list order, with
     * columns for code, name and superior code, so R2's name lands in row 2, column 1.
     */
    static void assertOrgs(Sheet sheet) {
        assertEquals("机构代码", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("R1", sheet.getRow(1).getCell(0).getStringCellValue());
        assertEquals("报表机构二", sheet.getRow(2).getCell(1).getStringCellValue());
        assertEquals("100000", sheet.getRow(2).getCell(2).getStringCellValue());
    }
}
