/*
 * Encodes and decodes an RPC reply message and turns its status into an rpc_err. The wire layout
 * is xid, the message type REPLY and the accept/deny status. An accepted reply then carries the
 * verifier and the accept status, plus a version range on PROG_MISMATCH. A denied reply carries
 * the reject status, then a version range or an auth reason. to_rpc_err uses accepted and rejected
 * to map protocol codes to rpc_err codes, then copies only the detail fields that apply.
 */
package zalraria.ORPC;

class RpcReply implements XDT
{
  static final int MSG_ACCEPTED = 0;
  static final int MSG_DENIED = 1;

  static final int SUCCESS = 0;
  static final int PROG_UNAVAIL = 1;
  static final int PROG_MISMATCH = 2;
  static final int PROC_UNAVAIL = 3;
  static final int GARBAGE_ARGS = 4;
  static final int SYSTEM_ERR = 5;

  static final int RPC_MISMATCH = 0;
  static final int AUTH_ERROR = 1;

  static final int REPLY = 1;

  int xid; /* rpc xid number */
  int rp_stat; /*accepted=0,denied=1*/
  OpaAuth ar_verf = new OpaAuth(); /* result verifier */
  int ar_stat; /* success=0, prog_unavail, prog_mismatch,
		procedure unavailable, garbage args, system err */
  int rj_stat;/* rpc_mismatch=0, authError=1 */

  /**
   * Lowest and highest supported versions; they go on the wire only for PROG_MISMATCH or
   * RPC_MISMATCH.
   */
  int low;
  int high;

  int rj_why;/* reason of an authentication error */

  /**
   * A null verifier is replaced by a new empty OpaAuth, so encoding an accepted reply always has
   * one to write.
   */
  public void setVerf(OpaAuth verf)
  {
    if ( verf == null )
    {
        ar_verf = new OpaAuth();
    }
    else
    {
        ar_verf = verf;
    }
  }

  /**
   * Returns a new empty reply, not a copy of this one's fields.
   */
  public XDT Clone()
  {
    return new RpcReply();
  }

  public XDT[] getArray(int size)
  {
    return new RpcReply[size];
  }
  public void xdr(XDR xdr) throws XDRError
  {
	    if ( xdr.xdr_op == XDR.XDR_ENCODE )
	    {
      xdr.enc_int(xid);
      xdr.enc_int(REPLY);
      xdr.enc_int(rp_stat);
	    }
	    else
	    {
      xid = xdr.dec_int();
      int msg_type = xdr.dec_int();
      if ( msg_type != REPLY )
      {
        throw new XDRError("Reply msg expected");
      }
      rp_stat = xdr.dec_int();
    }
    // With a status other than MSG_ACCEPTED or MSG_DENIED neither case runs, so nothing follows
    // the three header words.
    switch (rp_stat)
    {
      case MSG_ACCEPTED:
 	     ar_verf.xdr(xdr);
 	     if ( xdr.xdr_op == XDR.XDR_ENCODE )
 	     {
         xdr.enc_int(ar_stat);
 	     }
 	     else
 	     {
         ar_stat = xdr.dec_int();
 	     }
        if ( ar_stat == PROG_MISMATCH )
        {
	     if ( xdr.xdr_op == XDR.XDR_ENCODE )
	     {
            xdr.enc_int(low);
            xdr.enc_int(high);
	     }
	     else
	     {
            low = xdr.dec_int();
            high = xdr.dec_int();
	     }
        }
        break;
      case MSG_DENIED:
 	     if ( xdr.xdr_op == XDR.XDR_ENCODE )
 	     {
 		          xdr.enc_int(rj_stat);
                  if (rj_stat == RPC_MISMATCH )
                  {
                      xdr.enc_int(low);
                      xdr.enc_int(high);
                  }
                  else
                  {
                      xdr.enc_int(rj_why);
                  }
 	     }
 	     else
 	     {
 		          rj_stat = xdr.dec_int();
             if ( rj_stat == RpcReply.RPC_MISMATCH )
             {
                 low = xdr.dec_int();
                 high = xdr.dec_int();
             }
             else
             {
                  rj_why = xdr.dec_int();
             }
 	     }
        break;
    }
  }

  /**
   * Maps the accept status to an rpc_err code. A value outside SUCCESS to SYSTEM_ERR, such as 7,
   * gives RPC_FAILED.
   */
  int accepted()
  {
     int ret_status;
     switch(ar_stat)
     {
       case SUCCESS:
          ret_status = rpc_err.RPC_SUCCESS;
          break;
       case PROG_UNAVAIL:
          ret_status = rpc_err.RPC_PROGUNAVAIL;
          break;
       case PROG_MISMATCH:
          ret_status = rpc_err.RPC_PROGVERSMISMATCH;
          break;
       case PROC_UNAVAIL:
          ret_status = rpc_err.RPC_PROCUNAVAIL;
          break;
       case GARBAGE_ARGS:
          ret_status = rpc_err.RPC_CANTDECODEARGS;
          break;
       case SYSTEM_ERR:
          ret_status = rpc_err.RPC_SYSTEMERROR;
          break;
       default:
          ret_status = rpc_err.RPC_FAILED;
          break;
     }
     return ret_status;
  }

  int rejected()
  {
     int ret_status;
      switch (rj_stat)
      {
        case RPC_MISMATCH:
          ret_status = rpc_err.RPC_VERSMISMATCH;
          break;
        case AUTH_ERROR:
          ret_status = rpc_err.RPC_AUTHERROR;
          break;
        default:
          ret_status = rpc_err.RPC_FAILED;
          break;
      }
      return ret_status;
  }

  /**
   * For example, rp_stat 0 with ar_stat 2 yields RPC_PROGVERSMISMATCH and copies low and high.
   * rp_stat 1 with rj_stat 1 yields RPC_AUTHERROR and copies rj_why into re_why.
   */
  public void to_rpc_err(rpc_err err)
  {
    switch (rp_stat)
    {
      case MSG_ACCEPTED:
        err.status = accepted();
        break;
      case MSG_DENIED:
        err.status = rejected();
        break;
      default:
        err.status = rpc_err.RPC_FAILED;
    }
    // Only version-mismatch and auth-error statuses carry details; other statuses leave err's low,
    // high and re_why as they were.
    switch (err.status)
    {
      case rpc_err.RPC_VERSMISMATCH:
         err.low = low;
         err.high = high;
         break;
      case rpc_err.RPC_AUTHERROR:
         err.re_why = rj_why;
         break;
      case rpc_err.RPC_PROGVERSMISMATCH:
         err.low = low;
         err.high = high;
         break;
    }
  }
}
