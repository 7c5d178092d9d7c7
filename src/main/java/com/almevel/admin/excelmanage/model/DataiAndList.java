package com.almevel.admin.excelmanage.model;

import java.util.List;

/**
 * Pairs an ImpmTypeConfigModel with a list of ImportColunnConfigModel entries; both stay null
 * until their setters run.
 */
public class DataiAndList {
	private ImpmTypeConfigModel	typeconfigmode;
	private List<ImportColunnConfigModel> colunconfigmodel;

	public ImpmTypeConfigModel getTypeconfigmode() {
		return typeconfigmode;
	}

	public void setTypeconfigmode(ImpmTypeConfigModel typeconfigmode) {
		this.typeconfigmode = typeconfigmode;
	}

	public List<ImportColunnConfigModel> getColunconfigmodel() {
		return colunconfigmodel;
	}

	public void setColunconfigmodel(List<ImportColunnConfigModel> colunconfigmodel) {
		this.colunconfigmodel = colunconfigmodel;
	}
}
