/*
 * Wraps a list of WrongListNewBean entries and, unlike the other beans here, is not Serializable.
 */
package com.cylalix.hxx.more.bean;

import java.util.ArrayList;

public class WrongListResp {
	
	public ArrayList<WrongListNewBean> datas ;
	
}
