package de.pelravan.globals.jobdata.jobs.urecv;

import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Pattern for URecv Job
 *
 */
public class URecvBinaryPatternModel
{
	public byte getEndian() {
		return endian;
	}
	
	public void setEndian(byte endian) {
		this.endian = endian;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public byte getFlags() {
		return flags;
	}
	public void setFlags(byte flags) {
		this.flags = flags;
	}
	public Integer getOffset() {
		return offset;
	}
	public void setOffset(Integer offset) {
		this.offset = offset;
	}
	
    private byte endian = 1;
    
    private byte type;
    
    private byte flags;
    
    private Integer offset = 0;

    public URecvBinaryPatternModel()
    {
    	
    }
    
    /**
     * Set URecv pattern from byte data
     * @param payload data to get parameters from
     * @param i index to start look
     * @return number of bytes read
     */
    public int setBMXJobData(byte[] payload, int i)
    {
    	int start = i;
    	
    	setEndian(payload[i++]);
    	setType(payload[i++]);
    	setFlags(payload[i++]);
        i++; /* Skip 1 byte to reach alignment again */
        
        setOffset(ByteConv.byte2short(payload, i));
        i += 2;
        
        return i-start;
    }

    public void getJobData(ByteArrayOutputStream payload)
    {    	
    	try
		{
	        payload.write(getEndian());
	    	payload.write(getType());
	    	payload.write(getFlags());
	    	payload.write(new byte[1]); /* Padding */
	    	payload.write(ByteConv.short2byte(getOffset()));
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}    	                
    }

}
