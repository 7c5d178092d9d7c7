/*
 * Builds the empty Excel template for an import type and streams it to the browser. It loads the
 * type and its column definitions, writes one header row with each column's Chinese name at that
 * column's letter, and sends the workbook as an .xlsx file named after the type.
 */
package com.almevel.admin.excelmanage.service;

import com.almevel.admin.excelmanage.mapper.ImportColumnConfigMapper;
import com.almevel.admin.excelmanage.model.ImpmTypeConfigModel;
import com.almevel.admin.excelmanage.model.ImportColumnConfigModel;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.FileUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 数据导入与审核
 */
@Service
public class ImportAndAuditService {
	@Autowired
	private ImportColumnConfigMapper<ImportColumnConfigModel> importColumnConfigMapper;

	/**
	 * 导出导入模板：首行为各列的中文名，放在列定义的列号（如A、B）上
	 *
	 * @param response	响应
	 * @param mType		模板代码
	 */
	public void importExcelModel(HttpServletResponse response, String mType) {
		ImpmTypeConfigModel typeConfig = importColumnConfigMapper.queryImpmTypeConfigModel(mType);
		// A missing type is a business error; an existing type with no columns still yields a
		// workbook with an empty header row.
		if (typeConfig == null) {
			throw new BusinessException("模板[" + mType + "]不存在");
		}
		List<ImportColumnConfigModel> columns = importColumnConfigMapper.queryColumnList(mType);

		try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			// createSafeSheetName replaces characters Excel forbids and cuts the name to 31
			// characters, while the download file name below uses the raw name.
			Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(typeConfig.getMtypename()));
			Row header = sheet.createRow(0);
			for (ImportColumnConfigModel column : columns) {
				// Column letters become zero-based indexes (A to 0, AA to 26), so gaps leave empty
				// cells, and two columns with the same letter overwrite each other with the later
				// one kept.
				header.createCell(CellReference.convertColStringToIndex(column.getCellname()))
						.setCellValue(column.getFieldcnname());
			}
			// The whole workbook is written to memory first, so a write failure happens before any
			// file bytes reach the response.
			workbook.write(out);
			FileUtil.getContent(typeConfig.getMtypename() + ".xlsx", response, out.toByteArray());
		} catch (IOException e) {
			// The IOException is wrapped in a ServiceException with the template code in the
			// message.
			throw new ServiceException("导出模板失败:" + mType, e);
		}
	}
}
