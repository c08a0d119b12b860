/*
 * Holds the settings of one job value and converts them to and from a fixed-size binary record:
 * three header bytes (eis, flags, trigger_eis14) followed by a 64-byte block whose leading bytes
 * depend on the eis type. setBMXJobData fills the fields from a byte array and returns how far the
 * caller should advance. getJobData appends the same layout to a stream and zero-pads the block.
 * The two methods must change together to stay in step.
 */
package de.pelravan.globals.jobdata.jobs;

import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class BMXValueModel {

    /**
     * Width of each of the two text slots used for EIS_1; two of them (2 × 32) fill the whole
     * 64-byte block.
     */
    public static final int JOBS_VALUE_FORMAT_EIS1_CONST_LEN = 32;
    /**
     * Width of the format-string slot used by most other eis types, written padded and read back
     * trimmed.
     */
    public static final int JOBS_VALUE_FORMAT_STRING_LEN = 16;

    // Optional flag to encode certain characters with %XX
    public static final int JOBS_VALUE_FORMAT_FLAG_ESCAPE_URL = 0x01;
    public static final int JOBS_VALUE_FORMAT_FLAG_TRIGGER = 0x02;

    private byte eis;
    private byte flags;
    private byte trigger_eis14;
    private float factor;
    private float offset;
    private String eis1Text0;
    private String eis1Text1;
    private String format;
    
    /**
     * These defaults apply until setBMXJobData or the setters replace them; a value written before
     * that carries EIS_1 with texts "0" and "1".
     */
    public BMXValueModel() {
    	factor = 1;
    	offset = 0;
    	eis = BMXJobModel.JOBS_EIS_1;
    	eis1Text0 = "0";
    	eis1Text1 = "1";
    	format = "%f";
    }

    public byte getEis() {
        return eis;
    }
    public void setEis(byte eis) {
        this.eis = eis;
    }
    public byte getFlags() {
        return flags;
    }
    public void setFlags(byte flags) {
        this.flags = flags;
    }
    public byte getTrigger_eis14() {
        return trigger_eis14;
    }
    public void setTrigger_eis14(byte trigger_eis14) {
        this.trigger_eis14 = trigger_eis14;
    }
    public float getFactor() {
        return factor;
    }
    public void setFactor(float factor) {
        this.factor = factor;
    }
    public float getOffset() {
        return offset;
    }
    public void setOffset(float offset) {
        this.offset = offset;
    }
    public String getEis1Text0() {
        return eis1Text0;
    }
    public void setEis1Text0(String eis1Text0) {
        this.eis1Text0 = eis1Text0;
    }
    public String getEis1Text1() {
        return eis1Text1;
    }
    public void setEis1Text1(String eis1Text1) {
        this.eis1Text1 = eis1Text1;
    }
    public String getFormat() {
        return format;
    }
    public void setFormat(String format) {
        this.format = format;
    }
	
	/**
	 * Decodes one record starting at offset and returns 67, the full record size (3 header bytes
	 * plus the 64-byte block), for every eis type, so callers can step to the next record; e.g. an
	 * EIS_6 record reads only 3 + 16 bytes yet still reports 67. Here offset is the
	 * buffer-position parameter; the float field of the same name is reached only through
	 * setOffset. The array must hold at least the header and the type's payload, or indexing
	 * throws.
	 */
	public int setBMXJobData(byte[] data, int offset) {
        int loadedByteCount = 0;

        setEis(data[offset + loadedByteCount]);
        loadedByteCount += 1;
        setFlags(data[offset + loadedByteCount]);
        loadedByteCount += 1;
        setTrigger_eis14(data[offset + loadedByteCount]);
        loadedByteCount += 1;

        // header bytes followed by a fixed 64 byte block
        final int totalLength = loadedByteCount + 64;
        // Each case reads only its own payload; fields the type has no slot for keep their earlier
        // or default values.
        switch (getEis()) {
            case BMXJobModel.JOBS_EIS_1:
                // Decoding uses the platform default charset here; trim() drops the padding,
                // including trailing zero bytes, since it strips every char up to a space.
                setEis1Text0(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_EIS1_CONST_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_EIS1_CONST_LEN;
                setEis1Text1(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_EIS1_CONST_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_EIS1_CONST_LEN;
                break;
            case BMXJobModel.JOBS_EIS_8:
                break;
            case BMXJobModel.JOBS_EIS_5:
                // EIS_5 and EIS_9 share a 24-byte payload: factor (4 bytes), offset (4 bytes),
                // then a 16-byte format decoded as ISO-8859-1.
                setFactor(ByteConv.byte2float(data, offset + loadedByteCount));
                loadedByteCount += 4;
                setOffset(ByteConv.byte2float(data, offset + loadedByteCount));
                loadedByteCount += 4;
                setFormat(new String(data, offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN,
                        Charset.forName("ISO-8859-1")).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_6:
                setFormat(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_14:
                setFormat(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_9:
                setFactor(ByteConv.byte2float(data, offset + loadedByteCount));
                loadedByteCount += 4;
                setOffset(ByteConv.byte2float(data, offset + loadedByteCount));
                loadedByteCount += 4;
                setFormat(new String(data, offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN,
                        Charset.forName("ISO-8859-1")).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_10:
                setFormat(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_11:
                setFormat(new String(data,
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            case BMXJobModel.JOBS_EIS_15:
                setFormat(new String(data, 
                        offset + loadedByteCount, JOBS_VALUE_FORMAT_STRING_LEN).trim());
                loadedByteCount += JOBS_VALUE_FORMAT_STRING_LEN;
                break;
            // These types, and any eis not listed, carry no payload; the record is still counted
            // as 67 bytes.
            case BMXJobModel.JOBS_EIS_2:
            case BMXJobModel.JOBS_EIS_3:
            default:
                break;
        }
        return totalLength;
    }
	
	
    /**
     * Appends one record in the layout setBMXJobData reads: the three header bytes, the
     * eis-specific payload, then zeros up to 64 bytes after the header.
     */
    public void getJobData(final ByteArrayOutputStream baos) throws IOException {
        // write(int) stores the low 8 bits, so each byte is written unchanged even when it is
        // negative.
        baos.write(this.eis);
        baos.write(this.flags);
        baos.write(this.trigger_eis14);

        // The target is measured from the stream's current size, so earlier records may already be
        // present; e.g. 10 bytes present gives 13 after the header and a target of 77.
        final int startPadding = baos.size() + 64;
        switch (getEis()) {
        case BMXJobModel.JOBS_EIS_1:
            baos.write(ByteConv.string2byteFixedLen(getEis1Text0(), JOBS_VALUE_FORMAT_EIS1_CONST_LEN));
            baos.write(ByteConv.string2byteFixedLen(getEis1Text1(), JOBS_VALUE_FORMAT_EIS1_CONST_LEN));
            break;
        case BMXJobModel.JOBS_EIS_8:
            break;
        case BMXJobModel.JOBS_EIS_2:
            break;
        case BMXJobModel.JOBS_EIS_5:
            baos.write(ByteConv.float2byte(getFactor()));
            baos.write(ByteConv.float2byte(getOffset()));
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_6:
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_3:
            break;
        case BMXJobModel.JOBS_EIS_4:
            break;
        case BMXJobModel.JOBS_EIS_9:
            baos.write(ByteConv.float2byte(getFactor()));
            baos.write(ByteConv.float2byte(getOffset()));
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_10:
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_11:
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_14:
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        case BMXJobModel.JOBS_EIS_15: {
            baos.write(ByteConv.string2byteFixedLen(getFormat(), JOBS_VALUE_FORMAT_STRING_LEN));
            break;
        }
        default:
            break;
        }

        // pad the value block to its fixed size
        if (baos.size() < startPadding) {
            baos.write(new byte[startPadding - baos.size()]);
        }
    }
}
