package com.almevel.admin.excelmanage.model;

import java.util.List;

/**
 * Pairs an ImpmTypeConfigModel with a list of ImportColumnConfigModel entries; both stay null
 * until their setters run.
 */
public class DataAndList {
	private ImpmTypeConfigModel	typeconfigmode;
	private List<ImportColumnConfigModel> colunconfigmodel;

	public ImpmTypeConfigModel getTypeconfigmode() {
		return typeconfigmode;
	}

	public void setTypeconfigmode(ImpmTypeConfigModel typeconfigmode) {
		this.typeconfigmode = typeconfigmode;
	}

	public List<ImportColumnConfigModel> getColunconfigmodel() {
		return colunconfigmodel;
	}

	public void setColunconfigmodel(List<ImportColumnConfigModel> colunconfigmodel) {
		this.colunconfigmodel = colunconfigmodel;
	}
}
