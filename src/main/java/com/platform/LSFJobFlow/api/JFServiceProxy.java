/*
 * Sends an XML request document to a job flow server and returns the reply as a DOM document, a
 * SAX parser over an in-memory reader, or a parser over a response file. The constructor reads the
 * timeout, encryption and failover settings from configuration. Both public invoke methods go
 * through _invoke, which asks getRequest for request properties and sends them to the primary
 * host, retrying the failover host on an unknown-host or socket error. The static m_serverOn flag
 * is shared by all instances and records whether the last exchange succeeded. When JS_CONNECT_ONCE
 * is "Yes", a false flag makes later requests fail before any connection is tried.
 */
package com.platform.LSFJobFlow.api;

import com.platform.LSF.security.EauthCredentials;
import com.platform.LSF.security.LSFUser;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

class JFServiceProxy {
	/**
	 * Failover port, filled by envInitialize from the same JS_PORT key the primary uses, or 1966
	 * if that key is missing or not numeric.
	 */
	private int 			srvSecondaryPort;
	private String 			srvSecondary;
	private String 			srvName;
	private int 			srvTimeout;
	private boolean 		srvEncrypt;
	private ConnectionFactory   connFactory;
	/**
	 * Given in seconds; envInitialize multiplies the chosen value by 1000 so srvTimeout holds
	 * milliseconds.
	 */
	private static final int    JS_CONN_TIMEOUT = 1024; // default timeout second 
	static final int         JS_PORT = 1966;
	/**
	 * Static, so a failure seen by one proxy blocks every proxy when JS_CONNECT_ONCE is "Yes",
	 * until some exchange succeeds again.
	 */
	static boolean           m_serverOn = true;


//-----------------------------------------------------------------------------
//	env initialize
//-----------------------------------------------------------------------------
	private void envInitialize() throws JFException {
		// A configured "30" gives srvTimeout 30000; a value that doesn't parse falls back to 1024
		// seconds, or 1024000 ms.
		String temp = JFConfigManager.getConfig("JS_CONN_TIMEOUT",
					   			 Integer.toString(JS_CONN_TIMEOUT));
	
		int t;
		try {
			t = Integer.parseInt(temp);
		} catch (RuntimeException ignore) {
			t = JS_CONN_TIMEOUT;
		}
		srvTimeout = t * 1000;

		// Only "true", ignoring case and surrounding blanks, turns encryption on; any other value
		// leaves the false set by the constructor.
		temp = JFConfigManager.getConfig("JS_ENCRYPTION", "false");
		temp = temp.trim();
		if (temp.equalsIgnoreCase("true")) {
			srvEncrypt = true;
		}

		
		// A null result means _invoke has no failover host and rethrows the primary's error.
		srvSecondary = JFConfigManager.getConfig("JS_FAILOVER_HOST");
		try {
		// A missing key makes parseInt throw, which the catch turns into the default port.
		temp = JFConfigManager.getConfig("JS_PORT");
		t = Integer.parseInt(temp);
		} catch (Exception ignore) {
			t = JS_PORT;
		}
		srvSecondaryPort = t;
	}
	
//-----------------------------------------------------------------------------
//	constructor
//-----------------------------------------------------------------------------
	public JFServiceProxy(String name) throws JFException {
		srvSecondaryPort = 0;
		srvSecondary = null;
		srvName = null;
		srvTimeout = 0;
		srvEncrypt = false;
		connFactory = null;

		// The name is checked before envInitialize, so a null name fails without reading
		// configuration.
		if (name == null) {
			throw new NullPointerException(JFResource.getString("INTERNAL_ERROR") + ": " +
					JFResource.getString("SVC_INVK_SVC_NULL"));
		}

		srvName = name;
		envInitialize();
		connFactory = ConnectionFactory.getInstance();
	}
	
//-----------------------------------------------------------------------------
//	public method invoke
//-----------------------------------------------------------------------------
	public Document invoke(Document req) throws SAXException, IOException,
			ParserConfigurationException, TransformerConfigurationException,
			TransformerException {

		Document docResponse = null;

		// Passing false makes _invoke return a JFCharReader rather than a File, which is why the
		// cast holds.
		JFCharReader respReader = (JFCharReader) _invoke(req, false);
		if(respReader == null) {
			throw new IOException(JFResource.getString("SVC_ERR") + ": " +
					JFResource.getString("SVC_INVK_NO_RESP"));
		}
		
		// remove the last empty history-flow
		try {
			JFVersion version = JFConfigManager.getServerVersion(false);
			// Replies from servers older than 6.0 can carry an extra empty JF_GetHistoryResponse
			// element after the real one. Cutting the text just after the first closing tag leaves
			// a single root element, so the parse can succeed.
			if (version != null && version.compareTo("6.0") < 0) {
				String closeTag = "</JF_GetHistoryResponse>";
				String subStr = closeTag + "\n" + "<JF_GetHistoryResponse/>";
				String str = respReader.toString();
				int pos = str.indexOf(subStr);
				
				if (pos > 0) {
					str = str.substring(0, pos + closeTag.length());
					respReader = new JFCharReader(str.toCharArray());
				}
			}
		} catch (JFException ignore) {}

		InputSource inputSource = new InputSource(respReader);

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities in the response
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
            docResponse = builder.parse(inputSource);
		} catch (SAXException exp1) { //catch exceptions caused by parsing response xml document
			// Malformed XML or a builder that can't be created gives a null result instead of an
			// exception, so callers must check for null; I/O errors still propagate.
			docResponse=null;
		} catch (ParserConfigurationException exp2) { //catch exceptions caused by creating documentBuilder
			docResponse=null;
		}
		
		return docResponse;
	}
	
	public JFSAXParser invokeBySAX(Document req) 
	throws TransformerConfigurationException, SAXException, IOException,ParserConfigurationException,TransformerException{

		JFSAXParser docResponse = null;

		try{
			// When JS_LARGE_FLOW_SAVE is "true", the response is requested as a file first. If no
			// file comes back, the same request is sent a second time and read into memory.
			String bigFlowSave =JFConfigManager.getConfig("JS_LARGE_FLOW_SAVE", "false");
			if(bigFlowSave.equalsIgnoreCase("true")){
				Object resp = _invoke(req, true);
				if(resp != null) {
					File respFile = (File) resp;
					docResponse = new JFSAXParser(respFile);
				} else {
					// no file returned, fall back to reading the response
					JFCharReader respReader = (JFCharReader) _invoke(req, false);
					docResponse = new JFSAXParser(respReader);	
				}
			}else{
				JFCharReader respReader = (JFCharReader) _invoke(req, false);
				docResponse = new JFSAXParser(respReader);
			}
		}catch( XmlPullParserException exp1 ){ 
			// A pull-parser error while building the parser is reported as a null result.
			docResponse = null;
		}
		return docResponse;
		
	}
	
//-----------------------------------------------------------------------------
//	get request
//-----------------------------------------------------------------------------
	private Properties getRequest(Document req) throws SAXException, IOException, 
			ParserConfigurationException, TransformerConfigurationException,
			TransformerException {

		// The comparison is case-sensitive, so only the exact value "Yes" enables the fail-fast
		// check.
		if (m_serverOn != true &&
		   (JFConfigManager.getConfig("JS_CONNECT_ONCE", "No").equals("Yes"))) {
			throw new IOException(JFResource.getString("COMM_ERR"));
		}

		if (req == null) {
			throw new NullPointerException(JFResource.getString("SVC_ERR") + ": " + 
					JFResource.getString("SVC_INVK_REQ_NULL"));
		}

		// The caller must be logged in first, since the user identity and credentials below come
		// from this subject.
		Subject subject = JFLoginManager.getSubject();
		if (subject == null) {
			throw new NullPointerException(JFResource.getString("SVC_INVK_SUBJECT_NULL"));
		}

		// xml document => string
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
        StringWriter writer     = new StringWriter();
		StreamResult result     = new StreamResult(writer);
		DOMSource source     	= new DOMSource(req);
		
		transformer.transform(source, result);
		
		// set properties
		Properties properties = new Properties();
		properties.setProperty("method", "POST");
		properties.setProperty("uri", srvName);
		String user = JFLoginManager.getUserName();
		if (user != null) {
			properties.setProperty("content-owner", user);
		}
		
		// Sent as the JS-ClientIntVersion header so the server knows which client version it is
		// talking to.
		String strVersion = JFConfigManager.getEffectiveClientVersion().getVersion();
		 
		// Tell server by which version client is.
		properties.setProperty("JS-ClientIntVersion", strVersion);
				
		 Set userNameSet = subject.getPrincipals();
		    Set encodeSet = subject.getPublicCredentials();

		    // Only the first principal and the first public credential are used. An empty set
		    // throws NoSuchElementException, and an object of another type throws
		    // ClassCastException.
		    LSFUser lsfUser =  (LSFUser)userNameSet.iterator().next();
		
		    EauthCredentials userCredential = (EauthCredentials)encodeSet.iterator().next();

		    properties.setProperty("JS-User", lsfUser.getUserName());
		    properties.setProperty("JS-UID", Integer.toString(lsfUser.getUID()));
		    properties.setProperty("JS-GID",Integer.toString(lsfUser.getGID()));
		    properties.setProperty("JS-Credentials", userCredential.getEncoded());
		    if (lsfUser.getDomain() != null)
		    	properties.setProperty("JS-Domain", lsfUser.getDomain());
		    
		// The request body is the whole request document serialized to a string.
		properties.setProperty("content", result.getWriter().toString());
		
		return properties;
	}
//-----------------------------------------------------------------------------
//	invoke
//-----------------------------------------------------------------------------
	private Object _invoke(Document req, boolean writeFile) throws TransformerConfigurationException,
			SAXException, IOException, ParserConfigurationException, TransformerException {

		Object resp = null;
		File respFile = null;
		JFCharReader respReader = null;
		
		// The request is built before the host settings are checked, so a null request or missing
		// subject fails before any connection.
		Properties request = getRequest(req);
  
		// connection to primary
		String _host = JFConfigManager.getConfig("JS_HOST");
		String _port = JFConfigManager.getConfig("JS_PORT");
		if ((_host == null) || (_host.length() < 1)) {
			throw new IOException(JFResource.getString("SVC_INVK_HOST_NULL"));
		}
		if ((_port == null) || (_port.length() < 1)) {
			throw new IOException(JFResource.getString("SVC_INVK_PORT_NULL"));
		}
		String urlPrim = "http://" + _host + ":" + _port;
 
		CommBrokerINF commBroker = connFactory.getCommBroker(1, 
 							urlPrim, srvTimeout, srvEncrypt);
		if (commBroker == null) {
			throw new IOException(JFResource.getString("SVC_ERR") + ": " +
					JFResource.getString("SVC_INVK_COMM_NULL"));
		}

		try {
			if(writeFile){
				respFile = commBroker.sendRecvByFile(request);
			}else{
				respReader = commBroker.sendRecv(request);
			}
			m_serverOn = true;
		} catch (IOException exp) {
			// Only unknown-host and socket errors move the request to the failover host. Any other
			// IOException, such as a read timeout, marks the server down and is rethrown at once.
			if (exp instanceof UnknownHostException || exp instanceof SocketException) {
				// primary error, try secondary
				if (srvSecondary != null) {
					// The primary broker's connection is released before a broker for the failover
					// URL is obtained.
					commBroker.releaseConnection();
					String urlSec		= "http://" + srvSecondary + ":" + srvSecondaryPort; 
					commBroker 			= connFactory.getCommBroker(1, urlSec, srvTimeout, srvEncrypt);
					if (commBroker == null) {
						throw new IOException(JFResource.getString("SVC_ERR") + ": " +
								JFResource.getString("SVC_INVK_COMM_NULL"));
					}
					try {
						if(writeFile){
							respFile = commBroker.sendRecvByFile(request);	
						}else{
							respReader = commBroker.sendRecv(request);
						}
						m_serverOn = true;
					} catch (IOException ioex) {
						m_serverOn = false;
						commBroker.releaseConnection();
						throw ioex; // secondary failure
					}
				} else {
					// no secondary
					m_serverOn = false;
					commBroker.releaseConnection();
					throw exp;
				}
			} else {
				// not primary error
				m_serverOn = false;
				commBroker.releaseConnection();
				throw exp;
			}
		}


		// release connection
		connFactory.releaseCommBroker(commBroker);

		// Reached only after a successful exchange, once the broker has been handed back to the
		// factory; on failure the broker's releaseConnection is called instead. Whichever of
		// respFile and respReader was not requested stays null.
		if(writeFile){
			resp = respFile;
		}else{
			resp = respReader;
		}
		return resp;
	}
}
