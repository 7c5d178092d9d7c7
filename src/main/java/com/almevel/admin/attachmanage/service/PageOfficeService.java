/*
 * Serves attachment features on top of AttachManageService. It lists attachment names for a
 * functype, busiid and busiType, builds checked file paths under ATTACHPATH, and streams a
 * database-stored attachment with a content type picked from its extension. It also records who
 * printed or downloaded a file. Storage mode follows the same ATTACHFUNCTYPE rule as
 * AttachManageService, and paths use the same functype/busiid/busiType layout.
 */
package com.almevel.admin.attachmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.model.SysFilePrintInfoModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.SystemUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.stereotype.Service;

/** 
* 附件操作
*/
@Service
public class PageOfficeService {

    @Autowired
	private AttachManageService attachManageService;

    @Autowired
	private FilePrintInfoService filePrintInfoService;
	
	/**
	 * 获取相关附件信息
	 * @param functype 
	 * @param busiid
	 * @param busiType
	 * @return
	 * @throws BusinessException
	 */
	public List<String> queryAttachInfoByMatch(String functype, String busiid, String busiType) throws BusinessException {
		List<String> fileList;
		// An empty busiid returns an empty list before any storage or path check, so the busiid
		// error in getFilePath is not reached from here.
		if(StringUtils.isEmpty(busiid)){
			fileList = new ArrayList<String>();//第一次因为还没有业务数据，所有没有值，直接返回空
		} else {
			if(isSaveToDB(functype)){
				fileList = queryFileListToDb(functype, busiid, busiType);
			} else {
				// busiType goes into the path as given, and a null becomes the folder name "null".
				String filePath = getFilePath(functype, busiid, busiType, null);//文件路径
				fileList = queryFileList(filePath);
			}
		}
		return fileList;
	}
	

	/**
	 * 获取文件列表
	 * @param functype
	 * @param busiid
	 * @param busiType
	 * @return
	 */
	private List<String> queryFileListToDb(String functype, String busiid, String busiType){
		List<String> fileList = new ArrayList<String>();
		SysAttachMentModel atta = new SysAttachMentModel();
        atta.setFunctype(functype);
        atta.setBusiid(busiid);
        atta.setBusiType(busiType);
        // Uses AttachManageService's inherited queryList and keeps only the attachment names.
        List<SysAttachMentModel> list = attachManageService.queryList(atta);
        for (SysAttachMentModel sysAttachMentModel : list) {
			fileList.add(sysAttachMentModel.getAttachname());
		}
        return fileList;
	}
	/**
	 * 获取文件列表
	 * @param filePath
	 * @return
	 */
	private List<String> queryFileList(String filePath){
		File filePathDir = new File(filePath);
		if (!filePathDir.exists()) {
			// Creates the folder first when it is missing; names come back in listFiles order,
			// which is not sorted.
			filePathDir.mkdirs();
		}
		File[] files = filePathDir.listFiles();
		List<String> list= new ArrayList<String>();
		for(int i = 0; i< files.length; i++){
			list.add(files[i].getName());
		}
		return list;
	}
	
	
	/**
	 * 根据文件夹名获取文件路径
	 * @param functype 
	 * @param busiid 
	 * @param busiType 
	 * @param filename  可选参数
	 * @return
	 * @throws BusinessException
	 */
	public String getFilePath(String functype, String busiid, String busiType, String filename) throws BusinessException {
		if(StringUtils.isEmpty(functype)){
			throw new BusinessException("附件类型不能为空");
		}
		if(StringUtils.isEmpty(busiid)){
			throw new BusinessException("业务主键不能为空，请先保存业务信息");
		}

		// Builds the same layout with the same check as AttachManageService.getRealPath, plus a
		// second check that filename stays inside the folder. For example, base /data/att with
		// ("contract", "42", "main", "a.doc") gives /data/att/contract/42/main/a.doc, while
		// filename "../b.doc" is rejected.
		String base = AdminUtil.queryParamValue("ATTACHPATH")+File.separator;
		String dir = base+functype+File.separator+busiid+File.separator+busiType;
		checkInside(base, dir);
		if(filename == null || "".equals(filename)){
			return dir;
		} else {
			String path = dir+File.separator+filename;
			checkInside(dir, path);
			return path;
		}
	}

	/**
	 * The normalized target must lie strictly below the normalized base, as in
	 * AttachManageService.checkInside.
	 */
	private static void checkInside(String base, String path) throws BusinessException {
		Path basePath = Paths.get(base).toAbsolutePath().normalize();
		Path target = Paths.get(path).toAbsolutePath().normalize();
		if (!target.startsWith(basePath) || target.equals(basePath)) {
			throw new BusinessException("附件路径不合法");
		}
	}
	
	/**
	 * 获取文件后缀
	 * @param filename
	 * @return
	 * @throws BusinessException
	 */
	public String getFileSuffix(String filename) throws BusinessException{
		// Takes the text after the last dot, lowercased, e.g. "Plan.DOCX" gives "docx"; a name
		// without a dot returns the whole name lowercased, and a null name throws
		// NullPointerException.
		return filename.substring(filename.lastIndexOf('.') + 1, filename.length()).toLowerCase();
	}

	
	/**
	 * 获取打印模板文档路径
	 * @param request
	 * @return
	 */
	public String printFile( HttpServletRequest request) {
		// The request is not read; the template path is the web root path with conTemplate.doc
		// appended directly.
		return SystemUtil.getWebRootPath() + "conTemplate.doc";
	}
	
	/**
	 * 是否保存到数据库
	 * @param funcType
	 * @return
	 */
	public Boolean isSaveToDB(String funcType){
		// Any value other than "no" in any letter case, including null, means database storage.
		String isSaveToDB = AdminUtil.queryParamProp("ATTACHFUNCTYPE", funcType);
		if ("no".equalsIgnoreCase(isSaveToDB)) {
			return false;
		}
		return true;
	}
	
    /**
     * 附件文件下载
     * 
     */
    public void download(SysAttachMentModel atta, HttpServletResponse response) {
        try {
            // The name arrives URL-encoded and is decoded as UTF-8, e.g. "a%20b.pdf" becomes "a
            // b.pdf"; the decoded name replaces attachname, so the lookup uses it.
            String fileName = URLDecoder.decode(atta.getAttachname(),"UTF-8");  
            String fileSuffix = getFileSuffix(fileName);

            atta.setAttachname(fileName);
            // Always reads from the database, whatever isSaveToDB returns for the functype.
            atta = attachManageService.queryOne(atta);
            if (atta == null) {
                throw new ServiceException("没有找到附件文件[" + fileName + "]");
            }
            int fileSize = atta.getFilecontent().length;
            // 重置文件包含的任何缓冲区和输出缓冲区的流。   
            response.reset();
            // 根据要下载文件的类型来设定下载文件的类型   
            if ("pdf".equals(fileSuffix)) {
                response.setContentType("application/pdf");
            } else if ("doc".equals(fileSuffix)||"docx".equals(fileSuffix)||"wps".equals(fileSuffix)) {
                response.setContentType("application/msword");
            } else if ("xls".equalsIgnoreCase(fileSuffix)||"xlsx".equalsIgnoreCase(fileSuffix)||"et".equalsIgnoreCase(fileSuffix)) {
                response.setContentType("application/x-excel");
            } else if ("ppt".equalsIgnoreCase(fileSuffix)||"pptx".equalsIgnoreCase(fileSuffix)||"dps".equalsIgnoreCase(fileSuffix)) {
                response.setContentType("application/ms-powerpoint");
            } else if ("vsd".equalsIgnoreCase(fileSuffix)||"vsdx".equalsIgnoreCase(fileSuffix)) {
                response.setContentType("application/x-vsd");
            } else if ("mpp".equalsIgnoreCase(fileSuffix)) {
                response.setContentType("application/vnd.ms-project");
            }
            // The content types above are matched on the lowercased suffix, and an unlisted suffix
            // leaves none set; Spring's ContentDisposition encodes the UTF-8 name, so non-ASCII
            // file names survive.
            response.setHeader("Content-Disposition", ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
            response.setContentLength(fileSize);
            response.getOutputStream().write(atta.getFilecontent());
            response.getOutputStream().flush();
        } catch (IOException e) {
            // IO failures are only printed; the caller receives no error.
            e.printStackTrace();
        }
    }


	/**
	 * 添加打印下载记录
     * @param printInfoModel
     */
    public void addPrintInfo(SysFilePrintInfoModel printInfoModel){
		// Time, organisation and account are overwritten from the clock and the active user;
		// functype, busiid, busitype, attachname and printid come from the caller.
		printInfoModel.setPrinttm(DateUtil.dateToStr(new Date(), DateUtil.DATETIME_PATTERN));
		printInfoModel.setPrintdept(ActiveUserService.readActiveUser().getCurOrgCode());
		printInfoModel.setPrintperson(ActiveUserService.readActiveUser().getAccount());
		filePrintInfoService.insert(printInfoModel);
	}
}
