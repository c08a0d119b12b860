package de.pelravan.globals.jobdata.jobs.httpreq;

/**
 * Ein Ausgang des HTTP-Request-Jobs: wie ein Treffer im Ergebnis gelesen (Format, binäre
 * Länge, Interpretation) und als welcher EIS-Typ er gesendet wird.
 */
public class HttpReqOutputModel {

	private int format;
	private short binary_lenght;
	private short eis;
	private String interpret_format;
	private String eis15_format;

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public short getBinary_lenght() {
		return binary_lenght;
	}

	public void setBinary_lenght(short binary_lenght) {
		this.binary_lenght = binary_lenght;
	}

	public short getEis() {
		return eis;
	}

	public void setEis(short eis) {
		this.eis = eis;
	}

	public String getInterpret_format() {
		return interpret_format;
	}

	public void setInterpret_format(String interpret_format) {
		this.interpret_format = interpret_format;
	}

	public String getEis15_format() {
		return eis15_format;
	}

	public void setEis15_format(String eis15_format) {
		this.eis15_format = eis15_format;
	}
}
