/*
 * Holds a page of practice records with page number, page size, total pages and total records,
 * plus two label strings, time1 and time2. The records are instances of the inner class
 * PracticeHistoryListBean; the list and labels are set and returned as they are, with no copying
 * or checks.
 */
package com.cylalix.hxx.practicenew.bean;

import java.util.List;

/**
 * 练习历史的一页; 界面上按天分组时, 每组也用它装当天的记录 (time1 日, time2 月)
 */
public class PracticeHistoryBean {

	/**
	 * Paging values are ints that default to 0, so an unset totalPage reads as 0 pages.
	 */
	private int page;
	private int pageSize;
	private int totalPage;
	private int totalRecord;
	/**
	 * Null until setData is called; getData hands back that same list.
	 */
	private List<PracticeHistoryListBean> data;
	private String time1;
	private String time2;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public List<PracticeHistoryListBean> getData() {
		return data;
	}

	public void setData(List<PracticeHistoryListBean> data) {
		this.data = data;
	}

	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}

	/**
	 * 一条练习记录
	 */
	public class PracticeHistoryListBean {

		/**
		 * The record type is a non-static inner class, so each record holds a hidden reference to
		 * an enclosing PracticeHistoryBean, and outside code must write outer.new
		 * PracticeHistoryListBean() to make one. Counts are ints that default to 0, and nothing
		 * here checks that right_count, wrong_count and giveup_count add up to all_count.
		 */
		private int all_count;
		/**
		 * create_time is the raw string; time1 and time2 are separate fields and are not derived
		 * from it here.
		 */
		private String create_time;
		private int giveup_count;
		private String grade_name;
		/**
		 * id is an int, while the other identifiers in these records are strings.
		 */
		private int id;
		private String name;
		private int right_count;
		private String school_name;
		private String source_code;
		private String source_name;
		private String title_name;
		private String usercode;
		private int wrong_count;
		private String subject_name;
		private String subject_code;

		public int getAll_count() {
			return all_count;
		}

		public void setAll_count(int all_count) {
			this.all_count = all_count;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setGiveup_count(int giveup_count) {
			this.giveup_count = giveup_count;
		}

		public void setGrade_name(String grade_name) {
			this.grade_name = grade_name;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getRight_count() {
			return right_count;
		}

		public void setRight_count(int right_count) {
			this.right_count = right_count;
		}

		public void setSchool_name(String school_name) {
			this.school_name = school_name;
		}

		public String getSource_code() {
			return source_code;
		}

		public void setSource_code(String source_code) {
			this.source_code = source_code;
		}

		public void setSource_name(String source_name) {
			this.source_name = source_name;
		}

		public String getTitle_name() {
			return title_name;
		}

		public void setTitle_name(String title_name) {
			this.title_name = title_name;
		}

		public void setUsercode(String usercode) {
			this.usercode = usercode;
		}

		public void setWrong_count(int wrong_count) {
			this.wrong_count = wrong_count;
		}

		public String getSubject_name() {
			return subject_name;
		}

		public void setSubject_name(String subject_name) {
			this.subject_name = subject_name;
		}

		public void setSubject_code(String subject_code) {
			this.subject_code = subject_code;
		}

	}
}
