/*
 * Translates in both directions between the SSL listen points found in IIOP profile bodies and the
 * host and port pairs encapsulated in a BI_DIR_IIOP service context. Encoding takes the first
 * TAG_SSL_SEC_TRANS component of each profile and fails if that component is missing or has port
 * 0. Decoding rebuilds one profile per listen point, holding only an SSL component with zero
 * flags. Both directions use a CDR encapsulation whose first boolean gives the byte order.
 */
package com.borland.security.csiv2;

import com.mivotro.vbroker.CORBA.portable.InputStream;
import com.mivotro.vbroker.IIOP.BiDirIIOPServiceContext;
import com.mivotro.vbroker.IIOP.BiDirIIOPServiceContextHelper;
import com.mivotro.vbroker.IIOP.BiDirListenpointTable;
import com.mivotro.vbroker.IIOP.ListenPoint;
import com.mivotro.vbroker.IIOP.ProfileBodyValue;
import com.mivotro.vbroker.IIOP.ProfileImpl;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.Logging.SimpleLogger;
import com.mivotro.vbroker.orb.ORB;

import java.util.ArrayList;

import org.omg.CORBA.INTERNAL;

/**
 * Converts between SSL listen points of profile bodies and
 * BI_DIR_IIOP service contexts.
 */
public class
SSLLPConverter implements BiDirListenpointTable.ListenPointConverter
{
  private ORB _orb;
  private SimpleLogger _logger;
  private int _logLevel;

  /**
   * Creates a new
   * <code>SSLLPConverter</code>.
   *
   * @param orb ORB instance
   * @param logLevel logging level to use
   * @param logger logger to use
   */
  public
  SSLLPConverter( ORB orb, int logLevel, SimpleLogger logger )
  {
    _orb = orb;
    _logger = logger;
    _logLevel = logLevel;
  }

  /**
   * Converts profile bodies to a BiDirIIOPServiceContext
   *
   * @param profiles array of profile bodies containing SSL ports
   * @return BiDirIIOPService context with the SSL listen points of the
   * provided profile bodies
   */
  public ServiceContext
  convert( ProfileBodyValue[] profiles )
  {
    ArrayList list = new ArrayList();
    // The listen points keep the order of the input profiles, one per profile. An empty array
    // gives a context with no listen points.
    for (int i = 0; i < profiles.length; i++)
    {
      // Get the SSL component (if any).
      int port = 0;
      for (int j=0; j < profiles[i].components.length; j++)
      {
        if (profiles[i].components[j].tag() == 0x14) // TAG_SSL_SEC_TRANS
        {
          SSLComponentValue comp = (SSLComponentValue)profiles[i].components[j];
          // Only the first SSL component counts. If its port is 0, port stays 0 and the check
          // below rejects the profile, even if a later SSL component has a port.
          port = (comp.port() != 0) ? comp.port() : port;
          break;
        }
      }
      // Every profile must publish an SSL port.
      if (port == 0)
      {
        throw new INTERNAL("Non Listenpoint published for SSL Transport");
      }
      // Ports above 32767 become negative shorts here; for example, 40000 becomes -25536, and fix
      // maps it back when decoding.
      list.add(new ListenPoint(profiles[i].host, (short)port));
    }
    // Put them in a service context
    com.mivotro.vbroker.CORBA.portable.OutputStream output =
      (com.mivotro.vbroker.CORBA.portable.OutputStream)_orb.create_cdr_output_stream();
    // false is the big-endian byte-order flag at the head of the encapsulation.
    output.write_boolean(false);
    ListenPoint[] points = (ListenPoint[])list.toArray(new ListenPoint[list.size()]);
    BiDirIIOPServiceContext result = new BiDirIIOPServiceContext(points);
    BiDirIIOPServiceContextHelper.write(output, result);
    ServiceContext context =
      new ServiceContext(5, // BI_DIR_IIOP
                         output.toByteArray());
    output.destroy();
    return context;
  }

  /**
   * Converts a BiDirIIOPServiceContext into a list of
   * <code>com.mivotro.vbroker.IIOP.ProfileBodyValue</code>.
   *
   * @param context service context data
   * @return array of profile bodies extracted from the service context
   */
  public ProfileBodyValue[]
  convert( ServiceContext context )
  {
    // The leading boolean is read and applied first, so the rest decodes in the sender's byte
    // order.
    InputStream input =
      _orb.create_cdr_input_stream(context.context_data);
    boolean byte_order = input.read_boolean();
    input.byteOrder(byte_order);
    BiDirIIOPServiceContext result = BiDirIIOPServiceContextHelper.read(input);
    input.destroy();
    input = null;

    ProfileBodyValue[] out =
      new ProfileBodyValue[result.listen_points.length];
    for (int i=0; i < result.listen_points.length; i++)
    {
      // Only the host and port survive the round trip: the flags are zero and the profile's own
      // port is 0, so the SSL component alone carries the port.
      SSLComponentImpl comp =
        new SSLComponentImpl(_orb, fix(result.listen_points[i].port),
                             (short)0, (short)0);
      out[i] =
        new ProfileImpl(_orb, result.listen_points[i].host, 0,
                        new ComponentValue[] { comp });
    }

    return out;
  }

  /**
   * Maps a signed short back to the range 0..65535; for example, -25536 gives 40000.
   */
  private static int fix( short port )
  {
    return ( port < 0 ) ? port + 65536 : ((int)port);
  }
}
