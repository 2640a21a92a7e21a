package zalraria.ORPC;

/**
 * RPC errors.
 */

public class rpc_err extends Exception {

  /**
   * The debug control flag.
   */

  public static boolean debug = false;

  /**
   * Error code and description for success.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_SUCCESS = 0;
  /**
   * Error code and description for encode args failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_CANTENCODEARGS = 1;
  /**
   * Error code and description for decode result failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_CANTDECODERES = 2;
  /**
   * Error code and description for send failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_CANTSEND = 3;
  /**
   * Error code and description for receive failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_CANTRECV = 4;
  /**
   * Error code and description for timeout.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_TIMEDOUT = 5;
  /**
   * Error code and description for version mismatch.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_VERSMISMATCH = 6;
  /**
   * Error code and description for auth error.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_AUTHERROR = 7;
  /**
   * Error code and description for program unavailable.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_PROGUNAVAIL = 8;
  /**
   * Error code and description for program/version mismatch.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_PROGVERSMISMATCH = 9;
  /**
   * Error code and description for procedure unavailable.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_PROCUNAVAIL = 10;
  /**
   * Error code and description for decode args failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_CANTDECODEARGS = 11;
  /**
   * Error code and description for remote system error.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_SYSTEMERROR = 12;
  /**
   * Error code and description for unknown host.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_UNKNOWNHOST = 13;
  /**
   * Error code and description for unknown protocol.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_UNKNOWNPROTO = 17;
  /**
   * Error code and description for port mapper failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_PMAPFAILURE = 14;
  /**
   * Error code and description for program not registered.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_PROGNOTREGISTERED = 15;
  /**
   * Error code and description for generic failure.
   * @see #status
   * @see #sperrno 
   */

  public static final int RPC_FAILED = 16;

  static final String licenseeString = 
    "ZALRARIA_ORPC_LICENSEE" +
    "abcdefghijklmnopqrstuvwxyz" +
    "ABCDEFG123456789123456789" +
    "END";

  static final String licenseKeyText =
    "ZALRARIA_ORPC_LICENSE_KEY" +
    "___________________________" +
    "END";


  /**
   * Local Version number.
   */

  public static final String zalraria_orpc_version = "3.0";

  /**
   * Indexed by error code, so entries follow the code values rather than declaration order;
   * RPC_UNKNOWNPROTO (17) is therefore last, after RPC_FAILED (16).
   */
  static final String rpc_estr[] = {
    "RPC: Success",
    "RPC: Can't encode arguments",
    "RPC: Can't decode result",
    "RPC: Unable to send",
    "RPC: Unable to receive",
    "RPC: Timed out",
    "RPC: Incompatible versions of RPC",
    "RPC: Authentication error",
    "RPC: Program unavailable",
    "RPC: Program/version mismatch",
    "RPC: Procedure unavailable",
    "RPC: Server can't decode arguments",
    "RPC: Remote system error",
    "RPC: Unknown host",
    "RPC: Port mapper failure",
    "RPC: Program not registered",
    "RPC: Failed (unspecified error)",
    "RPC: Unknown protocol"
  };

  /**
   * Authentication error codes.
   * @see #re_why
   */

  public static final int AUTH_OK = 0;

  public static final int AUTH_BADCRED = 1;

  public static final int AUTH_REJECTEDCRED = 2;

  public static final int AUTH_BADVERF = 3;

  public static final int AUTH_REJECTEDVERF = 4;

  public static final int AUTH_TOOWEAK = 5;

  public static final int AUTH_INVALIDRESP = 6;

  public static final int AUTH_FAILED = 7;

  /**
   * Indexed by re_why, from AUTH_OK (0) to AUTH_FAILED (7).
   */
  static final String auth_estr[] = {
    "Authentication OK",
    "Invalid client credential",
    "Server rejected credential",
    "Invalid client verifier",
    "Server rejected verifier",
    "Client credential too weak",
    "Invalid server verifier",
    "Failed (unspecified error)"
  };

  /**
   * RPC obtained error code.
   */

  public int status;
  public int re_errno;		/* error number for send/receive failures */
  public int re_why;		/* reason */ 
  public int low, high;		/* for versions checks */

  public Exception exception;

  /**
   * RPC error Constructor.
   */

  public rpc_err() {
    // A default error reports success with no attached exception.
    status = RPC_SUCCESS;
    re_errno = 0;
    re_why = 0;
    low = 0;
    high = 0;
  }

  /**
   * RPC error.
   * @param status error code.
   * @param exception error extra exception information.
   */

  public rpc_err(int status, Exception exception) {
    // Detail fields start at zero; callers fill in re_errno, re_why or low/high as the status
    // needs.
    this.status = status;
    this.exception = exception;
    re_errno = 0;
    re_why = 0;
    low = 0;
    high = 0;
  }

  /**
   * Printable form of RPC error code.  For example, returns
   * <code>"RPC: Timed out"</code>.
   * @param status error status for RPC.
   */

  public String sperrno(int status) {
    // Codes at or past the table length, such as 18, yield "Unknown" instead of an index error.
    if (status < rpc_estr.length)
      return rpc_estr[status];
    else
      return "Unknown";
  }

  /**
   * Returns the licensee name, or a demo notice when running as a trial.
   */
  static public final String getLicensee() {
    if (is_trial()) 
      return "Zalraria JavaRPC J2ME edition  demo, not distributable!";
    else
      return licenseeString;
  }

  /**
   * Starts true, so the first is_trial call always runs the comparison.
   */
  static boolean trialResult = true;
  /**
   * Checks whether the license key matches the licensee checksum.
   */
  static final boolean is_trial() {
    // Only a false result is cached; while the result is true, the check is recomputed on every
    // call.
    if (trialResult == false)
      return trialResult;
    // Only the leading characters of the key are compared, as many as the checksum has digits.
    String key = licenseKeyText.substring(0,
				   checksum(licenseeString).length());
    trialResult = key.compareTo(checksum(licenseeString)) != 0;
    return trialResult;
  }

  static final boolean show_lic() {
    // Also true outside a trial when the licensee text does not begin with '@'.
    return (is_trial() || licenseeString.charAt(0) != '@');
  }

  static final String checksum(String s) {
    int r = 0;
    for (int i=0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == ' ') continue;
      // The index is still added for characters after a skipped space, so "ab" gives 97+0 + 98+1 =
      // 196, while "a b" gives 97+0 + 98+2 = 197.
      r += s.charAt(i) + i;
    }
    return "" + r;
  }

  /**
   * RPC error for output or printing.
   * @return completed error message.
   */

  public String toString() {
    String msg = sperrno(status);

    // Only send/receive failures add re_errno, and only version mismatches add the low/high range;
    // other codes keep the plain text.
    switch(status) {
    case rpc_err.RPC_CANTSEND:
    case rpc_err.RPC_CANTRECV:
      msg = msg + " Error " + re_errno;
      break;
    case rpc_err.RPC_PROGVERSMISMATCH:
    case rpc_err.RPC_VERSMISMATCH:
      msg = msg + "; low version = " + low + ", high version = " + high;
      break;
    case rpc_err.RPC_AUTHERROR:
      // The authentication text replaces the RPC message rather than being appended; values up to
      // AUTH_FAILED index auth_estr directly.
      msg = (re_why <= rpc_err.AUTH_FAILED) ? auth_estr[re_why] : "(unknown authentication error - " + re_why;
      break;
    default:
      break;
    }

    // Any attached exception is appended last, whatever the status.
    if (exception != null) 
      msg = msg + " [" + exception.toString() + "]";
    return msg;
  }

}
