package de.pelravan.globals.jobdata.jobs.urecv;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Datamodel for BMX universal receiver
 *
 */
public class BMXURecvModel  extends BMXJobModel
{
	public static final int JOBS_URECV_MAX_MATCHES = 16;
	public static final int JOBS_URECV_MAX_PATTERN_LEN = 800;
	
    public static final byte JOBS_URECV_PRESEN_UNIVERSAL_PCRE	= 4;
    public static final byte JOBS_URECV_PRESEN_UNIVERSAL_BINARY = 5;
    
    public static final int JOBS_URECV_STD_PORT = 1742;
    
    /**
     * Flags
     */
    private byte flags;

        
    /**
     * Presentation of the job
     */
    private byte presentation;

    
    /**
     * Port to listen on, if no other port is required use JOBS_URECV_STD_PORT
     */
    private int port;

    /**
     * Match pattern
     */
    private String pattern;

	/*
     * PCRE compile and execution flags.
     */
    public static final int PCRE_CASELESS              = 0x00000001;  /* Compile */
    public static final int PCRE_MULTILINE             = 0x00000002;  /* Compile */
    public static final int PCRE_DOTALL                = 0x00000004;  /* Compile */
    public static final int PCRE_EXTENDED              = 0x00000008;  /* Compile */
    public static final int PCRE_ANCHORED              = 0x00000010;  /* Compile, exec, DFA exec */
    public static final int PCRE_DOLLAR_ENDONLY        = 0x00000020;  /* Compile */
    public static final int PCRE_EXTRA                 = 0x00000040;  /* Compile */
    public static final int PCRE_NOTBOL                = 0x00000080;  /* Exec, DFA exec */
    public static final int PCRE_NOTEOL                = 0x00000100;  /* Exec, DFA exec */
    public static final int PCRE_UNGREEDY              = 0x00000200;  /* Compile */
    public static final int PCRE_NOTEMPTY              = 0x00000400;  /* Exec, DFA exec */
    public static final int PCRE_UTF8                  = 0x00000800;  /* Compile */
    public static final int PCRE_NO_AUTO_CAPTURE       = 0x00001000;  /* Compile */
    public static final int PCRE_NO_UTF8_CHECK         = 0x00002000;  /* Compile, exec, DFA exec */
    public static final int PCRE_AUTO_CALLOUT          = 0x00004000;  /* Compile */
    public static final int PCRE_PARTIAL_SOFT	       = 0x00008000;  /* Exec, DFA exec */
    public static final int PCRE_PARTIAL = PCRE_PARTIAL_SOFT; /* Backwards compatible */
    public static final int PCRE_DFA_SHORTEST          = 0x00010000;  /* DFA exec */
    public static final int PCRE_DFA_RESTART           = 0x00020000;  /* DFA exec */
    public static final int PCRE_FIRSTLINE	           = 0x00040000;  /* Compile */
    public static final int PCRE_DUPNAMES	           = 0x00080000;  /* Compile */
    public static final int PCRE_NEWLINE_CR	           = 0x00100000;  /* Compile, exec */
    public static final int PCRE_NEWLINE_LF	           = 0x00200000;  /* Compile, exec */
    public static final int PCRE_NEWLINE_CRLF	       = 0x00300000;  /* Compile, exec */
    public static final int PCRE_NEWLINE_ANY	       = 0x00400000;  /* Compile, internal */
    public static final int PCRE_NEWLINE_ANYCRLF	   = 0x00500000;  /* Compile, internal */
    public static final int PCRE_BSR_ANYCRLF	       = 0x00800000;  /* Compile, exec */
    public static final int PCRE_BSR_UNICODE	       = 0x01000000;  /* Compile, exec */
    public static final int PCRE_JAVASCRIPT_COMPAT	   = 0x02000000;  /* Compile */
    public static final int PCRE_NO_START_OPTIMIZE	   = 0x04000000;  /* Compile, exec */
    public static final int PCRE_NO_START_OPTIMISE	   = PCRE_NO_START_OPTIMIZE;
    public static final int PCRE_PARTIAL_HARD	       = 0x08000000;  /* Exec, DFA exec */
    public static final int PCRE_NOTEMPTY_ATSTART      = 0x10000000;  /* Exec, DFA exec */
    public static final int PCRE_UCP		           = 0x20000000;  /* Compile, exec, DFA exec, internal */

	
    /**
     * PCRE compile flags the pattern is compiled with.
     */
    private int compile_flags;

    /**
     * PCRE execution flags the pattern is executed with.
     */
    private int exec_flags;
    
    /**
     * Data for one match pattern
     */
    private URecvMatchModel[] match = new URecvMatchModel[JOBS_URECV_MAX_MATCHES];
    
    /**
     * Data for binary match pattern
     */
    private URecvBinaryPatternModel binary_pattern[] = new URecvBinaryPatternModel[JOBS_URECV_MAX_MATCHES];
    
    /**
     * Number of matches we're actually using
     */
    private byte match_count;
    
    /**
     * KNX Object for enabling/disabling the pattern
     */
    private EIBAddressObject2 objEnable;
    
    /**
     * Output KNX Objects
     */
    private EIBAddressObject2[] objOutput = new EIBAddressObject2[JOBS_URECV_MAX_MATCHES];
    
    
	/**
	 * Constructor
	 * @param objJobData The job data to parse
	 */
	public BMXURecvModel(BMXJobData objJobData)
	{
		this();
		
		setBMXJobData(objJobData);
	}
    
    /**
     * Constructor.
     */
    public BMXURecvModel()
    {
    	super();
    		
    	/* Create inner objects */
    	for (int i=0; i<JOBS_URECV_MAX_MATCHES; i++)
    	{
            match[i] = new URecvMatchModel();
            binary_pattern[i] = new URecvBinaryPatternModel();
    	}
    }
    
    /**
     * Set the model from the BMXJobData payload.
     * @param objJobData The job data
     */
    @Override
    public void setBMXJobData( BMXJobData objJobData)
    {
        /* Work it... */
        super.setBMXJobData(objJobData);

        /* Get byte array for easier parsing. */
        byte[] payload= objJobData.getParam();
        
        int i = 0;
        
        byte aPattern[] = new byte[JOBS_URECV_MAX_PATTERN_LEN];
        
        this.flags = payload[i++];
        this.presentation = payload[i++];

        /* Port */
        this.port = ByteConv.byte2short(payload, i);
        i += 2;
        
        if ( this.presentation == JOBS_URECV_PRESEN_UNIVERSAL_PCRE)
        {
            /* Get Pattern via pointer pattern into aPattern[] */
            System.arraycopy(payload, i, aPattern, 0, JOBS_URECV_MAX_PATTERN_LEN);
            i += JOBS_URECV_MAX_PATTERN_LEN;
        }
        
        if ( this.presentation == JOBS_URECV_PRESEN_UNIVERSAL_BINARY)
        {
            /* Set binary patterns */
            for (int p=0; p<JOBS_URECV_MAX_MATCHES; p++)
            {
            	i += binary_pattern[p].setBMXJobData(payload, i);
            }
            
            /* Skip the rest of the pattern area */
            i += 704;
        }

        /* Compile Flags */
        this.compile_flags= ByteConv.byte2long(payload, i);
        i += 4;
        
        /* Execute Flags */
        this.exec_flags= ByteConv.byte2long(payload, i);
        i += 4;
        
        /* Number of matches */
        this.match_count = payload[i++];
        
        /* Foreach match */
        for (int m=0; m<JOBS_URECV_MAX_MATCHES; m++)
        {
            i += match[m].setBMXJobData(payload, i);
        }
        
        /* Skip remaining 8 bytes */
        i += 8;
        
        /* Get Pattern String */        
        if ( getCompileFlag(PCRE_UTF8) )
        {
        	// UTF8 encoded match    
        	this.pattern = new String(aPattern, Charset.forName("UTF-8"));
        }
        else
        {
        	// ISO-8859-1
        	this.pattern = new String(aPattern, Charset.forName("ISO-8859-1"));
        }
       
        /* Strip the NULL-pad from the Pattern string */
        pattern = pattern.replaceAll("\0.*", "");
        		
        /* Get KNX objects */
        int o=0;
        this.objEnable = objJobData.getEIBAddressObject2(o++);
        
        for (int oa=0; oa<JOBS_URECV_MAX_MATCHES; oa++)
        {
            this.objOutput[oa] = objJobData.getEIBAddressObject2(o++);
        }
    }

    /**
     * Get the BMXJobData for this model.
     * @return the job data
     */
    @Override
    public BMXJobData getJobData() 
    {	   
    	ByteArrayOutputStream payload = new ByteArrayOutputStream();
    	try
    	{
        	/* Flags */
        	payload.write(this.flags);
            
            /* Presentation */
        	payload.write(this.presentation);
            
            /* Port */
        	payload.write(ByteConv.short2byte(this.port));

            /* Pattern, as String */
            if ( this.presentation == JOBS_URECV_PRESEN_UNIVERSAL_PCRE)
            {
                try
                {
                    payload.write(ByteConv.string2byteFixedLen(this.pattern, JOBS_URECV_MAX_PATTERN_LEN, getCompileFlag(PCRE_UTF8)));
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                	e.printStackTrace();
                }
            }

            /* Binary patterns */
            if ( this.presentation == JOBS_URECV_PRESEN_UNIVERSAL_BINARY)
            {
                for (int b=0; b<this.binary_pattern.length; b++)
                {
                   this.binary_pattern[b].getJobData(payload);
                }
                
                /* Pad the rest of the pattern area */
                payload.write(new byte[704]);
            }
            
            /* Compile Flags */
            payload.write(ByteConv.long2byte(this.compile_flags));
            
            /* Execute Flags */
            payload.write(ByteConv.long2byte(this.exec_flags));
            
            /* Number of matches */
            payload.write(this.match_count);
            
            /* Output Data */
            for (int i=0; i<JOBS_URECV_MAX_MATCHES; i++)
            {
            	match[i].getJobData(payload);
            }
            
          	/* fill remaining 8 bytes with zeroes */
            payload.write(new byte[8]);
    	}
    	catch (IOException e)
    	{    		
    		e.printStackTrace();
    	}
       
            /* Get BMXJobData with data for this Job */
        BMXJobData jobdata = getJobData(BMXJobList.LIBID_URECV, payload.toByteArray());

            
		/* KNX Objects */
		jobdata.addEIBAddressObject2(this.objEnable);

		for (int k=0; k<JOBS_URECV_MAX_MATCHES; k++)
		{
			jobdata.addEIBAddressObject2(this.objOutput[k]);
		}

        return jobdata;
    }
    
	public int getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

    
	/**
     * Get PCRE compile flag value.
     * @param flag the PCRE flag to check
     * @return true if flag is set, false otherwise
     */
    public boolean getCompileFlag(int flag)
    {
    	return (compile_flags & flag) != 0;
    }

    /**
     * Set or unset PCRE compile flag.
     * @param flag The flag to set or unset
     * @param set true to set flag, false to unset flag
     */
    public void setCompileFlag(int flag, boolean set)
    {
    	if ( set )
        {
            compile_flags |= flag;
        }
    	else
        {
            compile_flags &= ~ flag;
        }
    }

    /**
     * Get PCRE execute flag value.
     * @param flag the PCRE flag to check
     * @return true if flag is set, false otherwise
     */
    public boolean getExecFlag(int flag)
    {
    	return (exec_flags & flag) != 0;
    }

    /**
     * Set or unset PCRE execute flag.
     * @param flag The flag to set or unset
     * @param set true to set flag, false to unset flag
     */
    public void setExecFlag(int flag, boolean set)
    {
    	if ( set )
        {
            exec_flags |= flag;
        }
    	else
        {
            exec_flags &= ~ flag;
        }
    }

    /**
     * Return array with all 16 possible match data blocks.
     * @return array of all match data blocks
     */
    public URecvMatchModel[] getMatches() 
    {
        return match;
    }

    /**
     * Return a list with all 16 binary patterns.
     * @return list of the binary patterns
     */
    public ArrayList<URecvBinaryPatternModel> getBinaryPatterns()
    {
    	return new ArrayList<URecvBinaryPatternModel>(Arrays.asList(this.binary_pattern)) ;
    }

    public void setMatch(URecvMatchModel[] match) 
    {
        this.match = match;
    }

    /**
     * Gets the match count.
     *
     * @return the match count
     */
	public byte getMatchCount() {
		return match_count;
	}

	/**
	 * Sets the match count.
	 *
	 * @param match_count the new match count
	 */
	public void setMatchCount(byte match_count) {
		this.match_count = match_count;
	}

    public byte getPresentation() {
		return presentation;
	}

	public void setPresentation(byte presentation) {
		this.presentation = presentation;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setPattern(ArrayList<URecvBinaryPatternModel> patterns)
	{
		int size = patterns.size();
		for (int i=0; i<JOBS_URECV_MAX_MATCHES; i++)
		{
			this.binary_pattern[i] = i>= size? new URecvBinaryPatternModel() : patterns.get(i);
		}
	}

	public long getCompile_flags() {
		return compile_flags;
	}

	public void setCompile_flags(int compile_flags) {
		this.compile_flags = compile_flags;
	}

    public long getExec_flags() {
		return exec_flags;
	}

	public void setExec_flags(int exec_flags) {
		this.exec_flags = exec_flags;
	}


	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2[] getObjOutput() {
		return objOutput;
	}

	public void setObjOutput(EIBAddressObject2[] objOutput) {
		this.objOutput = objOutput;
	}

}
