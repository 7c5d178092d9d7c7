/*
 * Tests the online document endpoints under /admin/pageOffice. init renders the readOffice view,
 * whose model holds the control markup, and that markup carries the URLs the document control
 * calls back to stream, record prints and save. The database-mode test opens, streams, prints and
 * saves a misctest document, checking each step against sys_attachment and sys_file_printinfo. The
 * disk-mode test checks that a messagemanage file is referred to by its file path and saved in
 * place. initModel is the shared entry point for model checks, and documentUrl pulls the stream
 * URL out of the markup so it can be requested.
 */
package com.almevel.misc;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.almevel.admin.AdminUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Online documents through the PageOffice stand-in: the readOffice page, the stream it opens, prints and saves.
 */
class PageOfficeTest extends MiscTestBase {

    @Test
    void aStoredDocumentIsOpenedStreamedPrintedAndSavedBack() throws Exception {
        String token = login("admin");
        String busiid = unique("P");
        // A docx and a pdf are uploaded so that init reaches both the office control and the PDF
        // control.
        upload(token, "misctest", busiid, "default", "合同.docx", "word v1".getBytes());
        upload(token, "misctest", busiid, "default", "scan.pdf", "%PDF-1.4".getBytes());

        // Office view: the control opens the document read-only from openstream.
        Map<String, Object> docx = init(busiid, "合同.docx", null, null);
        String html = (String) docx.get("pageoffice");
        assertTrue(html.contains("data-control=\"PageOfficeCtrl\"") && html.contains("data-open-mode=\"docReadOnly\""), html);
        // savedb is true because misctest attachments are stored in the database.
        assertEquals(true, docx.get("savedb"));
        // The URL handed out is relative to init's folder and reaches openstream, with the caller's session.
        mvc.perform(get("/admin/pageOffice/" + documentUrl(html))).andExpect(status().isUnauthorized());
        // The file name is sent in the filename* form, percent-encoded as UTF-8, so non-ASCII
        // names survive the header.
        mvc.perform(get("/admin/pageOffice/" + documentUrl(html)).header("Authorization", token)).andExpect(status().isOk())
                .andExpect(content().bytes("word v1".getBytes()))
                .andExpect(header().string("Content-Disposition", containsString("filename*=UTF-8''%E5%90%88%E5%90%8C.docx")));

        // PDF view.
        Map<String, Object> pdf = init(busiid, "scan.pdf", null, null);
        assertTrue(((String) pdf.get("pageoffice")).contains("data-control=\"PDFCtrl\""));
        // fileSuffix is the extension without the dot.
        assertEquals("pdf", pdf.get("fileSuffix"));

        // Print: a print id from the inner codes, data regions, and a print record posted back.
        Map<String, Object> print = init(busiid, "合同.docx", "true", null);
        // The print id is embedded in the markup as PO_printinfo, and printInfo is a query string
        // that is posted back to print, which records admin as the printing person.
        String printid = (String) print.get("printid");
        assertTrue(((String) print.get("pageoffice")).contains("PO_printinfo=" + printid), (String) print.get("pageoffice"));
        // The print endpoint's body contains true when the record is saved.
        mvc.perform(post("/admin/pageOffice/print?" + print.get("printInfo")).header("Authorization", token))
                .andExpect(status().isOk()).andExpect(content().string(containsString("true")));
        assertEquals("admin", jdbc.queryForObject("select printperson from sys_file_printinfo where printid = ? and busiid = ?",
                String.class, printid, busiid));

        // Edit and save: the posted document replaces the stored one.
        Map<String, Object> edit = init(busiid, "合同.docx", null, "update");
        // The save URL in the markup carries an /api prefix; MockMvc posts straight to the mapped
        // /admin path instead.
        assertTrue(((String) edit.get("pageoffice")).contains("data-save-file-page=\"/api/admin/pageOffice/save?"));
        // The request body is the new document, and the parameters name the attachment it
        // replaces.
        mvc.perform(post("/admin/pageOffice/save").header("Authorization", token).param("functype", "misctest")
                .param("busiid", busiid).param("busiType", "default").param("filename", "合同.docx")
                .content("word v2".getBytes())).andExpect(status().isOk());
        assertArrayEquals("word v2".getBytes(), AdminUtil.getFilecontent("misctest", busiid, "default", "合同.docx"));

        // misctest keeps rows in both tables, so both are cleaned up by busiid.
        jdbc.update("delete from sys_attachment where busiid = ?", busiid);
        jdbc.update("delete from sys_file_printinfo where busiid = ?", busiid);
    }

    @Test
    void aDocumentKeptAsAFileIsOpenedFromItsPathAndSavedInPlace() throws Exception {
        String token = login("admin");
        String busiid = unique("D");
        upload(token, "messagemanage", busiid, "default", "plan.xlsx", "sheet v1".getBytes());

        Map<String, Object> edit = initModel("messagemanage", busiid, "plan.xlsx", null, "update");
        assertEquals(false, edit.get("savedb"));
        String html = (String) edit.get("pageoffice");
        assertTrue(html.contains("data-document-url=\"file://" + ATTACHPATH + "/messagemanage/" + busiid + "/default/plan.xlsx\"")
                && html.contains("data-open-mode=\"xlsNormalEdit\""), html);

        // Saving overwrites the file at the same path rather than creating a table row.
        mvc.perform(post("/admin/pageOffice/save").header("Authorization", token).param("functype", "messagemanage")
                .param("busiid", busiid).param("busiType", "default").param("filename", "plan.xlsx")
                .content("sheet v2".getBytes())).andExpect(status().isOk());
        assertArrayEquals("sheet v2".getBytes(),
                Files.readAllBytes(Paths.get(ATTACHPATH, "messagemanage", busiid, "default", "plan.xlsx")));
    }

    @Test
    void theReadOfficePageShowsTheDocumentAndItsControl() throws Exception {
        String token = login("admin");
        String busiid = unique("V");
        upload(token, "misctest", busiid, "default", "a.pdf", "%PDF".getBytes());
        // Requested without a session, init still renders a page holding the PDF control div and
        // the file name.
        mvc.perform(get("/admin/pageOffice/init").param("functype", "misctest").param("busiid", busiid)
                .param("busiType", "default").param("filename", "a.pdf"))
                .andExpect(view().name("readOffice"))
                .andExpect(content().string(containsString("<div id=\"PageOfficeCtrl1\" class=\"pageoffice\" data-control=\"PDFCtrl\"")))
                .andExpect(content().string(containsString("<dd id=\"filename\">a.pdf</dd>")));
        // Removes the uploaded row, since misctest stores attachments in the database.
        jdbc.update("delete from sys_attachment where busiid = ?", busiid);
    }

    /**
     * Shortcut for database-mode documents with functype fixed to misctest.
     */
    private Map<String, Object> init(String busiid, String filename, String printWord, String editType) throws Exception {
        return initModel("misctest", busiid, filename, printWord, editType);
    }

    /** init needs no session: the PageOffice client opens it. */
    private Map<String, Object> initModel(String functype, String busiid, String filename, String printWord, String editType)
            throws Exception {
        // busiType is always default; printWord and editType are added only when given, so leaving
        // them null tests init without them.
        var request = get("/admin/pageOffice/init").param("functype", functype).param("busiid", busiid)
                .param("busiType", "default").param("filename", filename);
        if (printWord != null) {
            request.param("printWord", printWord);
        }
        if (editType != null) {
            request.param("editType", editType);
        }
        // Returns the view's model map after checking that it echoes the requested file name.
        return mvc.perform(request).andExpect(status().isOk()).andExpect(view().name("readOffice"))
                .andExpect(model().attribute("filename", filename)).andReturn().getModelAndView().getModel();
    }

    private static String documentUrl(String html) {
        // Captures the attribute value up to the next quote; &amp; is turned back into & because
        // the URL sits HTML-escaped in the attribute, for example x?a=1&amp;b=2 becomes x?a=1&b=2.
        Matcher m = Pattern.compile("data-document-url=\"([^\"]*)\"").matcher(html);
        // Fails with the whole markup in the message when no document URL is present.
        assertTrue(m.find(), html);
        return m.group(1).replace("&amp;", "&");
    }
}
