/*
 * Supplies TLS sockets whose server certificates are checked by the system's default trust
 * manager, plus an explicit validity-date check on the first certificate. The constructor finds
 * the platform X509TrustManager, wraps it, and initialises its own SSLContext with the wrapper.
 * Both createSocket overrides then take sockets from that context rather than from the parent
 * factory.
 */
package com.drataro.pellefen.utilities;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class DrataroSSLSocketFactory extends SSLSocketFactory
{
      /**
       * Created right after the parent constructor and before the constructor body runs; it is
       * initialised at the end of that body.
       */
      SSLContext sslContext = SSLContext.getInstance("TLS");

      public DrataroSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
      {
          super(truststore);

          // Trust manager of the system, used to verify the server certificate chain
          TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
          // A null KeyStore makes the factory use the platform's default trusted certificates.
          factory.init((KeyStore) null);
          X509TrustManager found = null;
          for (TrustManager manager : factory.getTrustManagers()) {
              if (manager instanceof X509TrustManager) {
                  found = (X509TrustManager) manager;
                  break;
              }
          }
          if (found == null) {
              throw new KeyStoreException("No X509TrustManager available");
          }
          final X509TrustManager systemTrustManager = found;

          TrustManager tm = new X509TrustManager() {   
                  public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}

                  public void checkServerTrusted(X509Certificate[] chain,String authType) throws CertificateException 
                  {
                 	  try
                 	  {
                 		  // chain[0] is the server's own certificate; an expired or not-yet-valid
                 		  // one is rejected before the whole chain is checked.
                 		  chain[0].checkValidity();
                 		  systemTrustManager.checkServerTrusted(chain, authType);
                 	  }
                 	  catch (Exception e)
                 	  {
                 		  // Every failure, including an empty chain, is rethrown as one
                 		  // CertificateException, so the original cause is not passed on.
                 		  throw new CertificateException("Certificate not valid or trusted.");
                 	  }
                  }

                  public X509Certificate[] getAcceptedIssuers() {
                          return systemTrustManager.getAcceptedIssuers();
                  }
          };

          sslContext.init(null, new TrustManager[] { tm }, null);
      }

      /**
       * Wraps an existing socket in TLS using the context built above.
       */
      @Override
      public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
          return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
      }

      @Override
      public Socket createSocket() throws IOException {
          return sslContext.getSocketFactory().createSocket();
      }
  }
