package com.almevel.admin.batchmanage.batchService;

import com.almevel.admin.batchmanage.batchUtil.LogUtil;
import com.almevel.admin.batchmanage.model.SysBatchControlModel;
import com.almevel.common.base.BaseBatchService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 执行脚本步骤处理服务
 */
@Service
public class ShellService implements BaseBatchService {	
	
	@Override
	public void process(SysBatchControlModel batch, Map<String, String> paramMap) {

		
		// methodimpls holds the command line. Parameters are substituted before it is split on
		// whitespace into the program and its arguments, as Runtime.exec does, without a shell.
		String shellName=batch.getMethodimpls();   
		
		if(StringUtil.isEmpty(shellName)){
			throw new ServiceException("未定义待执行脚本");
		}     
		
		//内存替换参数
		shellName=StringUtil.replaceParam(shellName,paramMap);
		
		LogUtil.logScreen(batch,"执行shell脚本["+shellName+"]");
	    Process process;
		try {
			// Output and error output go to the null device, so the script never blocks on a full pipe.
			process = new ProcessBuilder(shellName.trim().split("[ \t\n\r\f]+")).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			throw new ServiceException("文件读写失败，请检查文件路径、名称及权限是否正确", e);
		}
		int exitValue;
		try {
			exitValue = process.waitFor();
		} catch (InterruptedException e) {
			process.destroy();
			throw new ServiceException("文件执行中断", e);
		}
		// Only a nonzero exit code fails the step. It is raised as BusinessException, while launch
		// and interrupt problems raise ServiceException.
		if(0!=exitValue){
			throw new BusinessException("脚本执行失败，返回码为"+ exitValue);
		}
	}
}
