/*
 * Request body for saving an editor in one call, pairing the editor header with its list of target
 * field rows; JSON binding fills both through the setters.
 */
package com.almevel.admin.sqleditor.config.model;

import java.util.List;

public class DetailAndList {
	
	private SysSqlEditDefEditorModel sysSqlEditDefEditorModel;
	/**
	 * Stays null when the JSON omits it, unlike the list fields of SysSqlEditDefEditorModel, which
	 * start empty.
	 */
	private List<SysSqlEditDefTargetModel> sysSqlEditDefTargetList;
	public SysSqlEditDefEditorModel getSysSqlEditDefEditorModel() {
		return sysSqlEditDefEditorModel;
	}
	public void setSysSqlEditDefEditorModel(SysSqlEditDefEditorModel sysSqlEditDefEditorModel) {
		this.sysSqlEditDefEditorModel = sysSqlEditDefEditorModel;
	}
	public List<SysSqlEditDefTargetModel> getSysSqlEditDefTargetList() {
		return sysSqlEditDefTargetList;
	}
	public void setSysSqlEditDefTargetList(List<SysSqlEditDefTargetModel> sysSqlEditDefTargetList) {
		this.sysSqlEditDefTargetList = sysSqlEditDefTargetList;
	}
	

}
