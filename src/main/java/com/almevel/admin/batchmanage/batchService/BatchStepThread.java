package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.BatchParamMap;
import com.almevel.admin.batchmanage.batchUtil.BatchTools;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;

public class BatchStepThread implements Runnable {

	private SysBatchControlModel batch;
	private BatchMonitorThread batchSteper;
	private BatchParamMap paramMap;	

	 public BatchStepThread(SysBatchControlModel batch,BatchParamMap paramMap,BatchMonitorThread steper) {
	  this.batch = batch;
	  this.paramMap=paramMap;
	  this.batchSteper = steper;
	}

	@Override
	public void run() {
		try {
			Thread.currentThread().setName(batch.getStepId());
			BatchTools.doExecStep(batch, paramMap);
		} finally {
			synchronized (batchSteper) {
				batchSteper.removeThread(batch, Thread.currentThread());
				batchSteper.finishAddOne();
				batchSteper.notify();
			}
		}
	}
}
