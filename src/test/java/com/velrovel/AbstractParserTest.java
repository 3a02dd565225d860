/*
 * Checks AbstractParser's shared conversion rules: status-list mapping, single-code mapping,
 * turning 999999 and 999998 into '//', and building INSERT statements.
 */
package com.velrovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

/** 入库各作业共用的转换规则 */
public class AbstractParserTest {
	/**
	 * An anonymous subclass with an empty parse is enough to reach the inherited conversion
	 * methods.
	 */
	private final AbstractParser parser = new AbstractParser() {
		public void parse(List<String> lines) {
		}
	};

	@Test
	public void statusRules() {
		assertEquals("4", parser.statusTransfer("0,1,3,"));
		assertEquals("2", parser.statusTransfer("0,1,"));
		assertEquals("1", parser.statusTransfer("0,0,"));
		// The area variant adds its own cases; '0,5,' gives '5' here, a case the plain variant is
		// not tested on.
		assertEquals("3", parser.statusTransferArea("1,3,"));
		assertEquals("2", parser.statusTransferArea("0,1,"));
		assertEquals("5", parser.statusTransferArea("0,5,"));
		assertEquals("1", parser.statusTransferArea("0,0,"));
		// The arrays are paired, so in[i] must map to out[i]: 2 becomes 3, 8 becomes 9, and both 3
		// and 9 become 0.
		int[] in = { 0, 1, 2, 3, 8, 9, 12 };
		int[] out = { 0, 1, 3, 0, 9, 0, 12 };
		for (int i = 0; i < in.length; i++) {
			assertEquals(out[i], parser.statusTransferOne(in[i]));
		}
		assertEquals("//", parser.dataTransfer("999999"));
		assertEquals("//", parser.dataTransfer("999998"));
		assertEquals("12.5", parser.dataTransfer("12.5"));
	}

	@Test
	public void sqlCreateQuotesEveryValue() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("a", "O'Brien");
		row.put("b", 2);
		rows.add(row);
		// Every value is quoted, numbers included, single quotes are doubled, and the columns
		// follow the given list order, not the map's order.
		assertArrayEquals(new String[] { "INSERT INTO t (a,b) VALUES ('O''Brien', '2')" },
				parser.sqlCreate(rows, "a,b", "t", LogFactory.getLog(getClass())));
	}
}
