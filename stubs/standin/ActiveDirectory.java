/*
 * Stand-in for Microsoft Active Directory, which cannot run here: an UnboundID in-memory LDAP server
 * that holds LdapUtil.searchBase, loaded from directory.ldif beside this file, on the port of the
 * settings' ldapUrl, with AD's DirSync control added. An empty cookie returns every entry that the
 * filter matches; a cookie returns only what was added, changed or deleted since it was given, and a
 * deleted entry comes back as AD's tombstone under CN=Deleted Objects, and an attribute cleared since
 * then comes back with no values. As in AD, passwords are kept hashed, so no search filter matches them.
 */
package standin;

import com.sylarix.ldap.util.FileUtil;
import com.sylarix.ldap.util.LdapUtil;
import com.unboundid.asn1.ASN1Element;
import com.unboundid.asn1.ASN1Exception;
import com.unboundid.asn1.ASN1Integer;
import com.unboundid.asn1.ASN1OctetString;
import com.unboundid.asn1.ASN1Sequence;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.SaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedAddResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedDeleteResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedModifyResult;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchEntry;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchResult;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.DN;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPResult;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldap.sdk.RDN;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldif.LDIFReader;

import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ActiveDirectory extends InMemoryOperationInterceptor {
	static final String DIRSYNC_OID = "1.2.840.113556.1.4.841";

	private InMemoryDirectoryServer server;
	// The directory's update sequence number, and the number at which each entry last changed.
	private final AtomicLong usn = new AtomicLong();
	private final Map<DN, Long> changed = new ConcurrentHashMap<DN, Long>();
	// The attributes cleared from each entry, and the number at which each was.
	private final Map<DN, Map<String, Long>> cleared = new ConcurrentHashMap<DN, Map<String, Long>>();

	/**
	 * Starts the directory on the settings' ldapUrl port, for the settings' ldapUser and ldapPassword.
	 */
	public static InMemoryDirectoryServer start() throws Exception {
		Hashtable st = FileUtil.getInstance().getInitHashtable();
		ActiveDirectory ad = new ActiveDirectory();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(LdapUtil.searchBase);
		// Schema checking is off, unlike AD, so entries with any attributes or object classes are
		// accepted.
		config.setSchema(null);
		config.addAdditionalBindCredentials((String) st.get("ldapUser"), (String) st.get("ldapPassword"));
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
				InetAddress.getLoopbackAddress(), new URI((String) st.get("ldapUrl")).getPort(), null));
		config.addInMemoryOperationInterceptor(ad);
		config.setPasswordEncoders(new SaltedMessageDigestInMemoryPasswordEncoder("{SSHA256}",
				Base64PasswordEncoderOutputFormatter.getInstance(), MessageDigest.getInstance("SHA-256"), 8, true, true));
		ad.server = new InMemoryDirectoryServer(config);
		ad.server.importFromLDIF(true, new LDIFReader(ActiveDirectory.class.getResourceAsStream("directory.ldif")));
		ad.server.startListening();
		return ad.server;
	}

	@Override
	public void processSearchRequest(InMemoryInterceptedSearchRequest request) throws LDAPException {
		Control dirSync = request.getRequest().getControl(DIRSYNC_OID);
		if (dirSync == null) {
			return;
		}
		// Value: SEQUENCE { flags INTEGER, maxBytes INTEGER, cookie OCTET STRING }
		byte[] cookie;
		try {
			ASN1Element[] value = ASN1Sequence.decodeAsSequence(dirSync.getValue().getValue()).elements();
			// Only the cookie is read: the flags and maxBytes fields are ignored, where AD honours
			// them.
			cookie = ASN1OctetString.decodeAsOctetString(value[2]).getValue();
		} catch (ASN1Exception e) {
			throw new LDAPException(ResultCode.PROTOCOL_ERROR, "bad DirSync control: " + e.getMessage());
		}
		// AD's cookie is an opaque binary value; this one is the update sequence number as decimal
		// text.
		request.setProperty("since", cookie.length == 0 ? -1L : Long.parseLong(new String(cookie, StandardCharsets.UTF_8)));
		request.setProperty("usn", usn.get());
		SearchRequest search = request.getRequest().duplicate();
		search.removeControl(dirSync);
		request.setRequest(search);
	}

	@Override
	public void processSearchEntry(InMemoryInterceptedSearchEntry entry) {
		Long since = (Long) entry.getProperty("since");
		try {
			DN dn = entry.getSearchEntry().getParsedDN();
			// A changed entry comes back with all its requested attributes, not only the changed
			// ones as AD's DirSync returns.
			if (since != null && changed.getOrDefault(dn, 0L) <= since) {
				entry.setSearchEntry(null);
			} else if (since != null && cleared.containsKey(dn)) {
				Entry e = entry.getSearchEntry().duplicate();
				for (Map.Entry<String, Long> c : cleared.get(dn).entrySet()) {
					if (c.getValue() > since && !e.hasAttribute(c.getKey())
							&& entry.getRequest().getAttributeList().stream().anyMatch(c.getKey()::equalsIgnoreCase)) {
						e.addAttribute(new Attribute(c.getKey()));
					}
				}
				entry.setSearchEntry(e);
			}
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void processSearchResult(InMemoryInterceptedSearchResult result) {
		Long now = (Long) result.getProperty("usn");
		if (now == null) {
			return;
		}
		// Value: SEQUENCE { moreResults INTEGER, unused INTEGER, cookie OCTET STRING }
		byte[] value = new ASN1Sequence(new ASN1Integer(0), new ASN1Integer(0),
				new ASN1OctetString(String.valueOf(now))).encode();
		LDAPResult r = result.getResult();
		result.setResult(new LDAPResult(r.getMessageID(), r.getResultCode(), r.getDiagnosticMessage(),
				r.getMatchedDN(), r.getReferralURLs(),
				new Control[] { new Control(DIRSYNC_OID, false, new ASN1OctetString(value)) }));
	}

	@Override
	public void processAddResult(InMemoryInterceptedAddResult result) {
		if (result.getResult().getResultCode() == ResultCode.SUCCESS) {
			changed(result.getRequest().getDN());
		}
	}

	@Override
	public void processModifyResult(InMemoryInterceptedModifyResult result) {
		if (result.getResult().getResultCode() == ResultCode.SUCCESS) {
			long now = changed(result.getRequest().getDN());
			for (Modification m : result.getRequest().getModifications()) {
				if (m.getModificationType() != ModificationType.ADD && !m.hasValue()) {
					cleared.computeIfAbsent(dn(result.getRequest().getDN()), dn -> new ConcurrentHashMap<String, Long>())
							.put(m.getAttributeName(), now);
				}
			}
		}
	}

	@Override
	public void processDeleteRequest(InMemoryInterceptedDeleteRequest request) throws LDAPException {
		request.setProperty("entry", server.getEntry(request.getRequest().getDN(), "*", "+"));
	}

	@Override
	public void processDeleteResult(InMemoryInterceptedDeleteResult result) {
		Entry old = (Entry) result.getProperty("entry");
		if (result.getResult().getResultCode() != ResultCode.SUCCESS || old == null) {
			return;
		}
		try {
			// AD's tombstone: "<RDN>\nDEL:<guid>" under CN=Deleted Objects, keeping objectClass.
			RDN rdn = old.getParsedDN().getRDN();
			// AD builds the name from objectGUID and keeps more attributes, such as
			// lastKnownParent; this tombstone uses entryUUID and keeps only objectClass, the name
			// and isDeleted.
			String name = rdn.getAttributeValues()[0] + "\nDEL:" + old.getAttributeValue("entryUUID");
			Entry tombstone = new Entry(new DN(new RDN(rdn.getAttributeNames()[0], name),
					new DN("CN=Deleted Objects," + LdapUtil.searchBase)));
			tombstone.addAttribute(old.getObjectClassAttribute());
			tombstone.addAttribute(rdn.getAttributeNames()[0], name);
			tombstone.addAttribute("isDeleted", "TRUE");
			changed.remove(old.getParsedDN());
			cleared.remove(old.getParsedDN());
			server.add(tombstone);
			changed(tombstone.getDN());
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	private long changed(String dn) {
		long now = usn.incrementAndGet();
		changed.put(dn(dn), now);
		return now;
	}

	private static DN dn(String dn) {
		try {
			return new DN(dn);
		} catch (LDAPException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start();
		System.out.println("Active Directory stand-in on port " + server.getListenPort() + ", " + LdapUtil.searchBase);
	}
}
