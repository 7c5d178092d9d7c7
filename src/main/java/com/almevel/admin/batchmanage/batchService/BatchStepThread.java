/*
 * Runs one batch step on its own thread and reports back to its BatchMonitorThread when the step
 * ends.
 */
package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.BatchParamMap;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;

public class BatchStepThread implements Runnable {

	private SysBatchControlModel batch;
	private BatchMonitorThread monitor;
	private BatchParamMap paramMap;	

	 public BatchStepThread(SysBatchControlModel batch,BatchParamMap paramMap,BatchMonitorThread monitor) {
	  this.batch = batch;
	  this.paramMap=paramMap;
	  this.monitor = monitor;
	}

	@Override
	public void run() {
		try {
			Thread.currentThread().setName(batch.getStepId());
			BatchTools.doExecStep(batch, paramMap);
		} finally {
			// Under the monitor's lock, the thread is removed from its tracking, the finished
			// count goes up by one and one waiting thread is woken. The finally block does this
			// even when doExecStep throws.
			synchronized (monitor) {
				monitor.removeThread(batch, Thread.currentThread());
				monitor.finishAddOne();
				monitor.notify();
			}
		}
	}
}
