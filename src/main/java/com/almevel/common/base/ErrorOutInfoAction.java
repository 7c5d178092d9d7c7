package com.almevel.common.base;

import com.almevel.common.annotation.Auth;

import jakarta.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Where BatchInterceptor redirects a refused handler that returns a value: answers with the status it is given.
 */
@RestController
public class ErrorOutInfoAction extends BaseAction {

	@Auth(verifyLogin = false, verifyURL = false)
	@RequestMapping("/errorOutInfo")
	public void errorOutInfo(@RequestParam("errorStatus") int errorStatus, HttpServletResponse response) {
		response.setStatus(errorStatus);
	}
}
