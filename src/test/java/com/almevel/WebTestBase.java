package com.almevel;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.common.auth.AuthCacheService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.junit.jupiter.api.function.Executable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The whole application against the MariaDB and Redis that .ci/services starts, one shared context for every test.
 * A session is opened the way the front server does it: through refreshUserSesion, then waiting for the cache.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WebTestBase {

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected AuthCacheService authCacheService;

    @Autowired
    private CacheManager cacheManager;

    protected final ObjectMapper json = new ObjectMapper();

    /** Opens a session for the login name and returns its token. */
    protected String login(String loginname) throws Exception {
        String token = UUID.randomUUID().toString();
        mvc.perform(post("/faceserver/baseFrame/refreshUserSesion").param("userid", loginname).param("token", token))
                .andExpect(status().isOk());
        // read the cache without the @Cacheable reader, whose miss would store a null over the session
        Cache auth = cacheManager.getCache(AuthCacheService.AUTH_CACHE_NAME);
        for (int i = 0; i < 300; i++) {
            Cache.ValueWrapper user = auth.get(AuthCacheService.ACTIVE_USER + token);
            if (user != null && user.get() != null) {
                break;
            }
            Thread.sleep(100);
        }
        return token;
    }

    /** POSTs a JSON body with the session token. */
    protected ResultActions postJson(String token, String url, Object body) throws Exception {
        return mvc.perform(post(url).header("Authorization", token).contentType(MediaType.APPLICATION_JSON)
                .content(body instanceof String ? (String) body : json.writeValueAsString(body)));
    }

    /** The call fails with an exception whose message, or a cause's, holds the text. */
    protected static void assertRefused(String text, Executable call) {
        Throwable t = assertThrows(Exception.class, call);
        StringBuilder messages = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            messages.append(t.getMessage()).append('\n');
        }
        assertTrue(messages.toString().contains(text), messages.toString());
    }
}
