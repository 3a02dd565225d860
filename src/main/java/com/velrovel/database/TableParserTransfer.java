package com.velrovel.database;

import com.velrovel.CollectMain;

/**
 * 数据库采集任务：运行任务的解析类（解析类自己取数据），见 CollectMain.runParser
 */
public class TableParserTransfer extends TableTransfer {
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
