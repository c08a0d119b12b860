/*
 * Holds the settings of one HTTP request job and converts them to and from the flat byte block and
 * ordered address-object list of a BMXJobData. setBMXJobData walks the parameter bytes with a
 * running offset, filling scalar fields and the nested value, output and target models. getJobData
 * writes the same fields back in the same order and widths, so the two methods must change
 * together whenever the layout changes. The PCRE section always takes 1024 bytes, and its contents
 * are read only when its leading version number is non-zero. The setters and getters in between
 * edit the same fields the codec reads and writes.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.jobdata.jobs.BMXValueModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BMXHttpReqModel extends BMXJobModel {
	/**
	 * Size and count limits; the *_LEN values are the fixed byte widths each string field takes in
	 * the parameter block, padded on write and trimmed on read.
	 */
	public final static int JOBS_HTTPRQ_MAX_SIZE_K = 100;
	public final static int JOBS_HTTPRQ_MAX_TARGETS = 8;
	public final static int JOBS_HTTPRQ_MAX_VALUES = 10;
	public final static int JOBS_HTTPRQ_MAX_REPLACEMENTS = 12;
	public final static int JOBS_HTTPRQ_MAX_OUTPUTS = 4;
	public final static int JOBS_HTTPRQ_MAX_PROTOCOL_LEN = 16;
	public final static int JOBS_HTTPRQ_MAX_BASEURL_LEN = 2048;
	public final static int JOBS_HTTPRQ_MAX_AUTH_NAME_LEN = 64;
	public final static int JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN = 64;
	public final static int JOBS_HTTPRQ_MAX_PROXY_URL_LEN = 1024;
	public final static int JOBS_HTTPRQ_MAX_PROXY_NAME_LEN = 64;
	public final static int JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN = 64;
	public final static int JOBS_HTTPRQ_MAX_USERAGENT_LEN = 128;
	public final static int JOBS_HTTPRQ_MAX_TARGETURL_LEN = 256;
	public final static int JOBS_HTTPRQ_CA_FILENAME_LEN = 32;
	public final static int JOBS_HTTPRQ_CERT_FILENAME_LEN = 32;
	public final static int JOBS_HTTPRQ_ADD_HEADERS_LEN = 256;

	public final static int REQUEST_TYPE_GET = 0x00;
	public final static int REQUEST_TYPE_POST = 0x01;
	public final static int REQUEST_TYPE_PUT = 0x02;
	public final static int REQUEST_TYPE_DELETE = 0x03;
	public final static int REQUEST_TYPE_POST_FILE = 0x04;
	public final static int REQUEST_TYPE_PUT_FILE = 0x05;

	public final static String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	public final static String CONTENT_TYPE_TEXT_XML = "text/xml";
	public final static String CONTENT_TYPE_TEXT_HTML = "text/html";
	public final static String CONTENT_TYPE_URLENC = "application/x-www-form-urlencoded";
	public final static String CONTENT_TYPE_APP_JSON = "application/json";

	/**
	 * Lists the content-type constants above in declaration order, so an index into this array
	 * maps to one MIME string.
	 */
	public final static String CONTENT_TYPE_ALL[] = { CONTENT_TYPE_TEXT_PLAIN, CONTENT_TYPE_TEXT_XML,
			CONTENT_TYPE_TEXT_HTML, CONTENT_TYPE_URLENC, CONTENT_TYPE_APP_JSON };

	public final static int JOBS_HTTPRQ_FLAGS_FOLLOW_LOCATION = 0x0001;
	public final static int JOBS_HTTPRQ_FLAGS_VERBOSE = 0x0002;
	public final static int JOBS_HTTPRQ_FLAGS_FAILONERROR = 0x0004;
	public final static int JOBS_HTTPRQ_FLAGS_SSL_VERIFYPEER = 0x0008;
	public final static int JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH = 0x0010;
	/**
	 * All five request flag bits ORed together, giving 0x001F.
	 */
	public final static int JOBS_HTTPRQ_FLAGS_ALL = (JOBS_HTTPRQ_FLAGS_FOLLOW_LOCATION | JOBS_HTTPRQ_FLAGS_VERBOSE
			| JOBS_HTTPRQ_FLAGS_FAILONERROR | JOBS_HTTPRQ_FLAGS_SSL_VERIFYPEER | JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH);

	public final static int JOBS_HTTPRQ_TARGET_FLAG_WILDCARD = 0x0080;

	public final static int JOBS_HTTPRQ_RESULT_PATTERN_LEN = 512;

	// enable, input, error and result objects plus the value and output objects
	public final static int JOBS_HTTPRQ_OBMAX = 4 + JOBS_HTTPRQ_MAX_VALUES + JOBS_HTTPRQ_MAX_OUTPUTS;

	/**
	 * Option bits for the result pattern; per their own comments some belong in compile_flags and
	 * some in exec_flags, and setCompileFlag/setExecFlag apply them as masks.
	 */
	public final static int PCRE_CASELESS = 0x00000001; /* Compile */
	public final static int PCRE_MULTILINE = 0x00000002; /* Compile */
	public final static int PCRE_DOTALL = 0x00000004; /* Compile */
	public final static int PCRE_EXTENDED = 0x00000008; /* Compile */
	public final static int PCRE_ANCHORED = 0x00000010; /* Compile, exec, DFA exec */
	public final static int PCRE_DOLLAR_ENDONLY = 0x00000020; /* Compile */
	public final static int PCRE_EXTRA = 0x00000040; /* Compile */
	public final static int PCRE_NOTBOL = 0x00000080; /* Exec, DFA exec */
	public final static int PCRE_NOTEOL = 0x00000100; /* Exec, DFA exec */
	public final static int PCRE_UNGREEDY = 0x00000200; /* Compile */
	public final static int PCRE_NOTEMPTY = 0x00000400; /* Exec, DFA exec */
	public final static int PCRE_UTF8 = 0x00000800; /* Compile */

	public final static int PCRE_NO_AUTO_CAPTURE = 0x00001000; /* Compile */
	public final static int PCRE_NO_UTF8_CHECK = 0x00002000; /* Compile, exec, DFA exec */
	public final static int PCRE_AUTO_CALLOUT = 0x00004000; /* Compile */
	public final static int PCRE_PARTIAL_SOFT = 0x00008000; /* Exec, DFA exec */
	/**
	 * Shares its value with PCRE_PARTIAL_SOFT, so testing either one tests the same bit.
	 */
	public final static int PCRE_PARTIAL = 0x00008000; /* Backwards compatible synonym */
	public final static int PCRE_DFA_SHORTEST = 0x00010000; /* DFA exec */
	public final static int PCRE_DFA_RESTART = 0x00020000; /* DFA exec */
	public final static int PCRE_FIRSTLINE = 0x00040000; /* Compile */
	public final static int PCRE_DUPNAMES = 0x00080000; /* Compile */
	public final static int PCRE_NEWLINE_CR = 0x00100000; /* Compile, exec, and DFA exec */
	public final static int PCRE_NEWLINE_LF = 0x00200000; /* Compile, exec, and DFA exec */
	public final static int PCRE_NEWLINE_CRLF = 0x00300000; /* Compile, exec, and DFA exec */
	public final static int PCRE_NEWLINE_ANY = 0x00400000; /* Compile, exec, and DFA exec */
	public final static int PCRE_NEWLINE_ANYCRLF = 0x00500000; /* Compile, exec, and DFA exec */
	public final static int PCRE_BSR_ANYCRLF = 0x00800000; /* Compile, exec, and DFA exec */
	public final static int PCRE_BSR_UNICODE = 0x01000000; /* Compile, exec, and DFA exec */
	public final static int PCRE_JAVASCRIPT_COMPAT = 0x02000000; /* Compile */
	public final static int PCRE_NO_START_OPTIMIZE = 0x04000000; /* Compile, exec, DFA exec */
	public final static int PCRE_NO_START_OPTIMISE = 0x04000000; /* Synonym */
	public final static int PCRE_PARTIAL_HARD = 0x08000000; /* Exec, DFA exec */
	public final static int PCRE_NOTEMPTY_ATSTART = 0x10000000; /* Exec, DFA exec */
	public final static int PCRE_UCP = 0x20000000; /* Compile */

	/**
	 * Request flag bits (JOBS_HTTPRQ_FLAGS_*), stored in two bytes of the parameter block.
	 */
	private int flags;
	private int total_timeout;
	private int max_size_k;
	private String protocol;
	private String baseURL;
	private String auth_name;
	private String auth_passwd;
	private String proxy_url;
	private String proxy_name;
	private String proxy_passwd;
	private String useragent;
	private byte requestType;
	private String ca_file;
	private String cert_file;
	private String additional_headers;

	/**
	 * One format entry per value slot; the constructor fills all ten, and decoding writes into
	 * these existing instances instead of replacing them.
	 */
	private BMXValueModel[] value_format = new BMXValueModel[JOBS_HTTPRQ_MAX_VALUES];

	private byte result_eis;
	/**
	 * Kept only so its byte survives a decode/encode round trip; it is read into this field and
	 * written back unchanged.
	 */
	private byte former_output_implementation;

	/**
	 * Written as the PCRE section header; nothing in this class changes it from 1, so every
	 * encoded block is marked as carrying pattern and output data.
	 */
	private int version = 1;
	private String pattern;
	private int compile_flags;
	private int exec_flags;
	/**
	 * Always holds four entries after construction; the PCRE section stores 20 bytes for each one.
	 */
	private HttpReqOutputModel[] outputs = new HttpReqOutputModel[JOBS_HTTPRQ_MAX_OUTPUTS];

	private byte target_count;
	private HttpReqTargetModel[] targets = new HttpReqTargetModel[JOBS_HTTPRQ_MAX_TARGETS];

	private EIBAddressObject2 objEnable = new EIBAddressObject2("");
	private EIBAddressObject2 objInput = new EIBAddressObject2("");
	private EIBAddressObject2[] objValue = new EIBAddressObject2[JOBS_HTTPRQ_MAX_VALUES];
	private EIBAddressObject2 objErrorTxt = new EIBAddressObject2("");
	private EIBAddressObject2 objResult = new EIBAddressObject2("");
	/**
	 * The constructor leaves these entries null; they are filled only by setBMXJobData or
	 * setObjOutput, and toString skips null entries.
	 */
	private EIBAddressObject2[] objOutput = new EIBAddressObject2[JOBS_HTTPRQ_MAX_OUTPUTS];

	/**
	 * Sets or clears only bit 0x0010 and leaves the other flag bits as they are; for example,
	 * flags 0x0009 becomes 0x0019 when b is true.
	 */
	public void setIgnoreContentLength(boolean b) {
		if (b) {
			flags |= JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH;
		} else {
			flags &= ~JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH;
		}
	}

	public boolean getIgnoreContentLength() {
		// The bit is positive in an int, so > 0 works the same as != 0 here.
		return ((flags & JOBS_HTTPRQ_FLAGS_IGNORE_CONTENT_LENGTH) > 0);
	}

	public BMXHttpReqModel(BMXJobData jobData) {
		// Must run first so the arrays hold instances; decoding calls setters on existing value,
		// output and target entries and would fail on empty slots.
		this();
		setBMXJobData(jobData);
	}

	/**
	 * Pre-fills every fixed-size slot so the codec loops, which always run to the MAX constants,
	 * can call methods on each element.
	 */
	public BMXHttpReqModel() {
		for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++) {
			value_format[i] = new BMXValueModel();
			objValue[i] = new EIBAddressObject2("");
		}
		for (int i = 0; i < JOBS_HTTPRQ_MAX_TARGETS; i++) {
			targets[i] = new HttpReqTargetModel();
		}
		for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++) {
			outputs[i] = new HttpReqOutputModel();
		}
	}

	@Override
	public void setBMXJobData(BMXJobData jobData) {
		// Fields are read strictly in sequence, each advancing param_start by its fixed width; the
		// value models therefore start at byte 3799 (6 header bytes, 3472 string bytes, 1 request
		// type byte, 320 file and header bytes).
		super.setBMXJobData(jobData);
		int param_start = 0;
		byte[] param = jobData.getParam();

		// HTTPREQ_PARAMS
		flags = ByteConv.byte2short(param, param_start);
		param_start += 2;

		total_timeout = ByteConv.byte2short(param, param_start);
		param_start += 2;

		max_size_k = ByteConv.byte2short(param, param_start);
		param_start += 2;

		// new String uses the platform charset, and trim() removes leading and trailing characters
		// at or below U+0020, which strips NUL padding as well as spaces.
		protocol = (new String(param, param_start, JOBS_HTTPRQ_MAX_PROTOCOL_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_PROTOCOL_LEN;

		baseURL = (new String(param, param_start, JOBS_HTTPRQ_MAX_BASEURL_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_BASEURL_LEN;

		auth_name = (new String(param, param_start, JOBS_HTTPRQ_MAX_AUTH_NAME_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_AUTH_NAME_LEN;

		auth_passwd = (new String(param, param_start, JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN;

		proxy_url = (new String(param, param_start, JOBS_HTTPRQ_MAX_PROXY_URL_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_PROXY_URL_LEN;

		proxy_name = (new String(param, param_start, JOBS_HTTPRQ_MAX_PROXY_NAME_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_PROXY_NAME_LEN;

		proxy_passwd = (new String(param, param_start, JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN;

		useragent = (new String(param, param_start, JOBS_HTTPRQ_MAX_USERAGENT_LEN)).trim();
		param_start += JOBS_HTTPRQ_MAX_USERAGENT_LEN;

		// Request type takes one raw byte, matching the REQUEST_TYPE_* codes.
		requestType = param[param_start++];

		ca_file = (new String(param, param_start, JOBS_HTTPRQ_CA_FILENAME_LEN)).trim();
		param_start += JOBS_HTTPRQ_CA_FILENAME_LEN;

		cert_file = (new String(param, param_start, JOBS_HTTPRQ_CERT_FILENAME_LEN)).trim();
		param_start += JOBS_HTTPRQ_CERT_FILENAME_LEN;

		additional_headers = (new String(param, param_start, JOBS_HTTPRQ_ADD_HEADERS_LEN)).trim();
		param_start += JOBS_HTTPRQ_ADD_HEADERS_LEN;

		for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++) {
			// Each value model reads its own part and returns how far to advance, so the loop does
			// not assume a fixed width per value.
			param_start += value_format[i].setBMXJobData(param, param_start);
		}

		result_eis = param[param_start++];

		// Both single bytes come before the PCRE section and must stay in this order to match
		// getJobData.
		former_output_implementation = param[param_start++];

		// PCRE_PARAMS
		int temp_start = param_start;
		// Peeks at the section version while param_start stays at the section start; temp_start
		// walks the inner fields so the jump below is fixed whatever the version.
		int myversion = ByteConv.byte2short(param, param_start);
		temp_start += 2;

		// Version 0 means the section carries no usable data: pattern, flags and outputs keep
		// whatever they held before.
		if (myversion != 0) {
			pattern = ByteConv.byte2string(param, temp_start, JOBS_HTTPRQ_RESULT_PATTERN_LEN);
			temp_start += JOBS_HTTPRQ_RESULT_PATTERN_LEN;

			compile_flags = ByteConv.byte2long(param, temp_start);
			temp_start += 4;

			exec_flags = ByteConv.byte2long(param, temp_start);
			temp_start += 4;

			for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++) {
				outputs[i].setFormat(ByteConv.byte2short(param, temp_start));
				temp_start += 2;

				// Masking with 0xFF reads the byte as unsigned, so a stored 0xC8 becomes 200
				// instead of -56.
				outputs[i].setBinary_lenght((short) (0xFF & param[temp_start++]));

				outputs[i].setEis((short) (0xFF & param[temp_start++]));

				outputs[i].setInterpret_format(ByteConv.byte2string(param, temp_start, 8));
				temp_start += 8;

				outputs[i].setEis15_format(ByteConv.byte2string(param, temp_start, 8));
				temp_start += 8;
			}
		}

		// Skips the whole PCRE section as 2 * 512 = 1024 bytes, matching the padding getJobData
		// adds, no matter how much of it was read above.
		param_start += JOBS_HTTPRQ_RESULT_PATTERN_LEN * 2;

		// The count byte is stored, but all eight target records are always read, each 1 + 1 + 256
		// = 258 bytes.
		target_count = param[param_start++];
		for (int i = 0; i < JOBS_HTTPRQ_MAX_TARGETS; i++) {
			targets[i].setFlags(param[param_start++]);
			targets[i].setTrigger(param[param_start++]);
			targets[i].setUrl((new String(param, param_start, JOBS_HTTPRQ_MAX_TARGETURL_LEN)).trim());
			param_start += JOBS_HTTPRQ_MAX_TARGETURL_LEN;
		}

		int i = 0;
		// The objects are consumed by index in a fixed order: enable, input, ten values, error,
		// result, then the outputs. getJobData appends them in that same order.
		objEnable = jobData.getEIBAddressObject2(i++);
		objInput = jobData.getEIBAddressObject2(i++);

		for (int e = 0; e < JOBS_HTTPRQ_MAX_VALUES; e++) {
			objValue[e] = jobData.getEIBAddressObject2(i++);
		}

		objErrorTxt = jobData.getEIBAddressObject2(i++);
		objResult = jobData.getEIBAddressObject2(i++);

		// With version 0 the data has only 14 objects, so the four outputs get new blank addresses
		// built from a zero-filled five-int array instead of reading past the list.
		if (myversion == 0) {
			for (int e = 0; e < JOBS_HTTPRQ_MAX_OUTPUTS; e++) {
				objOutput[e] = new EIBAddressObject2(new int[5]);
			}
		} else {
			for (int e = 0; e < JOBS_HTTPRQ_MAX_OUTPUTS; e++) {
				objOutput[e] = jobData.getEIBAddressObject2(i++);
			}
		}
	}

	/**
	 * Builds a fresh parameter block in the same order and widths that setBMXJobData reads, then
	 * wraps it with the ordered address objects.
	 */
	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		try {
			// short2byte is applied to the int fields, so these three values are written in two
			// bytes each, matching the two-byte reads on decode.
			os.write(ByteConv.short2byte(flags));
			os.write(ByteConv.short2byte(total_timeout));
			os.write(ByteConv.short2byte(max_size_k));

			os.write(ByteConv.string2byteFixedLen(protocol, JOBS_HTTPRQ_MAX_PROTOCOL_LEN));
			os.write(ByteConv.string2byteFixedLen(baseURL, JOBS_HTTPRQ_MAX_BASEURL_LEN));
			os.write(ByteConv.string2byteFixedLen(auth_name, JOBS_HTTPRQ_MAX_AUTH_NAME_LEN));
			os.write(ByteConv.string2byteFixedLen(auth_passwd, JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN));
			os.write(ByteConv.string2byteFixedLen(proxy_url, JOBS_HTTPRQ_MAX_PROXY_URL_LEN));
			os.write(ByteConv.string2byteFixedLen(proxy_name, JOBS_HTTPRQ_MAX_PROXY_NAME_LEN));
			os.write(ByteConv.string2byteFixedLen(proxy_passwd, JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN));
			os.write(ByteConv.string2byteFixedLen(useragent, JOBS_HTTPRQ_MAX_USERAGENT_LEN));

			// OutputStream.write(int) keeps only the low 8 bits, which is the single request-type
			// byte.
			os.write(requestType);

			os.write(ByteConv.string2byteFixedLen(ca_file, JOBS_HTTPRQ_CA_FILENAME_LEN));
			os.write(ByteConv.string2byteFixedLen(cert_file, JOBS_HTTPRQ_CERT_FILENAME_LEN));
			os.write(ByteConv.string2byteFixedLen(additional_headers, JOBS_HTTPRQ_ADD_HEADERS_LEN));

			// Each value model writes its own part directly into the shared stream.
			for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++) {
				value_format[i].getJobData(os);
			}

			os.write(result_eis);

			os.write(former_output_implementation);

			// PCRE
			int pointer = 1024;

			os.write(ByteConv.short2byte(version));
			pointer -= 2;

			os.write(ByteConv.string2byteFixedLen(pattern, JOBS_HTTPRQ_RESULT_PATTERN_LEN));
			pointer -= JOBS_HTTPRQ_RESULT_PATTERN_LEN;

			os.write(ByteConv.long2byte(compile_flags));
			pointer -= 4;

			os.write(ByteConv.long2byte(exec_flags));
			pointer -= 4;

			for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++) {
				// The format code is written only for outputs whose EIS equals the EIS-1 index;
				// every other output stores 0 in those two bytes.
				if (outputs[i].getEis() == DataType.getEis1().getBmxIndex()) {
					os.write(ByteConv.short2byte(outputs[i].getFormat()));
				} else {
					os.write(ByteConv.short2byte(0));
				}
				pointer -= 2;

				os.write(outputs[i].getBinary_lenght());
				pointer -= 1;

				os.write(outputs[i].getEis());
				pointer -= 1;

				os.write(ByteConv.string2byteFixedLen(outputs[i].getInterpret_format(), 8));
				pointer -= 8;

				os.write(ByteConv.string2byteFixedLen(outputs[i].getEis15_format(), 8));
				pointer -= 8;
			}

			// Zero-fills the rest of the section so the target block starts 1024 bytes after the
			// PCRE version field, where the decoder expects it.
			os.write(new byte[pointer]);

			// All eight targets are written whatever target_count says, keeping the block length
			// fixed.
			os.write(target_count);

			for (int i = 0; i < JOBS_HTTPRQ_MAX_TARGETS; i++) {
				os.write(targets[i].getFlags());
				os.write(targets[i].getTrigger());
				os.write(ByteConv.string2byteFixedLen(targets[i].getUrl(), JOBS_HTTPRQ_MAX_TARGETURL_LEN));
			}

		} catch (IOException e) {
			// ByteArrayOutputStream writes to memory; the catch exists because
			// OutputStream.write(byte[]) declares IOException. On such an error the partial stream
			// would still be wrapped below.
			e.printStackTrace();
		}

		System.out.println("Parameter size: " + os.size());

		BMXJobData jobData = null;
		// The helper from the superclass tags the block with the HTTP-request library id before
		// the objects are appended.
		jobData = getJobData(BMXJobList.LIBID_HTTPREQ, os.toByteArray());
		jobData.addEIBAddressObject2(objEnable);
		jobData.addEIBAddressObject2(objInput);

		// The order must mirror the index order in setBMXJobData, or objects would land in the
		// wrong roles after a round trip.
		for (int i = 0; i < JOBS_HTTPRQ_MAX_VALUES; i++) {
			jobData.addEIBAddressObject2(objValue[i]);
		}

		jobData.addEIBAddressObject2(objErrorTxt);
		jobData.addEIBAddressObject2(objResult);

		// Entries still null from construction are passed through as they are; the list always
		// gets four output slots, so it holds 18 objects.
		for (int i = 0; i < JOBS_HTTPRQ_MAX_OUTPUTS; i++) {
			jobData.addEIBAddressObject2(objOutput[i]);
		}

		return jobData;
	}

	/**
	 * Dumps fields for inspection. Field lines end in "\n", while the separator after the
	 * superclass text uses the platform line separator. The credential fields are printed as
	 * stored.
	 */
	@Override
	public String toString() {
		String NL = System.getProperty("line.separator");
		String result = super.toString() + NL;

		result += "Flags: \t" + flags + "\n";
		result += "total_timeout: \t" + total_timeout + "\n";
		result += "max_size_k: \t" + max_size_k + "\n";

		result += "protocol: \t" + protocol + "\n";
		result += "baseURL: \t" + baseURL + "\n";
		result += "auth_name: \t" + auth_name + "\n";
		result += "auth_passwd: \t" + auth_passwd + "\n";
		result += "proxy_url: \t" + proxy_url + "\n";
		result += "proxy_name: \t" + proxy_name + "\n";
		result += "proxy_passwd: \t" + proxy_passwd + "\n";
		result += "useragent: \t" + useragent + "\n";

		result += "request_type: \t" + requestType + "\n";

		result += "ca_file: \t" + ca_file + "\n";
		result += "cert_file: \t" + cert_file + "\n";
		result += "additional_headers: \t" + additional_headers + "\n";

		for (BMXValueModel value_model : value_format) {
			// Uses the EIS code as an index into the lookup table, so a code outside the table's
			// range would throw.
			result += JOBS_EIS_TO_STRING[value_model.getEis()] + "\n";
			result += "flags: " + value_model.getFlags() + "\n";
			result += "trigger: " + value_model.getTrigger_eis14() + "\n";
			result += "factor: " + value_model.getFactor() + "\n";
			result += "offset: " + value_model.getOffset() + "\n";
			result += "format: " + value_model.getFormat() + "\n";
		}

		result += "result_eis: \t" + result_eis + "\n";
		result += "target_count: \t" + target_count + "\n";

		for (HttpReqTargetModel trgModel : targets) {
			result += trgModel.getUrl() + "\n";
		}

		result += "enable: \t" + objEnable.getAddressObjectAsString() + "\n";
		result += "input: \t" + objInput.getAddressObjectAsString() + "\n";
		for (EIBAddressObject2 obj : objValue) {
			result += "value: \t" + obj.getAddressObjectAsString() + "\n";
		}

		result += "error: \t" + objErrorTxt.getAddressObjectAsString() + "\n";
		result += "result: \t" + objResult.getAddressObjectAsString() + "\n";
		// Null check needed because objOutput entries stay null until decoding or setObjOutput
		// fills them.
		for (EIBAddressObject2 obj : objOutput) {
			if (obj != null) {
				result += "output: \t" + obj.getAddressObjectAsString() + "\n";
			}
		}

		return result;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * True if any bit of the given mask is set; for example, with compile_flags 0x00000003,
	 * PCRE_MULTILINE (0x2) returns true.
	 */
	public boolean getCompileFlag(int flag) {
		return (compile_flags & flag) != 0;
	}

	/**
	 * Sets or clears only the bits in flag; passing several ORed bits changes all of them
	 * together.
	 */
	public void setCompileFlag(int flag, boolean bol) {
		if (bol) {
			compile_flags |= flag;
		} else {
			compile_flags &= ~flag;
		}
	}

	/**
	 * Exec-time counterpart of getCompileFlag, applied to the separate exec_flags word.
	 */
	public boolean getExecFlag(int flag) {
		return (exec_flags & flag) != 0;
	}

	public void setExecFlag(int flag, boolean bol) {
		if (bol) {
			exec_flags |= flag;
		} else {
			exec_flags &= ~flag;
		}
	}

	public int getTotal_timeout() {
		return total_timeout;
	}

	public void setTotal_timeout(int total_timeout) {
		this.total_timeout = total_timeout;
	}

	public int getMax_size_k() {
		return max_size_k;
	}

	public void setMax_size_k(int max_size_k) {
		this.max_size_k = max_size_k;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public String getAuth_passwd() {
		return auth_passwd;
	}

	public void setAuth_passwd(String auth_passwd) {
		this.auth_passwd = auth_passwd;
	}

	public String getProxy_url() {
		return proxy_url;
	}

	public void setProxy_url(String proxy_url) {
		this.proxy_url = proxy_url;
	}

	public String getProxy_name() {
		return proxy_name;
	}

	public void setProxy_name(String proxy_name) {
		this.proxy_name = proxy_name;
	}

	public String getProxy_passwd() {
		return proxy_passwd;
	}

	public void setProxy_passwd(String proxy_passwd) {
		this.proxy_passwd = proxy_passwd;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	public byte getRequestType() {
		return requestType;
	}

	public void setRequestType(byte requestType) {
		this.requestType = requestType;
	}

	public String getCa_file() {
		return ca_file;
	}

	public void setCa_file(String ca_file) {
		this.ca_file = ca_file;
	}

	public String getCert_file() {
		return cert_file;
	}

	public void setCert_file(String cert_file) {
		this.cert_file = cert_file;
	}

	public String getAdditional_headers() {
		return additional_headers;
	}

	public void setAdditional_headers(String additional_headers) {
		this.additional_headers = additional_headers;
	}

	public BMXValueModel[] getValue_format() {
		return value_format;
	}

	/**
	 * The codec loops index ten entries, so a replacement array needs at least
	 * JOBS_HTTPRQ_MAX_VALUES non-null elements.
	 */
	public void setValue_format(BMXValueModel[] value_format) {
		this.value_format = value_format;
	}

	public byte getResult_eis() {
		return result_eis;
	}

	public void setResult_eis(byte result_eis) {
		this.result_eis = result_eis;
	}

	public byte getOutput_implementation() {
		return former_output_implementation;
	}

	public void setOutput_implementation(byte former_output_implementation) {
		this.former_output_implementation = former_output_implementation;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the int field widened to long; a bit-31 value such as 0x80000000 comes back
	 * negative.
	 */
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

	/**
	 * Returns the live array, so changes made by the caller show up in the next getJobData.
	 */
	public HttpReqOutputModel[] getOutputs() {
		return outputs;
	}

	/**
	 * The replacement needs four non-null entries; both the PCRE decode and encode loops
	 * dereference each one.
	 */
	public void setOutputs(HttpReqOutputModel[] outputs) {
		this.outputs = outputs;
	}

	public byte getTarget_count() {
		return target_count;
	}

	public void setTarget_count(byte target_count) {
		this.target_count = target_count;
	}

	public HttpReqTargetModel[] getTargets() {
		return targets;
	}

	/**
	 * Needs eight non-null entries; decode and encode both walk JOBS_HTTPRQ_MAX_TARGETS elements.
	 */
	public void setTargets(HttpReqTargetModel[] targets) {
		this.targets = targets;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjInput() {
		return objInput;
	}

	public void setObjInput(EIBAddressObject2 objInput) {
		this.objInput = objInput;
	}

	public EIBAddressObject2[] getObjValue() {
		return objValue;
	}

	/**
	 * The array must have ten entries, or getJobData would add too few value objects and shift all
	 * later object indices.
	 */
	public void setObjValue(EIBAddressObject2[] objValue) {
		this.objValue = objValue;
	}

	public EIBAddressObject2 getObjErrorTxt() {
		return objErrorTxt;
	}

	public void setObjErrorTxt(EIBAddressObject2 objErrorTxt) {
		this.objErrorTxt = objErrorTxt;
	}

	public EIBAddressObject2 getObjResult() {
		return objResult;
	}

	public void setObjResult(EIBAddressObject2 objResult) {
		this.objResult = objResult;
	}

	public EIBAddressObject2[] getObjOutput() {
		return objOutput;
	}

	/**
	 * Four entries are expected; getJobData appends each element in order after the result object.
	 */
	public void setObjOutput(EIBAddressObject2[] objOutput) {
		this.objOutput = objOutput;
	}

}
