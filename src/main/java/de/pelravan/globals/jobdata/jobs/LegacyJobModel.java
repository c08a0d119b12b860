/*
 * Plain holder for one stored job's metadata and content: sizes before and after compression, an
 * MD5 string, the compression method name and the data as a String, with no checks or conversions
 * between them.
 */
package de.pelravan.globals.jobdata.jobs;

/**
 * Legacy job data, stored as part of a job package.
 */
public class LegacyJobModel {
	private int original_size;
	private String md5;
	/**
	 * New instances report gzip until setCompression_method changes it.
	 */
	private String compression_method = "gzip";
	private int compressed_size;
	private String data;
	
	public int getOriginal_size() {
		return original_size;
	}
	
	public void setOriginal_size(int original_size) {
		this.original_size = original_size;
	}
	
	public String getMd5() {
		return md5;
	}
	
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	
	public String getCompression_method() {
		return compression_method;
	}
	
	public void setCompression_method(String compression_method) {
		this.compression_method = compression_method;
	}
	
	public int getCompressed_size() {
		return compressed_size;
	}
	
	public void setCompressed_size(int compressed_size) {
		this.compressed_size = compressed_size;
	}
	
	public String getData() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}
	
}
