package de.pelravan.globals.jobdata.jobs.usender;

/**
 * this class encapsulates a single rule for a usender job.
 * currently, only EIB group addresses are supported
 */

/*
	note on internal storage:
	class fields rev_mask and recv_adr contain the usual addrMask, addrAdr
	data as within files and as all places where "mask/address" is involved.

	class fields repl_mask and repl_adr however contain inverted as in files,
	these are interpreted directly and directly written to files.
*/

public class Bfrule {
	
	private static final int presenTypeEibGroup	= 0;
	
	public static final int presEmpty			= presenTypeEibGroup |0 |0x07;
	
	private static final int presInvalid		= 0;
	
	private static final String presErrorAnswer	= "";
	
	private static final int mask1				= 0xffff;
	private static final int mask2h				= 0xf800;
	private static final int mask2u				= 0x07ff;
	private static final int mask3h				= 0xf800;
	private static final int mask3m				= 0x0700;
	private static final int mask3u				= 0x00ff;
	
	private static final int errorAddr			= -1;
	
	private static final char groupSeparator	= '/';
	
	private static final String groupWildcard	= "*";
	
	private static final int rawSize			= 10;
	
	private int recv_mask;
	private int recv_adr;
	private int repl_mask;
	private int repl_adr;
	private int recv_presen;
	private int repl_presen;
	
/*
 * definition of field "presentation"
 * used type of presentation is packaged into bits 5-7:
 * 0: EIB group address (composed addresses with fixed length)
 * it is followed by the group organization within bits 3-4 and bit 0-2 for the single levels (lower number means "higher" level).
 * bits 3-4:
 *	01=1 group, 10=2 groups (3/1753), 11=3 groups (3/2/234)
 * bits 0-2:
 *	bit2: level 1 (highest) wildcard, bit1: level 2 (existing at 3 groups) wildcard, bit0: lowest level wildcard
 * in case of EIB group addresses with 3 groups, address value = level1 * 2048 + level2 * 256 + level3;
 * as the address value of a wildcard level is set to 0 and the wildcard bits are set for the wildcard levels, address value is implicitly used.
 */

/*
 * field definitions:
 * recv_mask, recv_adr: address part to check incoming telegrams for
 * repl_mask, repl_adr: address part to replace parts of incoming telegrams
 * recv_presen, repl_presen: decompose the address structure.
 * presentation 7 means "none"
*/

	/*
	 * accepted presentation strings:
	 * 0-65535: absolute address
	 * a/b: two groups
	 * a/b/c: three groups
	 * *: wildcard for a single level
	 * empty string: no address
	 */

public Bfrule() {
	recv_mask = 0;
	recv_adr = 0;
	repl_mask = 0;
	repl_adr = 0;
	recv_presen = presEmpty;
}

public Bfrule(byte[] bmxdata, int offset){
	parseRaw(bmxdata, offset);
}

public void parseRaw(byte[] bmxdata, int offset){
	recv_mask = uB2I(bmxdata[offset + 1]) << 8 | uB2I(bmxdata[offset + 0]);
	recv_adr = uB2I(bmxdata[offset + 3]) << 8 | uB2I(bmxdata[offset + 2]);
	repl_mask = uB2I(bmxdata[offset + 5]) << 8 | uB2I(bmxdata[offset + 4]);
	repl_adr = uB2I(bmxdata[offset + 7]) << 8 | uB2I(bmxdata[offset + 6]);
	recv_presen = uB2I(bmxdata[offset + 8]);
	repl_presen = uB2I(bmxdata[offset + 9]);
}

public byte[] getRaw() {
	byte[] rawData = new byte[rawSize];
	rawData[0] = (byte) recv_mask;
	rawData[1] = (byte) (recv_mask >>> 8);
	rawData[2] = (byte) recv_adr;
	rawData[3] = (byte) (recv_adr >>> 8);
	rawData[4] = (byte) repl_mask;
	rawData[5] = (byte) (repl_mask >>> 8);
	rawData[6] = (byte) repl_adr;
	rawData[7] = (byte) (repl_adr >>> 8);
	rawData[8] = (byte) recv_presen;
	rawData[9] = (byte) repl_presen;
	return rawData;
}

public static int getRawSize() {
	return rawSize;
}

/**
 * returns recv mask. zero bits in the mask are excluded from the address comparison.
*/

public int getRecvMask() {
	return recv_mask;
}

public void setRecvMask(int recv_mask) {
	this.recv_mask = recv_mask;
}

public int getRecvAdr() {
	return recv_adr;
}

public void setRecvAdr(int recv_adr) {
	this.recv_adr = recv_adr;
}

public int getRecvPres() {
	return recv_presen;
}

public void setRecvPres(int recv_presen) {
	this.recv_presen = recv_presen;
}

/**
 * returns replacement mask, stored inverted (see note on internal storage).
*/

public int getReplMask() {
	return repl_mask;
}

public void setReplMask(int repl_mask) {
	this.repl_mask = repl_mask;
}

public int getReplAdr() {
	return repl_adr;
}

public void setReplAdr(int repl_adr) {
	this.repl_adr = repl_adr;
}

public int getReplPres() {
	return repl_presen;
}

public void setReplPres(int repl_presen) {
	this.repl_presen = repl_presen;
}

/**
 * returns true if the recv or the replacement presentation is marked empty.
*/

public boolean isEmpty() {
	if ((recv_presen == presEmpty) || (repl_presen == presEmpty)) return true; else return false;
}

/*
 * auxillary methods for the bit fields of a presentation value
 */

private int getType(int presen) {
	return (presen >>> 5 | 0x00) & 0x07;
}

private int setType(int presen, int type) {
	return (presen & 0x1f) | ((type & 0x07) << 5);
}

private int getGroups(int presen) {
	return (presen >>> 3 | 0x00) & 0x03;
}

private int setGroups(int presen, int groups) {
	return (presen & 0xe7) | ((groups & 0x03) << 3);
}

private int getWCmask(int presen) {
	return (presen >>> 0 | 0x00) & 0x07;
}

private int setWCmask(int presen, int newmask) {
	return (presen & 0xf8) | (newmask & 0x07);
}

private boolean isHwc(int presen) {
    return (getWCmask(presen) & 0x04) == 0x04;
}

private boolean isMwc(int presen) {
    return (getWCmask(presen) & 0x02) == 0x02;
}

private boolean isU3wc(int presen) {
    return (getWCmask(presen) & 0x01) == 0x01;
}

private boolean isU2wc(int presen) {
    return (getWCmask(presen) & 0x03) == 0x03;
}

/**
 * counts occurences of groupSeparator
 */
	
private int countSlashes(String s) {
	int n = 0;
	for (int i = 0; i < s.length(); i++) {
		if (s.charAt(i) == groupSeparator) n++;
	}
	return n;
}

private String[] splitAdrs(String data, int levels) {
	String[] items = new String[levels];
	int start = 0;
	for (int i = 0; i < levels; i++) {
		int pos = data.indexOf(groupSeparator,start);
		if (pos >= 0) items[i] = data.substring(start,pos); else items[i] = data.substring(start);
		start = pos + 1;
	}
	return items;
}

/**
 * tests for wildcard in selection mask
 */
	
private boolean isWC(String data) {
	if (data.equals(groupWildcard))
		return true;
	else
		return false;
}

/**
 * auxillary; a wildcard is parsed as 0
 */
	
private int parseInt(String data) throws Exception {
	return ((data.equals(groupWildcard)) ? 0 : Integer.parseInt(data));
}

/*
 * UI: convert from internal data to presentation string
 */

private String getPresentation(int recv_mask, int recv_adr, int presen) {
	String retn = new String();
	if (presen == presInvalid || presen == presEmpty) return presErrorAnswer;
	int pres_g0 = (recv_adr & mask2h) >>> 11;
	int pres_g1 = (recv_adr & mask3m) >>> 8;
	int pres_g2 = recv_adr & mask2u;
	int pres_g3 = recv_adr & mask3u;
	switch (getGroups(presen)) {	//note hierarchy: high level first (3 max)
	case 1:
		if (isHwc(presen))
			retn += groupWildcard;
		else
			retn +=  recv_adr;
		break;
	case 2:
		if (isHwc(presen))
			retn += groupWildcard;
		else
			retn +=  pres_g0;
		retn += groupSeparator;
		if (isU2wc(presen))
			retn += groupWildcard;
		else
			retn +=  pres_g2;
		break;
	case 3:
		if (isHwc(presen))
			retn += groupWildcard;
		else
			retn +=  pres_g0;
		retn += groupSeparator;
		if (isMwc(presen))
			retn += groupWildcard;
		else
			retn +=  pres_g1;
		retn += groupSeparator;
		if (isU3wc(presen))
			retn += groupWildcard;
		else
			retn +=  pres_g3;
		break;
	default:
		retn = "";
		break;
	}
	return retn;
}

public String getPresentation(String what) {
	String retn = new String();
	if (what.equals("recv")) return getPresentation(recv_mask, recv_adr, recv_presen);
	else
	if (what.equals("repl")) return getPresentation(repl_mask, repl_adr, repl_presen);
	else
			retn = "ola: recv " + recv_adr + ", repl " + repl_adr + ", pres. " + recv_presen + " " + repl_presen;
	return retn;
}

//presentation interface

public void parsePresentation(String recv_pres, String replace_pres) throws Exception {
    if (!tryParsePresentation(recv_pres, replace_pres)) throw new IllegalArgumentException("invalid rule");
}

	/**
	 * method tries parsing of (presentation oriented) adress input from gui.
	 * in case of failure, the rule is left unchanged.
	 * function: reset recv and replace adresses.
	 */

public boolean tryParsePresentation(String recv_pres, String replace_pres) {
	//parse in separate vars
    int recv[] = new int[3], replace[] = new int[3];
	
	//test valid data from gui.
	recv = tryParsePresentation(recv_pres);
	if (recv[2] == presInvalid) return false;				//in case of invalid input, reject
	replace = tryParsePresentation(replace_pres);
	if (replace[2] == presInvalid) return false;			//in case of invalid input, reject
	
    recv_mask = recv[0];
    recv_adr = recv[1];
    recv_presen = recv[2];
	
    repl_mask = replace[0] ^ mask1;		// note inversion!
    repl_adr = replace[1];
    repl_presen = replace[2];
    return true;
}

//internal helper: returns mask, address and presentation

private int[] tryParsePresentation(String data){
    int[] result = new int[3];
    if (data.equals("")) {					//..nothing in here, special treatment
        result[0] = 0;
        result[1] = 0;
        result[2] = presEmpty;
        return result;
    }
    int levels = countSlashes(data) + 1;
    String adrItems[] = splitAdrs(data, levels);
    int adr = errorAddr;					//stays errorAddr for unsupported level counts
    int wcmask = 0;							//wildcard bits of the levels
    switch (levels) {
    	default:
            break;
        case 1:								//"[3212]" filter for group "3212" (decimal)
            try {
                adr = parseInt(adrItems[0]) & mask1;
                if (isWC(adrItems[0])) wcmask = 0x07;
            } catch(Exception ex1) {
                adr  = errorAddr;
            }
            break;
        case 2:								//"[3/2212]" filter for group "3/2212" (decimal)
            try {
                adr  = (parseInt(adrItems[0]) << 11) & mask2h | (parseInt(adrItems[1]) << 0) & mask2u;
                if (isWC(adrItems[0])) {
	                if (isWC(adrItems[1])) wcmask = 0x07;
					else wcmask = 0x04;
	            } else {
	                if (isWC(adrItems[1])) wcmask = 0x03;
	            }
            } catch(Exception ex2) {
                adr = errorAddr;
            }
            break;
        case 3:								//"[3/2/212]" filter for group "3/2/212" (decimal)
            try {
                adr  = (parseInt(adrItems[0]) << 11) & mask3h | (parseInt(adrItems[1]) << 8) & mask3m | (parseInt(adrItems[2]) << 0) & mask3u;
                if (isWC(adrItems[0])) {
                    if (isWC(adrItems[1])) {
                        if (isWC(adrItems[2])) 
                        	wcmask = 0x07;
						else
                        	wcmask = 0x06;
                    } else {
                        if (isWC(adrItems[2])) 
                        	wcmask = 0x05;
						else
                        	wcmask = 0x04;
                    }
                }
                else
                if (isWC(adrItems[1])) {
                    if (isWC(adrItems[2])) 
                    	wcmask = 0x03;
					else
                    	wcmask = 0x02;
                } else
                if (isWC(adrItems[2])) wcmask = 0x01;
            } catch(Exception ex3) {
                adr = errorAddr;
            }
            break;
    }
	int pres_
		= setWCmask(setGroups(setType(0, presenTypeEibGroup), levels), wcmask);
    int mask = mask1;
    if ((wcmask & 0x04) == 0x04) mask &= 0x07ff;	//clear highest level
    if ((wcmask & 0x02) == 0x02) mask &= 0xf8ff;	//clear middle level
    if ((wcmask & 0x01) == 0x01) mask &= 0xff00;	//clear lowest level
    if (adr != errorAddr && mask != 0) {
        adr &= mask;
    }
    if (adr == errorAddr) {					//catch error on input
        adr  = 0;
        mask = 0;
        pres_ = presInvalid;
    }
    result[0] = mask;
    result[1] = adr;
    result[2] = pres_;
    return result;
}

private static int uB2I(byte bData) {return (bData & 0x000000ff);}		//byte packed *unsigned*

}
