/*
 * A message configuration is taken through the messconfigmanage endpoints: code check, save, save
 * again, list, detail, template lookup and delete. The code is built from System.nanoTime so it is
 * new each run, and the final delete frees it again, as the last isNotExist checks.
 */
package com.almevel.mess;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.almevel.WebTestBase;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 1: message configuration, /admin/messconfigmanage. */
class MessConfigTest extends WebTestBase {

    private static final String URL = "/admin/messconfigmanage/";

    @Test
    void configureAMessage() throws Exception {
        String token = login("admin");
        String code = "MT" + System.nanoTime();
        Map<String, Object> config = Map.of("msgconfcode", code, "msgconfname", "测试通知", "msgsendtime", "now",
                "msgsendway", "email", "msgsendtemplate", "notice", "msgsendcontent", "您好${name}",
                "msgsendmaxtimes", 3, "msgsendtimenounid", "MSGSENDTIME");
        postJson(token, URL + "isNotExist", Map.of("msgconfcode", code)).andExpect(content().string("true"));
        postJson(token, URL + "save", config);
        // A taken code answers with the message 记录已存在 instead of "true".
        postJson(token, URL + "isNotExist", Map.of("msgconfcode", code)).andExpect(content().string("记录已存在"));
        // saving again replaces the row
        postJson(token, URL + "save", Map.of("msgconfcode", code, "msgconfname", "改名", "msgsendtime", "no",
                "msgsendway", "weixin", "msgsendmaxtimes", 1));
        // The filter on the new send way weixin finds the one row, now carrying the new name.
        postJson(token, URL + "getDataList", Map.of("msgconfcode", code, "msgsendway", "weixin", "pageSize", 10))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].msgconfname").value("改名"));
        // The second save sent no msgsendcontent, so the first save's content is gone.
        postJson(token, URL + "getDetail", Map.of("msgconfcode", code))
                .andExpect(jsonPath("$.msgsendtime").value("no")).andExpect(jsonPath("$.msgsendcontent").doesNotExist());
        // The template text is looked up by dictionary item and value, and it contains the
        // ${title} placeholder.
        postJson(token, URL + "queryTemplate", Map.of("item", "MSGTEMPLATE", "value", "notice"))
                .andExpect(content().string(org.hamcrest.Matchers.containsString("${title}")));
        // delete takes a list of keys, not a single object.
        postJson(token, URL + "delete", List.of(Map.of("msgconfcode", code)));
        postJson(token, URL + "isNotExist", Map.of("msgconfcode", code)).andExpect(content().string("true"));
    }
}
