package com.almevel.misc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockPart;

/**
 * Uploads and refusals shared by the attachment, online document and notice tests.
 */
abstract class MiscTestBase extends WebTestBase {

    /** ATTACHPATH in data-misc.sql. */
    static final String ATTACHPATH = "/tmp/almevel/attach";

    @Autowired
    protected JdbcTemplate jdbc;

    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /** Uploads one file through the endpoint and returns its JSON answer. */
    @SuppressWarnings("unchecked")
    Map<String, Object> upload(String token, String functype, String busiid, String busiType, String name, byte[] bytes)
            throws Exception {
        // A plain multipart request, so that the application's multipart resolver reads the part as the container's
        // would give it.
        var request = post("/admin/attachmanage/upload").contentType("multipart/form-data; boundary=b")
                .with(r -> {
                    r.addPart(new MockPart("_attachFile", name, bytes) {
                        @Override
                        public void write(String fileName) throws IOException {
                            Files.write(Paths.get(fileName), bytes);
                        }
                    });
                    return r;
                }).param("functype", functype).param("busiid", busiid).header("Authorization", token);
        if (busiType != null) {
            request.param("busiType", busiType);
        }
        String body = mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        return json.readValue(body, Map.class);
    }
}
