/*
 * Stores, lists, copies, downloads and deletes attachments keyed by functype, busiid and busiType.
 * For each functype it chooses between database rows through SysAttachMentMapper and files under
 * the ATTACHPATH parameter folder. Each storage operation consults isSaveToDB first, so a functype
 * must keep one storage mode for its stored attachments to stay reachable. In file mode
 * getRealPath builds functype/busiid/busiType under the base folder, and checkInside rejects any
 * folder or file name that normalizes outside its parent. The only instance state is the injected
 * mapper, and parameters are read through AdminUtil each time they are needed.
 */
package com.almevel.admin.attachmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.attachmanage.mapper.SysAttachMentMapper;
import com.almevel.admin.attachmanage.model.AttachDownLoad;
import com.almevel.admin.attachmanage.model.SysAttachMentModel;
import com.almevel.common.base.ActiveUserService;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.DateUtil;
import com.almevel.common.util.FileUtil;
import com.almevel.common.util.StringUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AttachManageService extends BaseService<SysAttachMentModel> {

    private final static Logger log = LoggerFactory.getLogger(AttachManageService.class);

    /**
     * Folder name that copyfile and the public getRealPath substitute for an empty busiType.
     */
    private static final String DEFAULT_PATH = "default";

    @Autowired
    private SysAttachMentMapper<SysAttachMentModel> sysAttachMentMapper;

    @Override
    public SysAttachMentMapper<SysAttachMentModel> getMapper() {
        return sysAttachMentMapper;
    }

    /**
     * Saves one uploaded file and returns errorCode, which is empty on success or "0" after an
     * IOException, plus a readable fileSize. The extension is the text after the last dot,
     * lowercased, so "Plan.DOCX" yields "docx"; a name without a dot is compared whole. The
     * extension must appear in the comma-separated fileType parameter.
     */
    public Map<String, String> upload(SysAttachMentModel entity, MultipartFile mf) {
        String fileSize = "";
        String errorCode = "";
        try {
            String filetype = mf.getOriginalFilename().substring(mf.getOriginalFilename().lastIndexOf('.') + 1,
                mf.getOriginalFilename().length()).toLowerCase();
            String[] filetypeArr = AdminUtil.queryParamValue("fileType").split(",");
            if (!Arrays.asList(filetypeArr).contains(filetype)) {
                throw new BusinessException("限制上传文件类型");
            }
            if (isSaveToDB(entity.getFunctype())) {
                entity.setUploadtime(DateUtil.getCurTime());
                // Upload time and operator are stamped only in database mode; file mode keeps just
                // the file on disk.
                entity.setUploadoper(ActiveUserService.readActiveUser().getAccount());
                entity.setAttachname(mf.getOriginalFilename());

                long fsize = mf.getSize();
                // Also sets attachsizeStr, which becomes the returned fileSize.
                entity.setAttachsize(fsize);
                fileSize = entity.getAttachsizeStr();
                entity.setFilecontent(mf.getBytes());

                // An existing row found with these entity values is updated; otherwise a new row
                // is inserted.
                SysAttachMentModel old = sysAttachMentMapper.queryOne(entity);
                if (old != null) {
                    sysAttachMentMapper.update(entity);
                } else {
                    sysAttachMentMapper.insert(entity);
                }
            } else {
                String fileName = mf.getOriginalFilename();//文件名
                String real_path = getRealPath(entity);//文件路径
                File file = new File(real_path);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Rejects a file name that leaves the folder after normalization, such as "../x",
                // or that resolves to the folder itself, such as an empty name.
                checkInside(real_path, real_path + File.separator + fileName);
                file = new File(real_path + File.separator + fileName);
                mf.transferTo(file);

                fileSize = FileUtil.getFileSizeStr(file.length());
            }
        } catch (IOException e) {
            log.error("文件上传失败", e);
            errorCode = "0";
        }
        Map<String, String> rstMap = new HashMap<>();
        rstMap.put("errorCode", errorCode);
        rstMap.put("fileSize", fileSize);
        return rstMap;
    }


    /**
     * 复制附件文件
     */
    public void copyfile(SysAttachMentModel oldEntity, SysAttachMentModel newEntity) {
        // Both functypes must match because the storage mode is chosen from the old one and
        // applied to both sides.
        if (StringUtil.isEmpty(oldEntity.getFunctype())) {
            throw new BusinessException("原附件大类funcType不能为空");
        }
        if (StringUtil.isEmpty(oldEntity.getBusiid())) {
            throw new BusinessException("原附件业务主键busiId不能为空");
        }
        if (StringUtil.isEmpty(newEntity.getFunctype())) {
            throw new BusinessException("新附件大类funcType不能为空");
        }
        if (StringUtil.isEmpty(newEntity.getBusiid())) {
            throw new BusinessException("新附件业务主键busiId不能为空");
        }
        if (!oldEntity.getFunctype().equals(newEntity.getFunctype())) {
            throw new BusinessException("原附件大类与新附件大类属性值必须一致");
        }
        if (StringUtil.isEmpty(oldEntity.getBusiType())) {
            oldEntity.setBusiType(DEFAULT_PATH);
        }
        if (StringUtil.isEmpty(newEntity.getBusiType())) {
            newEntity.setBusiType(DEFAULT_PATH);
        }
        //清除掉之前的文件
        delete(newEntity);
        // In database mode each row listed for the old keys is re-keyed in memory and inserted as
        // a new row, and the old rows stay.
        List<SysAttachMentModel> oldlist;
        if (isSaveToDB(oldEntity.getFunctype())) {
            oldlist = queryList(oldEntity);
            for (SysAttachMentModel entity : oldlist) {
                entity.setFunctype(newEntity.getFunctype());
                entity.setBusiid(newEntity.getBusiid());
                entity.setBusiType(newEntity.getBusiType());
                sysAttachMentMapper.insert(entity);
            }
        } else {
            String oldpath = getRealPath(oldEntity);
            String newpath = getRealPath(newEntity);
            // delete(newEntity) removes one named file only: the new folder's earlier files go here.
            FileUtil.deletePath(newpath);
            try {
                // Copies the whole old busiType folder into the freshly emptied new one.
                FileUtil.copyDirectory(oldpath, newpath);
            } catch ( IOException e ) {
                throw new ServiceException("复制文件出错", e);
            }
        }
    }

    /***
     * 获取文件存储的地址
     */
    public String getRealPath(String funcType, String busiId, String busiType) {
        // Validates before building the path; unlike the private overload, it replaces an empty
        // busiType with default, e.g. ("contract", "42", null) gives
        // ATTACHPATH/contract/42/default.
        if (StringUtil.isEmpty(funcType)) {
            throw new BusinessException("附件大类funcType不能为空");
        }
        if (StringUtil.isEmpty(busiId)) {
            throw new BusinessException("附件业务主键busiId不能为空");
        }
        SysAttachMentModel entity = new SysAttachMentModel();
        entity.setFunctype(funcType);
        entity.setBusiid(busiId);
        if (StringUtil.isEmpty(busiType)) {
            busiType = DEFAULT_PATH;
        }
        entity.setBusiType(busiType);
        return getRealPath(entity);
    }

    /**
     * Joins ATTACHPATH with functype, busiid and busiType as given, so a null part becomes the
     * text "null"; every file-mode operation builds its folder here.
     */
    private String getRealPath(SysAttachMentModel entity) {
        String base = AdminUtil.queryParamValue("ATTACHPATH") + File.separator;
        String path = base + entity.getFunctype() + File.separator + entity.getBusiid() + File.separator + entity.getBusiType();
        // Stops a functype, busiid or busiType containing ".." from climbing out of the base
        // folder.
        checkInside(base, path);
        return path;
    }

    /**
     * Both paths are made absolute and normalized before comparing, and Path.startsWith matches
     * whole name elements. With base /data/att, the target /data/att2 fails, /data/att/a/../../etc
     * normalizes to /data/etc and fails, and the base itself fails the equals test.
     */
    private static void checkInside(String base, String path) {
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new BusinessException("附件路径不合法");
        }
    }

    /**
     * 附件文件下载
     */
    public void download(SysAttachMentModel atta, HttpServletResponse response) {
        String fileName = atta.getAttachname();
        // Database mode reloads the row by the request values and hands its bytes to
        // FileUtil.getContent under the requested name; file mode writes nothing when the file is
        // missing.
        if (isSaveToDB(atta.getFunctype())) {
            atta = sysAttachMentMapper.queryOne(atta);
            if (atta == null) {
                throw new ServiceException("没有找到附件文件[" + fileName + "]");
            }
            FileUtil.getContent(fileName, response, atta.getFilecontent());
        } else {
            String real_path = getRealPath(atta);//文件路径
            checkInside(real_path, real_path + File.separator + fileName);
            File file = new File(real_path + File.separator + fileName);
            if (file.exists()) {
                FileUtil.getContent(fileName, response, real_path);
            }
        }
    }

    /***
     * 获取文件列表
     */
    public List<SysAttachMentModel> queryFileList(SysAttachMentModel atta) {
        // Database rows come from the inherited queryList; file mode lists the folder instead.
        if (isSaveToDB(atta.getFunctype())) {
            return queryList(atta);
        } else {
            return queryListNoDB(atta);
        }
    }

    /***
     * 获取文件列表
     */
    public List<AttachDownLoad> queryFileListDownLoad(SysAttachMentModel atta) {
        List<SysAttachMentModel> modelList = queryFileList(atta);
        List<AttachDownLoad> downloadList = new ArrayList<>();
        for (SysAttachMentModel model : modelList) {
            AttachDownLoad down = new AttachDownLoad();
            // The uid repeats the query's keys rather than the row's, e.g.
            // contract_42_default_plan.pdf, so a null busiType appears as "null".
            down.setUid(atta.getFunctype() + "_" + atta.getBusiid() + "_" + atta.getBusiType() + "_" + model.getAttachname());
            down.setName(model.getAttachname());
            down.setFileName(model.getAttachname());
            downloadList.add(down);
        }
        return downloadList;
    }

    private List<SysAttachMentModel> queryListNoDB(SysAttachMentModel atta) {
        String real_path = getRealPath(atta);//文件路径
        File dir = new File(real_path);
        // Creates the folder when it is missing, so listing a new busiid leaves an empty folder
        // behind.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] allFile = dir.listFiles();
        List<SysAttachMentModel> fileList = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; that case and an empty
        // folder both give an empty list.
        if (allFile == null || allFile.length == 0) {
            return fileList;
        }
        for (File file : allFile) {
            // Only the name and the size label are filled; the keys are left unset.
            SysAttachMentModel data = new SysAttachMentModel();
            data.setAttachname(file.getName());
            data.setAttachsizeStr(FileUtil.getFileSizeStr(file.length()));
            fileList.add(data);
        }
        return fileList;
    }

    /**
     * 附件文件删除
     */
    public void delete(SysAttachMentModel atta) {
        // Database mode passes the whole model to the mapper's delete; file mode removes only the
        // file named by attachname.
        if (isSaveToDB(atta.getFunctype())) {
            sysAttachMentMapper.delete(atta);
        } else {
            String real_path = getRealPath(atta);//文件路径
            String filename = atta.getAttachname();
            checkInside(real_path, real_path + File.separator + filename);
            File file = new File(real_path + File.separator + filename);
            // A missing file is skipped silently.
            if (file.exists()) {
                FileUtil.delFileByName(real_path, filename);
            }
        }
    }

    /***
     * 删除附件文件夹
     */
    public void deleteSubType(String funcType, String busiPk) {
        SysAttachMentModel atta = new SysAttachMentModel();
        atta.setFunctype(funcType);
        atta.setBusiid(busiPk);
        if (isSaveToDB(funcType)) {
            sysAttachMentMapper.delete(atta);
        } else {
            // busiType is unset, so the path ends in "null": its parent is the busiid folder, holding every sub-type.
            FileUtil.deletePath(new File(getRealPath(atta)).getParent());
        }

    }

    /**
     * 是否保存到数据库
     *
     * @param funcType
     * @return
     */
    private Boolean isSaveToDB(String funcType) {
        // Any value other than "no" in any letter case, including null, selects database storage,
        // so an unconfigured functype is stored in the database.
        String isSaveToDB = AdminUtil.queryParamProp("ATTACHFUNCTYPE", funcType);
        if ("no".equalsIgnoreCase(isSaveToDB)) {
            return false;
        }
        return true;
    }

}
