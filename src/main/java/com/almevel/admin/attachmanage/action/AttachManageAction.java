/*
 * Spring MVC controller that serves attachment upload, download, inline image viewing, listing and
 * deletion under admin/attachmanage. Each handler passes the bound or JSON-read SysAttachMentModel
 * to AttachManageService and writes the result through BaseAction's sendData or
 * sendSuccessMessage. Every handler is marked @Auth(verifyURL = false). An oversized upload raises
 * MaxUploadSizeExceededException, which the local exception handler answers with error code "1"
 * and the allowed size in megabytes.
 */
package com.almevel.admin.attachmanage.action;

import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.service.AttachManageService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.base.BaseAction;
import com.almevel.common.util.DoubleUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.web.servlet.MultipartProperties;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 附件管理类
 */
@Controller
@RequestMapping("admin/attachmanage")
public class AttachManageAction extends BaseAction {

    /**
     * Performs every attachment operation; this controller only adapts requests and responses.
     */
    @Autowired
    private AttachManageService attachManageService;

    /** 上传大小限制：Servlet 容器报出超限时不带上限值（为 -1），取 spring.servlet.multipart.max-file-size */
    @Autowired
    private MultipartProperties multipartProperties;

    /**
     * 上传附件
     * 
     * @param response HttpServletResponse
     * @param request HttpServletRequest
     * @param entity SysAttachMentModel
     */
    @PostMapping(value = "upload")
    @Auth(verifyURL = false)
    public void upload(HttpServletResponse response, HttpServletRequest request,
            SysAttachMentModel entity) {
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        // The client must send the file under the part name "_attachFile"; the other form fields
        // bind into entity.
        MultipartFile mfile = multipartRequest.getFile("_attachFile");
        sendData(response, this.attachManageService.upload(entity, mfile));
    }

    /**
     * 下载附件
     * 
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param atta SysAttachMentModel
     */
    @PostMapping(value = "download")
    @Auth(verifyURL = false)
    public void download(HttpServletRequest request, HttpServletResponse response,
            @RequestBody SysAttachMentModel atta) {
        this.attachManageService.download(atta, response);
    }

    /**
     * 查看图片
     * 
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @param atta 附件信息
     */
    @RequestMapping(value = "showImage")
    @Auth(verifyURL = false)
    public void showImage(HttpServletRequest request, HttpServletResponse response,
            SysAttachMentModel atta) {
        // Set before the service writes the body, because headers can no longer change once the
        // response is committed.
        response.setContentType("image/*");
        this.attachManageService.download(atta, response);
    }

    /**
     * 得到文件列表.
     * 
     * @param atta SysAttachMentModel
     * @param response HttpServletResponse
     */
    @PostMapping(value = "queryList")
    @Auth(verifyURL = false)
    public void queryList(@RequestBody SysAttachMentModel atta, HttpServletResponse response) {
        // Filters on whichever fields of atta the caller filled in.
        sendData(response, this.attachManageService.queryFileListDownLoad(atta));
    }

    /**
     * 删除文件
     * 
     * @param atta SysAttachMentModel
     * @param response HttpServletResponse
     */
    @PostMapping(value = "delete")
    @Auth(verifyURL = false)
    public void delete(@RequestBody SysAttachMentModel atta, HttpServletResponse response) {
        this.attachManageService.delete(atta);
        // Only reached when delete throws nothing, so success is never reported for a failed
        // delete.
        sendSuccessMessage(response);
    }

    /**
     * 上传文件超过大小限制时返回错误码和允许的最大文件大小（M）
     */
    @ExceptionHandler(value = MaxUploadSizeExceededException.class)
    public void handleException(MaxUploadSizeExceededException e, HttpServletResponse response) {
        Map<String, Object> errorMap = new HashMap<>();
        // A negative reported limit falls back to the configured max-file-size. Dividing by 1024.0
        // keeps the fraction: 10485760 bytes gives 10.0, and 1572864 bytes gives 1.5 before
        // formatting with pattern "0".
        String fileSize =
                DoubleUtil.doubleToStr((e.getMaxUploadSize() < 0 ? multipartProperties.getMaxFileSize().toBytes()
                        : e.getMaxUploadSize()) / 1024.0 / 1024.0, "0") + "M";
        // Returned as data, not as an HTTP error status, so the client must check errorCode.
        errorMap.put("errorCode", "1");
        errorMap.put("fileSize", fileSize);
        sendData(response, errorMap);
    }

}
