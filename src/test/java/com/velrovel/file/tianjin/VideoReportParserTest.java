package com.velrovel.file.tianjin;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velrovel.TestTransfer;

/** 视频转换：ffmpeg 现做 1 秒的小 avi，解析类在其旁边转出可播放的 flv */
public class VideoReportParserTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Scanner in = new Scanner(p.getInputStream()).useDelimiter("\\A");
		String out = in.hasNext() ? in.next() : "";
		assertEquals(out, 0, p.waitFor());
		return out.trim();
	}

	@Test
	public void aviBecomesFlvBesideIt() throws Exception {
		String avi = new File(dir.getRoot(), "camera1.avi").getPath();
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", avi);
		new TestTransfer().invoke("com.velrovel.file.tianjin.VideoReportParser", avi);
		assertEquals("flv1|flv", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=format_name",
				"-of", "default=nw=1:nk=1", avi.replace(".avi", ".flv")).replace('\n', '|'));
	}
}
