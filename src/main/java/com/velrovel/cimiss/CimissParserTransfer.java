/*
 * Start and stop do nothing, so each run is one runParser call with the task's parser, folder,
 * regex and subfolder flag.
 */
package com.velrovel.cimiss;

import com.velrovel.CollectMain;

/**
 * CIMISS 采集任务：运行任务的解析类（解析类自己取数据），见 CollectMain.runParser
 */
public class CimissParserTransfer extends CimissTransfer {
	@Override
	public void onStart() {
		// 解析类自己连接与取数，开始前无需操作
	}

	@Override
	public void onGet() {
		CollectMain.runParser(fparserClass, fnativeAddress, fregExp, fIsIteDir);
	}

	@Override
	public void onStop() {
		// 无连接需要关闭
	}
}
