package zalraria.ORPC;

import javax.microedition.io.SocketConnection;

/**
 * Serves calls one after another on a single connection. Any failure closes the socket and ends
 * this handler.
 */
class TcpRequestHandler implements Runnable
{
       SocketConnection socket;
       TCPServer server;
       TcpRecordXdr inXdr;
       TcpRecordXdr outXdr;
       OpaAuth auth;

    TcpRequestHandler()
    {
    }

    public TcpRequestHandler(SocketConnection socket_, TCPServer server_) throws rpc_err
    {
       socket = socket_;
       server = server_;
       inXdr = new TcpRecordXdr();
       outXdr = new TcpRecordXdr();
       try
       {
           // Value 0 turns off the small-write delay and keepalive for this connection.
           socket.setSocketOption(SocketConnection.DELAY,0);
           socket.setSocketOption(SocketConnection.KEEPALIVE,0);
           inXdr.create_decode(socket.openInputStream());
           outXdr.create_encode(socket.openOutputStream());
       }
       catch (Exception ex)
       {
            if ( rpc_err.debug )
            {
            System.out.println(ex.toString());
            }
            close();
            throw new rpc_err(rpc_err.RPC_SYSTEMERROR, ex);
       }
       auth = new OpaAuth();
    }

    public SocketConnection getSocket()
    {
        return socket;
    }

    /**
     * Closes the streams that were opened, then the socket. Close failures are ignored.
     */
    void close()
    {
        try
        {
            if ( inXdr.is != null )
            {
                inXdr.is.close();
            }
            if ( outXdr.os != null )
            {
                outXdr.os.close();
            }
            socket.close();
        }
        catch (Exception ex)
        {
        }
    }

    public void run()
    {
       RpcCall call = new RpcCall();
       RpcReply reply = new RpcReply();
       while ( true )
       {
           try
           {
               // Failure here includes the client closing the stream, and it ends the handler.
               call.xdr(inXdr);
           }
           catch ( Exception ex )
           {
               if ( rpc_err.debug )
               {
                   System.out.println("Closing socket.");
               }
               inXdr.beginStream();
               close();
               return;
           }
           try
           {
               reply.xid = call.xid;
               reply.rp_stat = RpcReply.MSG_ACCEPTED;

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
               // A non-null value means a complete reply record goes out before proc_call. The
               // procedure's own result is then discarded.
               XDT asyncReply = svc.getAsyncReply(call.procedure);
               try
               {
                   reply.setVerf(svc.auth(call.procedure, call.cred, call.verf, socket.getAddress() ));
                   // A call for another program or version gets that status alone; no procedure runs.
                   if ( reply.ar_stat == RpcReply.SUCCESS )
                   {
                       if ( asyncReply != null )
                       {
                            reply.xdr(outXdr); // encode reply header
                            asyncReply.xdr(outXdr);
                            outXdr.endStream(); // send the reply as the last fragment
                            outXdr.beginStream(); // reset the output state
                            noReply = true;
                       }
                       proc_result = svc.proc_call(call.procedure, inXdr); // decode procedures arguments and process them
                       if ( proc_result == null )
                       {
                          reply.ar_stat = RpcReply.PROC_UNAVAIL;
                       }
                   }
               }
               catch(rpc_err ex)
               {
                  // Authentication failure replaces the accepted reply with a denial. Any
                  // proc_call result is skipped because proc_result stays null.
                  reply.rp_stat = RpcReply.MSG_DENIED;
                  reply.rj_stat = RpcReply.AUTH_ERROR;
               }
               catch(XDRError ex)
               {
                  reply.ar_stat = RpcReply.GARBAGE_ARGS;
                  if ( rpc_err.debug )
                  {
                      System.out.println("Fail to decode args.");
                      ex.printStackTrace();
                  }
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
               // Input is still drained. If unread call bytes remain, endStream throws and the
               // outer catch closes the connection.
               if ( noReply )
               {
                  inXdr.endStream(); // skip any part of message left in stream
                  inXdr.beginStream(); // reset the input state
                  continue;
               }
               reply.xdr(outXdr); // encode reply header
               if ( proc_result != null)
               {
                   proc_result.xdr(outXdr); //encode procedure result
               }
               // The reply is sent before input is drained. A client can therefore get its reply
               // and then see the connection close when extra call bytes are found.
               outXdr.endStream(); // send the reply
               inXdr.endStream(); // skip any part of message left in stream
		outXdr.beginStream(); // reset the output state
               inXdr.beginStream(); // reset the input state
           }
           catch(Exception ex)
           {
               // Any failure while replying or draining input closes the connection, and the
               // client sees end of stream.
               inXdr.beginStream(); // reset the input state
               close();
             return;
           }
      }
    }
}
