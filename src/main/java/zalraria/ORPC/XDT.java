package zalraria.ORPC;

/**
   Every type supported by "orpcgen" generated stub class must implement
   XDT Interface.

   ORPC supporting XDT List:
   <UL>
   <LI>	XDTboolean
   <LI> XDTbyte
   <LI> XDTint
   <LI> XDTshort
   <LI> XDTchar
   <LI> XDTString
   <LI> XDTbytes
   <LI> XDTopaque
   </UL>

 */

public interface XDT {
    /**
     * Encodes or decodes this value, depending on xdr.xdr_op.
     */
    public void xdr(XDR xdr) throws XDRError;

    /*
      "cloning" method for decode operation.
    */
    XDT Clone();

    /*
      get array for decode operation.
    */
    XDT[] getArray(int len);
}
