/*
 * Converts the AVI files among the given paths with VideoTranslate, writing each result into the
 * source's folder under a name with "avi" replaced by "flv".
 */
package com.velrovel.file.tianjin;

import com.velrovel.AbstractParser;
import com.velrovel.util.Config;
import com.velrovel.util.VideoTranslate;
import com.velrovel.util.date.SourceFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoReportParser extends AbstractParser{

	@Override
	public void parse(List<String> list) {
		List<SourceFile> sourceFiles = new ArrayList<SourceFile>();
		for(int i =0;i<list.size();i++){
			SourceFile sourceFile = new SourceFile();
			String filepath = list.get(i);
			sourceFile.setFilePath(filepath);
			sourceFile.setName(filepath.substring(filepath.lastIndexOf(File.separator)+1,filepath.length()));
			// This is a substring match on the name, and paths are used as given, so they must
			// already use the platform separator.
			if(sourceFile.getName().contains("avi")){
			sourceFiles.add(sourceFile);
			}
		}
		videoTranslate(sourceFiles);
	}
	
	public void videoTranslate(List<SourceFile> sourceFiles){
		VideoTranslate translator = new VideoTranslate(Config.get("video.config", "D:/voc/files/application/video/config.ini"));
		if(sourceFiles != null && sourceFiles.size()>0){
			for(int i=0;i<sourceFiles.size();i++){
				SourceFile sf = sourceFiles.get(i);
				String path = sf.getFilePath().substring(0, sf.getFilePath().lastIndexOf(File.separator)+1);
				// replace changes every "avi" in the name, so "davi.avi" becomes "dflv.flv".
				translator.convert(sf.getFilePath(),path+sf.getName().replace("avi", "flv"));
			}
		}
	}

}
