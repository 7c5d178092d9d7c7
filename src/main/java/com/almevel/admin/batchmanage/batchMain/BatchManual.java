/*
 * Manual launch entry: same flags as BatchAuto, different call mode.
 */
package com.almevel.admin.batchmanage.batchMain;

/**
 * 手动发起批次的命令行入口，参数同 BatchAuto
 */
public class BatchManual extends BatchAuto{

    public static void main(String[] args) {
        autoStart(args, "nonappHand");
    }
}
