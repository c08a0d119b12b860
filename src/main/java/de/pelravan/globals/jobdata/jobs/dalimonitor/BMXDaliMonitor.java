/*
 * Holds the settings of a DALI monitor job for 64 outputs and converts them to and from a
 * BMXJobData record. setBMXJobData decodes a fixed parameter block by position: header bytes, 64
 * zero-terminated 48-byte title slots, a reserved gap and an 8-byte availability mask, followed by
 * nine address objects. getJobData writes the same layout back under
 * BMXJobList.LIBID_DALI_MONITOR. Availability is one bit per output, with output 0 in the top bit
 * of a long.
 */
package de.pelravan.globals.jobdata.jobs.dalimonitor;

import com.google.gson.JsonObject;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.nio.charset.Charset;

public class BMXDaliMonitor extends BMXJobModel {
    public static final String JOBS_DALI_DEFAULT_TITLE_ENCODING = "UTF-8"; // Default Der Kanalbezeichnern
    public static final int JOBS_DALI_OUTPUTS = 64;             	// Anzahl Interfaces
    public static final int JOBS_DALI_MAX_TITLE_LEN = 48;       	// length of a title
    public static final int JOBS_DALI_VERSION1_JOB_RESERVED = 128;
    public static final int JOBS_DALI_VERSION1_EOS_RESERVED = 4; // Zusätzlicher Adressobjekte
    /**
     * 3214 = 6 header bytes + 64 * 48 title bytes (3072) + 128 reserved bytes + 8 mask bytes.
     */
    public static final int JOBS_DALI_PARAM_LENGTH    =  3214;
    public static final int JOBS_DALIMON_GW_TYPE_DGS11 = 1;
    public static final int JOBS_DALI_DELAY_STATUS_FEEDBACK = 1; //0->keine Feedbackverzögerung; 1->Verzögern
    /**
     * By default the delay-status-feedback bit is set.
     */
    private byte flags = JOBS_DALI_DELAY_STATUS_FEEDBACK;
    private byte version = 1;
    private int requestInterval = 3;
    private byte gwType = JOBS_DALIMON_GW_TYPE_DGS11;
    /**
     * Stored and written back as is, but titles in this class are always decoded and encoded as
     * UTF-8.
     */
    private byte titleEncoding = 1;
    private String[] outTitle = new String[JOBS_DALI_OUTPUTS];
    /**
     * All 64 bits set means every output counts as available.
     */
    private long outAvailable = 0xFFFFFFFFFFFFFFFFL;
    private EIBAddressObject2 objEnable;
    private EIBAddressObject2 objStartCheckAll;
    private EIBAddressObject2 objStartCheckOne;
    private EIBAddressObject2 objCurrentCheckIndex;
    private EIBAddressObject2 objResponseLamp;
    private EIBAddressObject2 objResponseBallast;
    private EIBAddressObject2 objStateLamp;
    private EIBAddressObject2 objStateBallast;
    private EIBAddressObject2 objDefectOut;

    public BMXDaliMonitor(BMXJobData jobData) {
        // this() fills the default titles first; setBMXJobData then overwrites them.
        this();
        setBMXJobData(jobData);
    }

    public BMXDaliMonitor() {
        super();
        // Default titles run from "#1: " to "#64: ".
        for (int i=0;i<JOBS_DALI_OUTPUTS;i++)
            this.outTitle[i] = "#" + (i + 1) + ": ";
    }

    @Override
    public void setBMXJobData(BMXJobData jobData) {
        super.setBMXJobData(jobData);
        byte[] p = jobData.getParam();
        int pos = 0;
        // Header: byte 0 flags, 1 version, 2-3 requestInterval, 4 gwType, 5 titleEncoding; title
        // slots start at byte 6.
        flags = p[pos++];
        version = p[pos++];
        requestInterval = ByteConv.byte2short(p, pos); pos += 2;
        gwType = p[pos++];
        titleEncoding = p[pos++];
        // One buffer serves all titles; only its first len bytes are decoded, so bytes left from a
        // longer earlier title are ignored.
        byte[] t = new byte[JOBS_DALI_MAX_TITLE_LEN];
        for (int i=0;i<JOBS_DALI_OUTPUTS;i++) {
            int len=JOBS_DALI_MAX_TITLE_LEN;
            for (int j=0;j<JOBS_DALI_MAX_TITLE_LEN;j++) {
                // A zero byte ends the title. A slot with no zero yields all 48 bytes.
                if (p[pos + j] == 0) { len = j; break; }
                t[j] = p[pos + j];
            }
            outTitle[i] = new String(t, 0, len, Charset.forName("UTF-8"));
            // pos always advances by a whole slot, whatever the title length.
            pos += JOBS_DALI_MAX_TITLE_LEN;
        }
        // Skips the 128 reserved bytes, so the mask starts at byte 3206.
        pos += JOBS_DALI_VERSION1_JOB_RESERVED;
        byte[] avail = new byte[8];
        System.arraycopy(p, pos, avail, 0, avail.length);
        outAvailable = DataType.getDpt29().getValue(avail); pos += 8;
        // Nine address objects are read at fixed indexes 0 to 8. The four placeholders that
        // getJobData appends are not read back.
        byte objNumber = 0;
        objEnable = jobData.getEIBAddressObject2(objNumber++);
        objStartCheckAll = jobData.getEIBAddressObject2(objNumber++);
        objStartCheckOne = jobData.getEIBAddressObject2(objNumber++);
        objCurrentCheckIndex = jobData.getEIBAddressObject2(objNumber++);
        objResponseLamp = jobData.getEIBAddressObject2(objNumber++);
        objResponseBallast = jobData.getEIBAddressObject2(objNumber++);
        objStateLamp = jobData.getEIBAddressObject2(objNumber++);
        objStateBallast = jobData.getEIBAddressObject2(objNumber++);
        objDefectOut = jobData.getEIBAddressObject2(objNumber++);
    }

    // JobData abrufen, um ein BMX zu erzeugen
    @Override
    public BMXJobData getJobData() {
        // A new array is zero-filled, so the unused tail of each title slot and the reserved gap
        // stay zero.
        byte[] p = new byte[JOBS_DALI_PARAM_LENGTH];
        int index = 0;
        p[index++] = (byte)(this.flags & 0xff);
        p[index++] = (byte)(this.version & 0xff);
        ByteConv.short2byte(p, index, requestInterval);
        index += 2;
        p[index++] = (byte)(gwType & 0xff);
        p[index++] = (byte)(titleEncoding & 0xff);

        for (int i=0;i<JOBS_DALI_OUTPUTS;i++) {
            byte[] t = outTitle[i].getBytes(Charset.forName("UTF-8"));
            // Titles longer than 48 UTF-8 bytes are cut to 48. A title of exactly 48 bytes has no
            // terminator, and the reader then takes the whole slot. "#1: " uses 4 bytes, and the
            // zero at slot byte 4 ends it on read.
            System.arraycopy(t, 0, p, index, Math.min(t.length, JOBS_DALI_MAX_TITLE_LEN));
            index += JOBS_DALI_MAX_TITLE_LEN;
        }
        // The reserved gap is skipped and left zero.
        index += JOBS_DALI_VERSION1_JOB_RESERVED;

        byte[] b = DataType.getDpt29().getData(outAvailable);
        System.arraycopy(b,0,p,index,8);
        index += 8;

        BMXJobData r = super.getJobData(BMXJobList.LIBID_DALI_MONITOR, p);

        // The order must match the indexes read in setBMXJobData.
        r.addEIBAddressObject2(objEnable);
        r.addEIBAddressObject2(objStartCheckAll);
        r.addEIBAddressObject2(objStartCheckOne);
        r.addEIBAddressObject2(objCurrentCheckIndex);
        r.addEIBAddressObject2(objResponseLamp);
        r.addEIBAddressObject2(objResponseBallast);
        r.addEIBAddressObject2(objStateLamp);
        r.addEIBAddressObject2(objStateBallast);
        r.addEIBAddressObject2(objDefectOut);
        // Four empty address objects fill the reserved positions after the nine named ones.
        for (int i = 0; i < JOBS_DALI_VERSION1_EOS_RESERVED; i++)
            r.addEIBAddressObject2(new EIBAddressObject2(""));
        return r;
    }

    // JobData in JSON verpacken
    @Override
    public JsonObject getJsonJobData() {
        // Adds no DALI fields beyond what the base class provides.
        return super.getJsonJobData();
    }

    @Override
    public void setJsonJobData(JsonObject json) {
        super.setJsonJobData(json);
    }

    @Override
    public String toString() {
        // Only the base-class text is returned.
        String s,nl = System.getProperty("line.separator");
        s = super.toString() + nl;
        return s;
    }

    /*
                               Getter und Setter
     */
    public boolean getDelayStatusFeedback() { return (flags & JOBS_DALI_DELAY_STATUS_FEEDBACK) != 0; }
    /**
     * Works on bit 0 of flags and leaves the other bits untouched.
     */
    public void setDelayStatusFeedback(boolean b) {
        if (b)
            flags |= JOBS_DALI_DELAY_STATUS_FEEDBACK;
        else
            flags &= ~JOBS_DALI_DELAY_STATUS_FEEDBACK;
    }

    public long getOutAvailable() { return this.outAvailable; }

    public boolean getOutAvailable(int output) {
        // Output 0 maps to bit 63 and output 63 to bit 0; output 5 checks bit 58. Java uses only
        // the low six bits of a long shift count, so an output outside 0..63 lands on another bit:
        // 64 gives shift -1, read as 63, which is the same bit as output 0.
        return (((this.outAvailable >> (63 - output)) & 1) != 0);
    }

    public void setOutActive(int output, boolean active) {
        // Uses the same bit mapping as getOutAvailable; setOutActive(2,false) clears bit 61.
        if (active) this.outAvailable |= 1L << (63 - output);
        else this.outAvailable &= ~(1L << (63 - output));
    }

    /**
     * Returns the internal array itself, so writes through it change the stored titles.
     */
    public String[] getOutTitles() { return outTitle; }

    public String getOutTitle(int output) { return outTitle[output]; }

    /**
     * The title is encoded as UTF-8 and cut to 48 bytes only in getJobData; a null title makes
     * getBytes there throw NullPointerException.
     */
    public void setOutTitle(int output, String title) { outTitle[output] = title; }

    public int getRequestInterval() { return requestInterval; }

    /**
     * Encoded into two bytes by getJobData.
     */
    public void setRequestInterval(int requestInterval) { this.requestInterval = requestInterval; }

    public EIBAddressObject2 getObjEnable() { return objEnable; }

    public void setObjEnable(EIBAddressObject2 objEnable) { this.objEnable = objEnable; }

    public EIBAddressObject2 getObjStartCheckAll() { return objStartCheckAll; }

    public void setObjStartCheckAll(EIBAddressObject2 objStartCheckAll) { this.objStartCheckAll = objStartCheckAll; }

    public EIBAddressObject2 getObjStartCheckOne() { return objStartCheckOne; }

    public void setObjStartCheckOne(EIBAddressObject2 objStartCheckOne) { this.objStartCheckOne = objStartCheckOne; }

    public EIBAddressObject2 getObjCurrentCheckIndex() { return objCurrentCheckIndex; }

    public void setObjCurrentCheckIndex(EIBAddressObject2 objCurrentCheckIndex) { this.objCurrentCheckIndex = objCurrentCheckIndex; }

    public EIBAddressObject2 getObjResponseLamp() { return objResponseLamp; }

    public void setObjResponseLamp(EIBAddressObject2 objResponseLamp) { this.objResponseLamp = objResponseLamp; }

    public EIBAddressObject2 getObjResponseBallast() { return objResponseBallast; }

    public void setObjResponseBallast(EIBAddressObject2 objReponseBallast) { this.objResponseBallast = objReponseBallast; }

    public EIBAddressObject2 getObjStateLamp() { return objStateLamp; }

    public void setObjStateLamp(EIBAddressObject2 objStateLamp) { this.objStateLamp = objStateLamp; }

    public EIBAddressObject2 getObjStateBallast() { return objStateBallast; }

    public void setObjStateBallast(EIBAddressObject2 objStateBallast) { this.objStateBallast = objStateBallast; }

    public EIBAddressObject2 getObjDefectOut() { return objDefectOut; }

    public void setObjDefectOut(EIBAddressObject2 objDefectOut) { this.objDefectOut = objDefectOut; }
}
