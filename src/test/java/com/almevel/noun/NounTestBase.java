package com.almevel.noun;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.WebTestBase;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Shared helpers of the dictionary, organisation, inner-code and holiday tests.
 */
abstract class NounTestBase extends WebTestBase {

    @Autowired
    protected JdbcTemplate jdbc;

    static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    }

    /** A POST with form parameters (name, value, name, value ...), returning the answer's text. */
    String postParams(String token, String url, String... params) throws Exception {
        var request = post(url);
        if (token != null) {
            request.header("Authorization", token);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** JSON answer of a POST with a JSON body. */
    Object answer(String token, String url, Object body) throws Exception {
        String text = postJson(token, url, body).andExpect(status().isOk()).andReturn().getResponse()
                .getContentAsString();
        return text.isEmpty() ? null : json.readValue(text, Object.class);
    }

    /** Ids of a dictionary as the drop-down endpoint gives them to the session's user. */
    @SuppressWarnings("unchecked")
    List<String> dictIds(String token, String dictKey) throws Exception {
        String text = postParams(token, "/admin/nounmanage/getNounSlt", "dictKey", dictKey);
        if (text.isEmpty()) {
            return List.of();
        }
        return ((List<Map<String, Object>>) json.readValue(text, List.class)).stream().map(m -> (String) m.get("id"))
                .toList();
    }
}
