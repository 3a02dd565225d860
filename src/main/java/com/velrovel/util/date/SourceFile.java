/*
 * Pairs a source file's name with its full path; the two setters are independent.
 */
package com.velrovel.util.date;

/**
 * 待解析的源文件: full path and file name.
 */
public class SourceFile {

	private String name;
	private String filePath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
