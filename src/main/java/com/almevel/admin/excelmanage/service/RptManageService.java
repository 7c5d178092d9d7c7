/*
 * Fills Excel report templates marked up for JXLS with caller data, then either streams the result
 * as a download or stores it as a generated report. reportData does the work: it loads the
 * template bytes of the report definition, applies each comment-defined area against a context
 * built from the supplied data, optionally expands one template sheet into one sheet per item, and
 * then recomputes formulas. exportReport and generateReport both call reportData and serialise the
 * workbook through toBytes, which closes it, so a workbook must not be used after conversion. One
 * JEXL engine is configured once and reused for every report.
 */
package com.almevel.admin.excelmanage.service;

import com.almevel.admin.AdminUtil;
import com.almevel.admin.excelmanage.mapper.RptDefineMapper;
import com.almevel.admin.excelmanage.mapper.RptReportInfoMapper;
import com.almevel.admin.excelmanage.model.ReportData;
import com.almevel.admin.excelmanage.model.RptDefineModel;
import com.almevel.admin.excelmanage.model.RptReportInfoModel;
import com.almevel.common.base.BaseService;
import com.almevel.common.exception.BusinessException;
import com.almevel.common.exception.ServiceException;
import com.almevel.common.util.FileUtil;

import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.introspection.JexlPermissions;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.jxls.area.Area;
import org.jxls.area.XlsArea;
import org.jxls.builder.xls.XlsCommentAreaBuilder;
import org.jxls.command.EachCommand;
import org.jxls.command.SheetNameGenerator;
import org.jxls.common.CellRef;
import org.jxls.common.Context;
import org.jxls.expression.JexlExpressionEvaluator;
import org.jxls.formula.StandardFormulaProcessor;
import org.jxls.transform.poi.PoiContext;
import org.jxls.transform.poi.PoiTransformer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 报表管理：按报表定义中的Excel模板（JXLS模板标记）填充数据，生成、导出报表
 */
@Service
public class RptManageService extends BaseService<RptDefineModel> {
	/** 动态页签数据集合在模板中的变量名 */
	private static final String MULTIPLE_SHEET_ITEMS = "multiplesheetdataList";

	/**
	 * 模板表达式引擎：commons-jexl3 3.3起默认只能访问java等少数包中类的属性，
	 * 这里再放开本系统的类（com.almevel），模板才能取到数据对象的属性；其余设置同JXLS默认
	 */
	private static final JexlEngine JEXL_ENGINE = new JexlBuilder().silent(true).strict(false)
			.permissions(JexlPermissions.RESTRICTED.compose("com.almevel.*")).create();

	/**
	 * Returned by getMapper; backs the report definition lookup in reportData.
	 */
	@Autowired
	private RptDefineMapper<RptDefineModel> rptDefineMapper;

	/**
	 * Stores and reads generated report files keyed by report ID.
	 */
	@Autowired
	private RptReportInfoMapper<RptReportInfoModel> rptReportInfoMapper;

	@Override
	public RptDefineMapper<RptDefineModel> getMapper() {
		return rptDefineMapper;
	}

	/**
	 * 生成报表并以附件方式导出
	 * @param filename	文件名（不含扩展名）
	 * @param response	响应
	 * @param rptcode	报表编号
	 * @param domain	报表数据
	 */
	public void exportReport(String filename, HttpServletResponse response, String rptcode, ReportData domain) {
		Workbook workbook = reportData(rptcode, domain);
		// Arguments evaluate left to right, so getSuffix reads the workbook before toBytes writes
		// and closes it; a .xls template yields a .xls download.
		FileUtil.getContent(filename + getSuffix(workbook), response, toBytes(workbook));
	}

	/**
	 * 报表数据：datas 中的数据按名称放入模板；报表定义存在动态页签时，第 startsheetnum 个页签
	 * （从0起）为动态页签模板，multiplesheetdataList 中每个对象以 multiplebeanname 为名生成一个页签，
	 * 页签名依次取 multiplesheetNames，模板页签随后删除
	 * @param rptcode	报表编号
	 * @param domain	报表数据
	 * @return Workbook
	 */
	public Workbook reportData(String rptcode, ReportData domain) {
		RptDefineModel rptDefine = queryOne(rptcode);
		// A missing definition and a definition without template bytes are rejected with the same
		// message.
		if (rptDefine == null || rptDefine.getReportinfo() == null) {
			throw new BusinessException("报表模板[" + rptcode + "]不存在");
		}
		try {
			// The template bytes may be .xls or .xlsx; WorkbookFactory detects the format from the
			// content.
			Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(rptDefine.getReportinfo()));
			PoiTransformer transformer = PoiTransformer.createTransformer(workbook);
			// Each call gets its own evaluator but shares the one engine, so the widened class
			// permissions apply to every template expression.
			JexlExpressionEvaluator evaluator = new JexlExpressionEvaluator();
			evaluator.setJexlEngine(JEXL_ENGINE);
			transformer.getTransformationConfig().setExpressionEvaluator(evaluator);
			// The caller's named data becomes the root variables of the template.
			Context context = new PoiContext(domain.getDatas());
			// Stays null when the definition has no dynamic sheets, so the sheet-name comparison
			// below never matches and no sheet is deleted.
			String templateSheet = null;
			if (isTrue(rptDefine.getMultiplesheet())) {
				// startsheetnum is a zero-based sheet index; e.g. 1 selects the second sheet.
				templateSheet = workbook.getSheetName(rptDefine.getStartsheetnum());
				// The item list is registered under the fixed name that the each-command below
				// iterates.
				context.putVar(MULTIPLE_SHEET_ITEMS, domain.getMultiplesheetdataList());
			}
			List<Area> areas = new ArrayList<Area>();
			// Areas come from the JXLS comment markup in the template; each is applied at its own
			// start cell.
			for (Area area : new XlsCommentAreaBuilder(transformer).build()) {
				CellRef startCell = area.getStartCellRef();
				// Areas on the template sheet are wrapped so their content is repeated once per
				// item instead of filled once.
				if (startCell.getSheetName().equals(templateSheet)) {
					// 动态页签模板：按数据集合逐个对象输出到各自页签
					XlsArea sheetsArea = new XlsArea(area.getAreaRef(), transformer);
					// The each-command binds each item to multiplebeanname and writes it to a
					// sheet named from multiplesheetNames, starting at the area's original start
					// cell.
					sheetsArea.addCommand(area.getAreaRef(), new EachCommand(rptDefine.getMultiplebeanname(),
							MULTIPLE_SHEET_ITEMS, area, new SheetNameGenerator(domain.getMultiplesheetNames(), startCell)));
					area = sheetsArea;
				}
				// Each area is written back over its own position, so the output keeps the
				// template layout.
				area.applyAt(new CellRef(startCell.getCellName()), context);
				// Areas are kept so formulas can be processed after all data is in place.
				areas.add(area);
			}
			// Formulas are handled only after every area has been applied, because a formula may
			// reference cells produced by another area.
			for (Area area : areas) {
				area.setFormulaProcessor(new StandardFormulaProcessor());
				area.processFormulas();
			}
			// The template sheet is removed last, after its copies exist and formulas are
			// resolved.
			if (templateSheet != null) {
				transformer.deleteSheet(templateSheet);
			}
			return workbook;
		} catch (IOException e) {
			// Only I/O failures while reading or transforming the template are wrapped; the
			// message carries the report code.
			throw new ServiceException("生成报表失败:" + rptcode, e);
		}
	}

	/**
	 * 生成EXCEL报表并保存
	 * @param rptcode	报表编号
	 * @param domain	报表数据
	 * @return 报表ID
	 */
	public String generateReport(String rptcode, ReportData domain) {
		Workbook workbook = reportData(rptcode, domain);
		RptReportInfoModel reportInfo = new RptReportInfoModel();
		// The report ID is the next value of the RPTREPORTID sequence.
		reportInfo.setReportid(AdminUtil.getNextId("RPTREPORTID"));
		// toBytes closes the workbook; getSuffix afterwards only checks its class.
		reportInfo.setReportinfo(toBytes(workbook));
		reportInfo.setSuffix(getSuffix(workbook));
		// The returned ID is the key that queryRptReportInfo and deleteReport take.
		rptReportInfoMapper.insert(reportInfo);
		return reportInfo.getReportid();
	}

	/**
	 * 查询已生成的报表
	 * @param reportId	报表ID
	 */
	public RptReportInfoModel queryRptReportInfo(String reportId) {
		return rptReportInfoMapper.queryOne(reportId);
	}

	/**
	 * 删除已生成的报表
	 * @param reportId	报表ID
	 */
	public void deleteReport(String reportId) {
		rptReportInfoMapper.delete(reportId);
	}

	/**
	 * 文件扩展名：.xls 或 .xlsx，与模板格式一致
	 */
	private String getSuffix(Workbook workbook) {
		// HSSFWorkbook is the binary .xls format; any other workbook type is named .xlsx.
		return workbook instanceof HSSFWorkbook ? ".xls" : ".xlsx";
	}

	private byte[] toBytes(Workbook workbook) {
		// The workbook is declared as a resource, so it is closed after writing whether or not
		// writing succeeds; callers must not use it afterwards.
		try (Workbook wb = workbook; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			wb.write(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new ServiceException("写报表文件失败", e);
		}
	}
}
