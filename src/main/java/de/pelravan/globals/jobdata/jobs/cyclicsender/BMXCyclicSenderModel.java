/*
 * Holds the settings of a cyclic-sender job and converts them to and from a BMXJobData record.
 * setBMXJobData decodes the byte parameter block and the ordered address-object list into fields.
 * getJobData encodes the fields back in the same order under BMXJobList.LIBID_CYCLIC_SENDER, and
 * the getters and setters edit them in between. Both methods find every value only by its
 * position, so the byte layout and the address-object order must stay identical in the two.
 */
package de.pelravan.globals.jobdata.jobs.cyclicsender;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXCyclicSenderModel extends BMXJobModel {
    // Allgemeine Konstanten
    public static final int JOBS_CSENDER_ACTUAL_VERSION             =  1;
    /**
     * Size of the opaque data block; setData, setBMXJobData and getJobData all work on exactly
     * this many bytes.
     */
    public static final int JOBS_CSENDER_VERSION1_JOB_RESERVED      = 16;
    /**
     * Count of extra address objects kept after the three named ones, at list index 3 onward.
     */
    public static final int JOBS_CSENDER_VERSION1_EOS_RESERVED      =  1;
    public static final int JOBS_CSENDER_OBMAX                      =  4; // Anzahl Ausgänge (EIBAddressObjects)

    // Flags (entsprechen Job->param[1] - verschiedene Optionen)
    public static final int JOBS_CSENDER_FLAG_SLOW_START            =  1; // Startverhalten: 0=Sofort senden; 1=Erst warten
    public static final int JOBS_CSENDER_FLAG_EIS1_TOGGLE           =  2; // 0=einfache Werte; 1=Schalten bei Enable (Ein->EIS1[1]; Aus->EIS1[0])
    public static final int JOBS_CSENDER_FLAG_VALUE_READ            =  4; // 0=konstantes Senden; 1=Datenobjekte in Readbuffer schreiben
    public static final int JOBS_CSENDER_FLAG_ONE_SHOT_START        =  8; // 0=ständig senden; 1=nur beim Enable-Wechsel (After Save)
    public static final int JOBS_CSENDER_FLAG_MIN_SATURATE          = 16; // 0=MINimum laufen lassen; 1=Minimum halten
    public static final int JOBS_CSENDER_FLAG_MAX_SATURATE          = 32; // 0=MAXimum laufen lassen; 1=Maximum halten
    public static final int JOBS_CSENDER_FLAG_ONE_SHOT_ENABLE       = 64; // 0=ständig senden; 1=nur bei Flanke am Enable-Objekt (Edge)

    // EIS Addressen
    private EIBAddressObject2 objEnable = new EIBAddressObject2("");
    private EIBAddressObject2 objOutput = new EIBAddressObject2("");
    private EIBAddressObject2 objInterval;
    /**
     * Entries start as null and are filled only by setBMXJobData; getJobData appends them as they
     * are.
     */
    private EIBAddressObject2[] objReserved = new EIBAddressObject2[JOBS_CSENDER_VERSION1_EOS_RESERVED];

    // Parameter
    private int version     = JOBS_CSENDER_ACTUAL_VERSION;
    /**
     * Bit set of the JOBS_CSENDER_FLAG_* values, carried in parameter byte 1.
     */
    private int flags;
    private int eisOutput;
    private int eisInterval;
    /**
     * The three intervals are stored on the wire as two-byte values through ByteConv.
     */
    private int interval;
    private int minInterval;
    private int maxInterval;
    private byte[] data  = new byte[JOBS_CSENDER_VERSION1_JOB_RESERVED];

    // Auslesen und setzen der Flags
    public boolean getFlag(int f) { return (this.flags & f)!=0; }
    /**
     * f may hold several bits, which are all cleared or all set together. Example: with flags 5
     * (SLOW_START and VALUE_READ), setFlag(4,false) gives 1, and a following setFlag(8,true) gives
     * 9.
     */
    public void setFlag(int f, boolean b) {
        this.flags &=~f;            // erst löschen
        if (b) this.flags |= f;     // dann setzen
    }

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }

    public int getEisOutput() { return eisOutput; }
    public void setEisOutput(int eis) { this.eisOutput = eis; }
    public int getEisInterval() { return eisInterval; }
    public void setEisInterval(int eis) { this.eisInterval = eis; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
    public int getMinInterval() { return minInterval; }
    public void setMinInterval(int minInterval) { this.minInterval = minInterval; }
    public int getMaxInterval() { return maxInterval; }
    public void setMaxInterval(int maxInterval) { this.maxInterval = maxInterval; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) {
        // A fresh 16-byte array keeps the caller's array from being shared. Shorter input leaves
        // trailing zeros, input longer than 16 bytes makes arraycopy throw
        // IndexOutOfBoundsException, and null throws NullPointerException.
        this.data  = new byte[JOBS_CSENDER_VERSION1_JOB_RESERVED];
        System.arraycopy(data, 0, this.data, 0, data.length);
    }

    // Getter und Setter für EIBAddressObject2
    public void setObjEnable(EIBAddressObject2 obj) { this.objEnable = obj; }
    public EIBAddressObject2 getObjEnable() { return this.objEnable; }
    public void setObjOutput(EIBAddressObject2 obj) { this.objOutput = obj; }
    public EIBAddressObject2 getObjOutput() { return this.objOutput; }
    public void setObjInterval(EIBAddressObject2 obj) { this.objInterval = obj; }
    public EIBAddressObject2 getObjInterval() { return this.objInterval; }

    // Setze JobData und übernehme die Daten in JobModel-Variablen
    @Override
    public void setBMXJobData(BMXJobData jobData) {
        // The base class takes the record first; the fields below are then decoded from its
        // parameter bytes.
        super.setBMXJobData(jobData); // Setze Object von JobList
        byte[] p = jobData.getParam();
        int pos = 0;
        // Layout: byte 0 version, 1 flags, 2 eisOutput, 3 eisInterval, 4-5 interval, 6-7
        // minInterval, 8-9 maxInterval, 10-25 data. Single bytes are taken as signed Java bytes.
        version = p[pos++];
        flags =   p[pos++];
        eisOutput = p[pos++];
        eisInterval = p[pos++];
        interval = ByteConv.byte2short(p, pos); pos += 2;
        minInterval = ByteConv.byte2short(p, pos); pos += 2;
        maxInterval = ByteConv.byte2short(p, pos); pos += 2;
        // The parameter block needs at least 26 bytes here, or arraycopy throws.
        System.arraycopy(p, pos, data, 0, data.length);

        // Address objects are positional: 0 enable, 1 output, 2 interval, then the reserved ones.
        objEnable = jobData.getEIBAddressObject2(0);
        objOutput = jobData.getEIBAddressObject2(1);
        objInterval = jobData.getEIBAddressObject2(2);
        for (int i=0;i<JOBS_CSENDER_VERSION1_EOS_RESERVED;i++) this.objReserved[i] = jobData.getEIBAddressObject2(3 + i);
    }

    // JobData abrufen, um ein BMX zu erzeugen
    @Override
    public BMXJobData getJobData() {
        ByteArrayOutputStream param = new ByteArrayOutputStream();
        // The try exists only because OutputStream.write(byte[]) declares IOException; a
        // ByteArrayOutputStream writes into memory.
        try {
            // write(int) keeps only the low eight bits of each value.
            param.write(version);
            param.write(flags);
            param.write(eisOutput);
            param.write(eisInterval);
            param.write(ByteConv.short2byte(interval));
            param.write(ByteConv.short2byte(minInterval));
            param.write(ByteConv.short2byte(maxInterval));
            param.write(data);
            // Another 16 zero bytes follow the data block; setBMXJobData never reads past byte 25.
            param.write(new byte[JOBS_CSENDER_VERSION1_JOB_RESERVED]);
        }catch(IOException e) { e.printStackTrace(); }

        // The base class wraps the parameter bytes with the cyclic-sender library id. The address
        // objects are appended afterwards in the same order that setBMXJobData reads them.
        BMXJobData r = super.getJobData(BMXJobList.LIBID_CYCLIC_SENDER, param.toByteArray());
        r.addEIBAddressObject2(this.objEnable);
        r.addEIBAddressObject2(this.objOutput);
        r.addEIBAddressObject2(this.objInterval);
        for (EIBAddressObject2 o : this.objReserved) r.addEIBAddressObject2(o);
        return r;
    }

    // Ausgabe als String
    @Override
    public String toString() {
        // Lists only the enable and output addresses after the base text.
        String s,nl = System.getProperty("line.separator");
        s = super.toString() + nl;
        s += "Object Enable: " + this.objEnable.getAddressObjectAsString() + nl;
        s += "Object Output: " + this.objOutput.getAddressObjectAsString() + nl;
        return s;
    }

    /**
     * Decodes the given record straight into the fields.
     */
    public BMXCyclicSenderModel(BMXJobData jobData) {
        super();
        setBMXJobData(jobData);
    }

    public BMXCyclicSenderModel() {
        super();
    }
}
