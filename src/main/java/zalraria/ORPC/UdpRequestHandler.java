/*
 * Serves RPC calls over datagrams. Each received datagram is decoded as a call header, checked
 * against the server's program and version, and authenticated with the service. It is then passed
 * to the service's procedure, which decodes its own arguments from inXdr. The reply header and any
 * result are encoded into outXdr and sent back to the sender's address.
 */
package zalraria.ORPC;

import java.io.IOException;

import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

/**
 * Handles one RPC call per datagram in a loop that only a failed receive ends, sending the reply to
 * the sender's address.
 */
class UdpRequestHandler implements Runnable
{
       /**
        * Starting capacity of the reply buffer; outXdr is made without a limit, so larger replies
        * still encode.
        */
       static final int UDPMSGSIZE = 8800;
       DatagramConnection connection;
       UDPServer server;
       Datagram inDatagram;
       Datagram outDatagram;
       MemoryXdr inXdr;
       MemoryXdr outXdr;
       OpaAuth auth;

    UdpRequestHandler()
    {

    }

    public UdpRequestHandler(DatagramConnection connection_, UDPServer server_) throws rpc_err
    {
       connection = connection_;
       server = server_;
       try
       {
           inXdr = new MemoryXdr();
           outXdr = new MemoryXdr();
           // This datagram is replaced by a new one before every receive in run.
           inDatagram = connection.newDatagram(connection.getMaximumLength());
       }
       catch (Exception ex)
       {
            throw new rpc_err(rpc_err.RPC_SYSTEMERROR, ex);
       }
       auth = new OpaAuth();
    }

    public void run()
    {
       RpcCall call = new RpcCall();
       RpcReply reply = new RpcReply();
       while ( true )
       {
           outXdr.beginStream();
           inXdr.beginStream();
           try
           {
               inDatagram = connection.newDatagram(connection.getMaximumLength());
               connection.receive(inDatagram);
           }
           catch (IOException ex)
           {
               // A failed receive, such as on a closed connection, ends this handler.
               return;
           }
           inXdr.create_decode(inDatagram.getData());
           outXdr.create_encode(UDPMSGSIZE);
           try
           {
               // If the call header does not decode, control jumps to the outer catch and the
               // datagram gets no reply.
               call.xdr(inXdr);
               reply.xid = call.xid;
               reply.rp_stat = RpcReply.MSG_ACCEPTED;

               // The program is checked before the version. On a match, later steps may still
               // overwrite ar_stat with PROC_UNAVAIL, GARBAGE_ARGS or SYSTEM_ERR.
               if (call.prog != server.getProg())
               {
                  reply.ar_stat = RpcReply.PROG_UNAVAIL;
               }
               else if (call.vers != server.getVers())
               {
                  reply.ar_stat = RpcReply.PROG_MISMATCH;
                  reply.low = server.getVers();
                  reply.high = server.getVers();
               }
               else
               {
                  reply.ar_stat = RpcReply.SUCCESS;
               }
               boolean noReply = false;
               XDT proc_result = null;
               Svc svc = server.getSvc();
               // Fetched before authentication; a non-null value makes the reply go out before the
               // procedure runs.
               XDT asyncReply = svc.getAsyncReply(call.procedure);
               try
               {
                   reply.setVerf(svc.auth(call.procedure, call.cred, call.verf, inDatagram.getAddress() ));
                   // A call for another program or version gets that status alone; no procedure runs.
                   if ( reply.ar_stat == RpcReply.SUCCESS )
                   {
                       if ( asyncReply != null )
                       {
                            // The early reply carries the accepted header and the async body. The
                            // procedure still runs afterwards, but its result is not sent.
                            reply.xdr(outXdr);
                            asyncReply.xdr(outXdr);
                            // getdata is called twice and each call copies the buffer, once for
                            // the bytes and once for the length.
                            outDatagram = connection.newDatagram(outXdr.getdata(), outXdr.getdata().length, inDatagram.getAddress());
                            connection.send(outDatagram);
                            noReply = true;
                       }
                       proc_result = svc.proc_call(call.procedure, inXdr);
                       if ( proc_result == null )
                       {
                          reply.ar_stat = RpcReply.PROC_UNAVAIL;
                       }
                   }
               }
               catch(rpc_err ex)
               {
                  // An rpc_err from auth or the procedure turns the reply into a denial with
                  // AUTH_ERROR.
                  reply.rp_stat = RpcReply.MSG_DENIED;
                  reply.rj_stat = RpcReply.AUTH_ERROR;
               }
               catch(XDRError ex)
               {
                    // An XDRError, such as arguments that fail to decode, is reported as
                    // GARBAGE_ARGS.
                    reply.ar_stat = RpcReply.GARBAGE_ARGS;
               }
               catch(Exception ex)
               {
                   if ( rpc_err.debug )
                   {
                      ex.printStackTrace();
                   }
                   System.out.println(ex + " Enable debug to see stack trace.");
                   reply.ar_stat = RpcReply.SYSTEM_ERR;
               }
               if ( noReply )
               {
                  // The early reply was already sent, so no second reply goes out for this call.
                  continue;
               }
               // After a denial or a failed procedure, proc_result is null, so only the header is
               // sent.
               reply.xdr(outXdr);
               if ( proc_result != null)
               {
                   proc_result.xdr(outXdr);
               }
               outDatagram = connection.newDatagram(outXdr.getdata(), outXdr.getdata().length, inDatagram.getAddress());
               connection.send(outDatagram);
           }
           catch(Exception ex)
           {
              // drop this request and wait for the next one
           }
       }
    }
}
