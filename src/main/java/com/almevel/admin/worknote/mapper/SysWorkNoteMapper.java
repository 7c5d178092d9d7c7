package com.almevel.admin.worknote.mapper;

import com.almevel.admin.worknote.model.SysWorkNoteModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysWorkNoteMapper<T> extends BaseMapper<SysWorkNoteModel> {
	public void insertWork(SysWorkNoteModel relation);
	
	public List<SysWorkNoteModel> getMainNoteOracle(SysWorkNoteModel relation);
	
	public List<SysWorkNoteModel> getMainNoteDb2(SysWorkNoteModel relation);
	
	public List<SysWorkNoteModel> getMainNoteMysql(SysWorkNoteModel relation);
	
	public SysWorkNoteModel getNote(SysWorkNoteModel relation);
	
	public void delNote(SysWorkNoteModel relation);
	
	public int queryWorkNoteCount(SysWorkNoteModel relation);
	
}
