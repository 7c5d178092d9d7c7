/*
 * Declares the work-note operations that WorkRecordService calls: insert, delete, single fetch,
 * count, and one main-note list query per database type, which the service picks at run time.
 */
package com.almevel.admin.worknote.mapper;

import com.almevel.admin.worknote.model.SysWorkNoteModel;
import com.almevel.common.base.BaseMapper;

import java.util.List;

public interface SysWorkNoteMapper<T> extends BaseMapper<SysWorkNoteModel> {
	public void insertWork(SysWorkNoteModel workNote);
	
	public List<SysWorkNoteModel> getMainNoteOracle(SysWorkNoteModel workNote);
	
	public List<SysWorkNoteModel> getMainNoteDb2(SysWorkNoteModel workNote);
	
	public List<SysWorkNoteModel> getMainNoteMysql(SysWorkNoteModel workNote);
	
	public SysWorkNoteModel getNote(SysWorkNoteModel workNote);
	
	public void delNote(SysWorkNoteModel workNote);
	
	public int queryWorkNoteCount(SysWorkNoteModel workNote);
	
}
