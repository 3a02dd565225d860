/*
 * Holds one file-comparison result. state is a free string, and nothing here checks that it is one
 * of the two expected values.
 */
package com.velrovel.file.model;

/**
 * 文件比对结果: file name, renamed name and state (FileUtils.STATE_ADD / STATE_OVERRIDE).
 */
public class ComparFileEntity {

	private String name;
	private String reName;
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getReName() {
		return reName;
	}

	public void setReName(String reName) {
		this.reName = reName;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
