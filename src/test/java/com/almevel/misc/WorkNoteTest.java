/*
 * Exercises the work-note endpoints as signed-in users. In the first test, a note id is taken from
 * getNote with an empty id, then the note is saved, searched, paged, read back and deleted, and
 * each step relies on rows the earlier ones wrote. A unique tag in contentMemo lets the searches
 * find only this run's notes. The second test checks that each page endpoint renders its own view
 * and model values for the calling user. The third checks that a save without noteId is refused
 * and writes nothing.
 */
package com.almevel.misc;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Work notes of the signed-in user in the current org.
 */
class WorkNoteTest extends MiscTestBase {

    @Test
    void notesAreWrittenListedReadAndDeleted() throws Exception {
        String token = login("admin");
        String tag = unique("笔记");
        // Two notes are created so that ordering and paging can be checked.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // A new note: an id from the inner codes and the work date.
            String body = mvc.perform(get("/admin/worknote/getNote").param("id", "").header("Authorization", token))
                    .andExpect(jsonPath("$.rgstDate").value("2025-01-02")).andExpect(jsonPath("$.userId").value("admin"))
                    .andReturn().getResponse().getContentAsString();
            // The new id is read from the raw body with the inherited json mapper and reused as
            // noteId in the save.
            ids[i] = json.readTree(body).get("noteId").asText();
            // Each note gets its own registration day, and a memo longer than fifteen characters
            // so that list truncation shows.
            postJson(token, "/admin/worknote/save", Map.of("noteId", ids[i], "workType", "1", "rgstDate", "2025-01-0" + (i + 1),
                    "contentMemo", tag + i + "的内容摘要超过十五个字的部分会被截断"));
        }
        // Ids drawn one after the other from the generator grow, so the second sorts after the
        // first; both ids are shown if this fails.
        assertTrue(ids[1].compareTo(ids[0]) > 0, ids[0] + " " + ids[1]);
        // Saving again replaces the note.
        postJson(token, "/admin/worknote/save", Map.of("noteId", ids[0], "workType", "2", "rgstDate", "2025-01-01", "contentMemo", tag + "0改"));

        // The tag is sent URL-encoded, so the endpoint must decode it to match. It finds both
        // notes with the later id first, and the second entry is note 0, now of workType 2 and
        // listed with that type's name.
        postJson(token, "/admin/worknote/getmainNote", Map.of("contentMemo", URLEncoder.encode(tag, StandardCharsets.UTF_8)))
                .andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[0].noteId").value(ids[1]))
                .andExpect(jsonPath("$[1].workTypeName").value("临时任务"));
        // With pageSize 1 only one of the two matches is returned, and its memo is cut to its
        // first fifteen characters followed by "...".
        postJson(token, "/admin/worknote/getnoteList", Map.of("contentMemo", tag, "pageSize", 1))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].contentMemo").value((tag + "1的内容摘要超过十五个字的部分").substring(0, 15) + "..."));
        // Reading note 0 by id shows the replaced memo, together with the org and user names
        // joined in from the seeded data.
        mvc.perform(get("/admin/worknote/getNote").param("id", ids[0]).header("Authorization", token))
                .andExpect(jsonPath("$.contentMemo").value(tag + "0改")).andExpect(jsonPath("$.orgName").value("总部"))
                .andExpect(jsonPath("$.userName").value("系统管理员"));

        // deleteNote is a GET whose body still contains the remaining note's id.
        mvc.perform(get("/admin/worknote/deleteNote").param("id", ids[0]).header("Authorization", token))
                .andExpect(content().string(containsString(ids[1])));
        // delete takes a JSON list of notes, each named by noteId.
        postJson(token, "/admin/worknote/delete", List.of(Map.of("noteId", ids[1])));
        // After both deletions the tag matches nothing.
        postJson(token, "/admin/worknote/getnoteList", Map.of("contentMemo", tag)).andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void theWorkNotePagesShowTheirValuesPerCall() throws Exception {
        String token = login("admin");
        // The add page sets operType to add and renders the caller's userId.
        mvc.perform(get("/admin/worknote/add").header("Authorization", token))
                .andExpect(view().name("admin/worknote/worknoteSerivce")).andExpect(model().attribute("operType", "add"))
                .andExpect(content().string(containsString("<dd id=\"userId\">admin</dd>")));
        // A page gets only what its own call puts in.
        mvc.perform(get("/admin/worknote/init").header("Authorization", token))
                .andExpect(view().name("admin/worknote/worknoteMain")).andExpect(model().attributeDoesNotExist("WorkNoteModel"))
                .andExpect(content().string(containsString("<dd id=\"workdate\">2025-01-02</dd>")));
        // noteList carries no operType from the earlier add call, and it renders the caller's org
        // code, the work date and the user id.
        mvc.perform(get("/admin/worknote/noteList").header("Authorization", token))
                .andExpect(view().name("admin/worknote/worknoteList")).andExpect(model().attributeDoesNotExist("operType"))
                .andExpect(content().string(containsString("<dd id=\"orgcode\">100000</dd>")))
                .andExpect(content().string(containsString("<dd id=\"workdate\">2025-01-02</dd>")))
                .andExpect(content().string(containsString("<dd id=\"userId\">admin</dd>")));
        // insert ignore lets the user row survive reruns. The user belongs to another org, which
        // shows that the page reads the caller's own org and account rather than the admin's.
        jdbc.update("insert ignore into sys_user (account, loginname, cnname, orgcode) values ('t_noter', 't_noter', 'noter', '000000')");
        mvc.perform(get("/admin/worknote/noteList").header("Authorization", login("t_noter")))
                .andExpect(content().string(containsString("<dd id=\"orgcode\">000000</dd>")))
                .andExpect(content().string(containsString("<dd id=\"userId\">t_noter</dd>")));
        // checkNote reuses the note service view and echoes the given id as checkNoteId.
        mvc.perform(get("/admin/worknote/checkNote").param("id", "N1").param("value", "view").header("Authorization", token))
                .andExpect(view().name("admin/worknote/worknoteSerivce"))
                .andExpect(content().string(containsString("<dd id=\"checkNoteId\">N1</dd>")));
    }

    @Test
    void aNoteWithoutIdIsRefused() throws Exception {
        String token = login("admin");
        String tag = unique("无编号");
        // The refusal message names noteid, and the count below shows that no row with the tag was
        // written.
        assertRefused("noteid", () -> postJson(token, "/admin/worknote/save", Map.of("contentMemo", tag)));
        assertEquals(0, jdbc.queryForObject("select count(*) from sys_work_note where contentmemo = ?", Integer.class, tag));
    }
}
