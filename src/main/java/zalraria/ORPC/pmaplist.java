/*
 * Keeps a singly linked list of program, version, protocol and port mappings. It moves the list
 * over XDR as a chain of entries, each preceded by a true flag and ended by a false one. add,
 * delete and find start at the node after the one they are called on, while xdr starts at that
 * node itself.
 */
package zalraria.ORPC;

public class pmaplist implements XDT
{
    public int prog;
    public int vers;
    public int proto;
    public int port;
    public pmaplist pml_next;

    public XDT Clone()
    {
        return new pmaplist();
    }

    public XDT[] getArray(int len)
    {
        return new pmaplist[len];
    }
    /**
     * A two-node list encodes as true, four ints, true, four ints, false. Decoding fills this node
     * from the first entry and appends a new node for each further one; a leading false returns
     * with this node unchanged.
     */
    public void xdr(XDR xdr) throws XDRError
    {
        XDTboolean present = new XDTboolean();
        pmaplist last = null;
        for(pmaplist n = this; true; )
        {
            present.value = n != null;
            present.xdr(xdr);
            if(present.value)
            {
                // Decoding links a fresh node only for an entry that is present.
                if(n == null)
                {
                    // last is already set here, since this node is handled first and n becomes
                    // null only after it.
                    n = last.pml_next = new pmaplist();
                }
                switch(xdr.xdr_op)
                {
                case XDR.XDR_ENCODE:
                    xdr.enc_int(n.prog);
                    xdr.enc_int(n.vers);
                    xdr.enc_int(n.proto);
                    xdr.enc_int(n.port);
                    break;

                case XDR.XDR_DECODE:
                    n.prog = xdr.dec_int();
                    n.vers = xdr.dec_int();
                    n.proto = xdr.dec_int();
                    n.port = xdr.dec_int();
                    n.pml_next = null;
                    break;
                }
                last = n;
                n = n.pml_next;
            }
            else
            {
                return;
            }
        }
    }

    /**
     * A mapping with the same program, version and protocol counts as a duplicate whatever its
     * port, so add returns false and changes nothing. Otherwise the new node is appended at the
     * end.
     */
    boolean add(int prog, int vers, int proto, int port)
    {
        pmaplist node = this;
        for(; node.pml_next != null; node = node.pml_next)
        {
            if(node.pml_next.prog == prog && node.pml_next.vers == vers && node.pml_next.proto == proto)
            {
                return false;
            }
        }

        node.pml_next = new pmaplist();
        node.pml_next.prog = prog;
        node.pml_next.vers = vers;
        node.pml_next.proto = proto;
        node.pml_next.port = port;
        return true;
    }

    /**
     * Matches on program and version only and removes every such node, so entries for one program
     * and version over two protocols both go.
     */
    boolean delete(int prog, int vers, int proto, int port)
    {
        pmaplist prev = this;
        pmaplist head = this;
        boolean removed = false;
        if(head.pml_next != null)
        {
            for(pmaplist node = head.pml_next; node != null; )
            {
                if(prog == node.prog && vers == node.vers)
                {
                    prev.pml_next = node.pml_next;
                    node = prev.pml_next;
                    removed = true;
                } else
                {
                    prev = node;
                    node = node.pml_next;
                }
            }
        }
        return removed;
    }

    /**
     * Returns the port of the first match, or 0 when none matches.
     */
    int find(int prog, int vers, int proto)
    {
        for(pmaplist node = this; node.pml_next != null; node = node.pml_next)
        {
            if(prog == node.pml_next.prog && vers == node.pml_next.vers && proto == node.pml_next.proto)
            {
                return node.pml_next.port;
            }
        }

        return 0;
    }

    pmaplist dumplist()
    {
        return this;
    }
}
