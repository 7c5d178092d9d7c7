/*
 * AuthUtil.isAccessUrl is unit-tested without Spring by passing an anonymous AuthCacheService that
 * returns fixed grants (URL to function code) and a fixed list of controlled URLs. The tests
 * expect the function code for a granted URL, "success" for a URL outside the list, null for a
 * refusal, and BusinessException when grants exist but the list is empty.
 */
package com.almevel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.auth.AuthUtil;
import com.almevel.common.exception.BusinessException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The grant rules of AuthUtil.isAccessUrl, on allowed and controlled URLs given directly.
 */
class AuthUtilTest {

    /**
     * Both reads return the given values whatever the token, so only the URL decides the outcome.
     */
    private static AuthCacheService cache(Map<String, String> allowed, List<String> all) {
        return new AuthCacheService() {
            @Override
            public Map<String, String> readAllowedUrls(String tokenValue) {
                return allowed;
            }

            @Override
            public List<String> readAllUrl() {
                return all;
            }
        };
    }

    /**
     * usermanage is both controlled and granted, while rolemanage is controlled but not granted.
     */
    private final AuthCacheService cache = cache(Map.of("admin/usermanage", "usermanage"),
            List.of("admin/usermanage", "admin/rolemanage"));

    @Test
    void grantsByTheUrlOrTheUrlLessItsLastSegment() {
        assertEquals("usermanage", AuthUtil.isAccessUrl(cache, "t", "/admin/usermanage"));
        // The last segment getDataList is dropped, which leaves admin/usermanage, a granted key.
        assertEquals("usermanage", AuthUtil.isAccessUrl(cache, "t", "/admin/usermanage/getDataList"));
    }

    @Test
    void refusesAControlledUrlNotGranted() {
        assertNull(AuthUtil.isAccessUrl(cache, "t", "/admin/rolemanage/getDataList"));
    }

    @Test
    void judgesAUrlWithAQueryStringByItsPath() {
        // "?current=1" is dropped before matching, so each URL is judged as if it had no query
        // string.
        assertEquals("usermanage", AuthUtil.isAccessUrl(cache, "t", "/admin/usermanage?current=1"));
        assertNull(AuthUtil.isAccessUrl(cache, "t", "/admin/rolemanage?current=1"));
    }

    @Test
    void judgesTheUrlItIsGivenRatherThanTheRequests() {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/admin/holidaymanage/init");
        // The request's own path, holidaymanage, would pass, but the explicit rolemanage argument
        // is what gets judged.
        assertNull(AuthUtil.isAccessUrl(cache, request, "/admin/rolemanage/getDataList"));
    }

    @Test
    void letsThroughAUrlOutsideControl() {
        // holidaymanage is not in the controlled list, so it passes with "success".
        assertEquals("success", AuthUtil.isAccessUrl(cache, "t", "/admin/holidaymanage/init"));
    }

    @Test
    void refusesEverythingWithoutGrantsAndFailsWithoutMenus() {
        // With no grants, even an uncontrolled URL is refused. Grants with an empty controlled
        // list throw instead.
        assertNull(AuthUtil.isAccessUrl(cache(Map.of(), List.of()), "t", "/admin/holidaymanage/init"));
        assertThrows(BusinessException.class,
                () -> AuthUtil.isAccessUrl(cache(Map.of("a", "a"), List.of()), "t", "/admin/usermanage"));
    }
}
