package com.velrovel.database;

import com.velrovel.CollectMain;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库采集任务：运行任务的解析类（解析类自己取数据），见 CollectMain.runParser
 */
public class TableParserTransfer extends TableTransfer {
	private static Log log = LogFactory.getLog(TableParserTransfer.class);

	@Override
	public void onStart() {
		log.info("【采集模块】任务 " + fid + " " + ftaskName + " 开始");
	}

	@Override
	public void onGet() {
		CollectMain.runParser(fparserClass, fnativeAddress, fregExp, fIsIteDir);
	}

	@Override
	public void onStop() {
		log.info("【采集模块】任务 " + fid + " " + ftaskName + " 结束");
	}
}
