package de.pelravan.globals.jobdata.jobs.urecv;

/**
 * Pattern for URecv Job
 *
 */
public class URecvRegexPatternModel
{
	public boolean isMatchpattern() {
		return matchpattern;
	}

	public void setMatchpattern(boolean matchpattern) {
		this.matchpattern = matchpattern;
	}

	public String getCharacters() {
		return characters;
	}

	public void setCharacters(String characters) {
		this.characters = characters;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getMinlength() {
		return minlength;
	}

	public void setMinlength(byte minlength) {
		this.minlength = minlength;
	}

	public byte getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(byte maxlength) {
		this.maxlength = maxlength;
	}

	/**
     * Information if we're matching against this entry (capture) or not
     */
    private boolean matchpattern = false;

    /**
     * Character class as String
     */
    private String characters;

    /**
     * Type
     */
    private byte type;
    
    /**
     * Minimum number of matches
     */
    private byte minlength;
    
    /**
     * Maximum number of matches
     */
    private byte maxlength;
    
    public URecvRegexPatternModel()
    {
    	
    }
}
