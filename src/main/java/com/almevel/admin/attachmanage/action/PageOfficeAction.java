package com.almevel.admin.attachmanage.action;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.admin.attachmanage.model.SysFilePrintInfoModel;
import com.almevel.admin.attachmanage.service.AttachManageService;
import com.almevel.admin.attachmanage.service.PageOfficeService;
import com.almevel.common.annotation.Auth;
import com.almevel.common.auth.AuthCacheService;
import com.almevel.common.auth.AuthUtil;
import com.almevel.common.base.BaseAction;
import com.almevel.common.login.ActiveUser;
import com.zhuozhengsoft.pageoffice.FileSaver;
import com.zhuozhengsoft.pageoffice.OfficeVendorType;
import com.zhuozhengsoft.pageoffice.OpenModeType;
import com.zhuozhengsoft.pageoffice.PDFCtrl;
import com.zhuozhengsoft.pageoffice.PageOfficeCtrl;
import com.zhuozhengsoft.pageoffice.wordwriter.DataRegion;
import com.zhuozhengsoft.pageoffice.wordwriter.WordDocument;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * 在线预览图片、pdf、word、excel
 */
@Controller
@RequestMapping("admin/pageOffice")
public class PageOfficeAction extends BaseAction{
	
	/**
	 * Used to find the cached logged-in user from the request token; that user name is passed to
	 * webOpen.
	 */
	@Autowired
    private AuthCacheService authCacheService;
	@Autowired
	private PageOfficeService pageOfficeService;
	/**
	 * Used only by saveFile to write edited content back when files are kept in the database.
	 */
	@Autowired
	AttachManageService attachManageService;
	
	/**
	 * @param functype 关联模块
	 * @param busiid 业务ID
	 * @param busiType 业务类型
	 * @param filename 文件名称
	 * @param printWord 是否补打印标记  true:明确标记为补打印，包含word则走补打印流程，非word则走预览流程；false:非补打印 
	 * @param editType　编辑标识，为update时是编辑模式，其他为只读
	 */
	@RequestMapping("init")
	@Auth(verifyLogin=false, verifyURL=false)
	public ModelAndView init(String functype, String busiid, String busiType, String filename, String printWord, String editType, HttpServletRequest request, HttpServletResponse response){
		
		String token = AuthUtil.getTokenValue(request);
		ActiveUser user = authCacheService.readActiveUser(token);
		// With no cached user, username stays empty and is still passed to webOpen.
		String username = "";
		if (user != null)
		{
			username = user.getUserName();
		}
		// Every branch forwards to this same view and differs only in the context entries it adds.
		String url="readOffice";
		Map<String,Object> context=new HashMap<String,Object>();
		response.setCharacterEncoding("utf-8");			
		
		try {
			Boolean savedb =  pageOfficeService.isSaveToDB(functype);
			
			context.put("functype", functype);
			context.put("busiid", busiid);
			context.put("busiType", busiType);
			context.put("savedb", savedb);
			
			filename = URLDecoder.decode(filename,"UTF-8");
			String fileSuffix = pageOfficeService.getFileSuffix(filename);// 文件后缀
			String filepath = pageOfficeService.getFilePath(functype, busiid, busiType, filename);
			context.put("filepath", filepath);
			context.put("fileSuffix", fileSuffix);
			context.put("filename", filename);
			
			boolean isEdit = false;// 是否编辑
			// Only the exact value "update" turns on edit mode; any other value, including null,
			// gives read-only.
			if("update".equals(editType)){
				isEdit = true;
			}
			
			String urlfilename = URLEncoder.encode(filename,"UTF-8");// 对文件名进行encode，防止中文引起乱码
			// The query keys match the fields of SysAttachMentModel that openstream binds, which
			// lets the service locate the same attachment.
			String openstreamurl = "openstream?functype="+functype +"&busiid="+busiid+
					"&busiType="+busiType+"&attachname="+urlfilename;// 读取数据库里的流
			
			// These suffix checks are case-sensitive, unlike the ones in the last branch. In this
			// branch printWord and editType are ignored, so the file is always shown for viewing.
			if("pdf".equals(fileSuffix) || "jpg".equals(fileSuffix) || "png".equals(fileSuffix)){
				PDFCtrl poCtrl = new PDFCtrl(request);
				// The client control talks to the PageOffice server handler at this path, so it
				// must be set in every branch.
				poCtrl.setServerPage(request.getContextPath() + "/api/poserver.zz");
				
				//========开始设置PDF阅读器工具栏 begin====================================
				
				poCtrl.addCustomToolButton("打印", "Print()", 6);
			    // Each button takes a caption, a client-side JavaScript function and an icon
			    // index; "-" entries with no function are separators.
			    poCtrl.addCustomToolButton("隐藏/显示书签", "SetBookmarks()", 0);
			    poCtrl.addCustomToolButton("-", "", 0);
			    poCtrl.addCustomToolButton("实际大小", "SetPageReal()", 16);
			    poCtrl.addCustomToolButton("适合页面", "SetPageFit()", 17);
			    poCtrl.addCustomToolButton("适合宽度", "SetPageWidth()", 18);
			    poCtrl.addCustomToolButton("-", "", 0);
			    poCtrl.addCustomToolButton("首页", "FirstPage()", 8);
			    poCtrl.addCustomToolButton("上一页", "PreviousPage()", 9);
			    poCtrl.addCustomToolButton("下一页", "NextPage()", 10);
			    poCtrl.addCustomToolButton("尾页", "LastPage()", 11);
			    poCtrl.addCustomToolButton("-", "", 0);
				
			    poCtrl.setJsFunction_AfterDocumentOpened("AfterDocumentOpenedPdf()");
			    
			  //========结束设置PDF阅读器工具栏 end====================================
			    if(savedb){
			    	poCtrl.webOpen(openstreamurl);
			    }else{
				    poCtrl.webOpen("file://" + filepath);
			    }
				// The tag id must equal the id passed to getHtmlCode on the next call.
				poCtrl.setTagId("PageOfficeCtrl1"); //此行必须
				
				context.put("pageoffice", poCtrl.getHtmlCode("PageOfficeCtrl1"));
				context.put("printInfo", "");
				
			} else if("true".equals(printWord) && ("doc".equals(fileSuffix) || "docx".equals(fileSuffix) || "wps".equals(fileSuffix))){

				// 生成打印编号和打印记录
				String printid = AdminUtil.getNextId("printId");
				// A fresh print id is taken for every request to this branch; it goes into the
				// context, into printInfo and into the document itself.
				context.put("printid", printid);
				
				// 生成水印的文件
				String newfilepath = pageOfficeService.printFile(request);
	
				// Carries the same identifiers as the stream URL plus the print id. Note the key
				// here is lowercase busitype.
				String printInfo = "functype=" + functype + "&busiid=" + busiid + "&busitype="
						+ busiType + "&attachname=" + urlfilename + "&printid=" + printid;
	
				context.put("printInfo", printInfo);
				// 显示文件
			    PageOfficeCtrl poCtrl = new PageOfficeCtrl(request);
				poCtrl.setServerPage(request.getContextPath() + "/api/poserver.zz");
				
				//读取word格式的机制
				WordDocument wordDoc = new WordDocument();
				// The file actually opened is newfilepath. The original document is inserted into
				// its PO_p1 region with the [word]path[/word] markup, and the PO_printinfo region
				// receives the print id.
				DataRegion printRegion = wordDoc.openDataRegion("PO_p1");
				if(savedb){
					printRegion.setValue("[word]"+openstreamurl+"[/word]");// 这里是向word标签载入文件，格式为[word]文件路径[/word]
				}else{
					printRegion.setValue("[word]"+"file://" + filepath + "[/word]");// 这里是向word标签载入文件，格式为[word]文件路径[/word]
				}
				
				DataRegion printDataRegion = wordDoc.openDataRegion("PO_printinfo");					
				printDataRegion.setValue(printid);// 将打印的编号写入
	
				// The writer has to be attached before webOpen, because its data regions are
				// applied when the document is opened.
				poCtrl.setWriter(wordDoc);
				poCtrl.setCaption(filename);
				// Toolbars and copying are turned off, so the watermarked print view can only be
				// read or printed.
				poCtrl.setOfficeToolbars(false);
				poCtrl.setCustomToolbar(false);
				
				poCtrl.setAllowCopy(false);
				poCtrl.setJsFunction_AfterDocumentOpened("AfterDocumentOpened");
				poCtrl.webOpen("file://" + newfilepath, OpenModeType.docReadOnly, username);// 只读打开带水印的文件
							
				poCtrl.setTagId("PageOfficeCtrl1"); // 此行必须
				
				context.put("pageoffice", poCtrl.getHtmlCode("PageOfficeCtrl1"));
				
			}else{
				//其余word、excel、ppt在线预览或编辑
				PageOfficeCtrl poCtrl = new PageOfficeCtrl(request);
				poCtrl.setServerPage(request.getContextPath() + "/api/poserver.zz");
				// In edit mode the title bar, menu bar and a Save button are added, and the Save
				// button posts to the save URL built below.
				if(isEdit){// 编辑时设置保存地址
					
					poCtrl.setTitlebar(true); //显示标题栏
					poCtrl.setMenubar(true); //显示菜单栏
					poCtrl.setTimeSlice(30); //自动检测编辑软件是否在运行的时间间隔
					poCtrl.addCustomToolButton("保存", "Save", 1);//自定义保存按钮
					
					// saveFile decodes the encoded filename again; functype, busiid and busiType
					// are inserted as they are.
					String saveurl = "/api/admin/pageOffice/save?functype="+functype +
							"&busiid="+busiid+"&busiType="+busiType+
							"&filename="+urlfilename;
					poCtrl.setSaveFilePage(saveurl);
				}
			    // The single flag isEdit controls the toolbars, copying, right-click and
			    // double-click together.
			    poCtrl.setOfficeToolbars(isEdit);// 仅编辑时显示Office工具条				    
			    poCtrl.setOfficeVendor(OfficeVendorType.AutoSelect);        
			    poCtrl.setCustomToolbar(isEdit);// 仅编辑时显示自带菜单
			    //读取word格式的机制
				WordDocument wordDoc = new WordDocument();
				
				//非编辑时禁用鼠标右键弹出的快捷菜单
				wordDoc.setDisableWindowRightClick(!isEdit);
				
				//非编辑时禁止用户对Word文档标题和正文双击的默认功能
				wordDoc.setDisableWindowDoubleClick(!isEdit);
				
				poCtrl.setWriter(wordDoc);
				poCtrl.setAllowCopy(isEdit);
				poCtrl.setJsFunction_AfterDocumentOpened("AfterDocumentOpened");
				
				//显示数据库或磁盘中的文件
				if(savedb){
										
				    // Each suffix group picks its open mode. vsd and mpp always open in NormalEdit
				    // whatever isEdit is, and a suffix outside these groups leads to no webOpen
				    // call.
				    if("xls".equalsIgnoreCase(fileSuffix)||"xlsx".equalsIgnoreCase(fileSuffix) || "et".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen(openstreamurl, isEdit ? OpenModeType.xlsNormalEdit : OpenModeType.xlsReadOnly, username);// 打开数据库中的文件
				    }else if("doc".equalsIgnoreCase(fileSuffix)||"docx".equalsIgnoreCase(fileSuffix) || "wps".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen(openstreamurl, isEdit ? OpenModeType.docNormalEdit : OpenModeType.docReadOnly, username);// 打开数据库中的文件
				    }else if("ppt".equalsIgnoreCase(fileSuffix)||"pptx".equalsIgnoreCase(fileSuffix) || "dps".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen(openstreamurl, isEdit ? OpenModeType.pptNormalEdit : OpenModeType.pptReadOnly, username);
				    }else if("vsd".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen(openstreamurl, OpenModeType.vsdNormalEdit, username);
				    }else if("mpp".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen(openstreamurl, OpenModeType.mppNormalEdit, username);
				    }
				    
				}else{
				    // Same suffix-to-mode mapping as above, with the disk path in place of the
				    // stream URL.
				    if("xls".equalsIgnoreCase(fileSuffix)||"xlsx".equalsIgnoreCase(fileSuffix) || "et".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen("file://" + filepath, isEdit ? OpenModeType.xlsNormalEdit : OpenModeType.xlsReadOnly, username);
				    }else if("doc".equalsIgnoreCase(fileSuffix)||"docx".equalsIgnoreCase(fileSuffix) || "wps".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen("file://" + filepath, isEdit ? OpenModeType.docNormalEdit : OpenModeType.docReadOnly, username);
				    }else if("ppt".equalsIgnoreCase(fileSuffix)||"pptx".equalsIgnoreCase(fileSuffix) || "dps".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen("file://" + filepath, isEdit ? OpenModeType.pptNormalEdit : OpenModeType.pptReadOnly, username);
				    }else if("vsd".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen("file://" + filepath, OpenModeType.vsdNormalEdit, username);
				    }else if("mpp".equalsIgnoreCase(fileSuffix)){
				    	poCtrl.webOpen("file://" + filepath, OpenModeType.mppNormalEdit, username);
				    }
				}
				
				poCtrl.setTagId("PageOfficeCtrl1"); // 此行必须
				
				context.put("pageoffice", poCtrl.getHtmlCode("PageOfficeCtrl1"));
			}
			
		} catch (UnsupportedEncodingException e) {
			// Only encoding errors are caught; the view is still forwarded with whatever context
			// was filled before the failure.
			e.printStackTrace();
		}
		return forward(url, context);
	}
	
	// 数据库读取文件
	@RequestMapping("openstream")
	@Auth(verifyURL=false)
	public void openstream(SysAttachMentModel atta, HttpServletRequest request,
			HttpServletResponse response) throws UnsupportedEncodingException {
			// atta is bound from the openstream URL's query parameters, and the service writes the
			// file content to the response.
			pageOfficeService.download(atta, response);
	}
	
	@RequestMapping("print")
	@Auth(verifyLogin=false, verifyURL=false)
	public void print(SysFilePrintInfoModel printInfoModel, HttpServletRequest request,
			HttpServletResponse response){
			
		    // The model is bound from request parameters; a success message is sent once the
		    // record has been added.
		    pageOfficeService.addPrintInfo(printInfoModel);
		    sendSuccessMessage(response);
	
	}
	
	// 编辑时保存文件至数据库或磁盘
	@RequestMapping("/save")
	public void saveFile(HttpServletRequest request, HttpServletResponse response,
			String functype, String busiid, String busiType, String filename) throws UnsupportedEncodingException {

		
		// FileSaver reads the document the client control uploaded; it is closed at the end so the
		// control receives its reply.
		FileSaver fs = new FileSaver(request, response);	
		filename = URLDecoder.decode(filename,"UTF-8");
		Boolean savedb =  pageOfficeService.isSaveToDB(functype);
		// Looks up the storage mode again from functype, so the save goes to the store init read
		// from.
		if(savedb){// 数据库保存
						
			SysAttachMentModel data = new SysAttachMentModel();
			data.setFunctype(functype);
			data.setBusiid(busiid);
			data.setBusiType(busiType);
			data.setAttachname(filename);
			// The uploaded bytes and their size replace the content of the attachment that has the
			// same four identifying fields.
			data.setFilecontent(fs.getFileBytes());
			data.setAttachsize((long)fs.getFileSize());
			
			attachManageService.update(data);
			
		}else{
			// Passing null as the filename gives the module's directory; the file name is then
			// joined onto it.
			String filepath = pageOfficeService.getFilePath(functype, busiid, busiType, null);// 文件所在目录
			String target = filepath+ File.separator + filename;
			// Writes only when the target resolves inside that directory; otherwise nothing is
			// saved, but the saver is still closed.
			if(isInsideFolder(filepath, target)){
				fs.saveToFile(target);
			}
		}
		
		fs.close();
	}
	
	/**
	 * Both paths are made absolute and normalized so ".." segments collapse. For example, folder
	 * /data/a with target /data/a/../b/x.doc normalizes to /data/b/x.doc and returns false.
	 * Path.startsWith compares whole name elements, so /data/ab/x is not inside /data/a, and a
	 * target equal to the folder also returns false.
	 */
	private boolean isInsideFolder(String folder, String target) {
		Path base = new File(folder + File.separator).toPath().toAbsolutePath().normalize();
		Path file = new File(target).toPath().toAbsolutePath().normalize();
		return file.startsWith(base) && !file.equals(base);
	}
}
