/*
 * Models a tree of periods that hold grades, which in turn hold subjects, and offers a lookup that
 * finds a grade anywhere in that tree by its id.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SubjectResp implements Serializable {

	public ArrayList<PeridChilds> peridChildses ;

	/**
	 * These are non-static inner classes, so creating one needs an enclosing instance, as in
	 * resp.new PeridChilds(), and serializing one also serializes the objects that enclose it.
	 */
	public class PeridChilds implements Serializable{
		public String periodId ;
		public String periodName ;
		public ArrayList<ChildOut> childs ;
		
		public class ChildOut implements Serializable{
			public String gradeId ;
			public String gradeName ;
			public ArrayList<Child> childs ;
			
			public class Child implements Serializable{
				public String subjectId ;
				public String subjectName ;
				/**
				 * choosPos is an int, so it reads 0 until assigned.
				 */
				public int choosPos ;
			}
		}
		
	}
	
	/**
	 * Scans periods in list order and the grades within each in order, returning the first grade
	 * whose gradeId equals the argument. If two periods both list grade "7", the earlier period's
	 * entry wins. Returns null when resp is null, its list is null or empty, or nothing matches.
	 * gradeId must be non-null because equals is called on it.
	 */
	public static final PeridChilds.ChildOut getPeridChidls(String gradeId,SubjectResp resp){
		if(resp!=null&&resp.peridChildses!=null&&resp.peridChildses.size()>0){//non-null
			for(int i=0;i<resp.peridChildses.size();i++){
				ArrayList<PeridChilds.ChildOut> childsesOut = resp.peridChildses.get(i).childs ;
				if(childsesOut!=null&&childsesOut.size()>0){
					for(int j=0;j<childsesOut.size();j++){
						if(gradeId.equals(childsesOut.get(j).gradeId)){
							return childsesOut.get(j) ;
						}
					}
				}
			}
		}
		return null ;
	}
}
