package de.pelravan.globals.jobdata.jobs.httpreq;

/**
 * Ein Ziel des HTTP-Request-Jobs: Flags, Auslöser und die URL, die aufgerufen wird.
 */
public class HttpReqTargetModel {

	private byte flags;
	private byte trigger;
	private String url;

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public byte getTrigger() {
		return trigger;
	}

	public void setTrigger(byte trigger) {
		this.trigger = trigger;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
