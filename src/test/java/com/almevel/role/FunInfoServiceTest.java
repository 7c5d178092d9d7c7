/*
 * Calls FunInfoManageService and SysFunOrgInfoService directly and checks the tables and the URL
 * cache they keep up. The tests cover a menu function saved with its buttons and organisation
 * links, then edited and deleted. They also cover the menus, buttons and allowed URLs a user gets
 * from its roles and organisation, and the replacement of a function's organisation links beneath
 * one organisation. Test functions use prefixed codes, and dropMenus removes those left by an
 * earlier run at the start and again at the end.
 */
package com.almevel.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almevel.admin.funmanage.model.MenuItem;
import com.almevel.admin.funmanage.model.SysFunButtonInfoModel;
import com.almevel.admin.funmanage.model.SysFunInfoModel;
import com.almevel.admin.funmanage.service.FunInfoManageService;
import com.almevel.admin.funmanage.service.SysFunOrgInfoService;
import com.almevel.admin.nounmanage.model.DictTree;
import com.almevel.common.interceptor.RequestFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The menu-function services no endpoint calls: FunInfoManageService and SysFunOrgInfoService, through the context.
 */
class FunInfoServiceTest extends RoleTestBase {

    @Autowired
    private FunInfoManageService funInfoManageService;

    @Autowired
    private SysFunOrgInfoService sysFunOrgInfoService;

    /**
     * Builds a leaf function under system at level 2 with URL admin/<code>; each button id becomes
     * a button whose URL is that URL plus /<id>. The edit flag is left unset, so callers set 'add'
     * for a new function, and a save without it edits.
     */
    private static SysFunInfoModel menu(String funccode, String funcname, List<String> orgcodes, String... buttonids) {
        SysFunInfoModel menu = new SysFunInfoModel();
        menu.setFunccode(funccode);
        menu.setFuncname(funcname);
        menu.setParentcode("system");
        menu.setOrderno(90);
        menu.setLeaf("1");
        menu.setLevelcode(2);
        menu.setUrl("admin/" + funccode);
        menu.setOrgcodeList(orgcodes);
        List<SysFunButtonInfoModel> buttons = new ArrayList<>();
        for (String buttonid : buttonids) {
            SysFunButtonInfoModel button = new SysFunButtonInfoModel();
            button.setButtonid(buttonid);
            button.setButtonname("按钮" + buttonid);
            button.setButtonurl("admin/" + funccode + "/" + buttonid);
            buttons.add(button);
        }
        menu.setButtonList(buttons);
        return menu;
    }

    /** Removes the functions whose code starts with the prefix, with their buttons, grants and organisation links. */
    private void dropMenus(String prefix) {
        // Buttons and role-button rows go first, then each remaining function through the service,
        // then any organisation links still left, including those of functions no longer in
        // sys_funinfo.
        jdbc.update("delete from sys_funbuttoninfo where funccode like ?", prefix + "%");
        jdbc.update("delete from sys_rolebutton where funccode like ?", prefix + "%");
        for (String funccode : jdbc.queryForList("select funccode from sys_funinfo where funccode like ?", String.class, prefix + "%")) {
            funInfoManageService.deleteByCode(funccode);
        }
        jdbc.update("delete from sys_funorginfo where funccode like ?", prefix + "%");
    }

    /**
     * Searches one level only: the child with the key under a root carrying the parent key, or
     * null when that root has no children or no such child.
     */
    private static DictTree child(List<DictTree> tree, String parent, String key) {
        for (DictTree root : tree) {
            if (parent.equals(root.getKey()) && root.getChildren() != null) {
                for (DictTree c : root.getChildren()) {
                    if (key.equals(c.getKey())) {
                        return c;
                    }
                }
            }
        }
        return null;
    }

    @Test
    void aMenuIsSavedWithItsOrganisationsAndButtonsThenDeleted() {
        dropMenus("r6fa");
        branches();
        SysFunInfoModel menu = menu("r6fa", "测试菜单", List.of("R6B1", "R6B2"), "b1", "b2");
        menu.setSundataEditType("add");
        funInfoManageService.save(menu);

        assertEquals("测试菜单", child(funInfoManageService.getFunTree(), "system", "r6fa").getTitle());
        assertTrue(funInfoManageService.queryAllFun().stream().anyMatch(f -> "admin/r6fa".equals(f.getAttributes())));
        assertEquals(List.of("b1", "b2"), funInfoManageService.queryButtons("r6fa").stream().map(SysFunButtonInfoModel::getButtonid).toList());
        assertTrue(authCacheService.readAllUrl().containsAll(List.of("admin/r6fa", "admin/r6fa/b1", "admin/r6fa/b2")));
        assertEquals(List.of("R6B1", "R6B2"), sysFunOrgInfoService.getAllOrgListByFunccode("r6fa"));
        // Saving adds one authflag '0' row for each role and button, so with two buttons the count
        // is twice the number of roles.
        int roles = jdbc.queryForObject("select count(*) from sys_role", Integer.class);
        assertEquals(roles * 2, jdbc.queryForObject("select count(*) from sys_rolebutton where funccode = 'r6fa' and authflag = '0'",
                Integer.class));

        // an edit takes the function from every role and resets the buttons and organisations it is given
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope) values ('sysadmin', 'r6fa', 'all')");
        // Same code without the add flag, so the save edits, keeping one organisation and button
        // b1.
        SysFunInfoModel edit = menu("r6fa", "改过的菜单", List.of("R6B1"), "b1");
        funInfoManageService.save(edit);
        assertEquals("改过的菜单", child(funInfoManageService.getFunTree(), "system", "r6fa").getTitle());
        // The sysadmin grant made just above is gone after the edit.
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_roleright where funccode = 'r6fa'", Integer.class));
        assertEquals(List.of("b1"), funInfoManageService.queryButtons("r6fa").stream().map(SysFunButtonInfoModel::getButtonid).toList());
        assertEquals(List.of("R6B1"), sysFunOrgInfoService.getAllOrgListByFunccode("r6fa"));
        // an edit without an organisation list or buttons leaves none of either
        SysFunInfoModel bare = menu("r6fa", "改过的菜单", null);
        bare.setButtonList(null);
        funInfoManageService.save(bare);
        assertEquals(List.of(), sysFunOrgInfoService.getAllOrgListByFunccode("r6fa"));
        assertEquals(List.of(), funInfoManageService.queryButtons("r6fa"));
        // The dropped button's URL leaves the URL cache too.
        assertFalse(authCacheService.readAllUrl().contains("admin/r6fa/b1"));

        // A fresh grant, so the delete can be seen removing it.
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope) values ('sysadmin', 'r6fa', 'all')");
        funInfoManageService.deleteByCode("r6fa");
        assertEquals(null, child(funInfoManageService.getFunTree(), "system", "r6fa"));
        assertEquals(List.of(), sysFunOrgInfoService.getAllOrgListByFunccode("r6fa"));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_roleright where funccode = 'r6fa'", Integer.class));
        assertFalse(authCacheService.readAllUrl().contains("admin/r6fa"));
        dropMenus("r6fa");
    }

    @Test
    void aUsersMenusButtonsAndUrlsFollowItsRolesAndOrganisation() throws Exception {
        dropMenus("r6fb");
        clean("r6fu");
        branches();
        user("r6fu1", "R6B1");
        user("r6fu2", "R6B2");
        jdbc.update("insert into sys_role (roleid, rolename, orgcode) values ('r6fur', 'r6fur', '000000')");
        SysFunInfoModel menu = menu("r6fb", "按机构菜单", List.of("R6B1"), "b1", "b2");
        menu.setSundataEditType("add");
        funInfoManageService.save(menu);
        // The role gets r6fb and commonmenu; only button b1 is switched on for it, so b2 stays
        // forbidden.
        jdbc.update("insert into sys_roleright (roleid, funccode, datascope) values ('r6fur', 'r6fb', 'all'), ('r6fur', 'commonmenu', 'all')");
        jdbc.update("update sys_rolebutton set authflag = '1' where roleid = 'r6fur' and funccode = 'r6fb' and buttonid = 'b1'");
        jdbc.update("insert into sys_userrole (account, roleid) values ('r6fu1', 'r6fur'), ('r6fu2', 'r6fur')");

        // The last argument is the key under which the allowed URLs are stored; readAllowedUrls
        // reads them back with the same key.
        List<MenuItem> menus = funInfoManageService.getUserFun("r6fu1", "2branch", "R6B1", "r6fu-token");
        assertEquals(List.of("commonmenu", "r6fb"), menus.stream().map(MenuItem::getId).toList());
        assertEquals("admin/r6fb", menus.get(1).getPath());
        Map<String, String> urls = authCacheService.readAllowedUrls("r6fu-token");
        // Each allowed URL maps to its function code: the function's own URL, its enabled button
        // b1 and commonmenu; b2 is absent.
        assertEquals(Map.of("admin/r6fb", "r6fb", "admin/r6fb/b1", "r6fb", "admin/commonmenu", "commonmenu"), urls);
        // the function is linked to the first branch only
        assertEquals(List.of("commonmenu"), funInfoManageService.getUserFun("r6fu2", "2branch", "R6B2", null).stream()
                .map(MenuItem::getId).toList());
        // This overload answers the function models themselves, in the same order.
        assertEquals(List.of("commonmenu", "r6fb"), funInfoManageService.getUserFun("r6fu1", "2branch", "R6B1").stream()
                .map(SysFunInfoModel::getFunccode).toList());
        // Forbidden buttons per function, keyed by the function's URL with the slash turned into
        // an underscore.
        assertEquals(Map.of("admin_r6fb", List.of("b2")), funInfoManageService.getUserCantButton("r6fu1", null));

        // the user of the request's session
        MockHttpServletRequest request = new MockHttpServletRequest();
        // A real login puts a session token on the mock request; run inside
        // RequestFilter.doFilter, the one-argument getUserFun answers r6fu1's menus from the
        // request alone.
        request.addHeader("Authorization", login("r6fu1"));
        List<List<MenuItem>> own = new ArrayList<>();
        new RequestFilter().doFilter(request, new MockHttpServletResponse(),
                (rq, rs) -> own.add(funInfoManageService.getUserFun("r6fu-token2")));
        assertEquals(List.of("commonmenu", "r6fb"), own.get(0).stream().map(MenuItem::getId).toList());
        // The same URL map is stored under the second key.
        assertEquals(urls, authCacheService.readAllowedUrls("r6fu-token2"));
        dropMenus("r6fb");
    }

    @Test
    void theOrganisationLinksUnderOneOrganisationAreReplacedAndShownAsATree() {
        jdbc.update("delete from sys_funorginfo where funccode = 'r6fc'");
        branches();
        // Starting links: 000000, which lies outside 100000, and R6B2, which lies inside it.
        jdbc.update("insert into sys_funorginfo (funccode, orgcode) values ('r6fc', '000000'), ('r6fc', 'R6B2')");
        // Saving under 100000 replaces only the links inside it. R6B2 goes and 000000 stays, so
        // the result is 000000, 100000 and R6B1.
        sysFunOrgInfoService.saveFunOrgInfo("r6fc", "100000", List.of("R6B1", "100000"));
        assertEquals(List.of("000000", "100000", "R6B1"), sysFunOrgInfoService.getAllOrgListByFunccode("r6fc"));

        // The tree for 100000 has one checked root, whose children show R6B1 as linked and R6B2 as
        // not.
        List<DictTree> tree = sysFunOrgInfoService.getOrgTreeByFunccode("r6fc", "100000");
        assertEquals(1, tree.size());
        assertEquals("100000", tree.get(0).getKey());
        assertTrue(tree.get(0).isChecked());
        assertTrue(child(tree, "100000", "R6B1").isChecked());
        assertFalse(child(tree, "100000", "R6B2").isChecked());
        jdbc.update("delete from sys_funorginfo where funccode = 'r6fc'");
    }
}
