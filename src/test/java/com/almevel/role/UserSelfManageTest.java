/*
 * Tests the own-password endpoint for a logged-in user, reading psw, pwderrorcnt and modifypwdate
 * straight from sys_user after each call. The expected digests are built the same way as the
 * stored ones, SM3 over the login name followed by the password, so rows can be compared by value.
 * Each test clears its prefix, inserts a user with a known digest, logs in as that user and posts
 * an old and a new password.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.almevel.common.util.CipherUtil;
import com.almevel.common.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Own password, /admin/userselfmanage/modifyPwd.
 */
class UserSelfManageTest extends RoleTestBase {

    private static final String URL = "/admin/userselfmanage/modifyPwd";

    /**
     * The digest is keyed by the login name, not the account, so the backslash test passes the raw
     * name with its escape characters.
     */
    private static String digest(String loginname, String pwd) {
        return CipherUtil.digest(loginname + pwd, "SM3");
    }

    private Map<String, Object> row(String account) {
        return jdbc.queryForMap("select psw, pwderrorcnt, modifypwdate from sys_user where account = ?", account);
    }

    @Test
    void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        clean("r6w");
        branches();
        user("r6w1", "R6B1");
        // The counter starts at 3. A wrong old password must leave it at 3, and a successful
        // change must reset it to 0.
        jdbc.update("update sys_user set psw = ?, pwderrorcnt = 3 where account = 'r6w1'", digest("r6w1", "old-1"));
        String token = login("r6w1");

        // The refusal changes nothing: the digest and the counter are checked as unchanged right
        // after.
        assertRefused("原密码不正确", () -> postJson(token, URL, Map.of("oldPwd", "wrong", "newPwd", "new-1")));
        assertEquals(digest("r6w1", "old-1"), row("r6w1").get("psw"));
        assertEquals(3, ((Number) row("r6w1").get("pwderrorcnt")).intValue());

        postJson(token, URL, Map.of("oldPwd", "old-1", "newPwd", "new-1")).andExpect(status().isOk());
        Map<String, Object> user = row("r6w1");
        assertEquals(digest("r6w1", "new-1"), user.get("psw"));
        assertEquals(0, ((Number) user.get("pwderrorcnt")).intValue());
        // The change date is compared with whatever DateUtil.getcurDate() returns, so the stored
        // format follows that method.
        assertEquals(DateUtil.getcurDate(), user.get("modifypwdate"));
    }

    @Test
    void aLoginNameWithABackslashBeforeAQuoteChangesItsPassword() throws Exception {
        clean("r6q");
        branches();
        // The Java literal holds a backslash followed by a quote. The bound parameters store it
        // unchanged, and both login and the change must find the user by this exact name.
        String loginname = "r6q\\'1";
        jdbc.update("insert into sys_user (account, loginname, cnname, orgcode, userstate, logon, psw, pwderrorcnt)"
                + " values ('r6q1', ?, '用户', 'R6B1', '1', '1', ?, 2)", loginname, digest(loginname, "old-1"));
        String token = login(loginname);
        postJson(token, URL, Map.of("oldPwd", "old-1", "newPwd", "new-1")).andExpect(status().isOk());
        assertEquals(digest(loginname, "new-1"), row("r6q1").get("psw"));
        assertEquals(0, ((Number) row("r6q1").get("pwderrorcnt")).intValue());
    }

    @Test
    void oneOfTheLastPasswordsIsRefusedAndOnlyThatManyAreKept() throws Exception {
        clean("r6h");
        branches();
        user("r6h1", "R6B1");
        jdbc.update("update sys_user set psw = ? where account = 'r6h1'", digest("r6h1", "p3"));
        // Three history rows, p1, p2 and p3, one second apart. p3 is the newest and is also the
        // current password.
        for (int i = 1; i <= 3; i++) {
            jdbc.update("insert into sys_pwdrecord (loginname, psw, updatetime) values ('r6h1', ?, ?)", digest("r6h1", "p" + i),
                    "2025-01-01 00:00:0" + i);
        }
        String token = login("r6h1");

        // p1 is among the last three passwords, so it is refused with a message naming the count.
        assertRefused("最近3次", () -> postJson(token, URL, Map.of("oldPwd", "p3", "newPwd", "p1")));
        postJson(token, URL, Map.of("oldPwd", "p3", "newPwd", "p4")).andExpect(status().isOk());
        // PWDRECORDFREQ is 3: the oldest record went, p1 may be taken again
        assertEquals(List.of(digest("r6h1", "p4"), digest("r6h1", "p3"), digest("r6h1", "p2")), jdbc.queryForList(
                "select psw from sys_pwdrecord where loginname = 'r6h1' order by updatetime desc", String.class));
        // Saving p4 trimmed p1's record, so p1 is accepted now.
        postJson(token, URL, Map.of("oldPwd", "p4", "newPwd", "p1")).andExpect(status().isOk());
    }
}
