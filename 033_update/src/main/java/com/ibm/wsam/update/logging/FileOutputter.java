/*
 * Collects log lines in an in-memory character buffer until setFile sends later lines to a newly
 * created file that is flushed on each line. Lines written before setFile stay only in the buffer,
 * which getBuffered returns.
 */
package com.ibm.wsam.update.logging;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FileOutputter {
	PrintWriter writer;
	CharArrayWriter chArrayWriter;

	public FileOutputter (String fileName) throws Exception {

	}
	
	public FileOutputter () {
		chArrayWriter = new CharArrayWriter();
		writer = new PrintWriter (chArrayWriter);
	}
	
	public void output (String message) {
		writer.println(message);
	}
	
	public void close(){
		writer.flush();
		writer.close();
	}

	public String getBuffered() {
		chArrayWriter.flush();
		return chArrayWriter.toString();
	}

	public void setFile(String fileName) throws IOException{
			File file = new File (fileName);
			FileWriter fileWriter = new FileWriter(file);
			writer = new PrintWriter (fileWriter, true);
	}
}
