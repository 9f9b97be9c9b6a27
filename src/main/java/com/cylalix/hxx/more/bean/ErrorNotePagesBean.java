package com.cylalix.hxx.more.bean;

/**
 * One error-note record of a ResolveBean page: the record is a ResolveListBean.
 */
public class ErrorNotePagesBean extends ResolveListBean {

}
