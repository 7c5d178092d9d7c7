/*
 * Command-line entry for running a batch outside the web application. It reads the optional -bank,
 * -batch, -date and -c flags, loads the Spring XML context, runs the startup CommandLineRunner
 * beans, then hands a BatchBaseRunInfo to batchRunService.batchStartByJar. The call-mode string
 * passed in by main tells automatic launches apart from manual ones, and BatchManual reuses
 * autoStart with its own mode. Spring must be started before any bean lookup, because both
 * autoMethod and getServiceBean read the context that SpringContext.start registers.
 */
package com.almevel.admin.batchmanage.batchMain;

import com.almevel.admin.batchmanage.batchService.BatchRunService;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.model.BatchBaseRunInfo;
import com.almevel.common.util.LogUtil;
import com.almevel.common.util.ServiceAssistant;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.CommandLineRunner;

/**
 * 批处理命令行启动入口
 */
public class BatchAuto {
    public static void main(String[] args) {
        autoStart(args, "nonappAuto");
    }

    /**
     * Flags match case-insensitively and may come in any order, and if a flag repeats, its last
     * value wins. Any exception, including a failure to load Spring or to start the batch, is
     * logged rather than thrown, so main still returns normally.
     */
    public static void autoStart(String[] args,String batchCallModel) {
        try {
            String batchId = null;
            String bankId = null;
            String batchDate = null;
            boolean isContinue = false;
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                // Help returns before Spring is loaded, so nothing else runs.
                if ("-h".equalsIgnoreCase(arg) || "-help".equalsIgnoreCase(arg)) {
                    usage();
                    return;
                }
                if ("-c".equalsIgnoreCase(arg) || "-continue".equalsIgnoreCase(arg)) {
                    isContinue = true;
                }
                if ("-bank".equalsIgnoreCase(arg)) {
                    // A value flag given as the last argument has no value, so the usage text is
                    // printed and nothing starts.
                    if (!(i + 1 < args.length)) {
                        wrongUsage(args);
                        return;
                    }
                    bankId = args[i + 1];
                }
                if ("-batch".equalsIgnoreCase(arg)) {
                    if (!(i + 1 < args.length)) {
                        wrongUsage(args);
                        return;
                    }
                    batchId = args[i + 1];
                }
                if ("-date".equalsIgnoreCase(arg)) {
                    if (!(i + 1 < args.length)) {
                        wrongUsage(args);
                        return;
                    }
                    batchDate = args[i + 1];
                }
            }
            BatchTools.print("批处理程序开始启动，请稍候");
            SpringContext.start("spring-batch.xml");
            autoMethod();
            BatchRunService batchRunService = (BatchRunService) ServiceAssistant.getServiceBean("batchRunService");
            // Flags that were not given stay null here.
            BatchBaseRunInfo batchBaseRunInfo = new BatchBaseRunInfo(bankId, batchDate, batchId,batchCallModel);
            batchRunService.batchStartByJar(batchBaseRunInfo, isContinue);
        } catch (Exception e) {
            LogUtil.logger.error("批次出现异常", e);
        }
    }
    /**
     * 启动时自动调用的方法
     */
    private static void autoMethod() throws Exception{
        // Runs every CommandLineRunner bean with a single empty argument, in map order. The batch
        // auto-start runner is skipped because it would resume application batches and schedule
        // timed jobs, apart from the single run started by autoStart.
        Map<String, CommandLineRunner> autoBeanMap = ServiceAssistant.getApplicationContext().getBeansOfType(CommandLineRunner.class);
        for (String beanId : autoBeanMap.keySet()) {
            //跳过批次启动方法
            if ("batchAutoStartService".equals(beanId)){
                continue;
            }
            autoBeanMap.get(beanId).run("");
        }
    }

    private static void usage() {
        BatchTools.print("参数说明：-h[elp] -c[ontinue] -bank 法人行号 -batch 批次代码 -date 批次日期");
        BatchTools.print("所有参数均非必须");
        BatchTools.print("-h[elp]：显示帮助，指定后忽略其他参数；");
        BatchTools.print("-c[ontinue]：进行断点续跑，用于批次进程被强制停止后的续跑；");
        BatchTools.print("-bank 法人行号：不指定时使用全部法人行；");
        BatchTools.print("-batch 批次代码：不指定时使用第一个没有自动发起时间的批次；");
        BatchTools.print("-date 批次日期：不指定时使用应用系统工作日期；");
    }

    private static void wrongUsage(String[] args) {
        BatchTools.print("调用方式错误！");
        BatchTools.print("实际指定参数：" + StringUtils.join(args, " "));
        usage();
    }
}
