/*
 * Checked exception with the standard constructor set, so callers must catch or declare it, unlike
 * the unchecked ServiceException family.
 */
package com.almevel.common.exception;

public class NoRollbackException  extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public NoRollbackException(String err) {
		super(err);        
	}
	
	public NoRollbackException(String message, Exception e){
		super(message, e);
	}
	
	public NoRollbackException(Throwable ex) {
		super(ex);        
	}
	
	public NoRollbackException(String message, Throwable cause){
		super(message,cause);
	  }
	
	/**
	 * Message and cause both stay null.
	 */
	public NoRollbackException(){
		super();
	}

}
