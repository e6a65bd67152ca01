/*
 * Exposes a TrustManager that also implements TrustRepository as a Trustpoints object, parsing
 * encoded bytes with an X.509 CertificateFactory. Items come from two sources: byte arrays passed
 * in by callers ("local") and files in a directory, which refresh reloads. Four lists record which
 * source owns each certificate or CRL, so refresh can remove and reread directory items without
 * disturbing local ones, and an item added locally takes ownership from the directory. Each
 * addition batch ends with the repository's own refresh.
 */
package com.mivotro.security.trust;

import com.mivotro.security.CORBAsec.X509Cert;
import com.mivotro.security.CORBAsec.X509CertWrapper;
import com.mivotro.vbroker.Logging.SimpleLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.net.ssl.TrustManager;

import org.omg.CORBA.LocalObject;

public class TrustpointsWrapper extends LocalObject
    implements Trustpoints
{

    /**
     * If the manager is not a TrustRepository, _rep stays null: listing returns null and adding or
     * refreshing does nothing. If the factory cannot be created, _cf stays null and every parse
     * attempt returns false.
     */
    public TrustpointsWrapper(TrustManager manager, String dir, SimpleLogger logger, int logLevel)
    {
        if(manager instanceof TrustRepository)
            _rep = (TrustRepository)manager;
        _dir = dir;
        _logger = logger;
        _logLevel = logLevel;
        _dirCertList = new ArrayList();
        _dirCRLList = new ArrayList();
        _localCertList = new ArrayList();
        _localCRLList = new ArrayList();
        try
        {
            _cf = CertificateFactory.getInstance("X.509");
        }
        catch(Exception e) { }
    }

    public void addLocalTrustpoints(byte trustpoints[][])
    {
        addTrustPoints(trustpoints);
    }

    /**
     * Shares the path of addLocalTrustpoints; parsing decides whether each array is a certificate
     * or a CRL, so either method accepts both.
     */
    public void addLocalCRL(byte crls[][])
    {
        addTrustPoints(crls);
    }

    /**
     * Returns null, not an empty array, when the repository holds no certificates.
     */
    public X509Cert[] list()
    {
        if(_rep == null)
            return null;
        X509CertWrapper wrappers[] = null;
        X509Certificate certificates[] = _rep.listCertificates();
        if(certificates.length > 0)
        {
            wrappers = new X509CertWrapper[certificates.length];
            for(int i = 0; i < certificates.length; i++)
                wrappers[i] = new X509CertWrapper(certificates[i], true);

        }
        return wrappers;
    }

    public X509Cert[] listRoots()
    {
        if(_rep == null)
            return null;
        X509CertWrapper wrappers[] = null;
        X509Certificate certificates[] = _rep.listRoots();
        if(certificates.length > 0)
        {
            wrappers = new X509CertWrapper[certificates.length];
            for(int i = 0; i < certificates.length; i++)
                wrappers[i] = new X509CertWrapper(certificates[i], true);

        }
        return wrappers;
    }

    /**
     * Removes from the repository every item the previous directory load added, then rereads each
     * regular file in _dir; local items are left in place.
     */
    public void refresh()
    {
        if(_dir == null || _rep == null)
            return;
        if(_dirCertList != null && _dirCertList.size() > 0)
        {
            for(int i = 0; i < _dirCertList.size(); i++)
                _rep.remove((Certificate)_dirCertList.get(i));

            _dirCertList.clear();
        }
        if(_dirCRLList != null && _dirCRLList.size() > 0)
        {
            for(int j = 0; j < _dirCRLList.size(); j++)
                _rep.remove((CRL)_dirCRLList.get(j));

            _dirCRLList.clear();
        }
        if(_rep == null);
        File file = new File(_dir);
        // The earlier directory items have already been removed, so a missing directory leaves the
        // repository without them; logging needs level 5 or higher.
        if(!file.isDirectory())
        {
            if(_logLevel >= 5)
            {
                _logger.info(null, (new StringBuffer()).append(_dir).append(" is Not a Directory").toString());
                _logger.info(null, "Unable to support vbroker.security.trustpointsRepository property");
            }
            return;
        }
        Object obj = null;
        Object obj1 = null;
        // File.list returns null when the directory cannot be read.
        String fileNames[] = file.list();
        if(fileNames == null)
        {
            if(_logLevel >= 5)
                _logger.info(null, (new StringBuffer()).append("No trusted files found in Trustpoints Directory ").append(file).toString());
            return;
        }
        // Each file has its own try, so an unreadable file is skipped and the loop goes on;
        // subdirectories are skipped by isFile.
        for(int k = 0; k < fileNames.length; k++)
            try
            {
                File entry = new File((new StringBuffer()).append(_dir).append(File.separatorChar).append(fileNames[k]).toString());
                if(entry.isFile())
                {
                    FileInputStream stream = new FileInputStream(entry);
                    byte data[] = new byte[stream.available()];
                    stream.read(data);
                    stream.close();
                    // Files that parse as neither certificates nor CRLs are simply ignored.
                    if(!addTrustPoint(data, true));
                }
            }
            catch(Exception exception) { }

        _rep.refresh();
    }

    /**
     * Local path: every item is parsed with fromDirectory false, then the repository is refreshed
     * once for the whole batch.
     */
    private void addTrustPoints(byte encodedItems[][])
    {
        if(_rep == null)
            return;
        for(int i = 0; i < encodedItems.length; i++)
            addTrustPoint(encodedItems[i], false);

        _rep.refresh();
    }

    // Tries the data as a single certificate, a certificate collection, a single CRL and a CRL collection, in turn.
    private boolean addTrustPoint(byte data[], boolean fromDirectory)
    {
        if(_cf == null)
            return false;
        // A ByteArrayInputStream resets to its start, so each fallback below reparses the data
        // from the first byte.
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        try
        {
            Certificate certificate = _cf.generateCertificate(stream);
            if(canAddCertToList(certificate, fromDirectory))
                _rep.add(certificate);
        }
        catch(CertificateException e)
        {
            try
            {
                stream.reset();
                Collection certificates = _cf.generateCertificates(stream);
                for(Iterator iterator = certificates.iterator(); iterator.hasNext();)
                {
                    Certificate certificate1 = (Certificate)iterator.next();
                    if(canAddCertToList(certificate1, fromDirectory))
                        _rep.add(certificate1);
                }

            }
            catch(CertificateException e1)
            {
                Object obj1 = null;
                try
                {
                    stream.reset();
                    CRL crl = _cf.generateCRL(stream);
                    if(canAddCRLToList(crl, fromDirectory))
                        _rep.add(crl);
                }
                catch(CRLException e2)
                {
                    try
                    {
                        stream.reset();
                        Collection crls = _cf.generateCRLs(stream);
                        CRL crl1;
                        for(Iterator crlIterator = crls.iterator(); crlIterator.hasNext(); )
                        {
                            crl1 = (CRL)crlIterator.next();
                            if(canAddCRLToList(crl1, fromDirectory))
                                _rep.add(crl1);
                        }

                    }
                    catch(CRLException e3)
                    {
                        // False only when all four parses fail; true even if every parsed item was
                        // rejected as already owned.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Local ownership wins. A directory certificate already added locally is rejected; otherwise
     * it is recorded for removal on the next refresh. A local certificate is always recorded
     * locally; if the directory already loaded it, it is taken off the directory list and rejected
     * because the repository already holds it. Example: C loaded from the directory, then added
     * locally: one repository copy remains, refresh no longer removes it, and the reload skips it.
     */
    public boolean canAddCertToList(Certificate certificate, boolean fromDirectory)
    {
        boolean canAdd = true;
        if(fromDirectory)
        {
            if(_localCertList.contains(certificate))
                canAdd = false;
            else
                _dirCertList.add(certificate);
        } else
        {
            int i = _dirCertList.indexOf(certificate);
            if(i >= 0)
            {
                _dirCertList.remove(i);
                canAdd = false;
            }
            _localCertList.add(certificate);
        }
        return canAdd;
    }

    /**
     * Same ownership rules as canAddCertToList, applied to CRLs through CRL.equals.
     */
    public boolean canAddCRLToList(CRL crl, boolean fromDirectory)
    {
        boolean canAdd = true;
        if(fromDirectory)
        {
            if(_localCRLList.contains(crl))
                canAdd = false;
            else
                _dirCRLList.add(crl);
        } else
        {
            int i = _dirCRLList.indexOf(crl);
            if(i >= 0)
            {
                _dirCRLList.remove(i);
                canAdd = false;
            }
            _localCRLList.add(crl);
        }
        return canAdd;
    }

    /**
     * The directory lists are cleared on each refresh; the local lists are only ever appended to.
     */
    private ArrayList _dirCertList;
    private ArrayList _localCertList;
    private ArrayList _localCRLList;
    private ArrayList _dirCRLList;
    private SimpleLogger _logger;
    private TrustRepository _rep;
    private CertificateFactory _cf;
    private int _logLevel;
    private String _dir;
}
