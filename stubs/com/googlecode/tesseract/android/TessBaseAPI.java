/*
 * Stand-in for tess-two's TessBaseAPI, whose native Android libraries don't load on a JVM: only
 * the members CameraPreview calls, handing the work on to the tesseract command (Debian's
 * tesseract-ocr) with the tessdata under the given data path.
 */
package com.googlecode.tesseract.android;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TessBaseAPI {

	private String tessdata, language;
	private File image;
	private final List<String> variables = new ArrayList<String>();

	public boolean init(String datapath, String language) {
		this.tessdata = new File(datapath, "tessdata").getPath();
		this.language = language;
		return new File(tessdata, language + ".traineddata").isFile();
	}

	public boolean setVariable(String var, String value) {
		variables.add("-c");
		variables.add(var + "=" + value);
		return true;
	}

	public void setImage(File file) {
		image = file;
	}

	public String getUTF8Text() {
		List<String> cmd = new ArrayList<String>();
		cmd.add("tesseract");
		cmd.add(image.getPath());
		cmd.add("stdout");
		cmd.add("--tessdata-dir");
		cmd.add(tessdata);
		cmd.add("-l");
		cmd.add(language);
		cmd.addAll(variables);
		try {
			Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			String text = new String(p.getInputStream().readAllBytes(), "UTF-8");
			p.waitFor();
			return text.trim();
		} catch (Exception e) {
			return "";
		}
	}

	public void end() {
	}
}
