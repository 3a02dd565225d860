/*
 * Plain holder of CIMISS account and service settings; its setters perform no checks.
 */
package com.velrovel.cimiss.pasom.pojo;

/**
 * CIMISS 接口账号信息, read from the cimiss info table.
 */
public class Cimiss {

	private String userId;
	private String userPwd;
	private String wsdl;
	private String targetNamespace;
	/**
	 * The timeout is kept as text, so any numeric use must parse it, as WebsUtil does with its own
	 * setting.
	 */
	private String timeoutInMilliSeconds;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getWsdl() {
		return wsdl;
	}

	public void setWsdl(String wsdl) {
		this.wsdl = wsdl;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public String getTimeoutInMilliSeconds() {
		return timeoutInMilliSeconds;
	}

	public void setTimeoutInMilliSeconds(String timeoutInMilliSeconds) {
		this.timeoutInMilliSeconds = timeoutInMilliSeconds;
	}
}
