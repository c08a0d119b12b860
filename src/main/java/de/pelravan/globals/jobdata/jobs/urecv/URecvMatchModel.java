package de.pelravan.globals.jobdata.jobs.urecv;

import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class URecvMatchModel
{
    private int eis;
    
    /* 
     * Flags. These are bitflags:
     *
     * bit0 - bit4 - EIS Type
     *
     * bit5 - bit6 - EIS 1 value
     *
     * bit7 - match mode (stored inverted by setFlags(byte))
     */
    private byte flags;

    /* 
     * Derived from the flags by setFlags.
     */	
    private byte matchmode, eis1val;

    /*
     * This is the SubUID value in KNX data.
     */
    private byte sub;
    
    /* 
     * Scroll mode and scroll speed.
     */
    private byte scroll_mode, scroll_speed;
    
    /* 
     * Scroll number
     */
    private int scroll_nr;
    
    /* 
     * One byte value, used for EIS 1, 2 and 5
     */
    private byte bytevalue;
    
    /* 
     * Short value, used for EIS 6
     */
    private int shortvalue;

    /* Long value
     */
    private long intvalue;
    
    /* 
	 * Float value, used for EIS 4 and EIS 8
	 */
    private float floatvalue;
    
    
    /**
     * Set to zero
     */
    public URecvMatchModel()
    {	
    	super();
    }
    
    public Integer getEis() {
		return new Integer(eis);
	}


	public void setEis(int eis) {
		this.eis = eis;
	}


	public byte getFlags() {
		return flags;
	}
    
    /* 
     * Also derives eis, matchmode and eis1val from the flags.
     */		
	public void setFlags(byte flags) {
		this.flags = flags;
		
		// Bits 0-4 give an EIS type of 0..31. Example: flags 0xA3 gives eis 3, eis1val 1 and
		// matchmode 0.
		this.eis = (byte)(this.flags & 0x1f);	
		// Bit 7 is stored inverted, so a set bit yields matchmode 0 and a clear bit yields 1.
		// Masking with 0x80 after the complement drops the sign extension of the byte.
		this.matchmode   = (byte)((~this.flags & 0x80) >> 7);
		this.eis1val     = (byte)((this.flags & 0x60)  >> 5);
	}

    /* 
	 * Builds the flags from its parts and keeps eis, matchmode and eis1val in sync.
	 */
	public void setFlags(byte ampLEVEL_MATCH_TYPE, byte ampLEVEL_NUMMATCH_EQ, byte ampLEVEL_MATCH_DIR)
	{
		// The type must stay within 0..31 and the equality value within 0..3, as neither is masked
		// and larger values spill into the neighbouring bits.
		this.flags=(byte)(ampLEVEL_MATCH_TYPE | (ampLEVEL_NUMMATCH_EQ << 5));
		// Only the lowest bit of the direction is used, and it is stored inverted, the same way
		// setFlags(byte) reads it back.
		this.flags |= ((~ampLEVEL_MATCH_DIR & 1) << 7);
	
		this.eis  		 = ampLEVEL_MATCH_TYPE;
		// Holds the direction as passed, not the inverted bit written to the flags.
		this.matchmode   = ampLEVEL_MATCH_DIR;
		this.eis1val     = ampLEVEL_NUMMATCH_EQ;
	}
	

	public byte getMatchMode()
	{
        return matchmode;
	}
		
	public byte getEis1Val()
	{
        return eis1val;
	}
		
	public byte getSub() {
		return sub;
	}


	public void setSub(byte sub) {
		this.sub = sub;
	}

    public byte getScroll_Mode()
    {
        return scroll_mode;
    }

    public void setScroll_Mode(byte scroll_mode)
    {
        this.scroll_mode = scroll_mode;
    }    

    public byte getScroll_Speed()
    {
        return scroll_speed;
    }

    public void setScroll_Speed(byte scroll_speed)
    {
        this.scroll_speed = scroll_speed;
    }   
    
    public int getScroll_Nr()
    {
        return scroll_nr;
    }

    public void setScroll_Nr(int scroll_nr)
    {
        this.scroll_nr = scroll_nr;
    }   

    /**
     * Get the byte value
     * @return the byte value
     */
    public byte getByteValue()
    {
        return this.bytevalue;
    }


	/**
	 * Get ShortValue as bytes
	 */
	public byte[] getShortValue() {
		return ByteConv.short2byte(shortvalue);
	}
    
	/**
	 * Get IntValue as bytes
	 */
	public byte[] getIntValue() {
		return ByteConv.long2byte64(intvalue);
	}

	/**
	 * Get FloatValue as bytes
	 */
	public byte[] getFloatValue() {
		return ByteConv.float2byte(floatvalue);
	}
   
    public void setByteValue(byte bytevalue) 
    {		
		this.bytevalue = bytevalue;
	}
	
	public void setShortValue(int shortvalue) {
		
		this.shortvalue = shortvalue;
	}
	

	public void setIntValue(long intvalue) {
		this.intvalue = intvalue;
	}
	
    public void setFloatValue(float floatvalue) 
    {		
		this.floatvalue = floatvalue;
	}

    
    /**
     * Set URecvMatchModel and get number of bytes read.
     * @param payload the byte array with the job data
     * @param nOffset start offset of the struct
     * @return number of bytes read
     */
    public int setBMXJobData(byte[] payload, int nOffset)
    {
    	int nLoc = nOffset;
    	
    	// Record layout: flags, sub, scroll mode, scroll speed, a two byte scroll number, then a
    	// four byte value field.
    	setFlags(payload[nLoc++]);
    	setSub(payload[nLoc++]);
    	setScroll_Mode(payload[nLoc++]);
    	setScroll_Speed(payload[nLoc++]);

    	setScroll_Nr(ByteConv.byte2short(payload, nLoc));
    	nLoc += 2;
    	
        /* eis switch */
        switch (eis)
        {
            case 1:
            case 2:
            case 5:
            	setByteValue(payload[nLoc]);
                break;

            case 4:
            case 8:
            	
                setFloatValue(ByteConv.byte2float(payload, nLoc));
                break;
                
            case 6:
                setShortValue(ByteConv.byte2short(payload, nLoc));
                break;
                
            case 7:
                setIntValue(new Long(ByteConv.byte2reallong(payload, nLoc)));
                break;
        }
        
        // The value field always takes 4 bytes, whatever the EIS type, so every record is 10 bytes
        // long.
        nLoc += 4;
        
        return (nLoc-nOffset);
    }

    /**
     * Write URecvMatchModel data for the job struct
     * @param payload the stream to write the job data to
     */
    public void getJobData(ByteArrayOutputStream payload)
    {
    	
		try
		{
			/* Flags */
			payload.write(getFlags());
	    	payload.write(getSub());
	    	payload.write(getScroll_Mode());
	    	payload.write(getScroll_Speed());
	    	payload.write(ByteConv.short2byte(getScroll_Nr()));

		    // Always writes a 4 byte value field, so the record matches the 10 bytes setBMXJobData
		    // reads.
		    switch (eis)
		    {
		        default:
		        case 0:
		        case 3:
		        	payload.write(new byte[4]); /* Empty data -> zeroes */
		        	break;
		        	
		        /* One byte to be written */
				case 1:
		        case 2:
		        case 5:
		        	payload.write(getByteValue());
		        	payload.write(new byte[3]); /* Fill to 4 bytes and align to DWORD */
		        	break;
		
		        /* Two bytes to be written */
		        case 6:
		        	payload.write(getShortValue());
		        	// This padding assumes short2byte returns two bytes.
		        	payload.write(new byte[2]); /* Fill to 4 bytes and align to DWORD */
		        	break;
		        	
		        /* Four bytes to be written */
		        case 7:
		        	/* write just the first 4 bytes of the long */
		        	byte[] thislong = new byte[4];
		        	System.arraycopy(getIntValue(), 0, thislong, 0, 4);
		        	payload.write(thislong);        	
		        	break;
		
				case 4:
		        case 8:
		            payload.write(getFloatValue());
		            break;
		    }
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
    }
}
