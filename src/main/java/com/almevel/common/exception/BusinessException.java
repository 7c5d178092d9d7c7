/*
 * Unchecked exception, since it extends the runtime ServiceException, for an operation that cannot
 * go ahead, with the usual message and cause constructor forms.
 */
package com.almevel.common.exception;

public class BusinessException  extends ServiceException {
	
	private static final long serialVersionUID = 1L;
	
	public BusinessException(String err) {
		super(err);        
	}
	
	public BusinessException(String message, Exception e){
		super(message, e);
	}
	
	public BusinessException(Throwable ex) {
		super(ex);        
	}
	
	public BusinessException(String message, Throwable cause){
		super(message,cause);
	  }
	
	/**
	 * With no arguments it carries a fixed Chinese message saying execution conditions are not
	 * met.
	 */
	public BusinessException(){
		super("不满足执行条件，不能继续执行！");
	}

}
