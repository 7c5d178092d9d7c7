/*
 * Unchecked exception that the util classes use to wrap IO, parse and JSON failures with a message
 * and a cause.
 */
package com.almevel.common.exception;

/**
 * 业务层运行时异常，未声明即可抛出，由调用方或全局异常处理统一处理
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}
