/*
 * Copies upstream sea-area forecasts into tbl_data_ocean_area only when the upstream modification
 * time changes. Two runs for one time store the two areas once. A new time adds a second group,
 * and the first group stays as it was.
 */
package com.velrovel.database.tianjin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.velrovel.TestDb;
import com.velrovel.TestTransfer;
import com.velrovel.TestUpstream;

public class SynOceanAreaTableTest {
	/**
	 * Groups copied rows by fforTime. The min and max fsign of 1 and 12 match the area numbers in
	 * the two station names.
	 */
	private static String copied() {
		return TestDb.rows("select fforTime, count(*) n, min(fsign) a, max(fsign) b, min(fweather) w from [tj_source].[dbo].[tbl_data_ocean_area] group by fforTime order by fforTime").toString();
	}

	@Test
	public void copiedOnceUntilTheModificationTimeMovesOn() throws Exception {
		TestDb.start();
		TestUpstream.start("insert into [zyservers].[dbo].[预报内容修改时间] values ('2026-06-01 08:00:00')",
				"insert into [zyservers].[dbo].[预报内容]([ID],[站点名称],[预报种类ID],[天气],[排序]) values (1,'渤海第1海区',1,'晴',1),(2,'黄海第12海区',1,'多云',2)");
		new TestTransfer().invoke("com.velrovel.database.tianjin.SynOceanAreaTable");
		// The second run sees the same modification time and must add nothing, leaving n=2.
		new TestTransfer().invoke("com.velrovel.database.tianjin.SynOceanAreaTable");
		String first = "{fforTime=2026-06-01 08:00:00, n=2, a=1, b=12, w=多云}";
		assertEquals("[" + first + "]", copied());
		TestUpstream.start("insert into [zyservers].[dbo].[预报内容修改时间] values ('2026-06-01 14:00:00')",
				"insert into [zyservers].[dbo].[预报内容]([ID],[站点名称],[天气]) values (1,'渤海第1海区','雨'),(2,'黄海第12海区','雪')");
		new TestTransfer().invoke("com.velrovel.database.tianjin.SynOceanAreaTable");
		assertEquals("[" + first + ", {fforTime=2026-06-01 14:00:00, n=2, a=1, b=12, w=雨}]", copied());
	}
}
