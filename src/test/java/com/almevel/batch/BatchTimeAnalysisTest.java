/*
 * Three runs of the base class's test batch are loaded and the time analysis endpoints are checked
 * on them. getTimeList sets each step's time in one run against its average over earlier runs from
 * a compared date, and getTimeLine gives one step's durations by date. The call helper posts form
 * parameters with the session token, and the base class deletes every row the test wrote.
 */
package com.almevel.batch;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Step times of a batch's runs (/admin/batchTimeAnalysis): a run against the runs since a compared date, and a step's
 * time line.
 */
class BatchTimeAnalysisTest extends BatchTestBase {

    /**
     * Params are read as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException
     * at the last name.
     */
    private ResultActions call(String token, String url, String... params) throws Exception {
        var request = post(url).header("Authorization", token);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }

    @Test
    void aRunIsComparedWithEarlierRunsAndAStepHasItsTimeLine() throws Exception {
        defineBatch();
        // Step 01 takes 1000 and 3000 ms in the first two runs, so its average is 2000. Step 03 is
        // missing from the second run, which leaves it one earlier time of 100 ms.
        run("2099-01-01", "success", "01", "success", 1000, "02", "success", 400, "03", "success", 100);
        run("2099-01-02", "success", "01", "success", 3000, "02", "success", 600);
        run("2099-01-03", "success", "01", "success", 4000, "02", "success", 500, "03", "success", 100, "Z", "error", 50);
        String token = login("admin");
        // Step 01 gives curtime 4000 against comtime (1000 + 3000) / 2 = 2000.0, so rate 4000 /
        // 2000 = 2.0. Step 03 averages only the run where it exists, so comtime is 100.0. Z, the
        // error step, is not among the three rows.
        call(token, "/admin/batchTimeAnalysis/getTimeList", "batchid", batch, "curdate", "2099-01-03", "comdate", "2099-01-01")
                .andExpect(jsonPath("$.length()").value(3)).andExpect(jsonPath("$[0].stepid").value(r + "01"))
                .andExpect(jsonPath("$[0].curtime").value(4000)).andExpect(jsonPath("$[0].comtime").value(2000.0))
                .andExpect(jsonPath("$[0].rate").value(2.0)).andExpect(jsonPath("$[2].comtime").value(100.0));
        // no batch: the batch of the latest run, against its first run
        call(token, "/admin/batchTimeAnalysis/getTimeList").andExpect(jsonPath("$[1].stepname").value("汇总"))
                .andExpect(jsonPath("$[1].comtime").value(500.0)).andExpect(jsonPath("$[1].rate").value(1.0));
        // nothing to compare with: the run's times alone
        call(token, "/admin/batchTimeAnalysis/getTimeList", "batchid", batch, "curdate", "2099-01-02", "comdate", "2099-01-02")
                .andExpect(jsonPath("$.length()").value(2)).andExpect(jsonPath("$[1].curtime").value(600))
                .andExpect(jsonPath("$[1].comtime").doesNotExist());
        // Step 02 has a time in all three runs (400, 600, 500), ordered by date, so the array
        // holds three values and starts at 400.
        call(token, "/admin/batchTimeAnalysis/getTimeLine", "batchid", batch, "stepid", r + "02")
                .andExpect(jsonPath("$.dateArray[2]").value("2099-01-03")).andExpect(jsonPath("$.dataArray[0]").value(400))
                .andExpect(jsonPath("$.dataArray.length()").value(3));
    }
}
