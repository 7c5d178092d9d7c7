/*
 * Exercises the attachment endpoints and AttachManageService in both storage modes: messagemanage
 * files are written under ATTACHPATH, while misctest bytes go into a sys_attachment row. Each
 * round uploads through MiscTestBase.upload, then lists, downloads, shows and deletes over HTTP,
 * and checks disk and table state directly with Files and JdbcTemplate. Every test takes a fresh
 * busiid from unique, so runs do not see each other's rows or folders. Refusals for bad file types
 * and an empty busiid go through assertRefused, and an oversized upload is simulated by a request
 * whose getParts throws.
 */
package com.almevel.misc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.service.AttachManageService;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.Part;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.request.AbstractMockHttpServletRequestBuilder;

/**
 * Attachments in both storage modes: ATTACHFUNCTYPE says 'no' for messagemanage (files under ATTACHPATH); a function
 * type it does not list is kept in the database.
 */
class AttachManageTest extends MiscTestBase {

    /**
     * Used directly for the calls this test makes without an endpoint: deleteSubType,
     * queryFileList and getRealPath.
     */
    @Autowired
    private AttachManageService attachManageService;

    @Test
    void aFileIsUploadedListedDownloadedShownAndDeletedInBothModes() throws Exception {
        String token = login("admin");
        // misctest is kept in the database and messagemanage on disk, so the same steps run once
        // in each mode.
        for (String functype : new String[] { "misctest", "messagemanage" }) {
            String busiid = unique("A");
            byte[] bytes = ("内容 of " + functype).getBytes(StandardCharsets.UTF_8);
            // Identifies one group of attachments; the same map drives the list call, and with
            // attachname added, download and delete.
            Map<String, Object> key = Map.of("functype", functype, "busiid", busiid, "busiType", "default");

            Map<String, Object> answer = upload(token, functype, busiid, "default", "报告.TXT", bytes);
            // An empty errorCode means success, and the size comes back as the byte count followed
            // by B, for example 20B for a 20-byte file.
            assertEquals("", answer.get("errorCode"));
            assertEquals(bytes.length + "B", answer.get("fileSize"));
            boolean onDisk = Files.exists(Paths.get(ATTACHPATH, functype, busiid, "default", "报告.TXT"));
            int rows = jdbc.queryForObject("select count(*) from sys_attachment where busiid = ?", Integer.class, busiid);
            // Exactly one place holds the file: either on disk with no table row, or a table row
            // with no file.
            assertEquals("messagemanage".equals(functype), onDisk);
            assertEquals(onDisk ? 0 : 1, rows);

            // uid joins functype, busiid, busiType and name with underscores, for example
            // misctest_A1b2c3d4e_default_报告.TXT.
            postJson(token, "/admin/attachmanage/queryList", key).andExpect(jsonPath("$.length()").value(1))
                    .andExpect(jsonPath("$[0].name").value("报告.TXT"))
                    .andExpect(jsonPath("$[0].uid").value(functype + "_" + busiid + "_default_报告.TXT"));
            // Maps from Map.of cannot be changed, so a mutable copy receives attachname while key
            // stays as it was for the later list calls.
            var withName = new java.util.HashMap<String, Object>(key);
            withName.put("attachname", "报告.TXT");
            byte[] downloaded = postJson(token, "/admin/attachmanage/download", withName).andExpect(status().isOk())
                    .andReturn().getResponse().getContentAsByteArray();
            assertArrayEquals(bytes, downloaded);
            var showImage = get("/admin/attachmanage/showImage").param("functype", functype).param("busiid", busiid)
                    .param("busiType", "default").param("attachname", "报告.TXT");
            // Without the Authorization header, showImage answers 401 with an empty body.
            mvc.perform(showImage).andExpect(status().isUnauthorized()).andExpect(content().bytes(new byte[0]));
            // header() changes the shared builder, which is why the call without a token has to
            // run first.
            mvc.perform(showImage.header("Authorization", token)).andExpect(status().isOk()).andExpect(content().bytes(bytes));

            postJson(token, "/admin/attachmanage/delete", withName).andExpect(jsonPath("$.success").value(true));
            // After delete, listing the same key returns an empty array.
            postJson(token, "/admin/attachmanage/queryList", key).andExpect(jsonPath("$.length()").value(0));
        }
    }

    @Test
    void aTypeOutsideFileTypeIsRefusedAndNothingStored() throws Exception {
        String token = login("admin");
        String busiid = unique("T");
        // An .exe name in database mode and a name with no extension in disk mode are both refused
        // with the file-type message.
        assertRefused("限制上传文件类型", () -> upload(token, "misctest", busiid, null, "run.exe", new byte[] { 1 }));
        assertRefused("限制上传文件类型", () -> upload(token, "messagemanage", busiid, null, "noextension", new byte[] { 1 }));
        // Neither the table nor the busiid folder receives anything, so the refusal happens before
        // anything is stored.
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_attachment where busiid = ?", Integer.class, busiid));
        assertFalse(Files.exists(Paths.get(ATTACHPATH, "messagemanage", busiid)));
    }

    @Test
    void aSecondUploadOfTheSameNameReplacesTheStoredBytes() throws Exception {
        String token = login("admin");
        String busiid = unique("R");
        // No busiType is sent here, and the read below passes null, so both calls address the same
        // record.
        upload(token, "misctest", busiid, null, "a.txt", "first".getBytes());
        upload(token, "misctest", busiid, null, "a.txt", "second".getBytes());
        // Only the later bytes come back, so a second upload under the same name overwrites the
        // first instead of adding a copy.
        assertArrayEquals("second".getBytes(), AdminUtil.getFilecontent("misctest", busiid, null, "a.txt"));
        // Removes every sub-type stored for this busiid, cleaning up the database row.
        attachManageService.deleteSubType("misctest", busiid);
    }

    @Test
    void copyfileQueryFileListAndDeleteSubTypeServeOtherParts() throws Exception {
        String token = login("admin");
        for (String functype : new String[] { "misctest", "messagemanage" }) {
            String from = unique("F");
            String to = unique("C");
            upload(token, functype, from, "default", "a.txt", "copied".getBytes());
            upload(token, functype, from, "default", "b.txt", "b".getBytes());

            // copyfile copies all attachments under the source key to the target key, so both
            // uploaded files arrive.
            AdminUtil.copyfile(model(functype, from), model(functype, to));
            assertEquals(2, attachManageService.queryFileList(model(functype, to)).size());
            // Database mode is read back through getFilecontent; disk mode is read straight from
            // ATTACHPATH/functype/busiid/busiType/name.
            if ("misctest".equals(functype)) {
                assertArrayEquals("copied".getBytes(), AdminUtil.getFilecontent(functype, to, "default", "a.txt"));
            } else {
                assertArrayEquals("copied".getBytes(), Files.readAllBytes(Paths.get(ATTACHPATH, functype, to, "default", "a.txt")));
            }

            // Every sub-type of the business record goes, in both modes.
            attachManageService.deleteSubType(functype, from);
            attachManageService.deleteSubType(functype, to);
            assertTrue(attachManageService.queryFileList(model(functype, to)).isEmpty());
            // One query counts rows for both ids; zero confirms the rows are gone in database
            // mode, while in disk mode no rows existed to begin with.
            assertEquals(0, jdbc.queryForObject("select count(*) from sys_attachment where busiid in (?, ?)", Integer.class, from, to));
            // In disk mode this proves the folder was deleted; in database mode the folder never
            // existed.
            assertFalse(Files.exists(Paths.get(ATTACHPATH, functype, from, "default")));
        }
        // An empty busiid makes getRealPath refuse with a business message.
        assertRefused("附件业务主键busiId不能为空", () -> attachManageService.getRealPath("messagemanage", "", null));
    }

    @Test
    void anUploadOverTheSizeLimitAnswersErrorCode1AndTheLimit() throws Exception {
        String token = login("admin");
        // The container's answer when a part is over spring.servlet.multipart.max-file-size (20MB).
        var oversized = new OversizedUpload();
        // The endpoint reports the failure in the JSON body rather than through the status:
        // errorCode 1, with the limit given as 20M.
        mvc.perform(oversized.uri("/admin/attachmanage/upload").header("Authorization", token)
                .contentType("multipart/form-data; boundary=b")).andExpect(status().isOk())
                .andExpect(jsonPath("$.errorCode").value("1")).andExpect(jsonPath("$.fileSize").value("20M"));
    }

    /**
     * Builds a request whose getParts throws IllegalStateException with the container's message
     * for a part over 20971520 bytes (20 × 1048576), so the test needs no 20MB body.
     */
    private static class OversizedUpload extends AbstractMockHttpServletRequestBuilder<OversizedUpload> {
        OversizedUpload() {
            super(HttpMethod.POST);
        }

        @Override
        protected MockHttpServletRequest createServletRequest(ServletContext servletContext) {
            return new MockHttpServletRequest(servletContext) {
                @Override
                public Collection<Part> getParts() {
                    throw new IllegalStateException("The field _attachFile exceeds its maximum permitted size of 20971520 bytes.");
                }
            };
        }
    }

    /**
     * Builds the key used by copyfile and queryFileList, always with busiType default.
     */
    private static SysAttachMentModel model(String functype, String busiid) {
        SysAttachMentModel m = new SysAttachMentModel();
        m.setFunctype(functype);
        m.setBusiid(busiid);
        m.setBusiType("default");
        return m;
    }
}
